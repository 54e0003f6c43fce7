/*
 * Steers the figure by tilt. With no tilt it stays at x 160 (fixed point, 13 bits). Tilting right
 * carries it past 170, and tilting left brings it back.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTiltTest {
    @Test
    public void tiltingSteersTheFigureAndNoTiltKeepsItsColumn() {
        Start.launch();
        Screen.startRun();
        Start.tilt(0);
        Start.idle(500);
        assertEquals(160 << 13, MrGame.doodlerX);
        Start.tilt(1); // right edge down
        Start.idle(400);
        int x = MrGame.doodlerX;
        // 170 << 13 puts the bound in the same fixed-point units as doodlerX.
        assertTrue(x + " > 170 u", x > 170 << 13);
        Start.tilt(-1);
        Start.idle(600);
        assertTrue(MrGame.doodlerX + " < " + x, MrGame.doodlerX < x);
    }
}
