/*
 * Walks from Options to Help to How to play by touch and returns with the back softkey. A shorter
 * surface makes the text taller than its box so that it can be scrolled.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenusNavigationTest {
    @Test
    public void touchOpensOptionsHelpAndItsScrollingTextAndTheBackSoftkeyReturns() {
        Start.launch();
        Screen.tap("Options");
        Screen.shows("menu 1: Options\nbutton Sound [");
        // On the 480x800 surface the back softkey sits at y 739, 61 pixels above the bottom.
        Start.tap(348, 739); // back softkey "menu"
        Screen.shows("menu 0: Main menu\n");
        Screen.tap("Options");
        Screen.tap("Help");
        Screen.shows("menu 4: Help\nbutton How to play [");
        Start.tap(112, 169);
        Screen.shows("menu 3: How to play\nbutton back [");
        // The text box must end with a blank line and then text 168.
        assertTrue(MrGame.p_tb_text, MrGame.p_tb_text.endsWith("\n\n" + MrGame.p_allTexts[168]));
        // the text fits 800 pixels; on a 600 high screen it is taller than its box
        Start.command("size 480 600");
        // After the resize the back button is laid out again, at y 511.
        Screen.shows("menu 3: How to play\nbutton back [271,511 ");
        int top = MrGame.p_tbBorderY;
        // Dragging upward from 10 pixels above the box bottom to 10 below its top must scroll the
        // text.
        Start.drag(240, top + MrGame.p_tbBorderHeight - 10, 240, top + 10);
        assertTrue(Start.idleUntil(() -> MrGame.p_tb_scroll > 0, 20000));
        // On the 600-high surface the softkey moves to y 539, still 61 pixels above the bottom.
        Start.tap(348, 539);
        Screen.shows("menu 4: Help\n");
    }
}
