package com.ixlerel.dev423122.app794532;

/**
 * How a track is played: a file from the app's assets, a file streamed from its URI, or a live
 * stream (radio) that has no length and is never downloaded. A track type in a page's
 * {@code _track_types} array is one of these names, in any case ("asset", "stream", "live_stream");
 * "live" stands for {@link #LIVE_STREAM}.
 */
public enum PlayerType {
    STREAM,
    LIVE_STREAM,
    ASSET;

    /** True for a live stream. */
    public boolean isLive() {
        return this == LIVE_STREAM;
    }

    /** The type a track-type string names; {@code fallback} for null, empty or unknown text. */
    public static PlayerType fromString(String text, PlayerType fallback) {
        if (text == null) {
            return fallback;
        }
        // Locale.ROOT keeps the upper-casing the same on every device. Both " live-stream " and
        // "Live Stream" become "LIVE_STREAM".
        String name = text.trim().toUpperCase(java.util.Locale.ROOT).replace(' ', '_').replace('-', '_');
        // Handles the short form, which matches no constant name.
        if ("LIVE".equals(name)) {
            return LIVE_STREAM;
        }
        for (PlayerType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return fallback;
    }
}
