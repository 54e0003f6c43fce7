package com.rentenex.DJC;

import static org.junit.Assert.fail;

import java.util.function.Predicate;

/** Waits on the screen text for the menu tests. */
class Menus {
    static String last;

    /** Idles until the screen text passes the check, else fails; a look taken while the game thread rebuilds the GUI does not pass. */
    static void await(String expected, Predicate<String> check) {
        if (!Start.idleUntil(() -> {
            try {
                return check.test(last = Start.look());
            } catch (RuntimeException rebuilding) {
                return false;
            }
        }, 20000)) fail("expected " + expected + ", screen:\n" + last);
    }

    static void shows(String start) {
        await(start, screen -> screen.startsWith(start));
    }
}
