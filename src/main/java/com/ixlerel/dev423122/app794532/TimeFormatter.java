package com.ixlerel.dev423122.app794532;

import java.util.Locale;

/** Formats a playing time for the player: "m:ss", or "h:mm:ss" from one hour on. */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** A time in milliseconds; a negative one (no time known) is "0:00". */
    public static String format(int millis) {
        // Negative input is clamped to 0, and part seconds are dropped. 59,999 ms gives "0:59" and
        // 3,661,000 ms gives "1:01:01". Locale.US keeps the digits ASCII.
        long seconds = Math.max(0, millis) / 1000L;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
