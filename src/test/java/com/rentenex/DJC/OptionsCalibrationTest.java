/*
 * Opens calibration through Controls and drags and keys the sensitivity slider. It then calibrates
 * under a tilt of 3 so that this tilt counts as zero, and checks that the theme is put back on
 * leaving.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsCalibrationTest {
    /**
     * Idles for the given time and returns the figure's x at the end.
     */
    static int xAfter(int ms) {
        Start.idle(ms);
        return MrGame.doodlerX;
    }

    @Test
    public void calibratedTiltOpensTheSliderAndCalibrateTakesTheTiltAsZero() {
        Start.launch();
        Screen.tap("Options");
        Screen.shows("menu 1: Options");
        // A non-zero theme is set so the test can see it cleared on this screen and restored
        // afterwards.
        MrGame.g_theme = 106;
        Screen.choose("Controls", true);
        Screen.shows("menu 7: Calibration\nbutton Sensitivity [");
        assertEquals(1, MrGame.p_options[10]);  // set before the screen is pushed
        assertEquals(0, MrGame.g_theme);

        Start.drag(100, 183, 300, 183);
        int dragged = MrGame.p_options[9];
        // Dragging right from x 100 to x 300 must land the sensitivity between 56 and 110.
        assertTrue("sensitivity " + dragged, dragged > 55 && dragged <= 110);
        Start.key(KeyEvent.KEYCODE_DPAD_LEFT);  // the first key only switches to key control
        Start.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(Start.idleUntil(() -> MrGame.p_options[9] < dragged, 5000));
        Start.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // One step right after one step left returns to the dragged value, so both keys move by
        // the same step.
        assertTrue(Start.idleUntil(() -> MrGame.p_options[9] == dragged, 5000));

        Start.tilt(3);
        // With the tilt of 3 the figure moves, so two 300 ms windows end at different x.
        assertNotEquals(xAfter(300), xAfter(300));
        Screen.tap("Calibrate");
        // Calibrate stores the current acceleration as the offset, and it must not be 0.
        assertTrue(Start.idleUntil(() -> MrGame.g_calibrationOffset != 0 && MrGame.g_calibrationOffset == MrGame.p_acceleration_x, 5000));
        // After calibration the same tilt leaves x unchanged across 1500 ms and then 1000 ms.
        assertEquals(xAfter(1500), xAfter(1000));

        Screen.tap("done");
        Screen.shows("menu 1: Options");
        // Leaving with done restores the theme set before the screen opened.
        assertEquals(106, MrGame.g_theme);
    }
}
