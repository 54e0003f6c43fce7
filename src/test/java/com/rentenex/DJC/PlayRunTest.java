package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayRunTest {
    @Test
    public void playStartsARunWhereTheFigureJumpsAndTheScoreRises() {
        Start.launch();
        Screen.tap("Play");
        Screen.shows("run: score 0\nbutton menu [");
        assertEquals(160 << 13, MrGame.doodlerX);
        // steered onto platform after platform, it climbs while the camera scrolls up and the HUD score rises
        Screen.await("4 jumps and a score above 100", s -> { Screen.climb(); return MrGame.doodlerJumps >= 4 && MrGame.logicScore > 100; });
        assertTrue(MrGame.doodlerY > 0);
        String screen = Start.look();
        assertTrue(screen, screen.matches("(?s)run: score [1-9]\\d{2,}\n.*"));
    }
}
