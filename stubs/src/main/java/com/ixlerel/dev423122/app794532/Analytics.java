package com.ixlerel.dev423122.app794532;

import android.util.Log;

/**
 * STAND-IN for an outside analytics service. The pages report events to it; this stand-in only
 * writes them to the log and sends nothing anywhere.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    /** Records one event: its category (the page type), action and label (the page). */
    public static void logEvent(String category, String action, String label) {
        Log.d(TAG, category + " / " + action + " / " + label);
    }
}
