package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayPauseTest {
    static final String PAUSED = "menu 2: Paused\nbutton Resume [21,428 155x56]\nbutton Restart [294,444 155x56]\n"
            + "button Options [162,538 155x56]\nbutton Main menu [153,637 173x56]\n";

    static void assertPausedThenResume(int games) {
        assertTrue(PlayKit.look(), Start.idleUntil(() -> PlayKit.look().equals(PAUSED), 5000));
        int jumps = MrGame.doodlerJumps;
        PlayKit.tap("Resume");
        assertTrue(PlayKit.look(), Start.idleUntil(() -> PlayKit.look().startsWith("run: score "), 5000));
        assertTrue(MrGame.doodlerJumps >= jumps); // the same run goes on
        assertEquals(games, MrGame.mStatsArray[0]);
    }

    @Test
    public void softkeyBackAndOnPauseOpenThePauseMenu() {
        PlayKit.startRun();
        int games = MrGame.mStatsArray[0];
        PlayKit.tap("menu");
        assertPausedThenResume(games);
        Start.key(KeyEvent.KEYCODE_BACK);
        assertPausedThenResume(games);
        Start.controller.pause();
        Start.idle(200);
        Start.controller.resume();
        assertPausedThenResume(games);
        PlayKit.tap("menu");
        PlayKit.tap("Restart");
        assertTrue(Start.idleUntil(() -> PlayKit.look().startsWith("run: score 0\n") && MrGame.mStatsArray[0] == games + 1, 5000));
        PlayKit.tap("menu");
        PlayKit.tap("Main menu");
        assertTrue(PlayKit.look(), Start.idleUntil(() -> PlayKit.look().startsWith(PAUSED + "button #16640 ["), 5000)); // asks first
        PlayKit.tap("#16640"); // OK
        assertTrue(PlayKit.look(), Start.idleUntil(() -> PlayKit.look().startsWith("menu 0: Main menu\nbutton Play ["), 10000));
    }
}
