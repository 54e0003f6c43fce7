package com.rentenex.DJC;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The game's save files in the app's files dir, in the format the game writes them. */
final class SaveFiles {
    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    private static String[] stateFiles() {
        return RuntimeEnvironment.getApplication().getFilesDir().list((dir, n) -> !n.equals("ropt") && !n.equals("4200"));
    }

    /** The state record's file name: the one in the files dir, else as the game's own stateSave names it (before the launch). */
    static String stateName() {
        if (stateFiles().length == 0) {
            MrGame.p_mrgame = Robolectric.buildActivity(MrGame.class).get();
            MrGame.g_name = "";
            MrGame.mStatsArray = new int[20];
            MrGame.stateSave();
        }
        String[] names = stateFiles();
        if (names.length != 1) throw new AssertionError("stateSave wrote " + names.length + " files");
        return names[0];
    }

    /** A state record with the first stats (0: games, 1: best score ...), the others 0. */
    static void writeState(String name, int calibration, int marker, int... stats) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeUTF(name);
        d.writeInt(0);  // theme
        d.writeInt(0);  // tutorial times
        for (int i = 0; i < 20; i++) d.writeInt(i < stats.length ? stats[i] : 0);
        d.writeInt(calibration);
        d.writeInt(marker);
        Files.write(file(stateName()).toPath(), b.toByteArray());
    }

    /** The high score table with the top scores and names, the others 0 and "". */
    static void writeScores(int[] scores, String... names) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (int i = 0; i < 50; i++) d.writeInt(i < scores.length ? scores[i] : i >= 10 && i < 20 ? i - 9 : 0);
        for (int i = 0; i < 20; i++) d.writeUTF(i < names.length ? names[i] : "");
        Files.write(file("4200").toPath(), b.toByteArray());
    }
}
