/*
 * Writes an options file of the wrong length and a state file whose marker is one off from the
 * value used in the read and write tests. The launch must fall back to default options, name,
 * stats and calibration, and clear the scores too.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistenceFallbackTest {
    @Test
    public void optionsOfAWrongLengthAndAStateWithAWrongMarkerFallBackToTheDefaults() throws Exception {
        // 11 bytes where the defaults below have 12.
        Files.write(SaveFiles.file("ropt").toPath(), new byte[11]);
        // 181062827 is one more than the marker that the read test accepts.
        SaveFiles.writeState("Ann", 1234, 181062827, 0, 4321);
        SaveFiles.writeScores(new int[] {900}, "Ann");
        Start.launch();
        assertArrayEquals(new byte[] {1, 1, 1, 0, 1, 1, 0, 0, 0, 55, 0, 0}, MrGame.p_options);
        // The defaults are written back over the short file.
        assertArrayEquals(MrGame.p_options, Files.readAllBytes(SaveFiles.file("ropt").toPath()));
        assertEquals(MrGame.p_allTexts[44], MrGame.g_name);
        assertArrayEquals(new int[20], MrGame.mStatsArray);
        assertEquals(0, MrGame.g_calibrationOffset);
        assertEquals(0, MrGame.hs_data_int[0]);  // a full reset also clears the high scores
        assertEquals("", MrGame.hs_data_string[0]);
    }
}
