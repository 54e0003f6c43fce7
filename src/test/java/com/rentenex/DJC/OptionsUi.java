package com.rentenex.DJC;

/** Screen steps shared by the options tests. */
final class OptionsUi {
    /** Idles until the screen's first lines start with the given text. */
    static boolean on(String screen) {
        return Start.idleUntil(() -> look().startsWith(screen), 20000);
    }

    /** The screen as text, read again if the game thread was rebuilding it. */
    static String look() {
        for (int i = 0; ; i++) {
            try {
                return Start.look();
            } catch (RuntimeException e) {
                if (i == 20) throw e;
                Start.idle(50);
            }
        }
    }

    /** Taps the centre of the button with the given caption once it is shown and still. */
    static void tap(String caption) {
        String prefix = "button " + caption + " [", before = "";
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Start.idle(150)) {
            String screen = look(), now = screen.contains(prefix) ? screen.substring(screen.indexOf(prefix)).split("\n")[0] : "";
            if (!now.isEmpty() && now.equals(before)) break;
            before = now;
        }
        int[] r = rect(look(), prefix);
        Start.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    /** Taps the left (off) or right (on) half of the two-choice button under the given label. */
    static void choose(String label, boolean right) {
        String screen = look();
        int[] r = rect(screen.substring(screen.indexOf("button " + label + " [") + 1), "button #14 [");
        Start.tap(r[0] + r[2] * (right ? 3 : 1) / 4, r[1] + r[3] / 2);
    }

    static int[] rect(String screen, String prefix) {
        int i = screen.indexOf(prefix);
        if (i < 0) throw new AssertionError("no " + prefix + " in\n" + screen);
        String[] n = screen.substring(i + prefix.length(), screen.indexOf(']', i)).split("[, x]");
        return new int[] {Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]), Integer.parseInt(n[3])};
    }
}
