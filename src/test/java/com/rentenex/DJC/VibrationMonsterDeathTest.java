/*
 * Kills the figure with a monster twice. The first death, with default options, must record a 300
 * ms vibration. The second, after Vibration is set off in Options, must record 0. pause reaches
 * the pause menu once a run scores, and vibrationOfDeathByMonster returns the vibration length.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibrationMonsterDeathTest {
    static void pause() {
        Screen.shows("run:");
        // A positive score shows the run is under way before it is paused.
        assertTrue(Start.idleUntil(() -> MrGame.logicScore > 0, 20000));
        Screen.tap("menu");
    }

    /** Puts a monster just above the figure, resumes and waits for the figure to die. */
    static long vibrationOfDeathByMonster() {
        Screen.shows("menu 2: Paused");
        // Places scenario object 7 at the figure's x, 60 units (60 << 13) higher in y.
        MrGame.objects_addNewScenarioObject(7, MrGame.doodlerX, MrGame.doodlerY + (60 << 13), 0, 0);
        // Reset before resuming, so only this death's vibration is read.
        ShadowVibrator.reset();
        Screen.tap("Resume");
        assertTrue(Start.idleUntil(() -> MrGame.doodlerIsDead, 20000));
        // Allows up to 2 s for vibration to start; with vibration off the wait times out and 0 is
        // returned.
        Start.idleUntil(() -> new ShadowVibrator().getMilliseconds() > 0, 2000);
        return new ShadowVibrator().getMilliseconds();
    }

    @Test
    public void deathByAMonsterVibrates300MsOnlyWhileVibrationIsOn() {
        Start.launch();
        Screen.tap("Play");
        pause();
        assertEquals(300, vibrationOfDeathByMonster());

        Screen.shows("results:");
        Screen.tap("play again");
        pause();
        Screen.tap("Options");
        Screen.shows("menu 1: Options");
        // false taps the left half, which is off.
        Screen.choose("Vibration", false);
        Screen.tap("menu");
        assertEquals(0, vibrationOfDeathByMonster());
    }
}
