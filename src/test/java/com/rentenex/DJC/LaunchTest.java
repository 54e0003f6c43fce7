/*
 * Launches the app and checks that the main menu shows Play, Scores and Options and that the game
 * thread is running.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchLoadsTheDataAndShowsTheMainMenu() {
        Start.launch();
        // Gives the game thread 500 ms to paint the first menu before the screen is read.
        Start.idle(500);
        String screen = Start.look();
        assertTrue(screen, screen.startsWith("menu 0: Main menu\n"));
        for (String caption : new String[] {"Play", "Scores", "Options"})
            assertTrue(screen, screen.contains("button " + caption + " ["));
        // The game thread must still be alive after the data load.
        assertTrue(MrGame.p_thread.isAlive());
    }
}
