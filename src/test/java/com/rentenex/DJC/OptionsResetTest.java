/*
 * Sets a name, a stat and a high score in memory, then answers the reset popup with No, which
 * keeps them, and with OK. OK must reset the name to default text 44 and clear the stats and the
 * first score.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsResetTest {
    /** Taps Reset progress, then OK (the popup's left button) or No (its right one). */
    static void resetAnswering(boolean ok) {
        Screen.tap("Reset progress");
        Screen.tap(ok ? "#16640" : "#16896");
        // Waits until the popup's buttons are gone from the screen.
        Screen.await("no popup", s -> !s.contains("#16640"));
    }

    @Test
    public void resetAsksFirstAndOkClearsStatsNameAndScoresWhileNoKeepsThem() {
        Start.launch();
        Screen.tap("Options");
        Screen.shows("menu 1: Options");
        // The values are set in memory only; the test reads them back from the same fields.
        MrGame.g_name = "Ann";
        MrGame.mStatsArray[1] = 1234;
        MrGame.hs_data_int[0] = 500;
        MrGame.hs_data_string[0] = "Ann";

        resetAnswering(false);
        // Gives No time to take effect before the values are compared.
        Start.idle(300);
        assertEquals("Ann", MrGame.g_name);
        assertEquals(1234, MrGame.mStatsArray[1]);
        assertEquals(500, MrGame.hs_data_int[0]);

        resetAnswering(true);
        // After OK, the name becomes default text 44.
        assertTrue(Start.idleUntil(() -> MrGame.p_allTexts[44].equals(MrGame.g_name), 5000));
        // All 20 stats must be zero.
        assertArrayEquals(new int[20], MrGame.mStatsArray);
        assertEquals(0, MrGame.hs_data_int[0]);
        assertEquals("", MrGame.hs_data_string[0]);
    }
}
