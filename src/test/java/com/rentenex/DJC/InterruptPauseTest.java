package com.rentenex.DJC;

import static com.rentenex.DJC.OnlineSteps.await;
import static com.rentenex.DJC.OnlineSteps.look;
import static com.rentenex.DJC.OnlineSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterruptPauseTest {
    static void pauseAndResume() {
        Start.controller.pause();
        int frame = OnlineSteps.parked();
        Start.controller.resume();
        assertTrue(Start.idleUntil(() -> MrGame.frameNum > frame + 2, 20000));
    }

    @Test
    public void pauseParksTheGameAndResumeOpensThePauseMenuInARun() {
        Start.launch();
        await("button Play [");
        String menu = look();
        pauseAndResume();
        await("menu 0: Main menu\n");
        assertEquals(menu, look());
        tap("Play");
        assertTrue(Start.idleUntil(() -> look().startsWith("run:"), 20000));
        pauseAndResume();
        await("button Resume [");
        assertTrue(look(), look().startsWith("menu 2:"));
    }
}
