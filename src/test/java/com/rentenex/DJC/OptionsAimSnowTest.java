/*
 * Checks in a run that a tap aims a shot and that snowflakes move. It then turns off both aim by
 * tapping and snow, and checks that shots go straight up and the flakes stand still.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsAimSnowTest {
    /**
     * Clones the array so that a later snapshot cannot change one taken earlier.
     */
    static int[] flakesAfter(int ms) {
        Start.idle(ms);
        return MrGame.snowFlakes.clone();
    }

    @Test
    public void aimOffShootsStraightUpAndSnowOffStopsTheFlakes() {
        Start.launch();
        Screen.startRun();
        // A score above 0 shows that the run is under way before any shot is tested.
        assertTrue(Start.idleUntil(() -> MrGame.logicScore > 0, 20000));
        // A tap right of centre must give a positive shoot angle.
        Start.tap(440, 400);
        assertTrue(Start.idleUntil(() -> MrGame.doodlerShootAngle > 0, 5000));  // aimed to the right
        // Flakes move between two snapshots taken 300 ms apart.
        assertFalse(Arrays.equals(flakesAfter(0), flakesAfter(300)));

        Screen.tap("menu");
        Screen.tap("Options");
        Screen.shows("menu 1: Options");
        Screen.choose("Aim by tapping", false);
        Screen.choose("Snow", false);
        // Option bytes 4 and 5 must both reach 0 before the run resumes.
        assertTrue(Start.idleUntil(() -> MrGame.p_options[4] == 0 && MrGame.p_options[5] == 0, 5000));
        Screen.tap("menu");
        Screen.tap("Resume");
        Screen.shows("run:");
        Start.tap(440, 400);
        // With tap aiming off, the same tap gives angle 0.
        assertTrue(Start.idleUntil(() -> MrGame.doodlerShootAngle == 0, 5000));
        assertArrayEquals(flakesAfter(0), flakesAfter(300));
    }
}
