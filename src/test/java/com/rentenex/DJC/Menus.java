package com.rentenex.DJC;

import static org.junit.Assert.fail;

import java.util.function.Predicate;

/** Waits on the screen text for the menu tests. */
class Menus {
    static String last;

    /** Idles until the screen text passes the check, else fails. */
    static void await(String expected, Predicate<String> check) {
        if (!Start.idleUntil(() -> check.test(last = Start.look()), 20000)) fail("expected " + expected + ", screen:\n" + last);
    }

    static void shows(String start) {
        await(start, screen -> screen.startsWith(start));
    }
}
