package com.rentenex.DJC;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Steps shared by the play tests: tap a button by its caption, start a run, fall out of it. */
final class PlayKit {
    /** Taps the middle of the button with this caption once it is on the screen. */
    static void tap(String caption) {
        Pattern p = Pattern.compile("button " + Pattern.quote(caption) + " \\[(\\d+),(\\d+) (\\d+)x(\\d+)]");
        assertTrue("no button '" + caption + "' on\n" + look(), Start.idleUntil(() -> p.matcher(look()).find(), 10000));
        Matcher m = p.matcher(look());
        m.find();
        Start.tap(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2,
                Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2);
    }

    /** Start.look(), taken again when the game thread changed the GUI while it was read. */
    static String look() {
        for (int i = 0; ; i++) {
            try {
                return Start.look();
            } catch (RuntimeException e) {
                if (i == 5) throw e;
                Start.idle(20);
            }
        }
    }

    /** Launches the game, taps Play and waits until the figure has landed once. */
    static void startRun() {
        Start.launch();
        tap("Play");
        assertTrue(look(), Start.idleUntil(() -> MrGame.modeGet() == 4000 && MrGame.doodlerJumps >= 2, 20000));
    }

    /** Tilts until the figure misses its platforms and falls, then waits for the settled results panel. */
    static void fall() {
        Start.tilt(2);
        assertTrue(look(), Start.idleUntil(() -> MrGame.resultsY == 0 && look().matches("(?s)results: .*button play again.*button #20484 \\[.*"), 120000));
        Start.tilt(0);
    }
}
