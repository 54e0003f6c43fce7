package com.rentenex.DJC;

import static com.rentenex.DJC.FacebookSignedOutTest.await;
import static com.rentenex.DJC.FacebookSignedOutTest.look;
import static com.rentenex.DJC.FacebookSignedOutTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterruptPauseTest {
    static final int GAMETHREAD_SLEEPING = 4096;

    /** Pauses the activity, checks that the game thread parks, and resumes it. */
    static void pauseAndResume() {
        Start.controller.pause();
        assertTrue(Start.idleUntil(() -> (MrGame.p_andstatus.get() & GAMETHREAD_SLEEPING) != 0, 20000));
        int frame = MrGame.frameNum;
        Start.idle(500);
        assertEquals(frame, MrGame.frameNum);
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
