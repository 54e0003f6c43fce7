/*
 * Checks that losing focus stops both the frame counter and the audio sample count, and that
 * regaining focus restarts both.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentenex.DJC.host.ShadowAudioOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterruptFocusTest {
    @Test
    public void losingFocusParksTheGameAndAudioThreads() {
        Start.launch();
        // Waits for audio to start first, so an unchanged count later means it stopped rather than
        // never began.
        assertTrue(Start.idleUntil(() -> ShadowAudioOutput.samples > 0, 20000));
        Start.command("focus off");
        int frame = Screen.parked();
        long samples = ShadowAudioOutput.samples;
        // 500 ms of idling with focus off must add no samples.
        Start.idle(500);
        assertEquals(samples, ShadowAudioOutput.samples);
        Start.command("focus on");
        // Both counters must move past their parked values once focus returns.
        assertTrue(Start.idleUntil(() -> MrGame.frameNum > frame + 2 && ShadowAudioOutput.samples > samples, 20000));
    }
}
