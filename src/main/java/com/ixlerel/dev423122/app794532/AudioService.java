package com.ixlerel.dev423122.app794532;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays the current playlist. (Skeleton: the playback part writes the service; the two static hooks
 * below are what the playlist managers call.)
 */
public class AudioService extends Service {

    /** Called by a playlist manager, on its worker thread, when a playlist has been loaded. */
    static void onPlaylistLoaded(Playlist playlist) {
    }

    /** Called by a playlist manager, on its worker thread, when a playlist has been expanded. */
    static void onPlaylistExpanded(Playlist playlist) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
