/*
 * Opens the pause menu three ways during a run: the menu softkey, the back key and a pause/resume
 * cycle. Each time it resumes and checks that the same run goes on without a new game being
 * counted. It then checks that Restart counts one game and that Main menu asks first.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayPauseTest {
    /**
     * Exact screen dump of the pause menu, compared in full each time.
     */
    static final String PAUSED = "menu 2: Paused\nbutton Resume [21,428 155x56]\nbutton Restart [294,444 155x56]\n"
            + "button Options [162,538 155x56]\nbutton Main menu [153,637 173x56]\n";

    /**
     * Waits for the exact pause menu, resumes, and requires the jump count not to drop and stat 0
     * to stay at games.
     */
    static void assertPausedThenResume(int games) {
        Screen.await("the pause menu", PAUSED::equals);
        int jumps = MrGame.doodlerJumps;
        Screen.tap("Resume");
        Screen.shows("run: score ");
        assertTrue(MrGame.doodlerJumps >= jumps); // the same run goes on
        assertEquals(games, MrGame.mStatsArray[0]);
    }

    @Test
    public void softkeyBackAndOnPauseOpenThePauseMenu() {
        Start.launch();
        Screen.startRun();
        int games = MrGame.mStatsArray[0];
        Screen.tap("menu");
        assertPausedThenResume(games);
        Start.key(KeyEvent.KEYCODE_BACK);
        assertPausedThenResume(games);
        // A pause and resume of the app must also end on the pause menu.
        Start.command("pause");
        Start.idle(200);
        Start.command("resume");
        assertPausedThenResume(games);
        Screen.tap("menu");
        Screen.tap("Restart");
        // Restart begins a new run at score 0 and adds one to stat 0.
        Screen.await("a new run", s -> s.startsWith("run: score 0\n") && MrGame.mStatsArray[0] == games + 1);
        Screen.tap("menu");
        Screen.tap("Main menu");
        Screen.shows(PAUSED + "button #16640 ["); // asks first
        Screen.tap("#16640"); // OK
        Screen.shows("menu 0: Main menu\nbutton Play [");
    }
}
