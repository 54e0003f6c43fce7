/*
 * Checks that publishing a score while signed in logs in, builds the feed dialog from the score
 * texts and turns the sharing option on. The tap is sent without idling, and runTasksUntil steps
 * the main looper one task at a time. Holding p_android_workerThreadThrottle stops the game thread
 * so the publish state can be read before the results screen resets it.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FacebookPublishTest {
    /**
     * Runs one pending main-looper task at a time, sleeping 1 ms while the queue is idle. It fails
     * after 20 s and, unlike Start.idleUntil, stops right after the task that makes done true.
     */
    static void runTasksUntil(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); )
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            else if (looper.isIdle()) Thread.sleep(1); else looper.runOneTask();
    }

    @Test
    public void publishSignedInLogsInAndPostsTheScore() throws InterruptedException {
        Start.launch();
        MrGame.mFacebook.signIn("7", "Ann Lee", "Ann", "Lee");
        Screen.startRun();
        int[] r = Screen.rect(Screen.toResults(), "publish", 0);
        // The tap without idling, then the UI-thread tasks one by one until the game thread has queued the feed dialog
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            ((View) MrGame.p_android_mrgView).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, r[0] + r[2] / 2, r[1] + r[3] / 2, 0));
        runTasksUntil(() -> MrGame.p_facebook_sys_publishState == 4);
        synchronized (MrGame.p_android_workerThreadThrottle) { // holds the game thread at its frame swap, so the results do not reset the state yet
            // Waits until the game thread is BLOCKED on the monitor taken here, which parks it at
            // its frame swap.
            for (long end = System.currentTimeMillis() + 20000; MrGame.p_thread.getState() != Thread.State.BLOCKED; Thread.sleep(1))
                assertTrue("the game thread is not held", System.currentTimeMillis() < end);
            runTasksUntil(() -> MrGame.mFacebook.getDialogParams() != null);
            assertEquals(2, MrGame.p_facebook_sys_publishState);
        }
        // The login ends in state 303, with the name given to signIn copied into the login data.
        assertEquals(303, MrGame.p_facebook_data.loginState);
        assertEquals("Ann Lee", MrGame.p_facebook_data.name);
        Bundle params = MrGame.mFacebook.getDialogParams();
        // The dialog name is text 120 with %1 replaced by the run's score, and the caption is text
        // 121.
        assertEquals(MrGame.p_allTexts[120].replace("%1", "" + MrGame.logicScore), params.getString("name"));
        assertEquals(MrGame.p_allTexts[121], params.getString("caption"));
        assertTrue(Start.idleUntil(() -> MrGame.p_facebook_sys_publishState == 1, 20000));
        Screen.tap("menu");
        Screen.settled("menu 0: Main menu\n");
        Screen.tap("Options");
        Screen.shows("menu 1: Options\n");
        // Publishing leaves option 11 at 1, where the signed-out run keeps it at 0.
        assertEquals(1, MrGame.p_options[11]);
    }
}
