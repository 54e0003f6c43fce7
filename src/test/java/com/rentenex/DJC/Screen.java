package com.rentenex.DJC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/** Steps on the launched game's screen (Start.look()) shared by the tests. */
final class Screen {
    static String last = "";

    /** Idles until the screen passes the check, else fails showing the last screen; gives the screen. */
    static String await(String expected, Predicate<String> check) {
        if (!Start.idleUntil(() -> check.test(last = Start.look()), 60000)) fail("expected " + expected + ", screen:\n" + last);
        return last;
    }

    static String shows(String start) {
        return await(start, s -> s.startsWith(start));
    }

    /** Idles until the screen shows the text and part of it stays the same over 300 ms of running frames. */
    static String still(String text, UnaryOperator<String> part) {
        return await(text + " and still", s -> {
            if (!s.contains(text)) return false;
            int frame = MrGame.frameNum;
            Start.idle(300);
            return part.apply(s).equals(part.apply(last = Start.look())) && MrGame.frameNum > frame + 2;
        });
    }

    /** The whole screen once it shows the text and has settled (menu and results buttons slide in). */
    static String settled(String text) {
        return still(text, s -> s);
    }

    /** {x, y, w, h} of the first button (caption or #guiId) at or after index from. */
    static int[] rect(String screen, String button, int from) {
        String prefix = "button " + button + " [";
        int i = screen.indexOf(prefix, from);
        if (i < 0) throw new AssertionError("no " + prefix + " in\n" + screen);
        String[] n = screen.substring(i + prefix.length(), screen.indexOf(']', i)).split("[, x]");
        return new int[] {Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]), Integer.parseInt(n[3])};
    }

    /** Taps the middle of the button with this caption or #guiId once it is shown and still. */
    static void tap(String button) {
        String prefix = "button " + button + " [";
        int[] r = rect(still(prefix, s -> s.contains(prefix) ? s.substring(s.indexOf(prefix)).split("\n")[0] : ""), button, 0);
        Start.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    /** Taps the left (off) or right (on) half of the two-choice button under the given label. */
    static void choose(String label, boolean right) {
        String screen = settled("button " + label + " [");
        int[] r = rect(screen, "#14", screen.indexOf("button " + label + " ["));
        Start.tap(r[0] + r[2] * (right ? 3 : 1) / 4, r[1] + r[3] / 2);
    }

    /** Taps Play on the main menu and waits until the figure has landed once. */
    static void startRun() {
        tap("Play");
        for (int i = 0; i < 3 && await("a run", s -> s.startsWith("run: ") && MrGame.doodlerJumps >= 2
                || s.startsWith("results: ") && s.contains("button play again [")).startsWith("results: "); i++) {
            Start.idle(1000); // a results line can show in passing as a run starts
            if (Start.look().startsWith("results: ")) tap("play again"); // a run was seen to end at score 0 before its first landing
        }
        await("a run", s -> s.startsWith("run: ") && MrGame.doodlerJumps >= 2);
    }

    /** Steers the figure in a run over the widest gap among the platforms below (for 100 jumps at most) until the results panel has settled. */
    static String toResults() {
        long end = System.currentTimeMillis() + 600000;
        for (int jumps = MrGame.doodlerJumps + 100; MrGame.modeGet() != 4001 && MrGame.doodlerJumps < jumps && System.currentTimeMillis() < end; Start.idle(50)) {
            int x0 = MrGame.doodlerX >> 13, y0 = MrGame.doodlerY >> 13, best = x0, bestGap = -1;
            for (int x = 0; x <= 320; x += 8) {
                int gap = gap(x, y0 - 200, y0);
                if (gap > bestGap) { bestGap = gap; best = x; }
            }
            Start.tilt(Math.max(-9.8f, Math.min(9.8f, (best - x0) * 0.3f)));
        }
        Start.tilt(0);
        return settled("button #20484 [");
    }

    /** The x distance from x to the nearest object at a height between y1 and y2 (in units >> 13). */
    static int gap(int x, int y1, int y2) {
        int gap = 1000;
        for (int i = 0; i < MrGame.gameObjectsSize; i++) {
            int oy = MrGame.gameObjects[i * 13 + 2] >> 13;
            if (oy > y1 && oy < y2) gap = Math.min(gap, Math.abs((MrGame.gameObjects[i * 13 + 1] >> 13) - x));
        }
        return gap;
    }

    static int landedJumps = -1, landedY;

    /** Call while idling: steers the figure towards the nearest platform within a jump above its last landing. */
    static void climb() {
        if (landedJumps != MrGame.doodlerJumps) { landedJumps = MrGame.doodlerJumps; landedY = MrGame.doodlerY >> 13; }
        int x0 = MrGame.doodlerX >> 13, best = x0, bestDistance = 1000;
        for (int x = 0; x <= 320; x += 8)
            if (gap(x, landedY + 10, landedY + 160) <= 4 && Math.abs(x - x0) < bestDistance) { bestDistance = Math.abs(x - x0); best = x; }
        Start.tilt(Math.max(-9.8f, Math.min(9.8f, (best - x0) * 0.3f)));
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
