/*
 * Presses back on the main menu, answers No to stay, then presses back again and answers OK. OK
 * must end the game thread and kill the process.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MenusExitTest {
    /**
     * Exact tail of the screen dump while the popup shows; the test taps inside these boxes by
     * coordinates.
     */
    static final String POPUP = "button #16640 [92,456 140x56]\nbutton #16896 [248,456 140x56]\ntext: Exit - are you sure?\n"; // OK, No

    @Test
    public void backOnTheMainMenuAsksNoStaysOkEndsTheApp() {
        Start.launch();
        Start.key(KeyEvent.KEYCODE_BACK);
        Screen.await("the popup", screen -> screen.endsWith(POPUP));
        // (318, 484) lies inside the right button (x 248 to 388, y 456 to 512), which the test
        // treats as No.
        Start.tap(318, 484);
        Screen.shows("menu 0: Main menu\nbutton Play [");
        // No must leave the process alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        Start.key(KeyEvent.KEYCODE_BACK);
        Screen.await("the popup", screen -> screen.endsWith(POPUP));
        // The thread is captured first because p_thread is set to null when the app ends.
        Thread game = MrGame.p_thread;
        // (162, 484) lies inside the left button (x 92 to 232), which the test treats as OK.
        Start.tap(162, 484);
        assertTrue(Start.idleUntil(() -> MrGame.p_thread == null && !game.isAlive(), 20000));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
