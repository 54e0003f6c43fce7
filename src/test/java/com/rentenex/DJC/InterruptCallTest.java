/*
 * Checks that a ringing call parks the game thread and that the idle call state lets frameNum move
 * more than two frames past the parked one.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterruptCallTest {
    @Test
    public void aRingingCallParksTheGameThreadUntilIdle() {
        Start.launch();
        Start.command("call ringing");
        // frame is the number Screen.parked returns; progress is measured from it after the call
        // goes idle.
        int frame = Screen.parked();
        Start.command("call idle");
        assertTrue(Start.idleUntil(() -> MrGame.frameNum > frame + 2, 20000));
    }
}
