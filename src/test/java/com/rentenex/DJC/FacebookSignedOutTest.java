/*
 * Checks that publishing without signing in sets an error and login state 302, opens no feed
 * dialog, and lets the game return to the main menu, where Options shows Sharing with option 11
 * still 0.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookSignedOutTest {
    @Test
    public void publishSignedOutFailsTheLoginAndTheGameGoesOn() {
        Start.launch();
        Screen.startRun();
        Screen.toResults();
        Screen.tap("publish");
        // Waits up to 20 s for the publish attempt to record its error.
        assertTrue(Start.idleUntil(() -> MrGame.p_facebook_sys_lastError != null, 20000));
        assertEquals(302, MrGame.p_facebook_data.loginState);
        assertNull(MrGame.mFacebook.getDialogParams());
        Screen.tap("menu");
        Screen.settled("menu 0: Main menu\n");
        Screen.tap("Options");
        String options = Screen.settled("menu 1: Options\n");
        assertTrue(options, options.contains("button Sharing ["));
        assertEquals(0, MrGame.p_options[11]);
    }
}
