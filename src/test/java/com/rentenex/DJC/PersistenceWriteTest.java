/*
 * Writes the option bytes through the menu and then saves state and scores directly, reading the
 * files back field by field. The state file holds a UTF name, a theme int, a tutorial int, 20 stat
 * ints, the calibration int and the marker int, then ends. The scores file holds 50 ints followed
 * by 20 UTF names.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistenceWriteTest {
    @Test
    public void aLaunchWritesOptionsStateAndScoresInTheirFormats() throws Exception {
        Start.launch();
        Screen.tap("Options");
        Screen.shows("menu 1: Options");
        Screen.choose("Snow", false);
        Screen.tap("menu");
        Screen.shows("menu 0: Main menu");
        // The defaults with byte 5 turned to 0 by switching Snow off, written by the time the main
        // menu shows.
        assertArrayEquals(new byte[] {1, 1, 1, 0, 1, 0, 0, 0, 0, 55, 0, 0}, Files.readAllBytes(SaveFiles.file("ropt").toPath()));

        MrGame.g_name = "Ann";
        MrGame.mStatsArray[1] = 4321;
        MrGame.g_calibrationOffset = 1234;
        // Puts Ann with 900 at the top of the empty table so that the first int and first name can
        // be checked.
        MrGame.hs_addScore(0, "Ann", 900, 0, 0, null);
        MrGame.stateSave();
        try (DataInputStream in = new DataInputStream(new FileInputStream(SaveFiles.file(SaveFiles.stateName())))) {
            assertEquals("Ann", in.readUTF());
            assertEquals(0, in.readInt());  // theme
            in.readInt();  // tutorial times
            // Stat 1 must be 4321; the other stats must match what is in memory.
            for (int i = 0; i < 20; i++) assertEquals(i == 1 ? 4321 : MrGame.mStatsArray[i], in.readInt());
            assertEquals(1234, in.readInt());
            // The marker follows the calibration offset.
            assertEquals(181062826, in.readInt());
            // read() returns -1 only at end of file, so nothing may follow the marker.
            assertEquals(-1, in.read());
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(SaveFiles.file("4200")))) {
            assertEquals(900, in.readInt());
            // Skips the other 49 score ints to reach the first name.
            for (int i = 1; i < 50; i++) in.readInt();
            assertEquals("Ann", in.readUTF());
            for (int i = 1; i < 20; i++) in.readUTF();
            assertEquals(-1, in.read());
        }
    }
}
