package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Records a finished download in a cache file that is not the service's current one (action
 * SET_DOWNLOADED, extras AUDIO_CACHE_FILENAME, KEY and PATH): the map registered under that name,
 * or else the one read from the file, marks the key downloaded at PATH and is saved. Answers with
 * AudioCacheUpdater.broadcast.SAVED or ERROR, carrying the request's extras (autoplay too).
 */
public class AudioCacheUpdater extends IntentService {

    private static final String EXTRA = "com.ixlerel.dev423122.app794532.extra.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other action is ignored, and no broadcast is sent.
        if (intent == null
                || !"com.ixlerel.dev423122.app794532.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        // This uses the saver's notification id, so both show as the same notification.
        startForeground(R.id.audio_cache_file_notification, AudioCacheSaver.fileNotification(this));
        try {
            String fileName = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
            String key = intent.getStringExtra(EXTRA + "KEY");
            String path = intent.getStringExtra(EXTRA + "PATH");
            boolean saved = false;
            // With a missing extra nothing is written and ERROR is sent.
            if (fileName != null && fileName.length() > 0 && key != null && path != null) {
                try {
                    // A registered map is changed in place, so whoever holds it sees the download
                    // and its unsaved changes are saved too.
                    AudioCacheMap map = AudioCacheService.getMap(fileName);
                    if (map == null) {
                        File file = getFileStreamPath(fileName);
                        // With no file yet, a new map with the default capacity is started.
                        map = file.exists() ? AudioCacheLoader.read(file)
                                : new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                    }
                    map.setPath(key, path);
                    map.setDownloaded(key, true);
                    map.setState(key, CacheItem.CacheState.DOWNLOADED);
                    AudioCacheSaver.write(this, fileName, map);
                    saved = true;
                } catch (IOException e) {
                    saved = false;
                }
            }
            Intent result = new Intent("com.ixlerel.dev423122.app794532.AudioCacheUpdater.broadcast." + (saved ? "SAVED" : "ERROR"));
            result.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent.getExtras() != null) {
                // Every extra of the request is copied, so receivers can match on key, path or the
                // autoplay flag.
                result.putExtras(intent.getExtras());
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        } finally {
            stopForeground(true);
        }
    }
}
