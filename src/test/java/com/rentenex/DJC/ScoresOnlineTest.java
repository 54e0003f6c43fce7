package com.rentenex.DJC;

import static com.rentenex.DJC.OnlineSteps.await;
import static com.rentenex.DJC.OnlineSteps.look;
import static com.rentenex.DJC.OnlineSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoresOnlineTest {
    static final String ROW = "button #28928 [";

    @Test
    public void onlineTabsShowUnavailableAndTheLocalTabListsTheScores() {
        Start.launch();
        await("button Scores [");
        tap("Scores");
        await("menu 6: High scores\n");
        String local = look();
        assertTrue(local, local.contains(ROW));
        for (String tab : new String[] {"Friends", "Local", "Global"}) {
            tap(tab);
            if (tab.equals("Local")) {
                await(ROW);
                assertEquals(local, look());
            } else {
                assertTrue(Start.idleUntil(() -> MrGame.scoresType == (tab.equals("Friends") ? 1 : 2), 20000));
                assertEquals(MrGame.p_allTexts[124], MrGame.p_tb_text);
                await("button Global [");
                assertFalse(look(), look().contains(ROW));
            }
        }
    }
}
