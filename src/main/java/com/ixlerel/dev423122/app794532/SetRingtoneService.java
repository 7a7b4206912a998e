package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets a track as the ringtone, the notification sound or the alarm sound: the track (an asset
 * under its playlist's folder, or a local file) is copied into the shared media store under the
 * matching folder (Ringtones, Notifications, Alarms) and made the default through RingtoneManager.
 * It does so only when the app may write the system settings. The result goes to the pages as
 * {@link #BROADCAST_RINGTONE_SET} or {@link #BROADCAST_ERROR}.
 */
public class SetRingtoneService extends IntentService {

    private static final String PREFIX = "com.ixlerel.dev423122.app794532.SetRingtoneService.";

    public static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    public static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    /** A RingtoneManager type: TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. */
    public static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";

    public static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    public static final String BROADCAST_ERROR = PREFIX + "ERROR";
    /** Extra of the broadcasts: the uri of the sound (RINGTONE_SET) or why it failed (ERROR). */
    public static final String EXTRA_RINGTONE_URI = PREFIX + "RINGTONE_URI";
    public static final String EXTRA_ERROR_MESSAGE = PREFIX + "ERROR_MESSAGE";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!Settings.System.canWrite(this))) {
            reportError(type, getString(R.string.playback_ringtone_not_allowed));
            return;
        }
        if ((item == null) || (item.type.isLive())) {
            reportError(type, getString(R.string.playback_ringtone_failed));
            return;
        }

        try {
            Uri sound = addToMediaStore(item, folder, type);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);

            Intent result = new Intent(BROADCAST_RINGTONE_SET);
            result.putExtra(EXTRA_RINGTONE_TYPE, type);
            result.putExtra(EXTRA_RINGTONE_URI, sound.toString());
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
            showToast(getString(R.string.playback_ringtone_set, getTypeName(type)));
        } catch (IOException | RuntimeException e) {
            reportError(type, getString(R.string.playback_ringtone_failed));
        }
    }

    /** Copies the track into the media store as a sound of {@code type}; returns its uri. */
    private Uri addToMediaStore(AudioItem item, String folder, int type) throws IOException {
        String name = new File(item.isAsset() ? item.uri : getSourcePath(item)).getName();
        String directory = getDirectory(type);
        ContentResolver resolver = getContentResolver();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, (item.title.length() > 0) ? item.title : name);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(name));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("media store refused " + name);
            }
            OutputStream out = resolver.openOutputStream(uri);
            if (out == null) {
                throw new IOException("cannot write " + uri);
            }
            copy(openSource(item, folder), out);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            File file = new File(dir, name);
            copy(openSource(item, folder), new FileOutputStream(file));
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            uri = resolver.insert(table, values);
            if (uri == null) {
                throw new IOException("media store refused " + name);
            }
        }
        return uri;
    }

    private InputStream openSource(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            return getAssets().open(AudioService.getAssetPath(folder, item));
        }
        return new FileInputStream(getSourcePath(item));
    }

    /** The local file of a track that is not an asset; a remote track has none here. */
    private static String getSourcePath(AudioItem item) throws IOException {
        File file = AudioService.getLocalFile(item);
        if (file == null) {
            throw new IOException("not a local file: " + item.uri);
        }
        return file.getAbsolutePath();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static String getDirectory(int type) {
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            return Environment.DIRECTORY_NOTIFICATIONS;
        }
        if (type == RingtoneManager.TYPE_ALARM) {
            return Environment.DIRECTORY_ALARMS;
        }
        return Environment.DIRECTORY_RINGTONES;
    }

    private static String getMimeType(String name) {
        String lower = name.toLowerCase(java.util.Locale.ROOT);
        if (lower.endsWith(".wav")) {
            return "audio/x-wav";
        }
        if (lower.endsWith(".ogg")) {
            return "audio/ogg";
        }
        if (lower.endsWith(".m4a") || lower.endsWith(".aac")) {
            return "audio/mp4";
        }
        return "audio/mpeg";
    }

    private String getTypeName(int type) {
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            return getString(R.string.playback_notification_sound);
        }
        if (type == RingtoneManager.TYPE_ALARM) {
            return getString(R.string.playback_alarm_sound);
        }
        return getString(R.string.playback_ringtone);
    }

    private void reportError(int type, String message) {
        Intent result = new Intent(BROADCAST_ERROR);
        result.putExtra(EXTRA_RINGTONE_TYPE, type);
        result.putExtra(EXTRA_ERROR_MESSAGE, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        showToast(message);
    }

    private void showToast(final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
