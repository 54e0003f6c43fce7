/*
 * Fires once with Space and checks the bullet goes straight up, then taps left of the figure and
 * checks that the newest bullet has a negative angle and moves left.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayShootTest {
    @Test
    public void spaceFiresAndATapShootsTowardsIt() {
        Start.launch();
        Screen.startRun();
        // No bullets exist at the start of the run.
        assertEquals(0, MrGame.doodlerBulletsSize);
        Start.key(KeyEvent.KEYCODE_SPACE);
        // Space must add exactly one bullet within 2 s.
        assertTrue(Start.idleUntil(() -> MrGame.doodlerBulletsSize == 1, 2000));
        assertEquals(0, MrGame.doodlerBullets[2]); // straight up
        Start.tap(180, 500); // left of the figure; aim by tap is on by default
        // Bullets take 5 ints each, so this is the start of the newest one; -5 if none exist,
        // which the next line rejects.
        int last = (MrGame.doodlerBulletsSize - 1) * 5;
        // A negative value at offset 2 marks a shot aimed to the left.
        assertTrue(last >= 0 && MrGame.doodlerBullets[last + 2] < 0);
        int x = MrGame.doodlerBullets[last];
        Start.idle(50);
        // After 50 ms the newest bullet's x at offset 0 must be smaller.
        assertTrue("the bullet flies left", MrGame.doodlerBullets[(MrGame.doodlerBulletsSize - 1) * 5] < x);
    }
}
