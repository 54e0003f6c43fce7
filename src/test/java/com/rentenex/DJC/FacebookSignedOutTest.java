package com.rentenex.DJC;

import static com.rentenex.DJC.OnlineSteps.await;
import static com.rentenex.DJC.OnlineSteps.look;
import static com.rentenex.DJC.OnlineSteps.tap;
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
        OnlineSteps.toResults();
        tap("publish");
        assertTrue(Start.idleUntil(() -> MrGame.p_facebook_sys_lastError != null, 20000));
        assertEquals(302, MrGame.p_facebook_data.loginState);
        assertNull(MrGame.mFacebook.getDialogParams());
        tap("menu");
        await("button Options [");
        tap("Options");
        await("menu 1: Options\n");
        assertTrue(look(), look().contains("button Sharing ["));
        assertEquals(0, MrGame.p_options[11]);
    }
}
