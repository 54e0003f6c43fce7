/*
 * Pauses and resumes once on the main menu and once during a run. On the menu, resuming gives back
 * the same screen; in a run, it lands on the pause menu.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterruptPauseTest {
    /**
     * Parks the game with the pause command, resumes it, and requires more than two new frames
     * within 20 s.
     */
    static void pauseAndResume() {
        Start.command("pause");
        int frame = Screen.parked();
        Start.command("resume");
        assertTrue(Start.idleUntil(() -> MrGame.frameNum > frame + 2, 20000));
    }

    @Test
    public void pauseParksTheGameAndResumeOpensThePauseMenuInARun() {
        Start.launch();
        String menu = Screen.settled("button Play [");
        pauseAndResume();
        // On the main menu, resuming must restore exactly the screen captured before the pause.
        assertEquals(menu, Screen.settled("menu 0: Main menu\n"));
        Screen.tap("Play");
        Screen.shows("run:");
        pauseAndResume();
        // In a run, the resumed screen settles on a list holding the Resume button.
        String paused = Screen.settled("button Resume [");
        assertTrue(paused, paused.startsWith("menu 2:"));
    }
}
