package com.ixlerel.dev423122.app794532;

/** Receives a file's tags from {@link AssetInfoTask} or {@link StreamInfoTask}, on the main thread. */
public interface TrackInfoCallback {

    /** {@code trackInfo} is null when the file could not be read. */
    void onTrackInfo(TrackInfo trackInfo);
}
