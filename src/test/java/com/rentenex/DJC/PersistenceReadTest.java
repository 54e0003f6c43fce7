/*
 * Writes options, a state file and one high score, launches, and checks that each saved value is
 * loaded.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistenceReadTest {
    @Test
    public void aLaunchShowsTheSavedNameScoresAndOptions() throws Exception {
        // Values that differ from the defaults, including 77 at byte 9, so that a load of the
        // defaults would fail the comparison.
        byte[] options = {0, 0, 1, 0, 0, 0, 0, 0, 0, 77, 1, 0};
        Files.write(SaveFiles.file("ropt").toPath(), options);
        SaveFiles.writeState("Ann", 1234, 181062826, 0, 4321);
        SaveFiles.writeScores(new int[] {900}, "Ann");
        Start.launch();
        assertArrayEquals(options, MrGame.p_options);
        assertEquals("Ann", MrGame.g_name);
        assertEquals(4321, MrGame.mStatsArray[1]);
        assertEquals(1234, MrGame.g_calibrationOffset);
        assertTrue(MrGame.hs_getHighscore_text(0), MrGame.hs_getHighscore_text(0).startsWith("\u00141 Ann\u0015900\u00142 \u00150"));
    }
}
