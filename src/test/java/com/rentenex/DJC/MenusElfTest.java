/*
 * Checks that tapping the elf on the main menu starts a shock with audible sound and that the
 * shock ends.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentenex.DJC.host.ShadowAudioOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenusElfTest {
    @Test
    public void tappingTheElfShocksItWithItsSound() {
        Start.launch();
        // Any shock already running at launch must end first, or the later check could see that
        // one instead of the tap's.
        assertTrue(Start.idleUntil(() -> !MrGame.isElectricShock, 20000));
        MrGame.elfAnimShockTo = Integer.MAX_VALUE; // no shock of its own during the test
        Start.idle(500);
        assertFalse(MrGame.isElectricShock);
        // Baseline of loud samples; the shock's sound must raise it.
        long loud = ShadowAudioOutput.nonSilentSamples;
        // This point is where the elf sits on the main menu.
        Start.tap(60, 280);
        assertTrue(Start.idleUntil(() -> MrGame.isElectricShock && ShadowAudioOutput.nonSilentSamples > loud, 20000));
        assertTrue(Start.idleUntil(() -> !MrGame.isElectricShock, 20000)); // the shock animation ends
    }
}
