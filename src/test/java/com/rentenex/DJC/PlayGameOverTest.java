package com.rentenex.DJC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayGameOverTest {
    static final File DIR = RuntimeEnvironment.getApplication().getFilesDir();

    @Test
    public void aFallShowsTheResultsAndTheScoreEntersTheTableAndStats() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("Ann"); // state record: name, theme, tutorials, stats 0-19, calibration, marker
        for (int i = 0; i < 23; i++) out.writeInt(i == 3 ? 1 : i == 5 ? 1000 : 0); // best 1, total 1000
        out.writeInt(181062826);
        Files.write(new File(DIR, "DoodleJumpX").toPath(), bytes.toByteArray());
        bytes.reset();
        int[] table = {9000000, 8000000, 7000000, 6000000, 5000000, 4000000, 3000000, 2000000, 1000000, 1};
        for (int i = 0; i < 50; i++) out.writeInt(i < 10 ? table[i] : i < 20 ? i - 9 : 0);
        for (int i = 0; i < 20; i++) out.writeUTF(i < 10 ? "P" + i : "");
        Files.write(new File(DIR, "4200").toPath(), bytes.toByteArray());

        PlayKit.startRun();
        assertTrue(Start.idleUntil(() -> MrGame.logicScore > 10, 20000));
        PlayKit.fall();
        int score = MrGame.logicScore;
        assertTrue(PlayKit.look(), PlayKit.look().startsWith("results: score " + MrGame.formatScore(score) + ", best "));
        assertArrayEquals(new int[] {score, score, 1000 + score}, new int[] {MrGame.mStatsArray[1], MrGame.mStatsArray[2], MrGame.mStatsArray[3]});
        PlayKit.tap("play again");
        assertTrue(PlayKit.look(), Start.idleUntil(() -> PlayKit.look().startsWith("run: score 0\n") && MrGame.mStatsArray[0] == 2, 10000));
        DataInputStream in = new DataInputStream(Files.newInputStream(new File(DIR, "4200").toPath()));
        table[9] = score;
        for (int i = 0; i < 10; i++) assertEquals(table[i], in.readInt());
        in.skipBytes(40 * 4);
        for (int i = 0; i < 9; i++) assertEquals("P" + i, in.readUTF());
        assertEquals("Ann", in.readUTF());

        PlayKit.fall();
        PlayKit.tap("menu");
        assertTrue(PlayKit.look(), Start.idleUntil(() -> PlayKit.look().startsWith("menu 0: Main menu\nbutton Play ["), 10000));
    }
}
