/*
 * Moves the menu focus with the d-pad keys, checks each step by the focused caption, and then
 * selects an item with Enter.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenusKeysTest {
    /**
     * Returns the caption of the focused element, or "#" plus the handle when it is 0 or no longer
     * exists, so failure messages stay readable.
     */
    static String focus() {
        int h = MrGame.p_eg_keyElement;
        return h > 0 && MrGame.eg_elementExists(h) ? MrGame.eg_getCaption(h) : "#" + h;
    }

    /**
     * Sends one key, then waits until the focus shows the expected caption; on failure the message
     * names where the focus actually is.
     */
    static void press(int keyCode, String focused) {
        Start.key(keyCode);
        boolean moved = Start.idleUntil(() -> focused.equals(focus()), 20000);
        assertTrue("focus on " + focus(), moved);
    }

    @Test
    public void dpadMovesTheFocusFromTheFirstItemAndEnterSelectsIt() {
        Start.launch();
        // From no focus, the first down press lands on Play, the first item.
        press(KeyEvent.KEYCODE_DPAD_DOWN, "Play");
        press(KeyEvent.KEYCODE_DPAD_DOWN, "Scores");
        press(KeyEvent.KEYCODE_DPAD_UP, "Play");
        Screen.tap("Options");
        Screen.tap("Help");
        Screen.shows("menu 4: Help\n");
        Start.tap(240, 400); // an empty spot: the touch takes over from the keys
        // Once touch has taken over, the first down press focuses the first item of the Help menu.
        press(KeyEvent.KEYCODE_DPAD_DOWN, "How to play");
        Start.key(KeyEvent.KEYCODE_ENTER);
        Screen.shows("menu 3: How to play\n");
    }
}
