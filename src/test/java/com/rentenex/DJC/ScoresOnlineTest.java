/*
 * Opens the high scores and keeps the local list as shown. It then visits each tab: Local must
 * show the same screen again. Friends and Global must set scoresType to 1 or 2, show
 * p_allTexts[124] and list no score rows.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoresOnlineTest {
    /**
     * Each local score row starts with this, so its absence marks a list with no scores.
     */
    static final String ROW = "button #28928 [";

    @Test
    public void onlineTabsShowUnavailableAndTheLocalTabListsTheScores() {
        Start.launch();
        Screen.tap("Scores");
        String local = Screen.settled("menu 6: High scores\n");
        assertTrue(local, local.contains(ROW));
        for (String tab : new String[] {"Friends", "Local", "Global"}) {
            Screen.tap(tab);
            if (tab.equals("Local")) assertEquals(local, Screen.settled(ROW));
            else {
                // Waits up to 20 s for the tab's type, which is 1 for Friends and 2 for Global.
                assertTrue(Start.idleUntil(() -> MrGame.scoresType == (tab.equals("Friends") ? 1 : 2), 20000));
                assertEquals(MrGame.p_allTexts[124], MrGame.p_tb_text);
                String online = Screen.settled("button Global [");
                assertFalse(online, online.contains(ROW));
            }
        }
    }
}
