/*
 * Measures loud audio samples around actions. A looping effect sounds with sound on, turning sound
 * off silences it and mutes the elf shock, and turning sound on again lets the shock be heard.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentenex.DJC.host.ShadowAudioOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsSoundTest {
    /**
     * Returns how many non-silent samples appeared while the action ran and during the following
     * wait.
     */
    static long loudSamples(Runnable action, int ms) {
        long before = ShadowAudioOutput.nonSilentSamples;
        action.run();
        Start.idle(ms);
        return ShadowAudioOutput.nonSilentSamples - before;
    }

    /**
     * Goes to the main menu, waits out any running shock, and returns the loud samples heard in
     * the 500 ms after tapping the elf.
     */
    static long elfShock() {
        Screen.tap("menu");
        Screen.shows("menu 0: Main menu");
        Start.idle(700);  // a running shock blocks a new one
        return loudSamples(() -> Start.tap(60, 280), 500);
    }

    @Test
    public void soundOffStopsAndMutesEffectsAndSoundOnPlaysThem() {
        Start.launch();
        Screen.tap("Options");
        Screen.shows("menu 1: Options");
        // Effect 14 started as a loop must be audible while sound is on.
        assertTrue(loudSamples(() -> MrGame.sound_startLoopingSfxC(14, 1), 400) > 0);  // loops as a monster's does
        Screen.choose("Sound", false);
        assertTrue(Start.idleUntil(() -> MrGame.p_options[0] == 0, 5000));
        // After sound off, the loop started earlier adds no loud samples over 700 ms.
        assertEquals(0, loudSamples(() -> Start.idle(200), 500));
        // With sound off, the elf shock makes no sound either.
        assertEquals(0, elfShock());

        Screen.tap("Options");
        Screen.shows("menu 1: Options");
        Screen.choose("Sound", true);
        assertTrue(Start.idleUntil(() -> MrGame.p_options[0] == 1, 5000));
        assertTrue(elfShock() > 0);
    }
}
