/*
 * Opens the high scores screen and counts its painted rows by GUI id range, first for the local
 * table and then for the stats after the toggle.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertTrue;

import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenusScoresTest {
    /** The painted rows (GUI ids from first): 28928.. local high scores, 29184.. stats. */
    static int rows(int first) {
        // Counts live elements (not removed, positive handle) whose first user value falls in
        // [first, first + 256). 28928 + 256 = 29184, so the two ranges used here do not overlap.
        int n = 0;
        for (MrGame.GuiElement el : MrGame.p_eg_elementContainer)
            if (el != null && !el.removed && el.handle > 0 && el.user != null && el.user[0] >= first && el.user[0] < first + 256) n++;
        return n;
    }

    @Test
    public void scoresShowsTheLocalTableAndItsToggleTheStats() {
        Start.launch();
        // This tap point opens the scores screen from the main menu.
        Start.tap(200, 378);
        Screen.await("the scores screen", screen -> screen.startsWith("menu 6: High scores\n")
                && Stream.of("Local", "Friends", "Global", "Scores", "Stats", "menu").allMatch(c -> screen.contains("button " + c + " [")));
        // The local table shows 10 rows and no stats rows.
        boolean local = Start.idleUntil(() -> rows(28928) == 10 && rows(29184) == 0, 20000);
        assertTrue("rows " + rows(28928) + " " + rows(29184), local);
        Start.tap(378, 200); // Stats
        // After the toggle, 25 stats rows replace all table rows.
        boolean stats = Start.idleUntil(() -> rows(29184) == 25 && rows(28928) == 0, 20000);
        assertTrue("rows " + rows(28928) + " " + rows(29184), stats);
        Screen.shows("menu 6: High scores\n");
    }
}
