package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Steps on the launched game shared by the online and interruption tests. */
class OnlineSteps {
    /** The screen, or "" while the game thread is rebuilding its GUI. */
    static String look() {
        try { return Start.look(); } catch (RuntimeException e) { return ""; }
    }

    /** Waits until the screen shows the text and has stayed the same for 300 ms (buttons slide in). */
    static void await(String text) {
        String[] now = {""};
        boolean ok = Start.idleUntil(() -> {
            String before = look();
            Start.idle(300);
            return before.contains(text) && before.equals(now[0] = look());
        }, 30000);
        assertTrue(text + " not in\n" + now[0], ok);
    }

    /** The centre of the button with that caption, as {x, y}. */
    static int[] button(String caption) {
        String screen = look();
        Matcher m = Pattern.compile("button " + caption + " \\[(-?\\d+),(-?\\d+) (\\d+)x(\\d+)]").matcher(screen);
        assertTrue(screen, m.find());
        return new int[] {Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2, Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2};
    }

    static void tap(String caption) {
        int[] c = button(caption);
        Start.tap(c[0], c[1]);
    }

    /** Starts a run and steers the figure over the widest gap among the platforms below until the results panel is in place. */
    static void toResults() {
        await("button Play [");
        tap("Play");
        assertTrue(Start.idleUntil(() -> MrGame.p_gameDisplay && MrGame.modeGet() == 4000, 20000));
        for (long end = System.currentTimeMillis() + 180000; MrGame.modeGet() != 4001 && System.currentTimeMillis() < end; Start.idle(50)) {
            int x0 = MrGame.doodlerX >> 13, y0 = MrGame.doodlerY >> 13, best = x0, bestGap = -1;
            for (int x = 0; x <= 320; x += 8) {
                int gap = 1000;
                for (int i = 0; i < MrGame.gameObjectsSize; i++) {
                    int oy = MrGame.gameObjects[i * 13 + 2] >> 13;
                    if (oy < y0 && oy > y0 - 200) gap = Math.min(gap, Math.abs((MrGame.gameObjects[i * 13 + 1] >> 13) - x));
                }
                if (gap > bestGap) { bestGap = gap; best = x; }
            }
            Start.tilt(Math.max(-9.8f, Math.min(9.8f, (best - x0) * 0.3f)));
        }
        Start.tilt(0);
        await("button publish [");
    }

    /** Waits until the game thread sleeps in mrp_refresh (status bit 4096), checks that its frames stop, and gives the frame number. */
    static int parked() {
        assertTrue(Start.idleUntil(() -> (MrGame.p_andstatus.get() & 4096) != 0, 20000));
        Start.idle(100);
        int frame = MrGame.frameNum;
        Start.idle(500);
        assertEquals(frame, MrGame.frameNum);
        return frame;
    }
}
