/*
 * Drives a run by tilt until, past progress 2531, any game object carries one of the SCENARIO_ONLY
 * flag bits, then checks that the screen still shows a run. steer reads MrGame's object table, 13
 * ints per object (flags at 0, x at 1, y at 2, id at 5). It marks monster columns flagged 0x20 as
 * danger, picks the best reachable platform and turns the wrapped horizontal gap into a tilt
 * clamped to ±9. lastTx keeps the previous target between calls, so a falling figure keeps heading
 * for the same platform.
 */
package com.rentenex.DJC;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameplayScenarioTest {
    /**
     * U is the fixed-point scale of positions (8192 per unit); SCENARIO_ONLY ORs seven flag bits
     * and matching any one of them ends the wait.
     */
    static final int U = 1 << 13, SCENARIO_ONLY = 0x20 | 0x10 | 0x40 | 0x80 | 0x200 | 0x400 | 0x8000;
    static long lastTx;

    /** Tilts toward a near, high platform the figure can still reach, whose column is clear of monsters above it. */
    static void steer() {
        int[] o = MrGame.gameObjects;
        // w = (480 << 9) / 724 = 339 in integer division, times U: the horizontal wrap width that
        // every floorMod below works in.
        long x = MrGame.doodlerX, y = MrGame.doodlerY, vy = MrGame.doodlerSpeed[1], w = (480 << 9) / 724 * (long) U;
        // peak is the top of the rise under a slowdown of 7 per step (vy²/14 = vy²/(2·7)). reach
        // is peak while rising and the current y otherwise. Long.MIN_VALUE in best means no target
        // has been found yet.
        long peak = y + vy * vy / 14, reach = vy > 0 ? peak : y, best = Long.MIN_VALUE, bestScore = best, tx = x;
        List<long[]> danger = new ArrayList<>();
        for (int i = 0; i < MrGame.gameObjectsSize; i++) {
            int id = o[13 * i + 5], h = MrGame.scenario_getMonsterHeight(id), bh = MrGame.scenario_getMonsterBoxHeight(id);
            // b0 is the bottom of the monster's hit box, centred in its full height; r is half the
            // box width plus a margin of 26 units.
            long b0 = o[13 * i + 2] + (h - bh) / 2 * U, r = (MrGame.scenario_getMonsterBoxWidth(id) / 2 + 26) * U;
            // Each danger entry is {left edge, width 2r, bottom, top}, all in U.
            if ((o[13 * i] & 0x20) != 0) danger.add(new long[] {o[13 * i + 1] - r, 2 * r, b0, b0 + bh * U});
        }
        // Pass 0 rejects platforms beneath danger; pass 1 runs only if pass 0 found nothing, and
        // it drops that check.
        for (int pass = 0; pass < 2 && best == Long.MIN_VALUE; pass++)
            for (int i = 0; i < MrGame.gameObjectsSize; i++) {
                int t = o[13 * i], top = o[13 * i + 2] + ((t & 0x80) != 0 ? 25 * U : 0), px = o[13 * i + 1];
                // floorMod maps the gap into [-w/2, w/2): with px - x = 300U, (300 + 169.5) mod
                // 339 - 169.5 = -39, so adx is 39U. The score favours height, subtracts half the
                // distance, and adds 40U when falling near the last target so the pick holds.
                long adx = Math.abs(Math.floorMod(px - x + w / 2, w) - w / 2), score = top - adx / 2 + (vy <= 0 && Math.abs(px - lastTx) < 3 * U ? 40 * U : 0);
                // Steps left before landing: vy/7 steps up to the peak, plus sqrt(2·(peak -
                // top)/7) steps down to the platform top.
                double fall = vy / 7.0 + Math.sqrt(Math.max(0, 2.0 * (peak - top) / 7));
                // Skips objects with any of these flags, tops above reach less 5U, scores no
                // better than the best so far, and platforms more than 0.8U per remaining step
                // away.
                if ((t & (0x20 | 0x800 | 0x4 | 0x600000)) != 0 || top > reach - 5 * U || score <= bestScore || adx > fall * U * 4 / 5
                        || pass == 0 && danger.stream().anyMatch(d -> Math.floorMod(px - d[0], w) < d[1] && d[2] < top + 250 * U && d[3] > Math.min(top, y) - 10 * U)) continue;
                best = top;
                bestScore = score;
                tx = px;
            }
        long dx = Math.floorMod(tx - x + w / 2, w) - w / 2;
        // best is floored at y - 400U, which also covers the case where no target was found; the
        // 60 added steps soften the tilt.
        double t = vy / 7.0 + Math.sqrt(Math.max(0, 2.0 * (peak - Math.max(best, y - 400 * U)) / 7)) + 60;
        lastTx = tx;
        // The offset is spread over at least 40 steps before scaling, then clamped to the ±9 tilt
        // range.
        Start.tilt((float) Math.max(-9, Math.min(9, dx / Math.max(t / 2, 40) / 1838)));
    }

    @Test
    public void aTiltSteeredClimbPastProgress2531PlacesAScenarioFromTheData() {
        Start.launch();
        Start.tap(254, 294);
        // The tap at (254, 294) must lead to mode 4000 with the game display on before steering
        // starts.
        assertTrue(Start.idleUntil(() -> MrGame.modeGet() == 4000 && MrGame.p_gameDisplay, 20000));
        int[] seen = {0};
        Start.idleUntil(() -> {
            steer();
            // The progress test sits in the loop condition, so no flags are collected until
            // doodlerProgress exceeds 2531.
            for (int i = 0; i < MrGame.gameObjectsSize && MrGame.doodlerProgress > 2531; i++) seen[0] |= MrGame.gameObjects[13 * i] & SCENARIO_ONLY;
            // Death or the end scroll also stops the wait, and the final assertion then fails
            // because seen stays 0.
            return seen[0] != 0 || MrGame.doodlerIsDead || MrGame.doodlerEndScroll;
        }, 300000);
        String screen = Start.look();
        assertTrue(screen, seen[0] != 0 && screen.startsWith("run: score ") && MrGame.doodlerProgress > 2531);
    }
}
