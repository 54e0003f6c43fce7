/*
 * Turns vibration off and expects no buzz, then turns it on and expects one buzz of 200 ms with
 * option byte 1 set to 1.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class OptionsVibrationTest {
    @Test
    public void vibrationOffIsSilentAndOnBuzzes200Ms() {
        Start.launch();
        Screen.tap("Options");
        Screen.shows("menu 1: Options");
        // Clears earlier buzzes so that only those from the toggles are counted.
        ShadowVibrator.reset();
        Screen.choose("Vibration", false);
        assertTrue(Start.idleUntil(() -> MrGame.p_options[1] == 0, 5000));
        Start.idle(500);
        // 0 ms after 500 ms means switching off did not buzz.
        assertEquals(0, new ShadowVibrator().getMilliseconds());
        Screen.choose("Vibration", true);
        assertTrue(Start.idleUntil(() -> new ShadowVibrator().getMilliseconds() > 0, 5000));
        // Switching on buzzes once, for 200 ms.
        assertEquals(200, new ShadowVibrator().getMilliseconds());
        assertEquals(1, MrGame.p_options[1]);
    }
}
