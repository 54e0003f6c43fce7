package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.rentenex.DJC.host.ShadowAudioOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaySoundTest {
    @Test
    public void aJumpIsHeardOnlyWhileSoundIsOn() {
        Start.launch();
        Screen.tap("Play");
        Screen.await("the first jump", s -> MrGame.doodlerJumps == 1);
        long silent = ShadowAudioOutput.nonSilentSamples;
        // Waits for the second jump and for new sound together, so the check covers sound played
        // since the first jump.
        assertTrue(Start.idleUntil(() -> MrGame.doodlerJumps >= 2 && ShadowAudioOutput.nonSilentSamples > silent, 20000));
        Screen.tap("menu");
        Screen.tap("Options");
        Screen.await("the sound toggle", s -> s.contains("button Sound [85,169 155x90]\nbutton #14 [85,214 155x45]"));
        // 120 lies in the left half of button #14 (85 to 162), and 236 is its middle height (214 +
        // 45 / 2).
        Start.tap(120, 236); // the "Off" half of the sound toggle
        assertEquals(0, MrGame.p_options[0]);
        Start.key(KeyEvent.KEYCODE_BACK);
        Screen.tap("Resume");
        long heard = ShadowAudioOutput.nonSilentSamples;
        int jumps = MrGame.doodlerJumps;
        assertTrue(Start.idleUntil(() -> MrGame.doodlerJumps >= jumps + 2, 20000));
        // An unchanged count after two jumps shows the off setting silences play.
        assertEquals(heard, ShadowAudioOutput.nonSilentSamples);
    }
}
