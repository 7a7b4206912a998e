package com.ixlerel.dev423122.app794532;

/**
 * The audio cache's settings, fixed when the app is built.
 */
public final class CacheSettings {

    /**
     * Holds only static settings; never instantiated.
     */
    private CacheSettings() {
    }

    /** Tracks may be downloaded into (and deleted from) the cache. */
    public static boolean isEnabled() {
        // Fixed at true, so every check of it takes the enabled path.
        return true;
    }

    /** Downloads left queued when a page closed are queued again when it opens. */
    public static boolean isAutoDownloadEnabled() {
        return true;
    }
}
