/*
 * Handles one load request at a time on the IntentService worker thread. onHandleIntent picks the
 * event name, and read opens the file and parses it with the service's default cache size as
 * capacity. The answer goes out through LocalBroadcastManager, so only this app's receivers get
 * it.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the cache file named by the extra FILENAME from the app's files folder, registers the map
 * under that name (see {@link AudioCacheService#registerMap}) and answers with
 * AudioCacheLoader.broadcast.LOADED, FILE_NOT_FOUND or ERROR, each carrying FILENAME and
 * MERGE_AND_DELETE as they came.
 */
public class AudioCacheLoader extends IntentService {

    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.extra.FILENAME";
    private static final String EXTRA_MERGE_AND_DELETE = "com.ixlerel.dev423122.app794532.extra.MERGE_AND_DELETE";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String fileName = intent.getStringExtra(EXTRA_FILENAME);
        String event;
        // A missing or empty name cannot name a file, so the answer is ERROR without touching the
        // disk.
        if (fileName == null || fileName.length() == 0) {
            event = "ERROR";
        } else {
            File file = getFileStreamPath(fileName);
            if (!file.exists()) {
                event = "FILE_NOT_FOUND";
            } else {
                try {
                    // The map is registered only after a full parse; a bad header or a read
                    // failure throws IOException and registers nothing.
                    AudioCacheService.registerMap(fileName, read(file));
                    event = "LOADED";
                } catch (IOException e) {
                    event = "ERROR";
                }
            }
        }
        Intent result = new Intent("com.ixlerel.dev423122.app794532.AudioCacheLoader.broadcast." + event);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_FILENAME, fileName);
        // The flag is passed through unchanged, defaulting to false, for the receiver to act on.
        result.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    static AudioCacheMap read(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return AudioCacheMap.read(in, AudioCacheService.getDefaultCacheSize());
        } finally {
            // Closing in finally frees the stream even when parsing throws.
            in.close();
        }
    }
}
