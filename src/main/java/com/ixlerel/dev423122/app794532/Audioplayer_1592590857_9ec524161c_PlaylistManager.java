/*
 * Runs playlist loading, expansion and saving as requests queued on the IntentService worker
 * thread, and reports each outcome through local broadcasts. Cancel requests are handled at once
 * in onStartCommand on the main thread, which flags the current loader and expander; load, expand
 * and save are handled one at a time in onHandleIntent. The static currentPlaylist holds the last
 * playlist loaded or expanded, and it is the input that expand and save requests work on. Each
 * status change is also written to shared preferences, so other components can check progress
 * through readStatus and its helpers without reaching the service.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev423122.app794532.Playlist.PlaylistExpander;
import com.ixlerel.dev423122.app794532.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass that loads, expands and saves playlists
 * on a separate handler thread.
 */
public class Audioplayer_1592590857_9ec524161c_PlaylistManager extends IntentService {
    /**
     * Every action string shares the prefix from getActionPrefix; of these, only cancel is acted
     * on in onStartCommand rather than on the worker thread.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Private because it is only sent out: the error and not-loaded broadcasts carry the status
     * name current at the time of sending.
     */
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Preferences file holding the last status under PREF_STATUS; readStatus reads it through any
     * ContextWrapper, not only this service.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9ec524161c.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives each service instance and is shared with callers of
     * setCurrentPlaylist; the loaded and expanded broadcasts set it, and expand and save requests
     * read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Returns a literal, so the static constants declared above it get the full prefix when the
     * class initializes.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9ec524161c.PlaylistManager.";
    }

    /**
     * Volatile because it is written on the worker thread and read by onDestroy on the main
     * thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Both are replaced on the worker thread for each load, save or expand, and read on the main
     * thread by onStartCommand and onDestroy to cancel work in progress.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;

    /**
     * Only ever set to true, so for the rest of this service instance any later load or expand
     * request also ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; used when a load intent carries no max-age
     * extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    /**
     * The name passed to super is used for the worker thread.
     */
    public Audioplayer_1592590857_9ec524161c_PlaylistManager() {
        super("Audioplayer_1592590857_9ec524161c_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist aPlaylist) {
        currentPlaylist = aPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // During a save the loader field holds the save loader, so it is left to finish; otherwise
        // a pending or running load is marked cancelled, and a pending or running expand is
        // cancelled before the service goes away.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();

            // Handled here because onStartCommand runs on the main thread while the worker may be
            // busy, so the flags reach the task in progress instead of waiting behind it; the
            // intent still goes to super and later reaches onHandleIntent, where it does nothing.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                // Cancel both a running load and a running expand
                if (loader != null) {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding reports true while the load
                // runs.
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means one day; createLoadIntent passes 0, which turns the age
                // check off.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename skips loading and is reported as ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // Checked after the load has returned, so a cancel that came during the load
                    // overrides whatever result came back and is broadcast as an error with
                    // CANCELLED_LOADING.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    // A null playlist here follows NOT_FOUND, STALE or ERROR_LOADING, and that
                    // status goes out with the not-loaded broadcast.
                    if (playlist != null) {
                        broadcastLoaded(playlist, filename);
                    } else {
                        broadcastNotLoaded(filename);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist result = null;
                updateStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the current static playlist, so a load or setCurrentPlaylist
                // must come first; if there is none, the error broadcast carries neither filename
                // nor id.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // Each of the four resource ids is passed straight to getStringArray below, so
                    // all four extras must name string array resources.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards needs the flag and a filename that is not empty; a null
                    // filename passes this test, but savePlaylist then reports ERROR_SAVING after
                    // the expanded broadcast.
                    final boolean shouldSaveAfterExpanding =
                            !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that has already arrived skips reading the resource arrays and
                    // expanding.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // A local reference keeps every step below on the same expander,
                                // even though the field is volatile.
                                PlaylistExpander currentExpander = expander;
                                currentExpander.extras.put("options", playlist.extras.get("options"));
                                currentExpander.extras.put("metadata", playlist.extras.get("metadata"));
                                currentExpander.extras.put("settings", playlist.extras.get("settings"));
                                // From here the expander uses the playlist's own extras map, not a
                                // separate one, so changes made through either are seen by both.
                                currentExpander.extras = playlist.extras;
                                result = currentExpander
                                        .expand(files,
                                                titles,
                                                descriptions,
                                                trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked after build returns, so a cancel during expansion discards the
                    // result and reports CANCELLED_EXPANDING with the playlist id.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    // AudioService is told before the broadcast, and broadcastExpanded makes the
                    // result the current playlist; the optional save then writes that same
                    // expanded playlist.
                    if (result != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(result);
                        broadcastExpanded(result);

                        if (shouldSaveAfterExpanding) {
                            savePlaylist(result, filename);
                        }

                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the current static playlist; savePlaylist checks both it and the filename
                // and reports ERROR_SAVING if either is missing.
                updateStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final Playlist playlist = currentPlaylist;

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the load succeeds and the file is young enough, and persists
     * the outcome as FRESH, STALE, NOT_FOUND or ERROR_LOADING. A cancelled load returns null and
     * leaves the status unchanged, so onHandleIntent's own cancel check sets it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the load, so time spent loading does not count toward the age.
                long now = System.currentTimeMillis();

                loader.load(this, filename);

                // A cancelled or failed load yields no playlist
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }

                long ageMilliSecs = now - loader.timestamp;

                // For example, with the default maximum of 86,400,000 ms and a timestamp
                // 90,000,000 ms before now, the age is over the maximum, so the result is STALE
                // and null. A timestamp in the future gives a negative age and is STALE too. A
                // maximum of 0 or less skips this check.
                if (maxAgeMilliSecs > 0 && (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs)) {
                    updateStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.getPlaylist(this);
                    updateStatus(PlaylistStatus.FRESH);
                    // AudioService learns of the playlist here; currentPlaylist is only set later,
                    // when broadcastLoaded runs.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Replaces the loader field with one wrapping the playlist, which onDestroy leaves alone while
     * the status is SAVING. Each call ends in exactly one outcome: SAVED with a saved broadcast,
     * or ERROR_SAVING with an error broadcast for bad input or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            loader = new PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here keeps the success path from falling through to the error
                // reporting below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    // The status is also persisted so that it can be read through readStatus
    private void updateStatus(PlaylistStatus aStatus) {
        // The in-memory copy is what the broadcasts send; the persisted copy is what readStatus
        // returns.
        status = aStatus;
        persistStatus(PREF_STATUS, aStatus);
    }

    private void persistStatus(String key, PlaylistStatus aStatus) {

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, aStatus.name());
                // commit writes synchronously on the worker thread, so a readStatus after this
                // call sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN until a status has been persisted, and otherwise the enum constant named by
     * the stored string.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String statusName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    /**
     * These helpers read the persisted status, so they give the last status written, which stays
     * in place after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * A max age of 0 turns the staleness check off, so any successful load from this intent counts
     * as FRESH.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_9ec524161c_PlaylistManager.class);
        intent.putExtra(Audioplayer_1592590857_9ec524161c_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1592590857_9ec524161c_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The status name tells receivers which step failed or was cancelled; the filename and
     * playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so receivers that call getCurrentPlaylist find this playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, as in broadcastExpanded, so receivers find the loaded playlist
            // through getCurrentPlaylist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * The attached status tells receivers whether the file was missing, stale or failed to load.
     */
    private void broadcastNotLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

}
