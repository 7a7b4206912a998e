/*
 * Saves one registered map per request on the IntentService worker thread, under a foreground
 * notification for as long as the request runs. onHandleIntent looks the map up by name, write
 * stores it through a temporary file, and the result is broadcast locally with the file name.
 * write and fileNotification are static and package-visible, so they need no service instance.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the cache map registered under the extra FILENAME (see
 * {@link AudioCacheService#registerMap}) to that file in the app's files folder, and answers
 * with AudioCacheSaver.broadcast.SAVED or ERROR. The service starts it in the foreground.
 */
public class AudioCacheSaver extends IntentService {

    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        startForeground(R.id.audio_cache_file_notification, fileNotification(this));
        try {
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            AudioCacheMap map = AudioCacheService.getMap(fileName);
            // When no map is registered under the name there is nothing to write, so the answer is
            // ERROR.
            boolean saved = false;
            if (map != null) {
                try {
                    write(this, fileName, map);
                    saved = true;
                } catch (IOException e) {
                    saved = false;
                }
            }
            Intent result = new Intent(saved ? "com.ixlerel.dev423122.app794532.AudioCacheSaver.broadcast.SAVED"
                    : "com.ixlerel.dev423122.app794532.AudioCacheSaver.broadcast.ERROR");
            result.addCategory(Intent.CATEGORY_DEFAULT);
            result.putExtra(EXTRA_FILENAME, fileName);
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        } finally {
            // This removes the notification even when the write throws something other than
            // IOException.
            stopForeground(true);
        }
    }

    /** Writes the map to a temporary file that then replaces the saved one. */
    static void write(Context context, String fileName, AudioCacheMap map) throws IOException {
        File file = context.getFileStreamPath(fileName);
        File temp = context.getFileStreamPath(fileName + ".tmp");
        FileOutputStream out = new FileOutputStream(temp);
        try {
            map.write(out);
            // Syncing before the rename puts the bytes on disk before the new file takes the saved
            // name.
            out.getFD().sync();
        } finally {
            out.close();
        }
        // If the rename fails, the temporary file is deleted and the IOException carries the file
        // name.
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException(fileName);
        }
    }

    /** The notification shown while a cache file is written. */
    static Notification fileNotification(Context context) {
        // The builder takes the notification channel id "audio_cache", the title comes from a
        // string resource, and the icon comes from the platform.
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.audio_manager_notification_channel))
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .build();
    }
}
