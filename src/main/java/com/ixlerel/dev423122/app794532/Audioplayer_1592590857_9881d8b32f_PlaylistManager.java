/*
 * Runs playlist loading, expanding and saving one request at a time on the IntentService worker
 * thread. The shared result is kept in a static field that outlives the service. Progress is
 * reported in two ways: each status change is written to shared preferences, which the static
 * query methods read, and each outcome is sent as a local broadcast. Cancel requests are handled
 * in onStartCommand on the main thread, so they reach a loader or expander that is already
 * running. Expanding needs a current playlist, set by an earlier load or by setCurrentPlaylist,
 * and it replaces that playlist on success.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_9881d8b32f_PlaylistManager extends IntentService {

    /**
     * Passes the simple class name to IntentService, which uses it to name its worker thread.
     */
    public Audioplayer_1592590857_9881d8b32f_PlaylistManager() {
        super(Audioplayer_1592590857_9881d8b32f_PlaylistManager.class.getSimpleName());
    }

    /**
     * Name of the private shared preferences file that holds only STATUS_KEY; loadStatus opens the
     * same file from any ContextWrapper, so no service instance is needed to read it.
     */
    private static final String PREFS_KEY = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager";

    /**
     * Request actions handled by onHandleIntent; ACTION_CANCEL is acted on in onStartCommand
     * instead.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.action.CANCEL";

    /**
     * Local broadcast actions for outcomes; every broadcast built in this class adds
     * CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ACTION_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix than the action strings, so getActionPrefix does not match
     * them.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RESOURCE_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RESOURCE_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RESOURCE_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RESOURCE_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    // Constants to use for persisting status
    private static final String STATUS_KEY = "STATUS";

    /**
     * Written on the worker thread and read on the main thread in onDestroy, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced on each load or save; onStartCommand and onDestroy cancel whichever instance is
     * stored here at that moment.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Only ever set to true, so once a cancel arrives, every later load or expand handled by this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static so the playlist survives after the service stops and is readable through
     * getCurrentPlaylist by other classes in the package.
     */
    private static Playlist playlist;
    private LocalBroadcastManager broadcastManager;

    /**
     * Sets the playlist. Package private access!
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        playlist = currentPlaylist;
    }

    /**
     * Get the current playlist.<br/>
     * The result is null if no playlist was loaded and not yet set.
     */
    static Playlist getCurrentPlaylist() {
        return playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained before any intent is handled, because every broadcast sent from onHandleIntent
        // goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During a save, playlistLoader holds the saving loader created in savePlaylist, so it is
        // left alone while the status is SAVING.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while
        // onHandleIntent is still busy with earlier work.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf without a start id stops the service even if other intents are still
                // queued.
                stopSelf();
            }
        }
        // The cancel intent is still handed to IntentService, which queues it; onHandleIntent then
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // playlistId is assigned only in the expand branch, so load and save errors never carry a
        // playlist id.
        long maxAgeMillis = 0L;
        String filename = null;
        int filesResId = 0;
        int titlesResId = 0;
        int descriptionsResId = 0;
        String playlistId = null;
        int trackTypesResId = 0;
        boolean isSaveAfterExpanding = false;
        String specificFilename = null;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted before reading starts, so isLoadingOrExpanding returns true for the
                // whole load.
                updateStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the limit is 24*60*60*1000 = 86,400,000 ms;
                // createLoadIntent passes 0, which turns the age check off.
                maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // Default 24 hours
                // A missing or empty filename fails without touching the loader; the error
                // broadcast has status ERROR_LOADING and includes the filename only when it is
                // non-null.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    // Send a broadcast message to activities
                    sendErrorBroadcast(filename, playlistId);
                    // ...and finish.
                    return;
                }
                // loadPlaylist sets the status itself, to FRESH, STALE, NOT_FOUND or
                // ERROR_LOADING, and returns null for every outcome except FRESH.
                Playlist newCurrentPlaylist = loadPlaylist(filename, maxAgeMillis);
                // A cancel flags both the loader and the expander, so any of the three checks
                // counts; a playlist that did load is then discarded and the static field is not
                // changed.
                if (cancelled
                        || (playlistLoader != null && playlistLoader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    // Cancelled: send an error broadcast message to activities
                    sendErrorBroadcast(filename, playlistId);
                    // ...and finish.
                    return;
                } else {
                    // The static playlist is replaced before the broadcast is sent, so receivers
                    // calling getCurrentPlaylist see the new one.
                    if (newCurrentPlaylist != null) {
                        // Success
                        if (newCurrentPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(newCurrentPlaylist);
                            // Send a broadcast message to activities
                            broadcast.putExtra(Audioplayer_1592590857_9881d8b32f_PlaylistManager.EXTRA_FILENAME, filename);
                            broadcast.putExtra(Audioplayer_1592590857_9881d8b32f_PlaylistManager.EXTRA_PLAYLIST_ID, newCurrentPlaylist.id);
                            // Notify.
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        // Failed
                        Intent broadcast = new Intent();
                        // The status extra carries the value loadPlaylist left behind, such as
                        // STALE or NOT_FOUND, so receivers can tell why nothing loaded.
                        broadcast.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Send a broadcast message to activities
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(Audioplayer_1592590857_9881d8b32f_PlaylistManager.EXTRA_FILENAME, filename);
                        // Notify.
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Expanding always starts from the static playlist; if none is set, only an
                // ERROR_EXPANDING error broadcast is sent.
                final Playlist currentPlaylist = getCurrentPlaylist();
                Playlist newCurrentPlaylist = null;
                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.id;
                    // All four resource ids default to 0, and getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so callers must
                    // supply every one.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);
                    specificFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename extra passes the empty-string test; savePlaylist then
                    // rejects it and reports ERROR_SAVING after the expand has already succeeded.
                    isSaveAfterExpanding = !"".equals(specificFilename)
                            && intent.getBooleanExtra(Audioplayer_1592590857_9881d8b32f_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
                } else {
                    // Send a broadcast message to activities
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Both specificFilename and playlistId are still null here, so this broadcast
                    // carries only the status.
                    sendErrorBroadcast(specificFilename, playlistId);
                    // ...and finish.
                    return;
                }
                // Checked before the resources are read, so a cancel that arrives early skips the
                // expand work entirely.
                if (cancelled) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // Send a broadcast message to activities
                    sendErrorBroadcast(null, playlistId);
                    return;
                } else if (currentPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander starts with the current playlist's id, name and arrays,
                        // then receives the four new arrays read from resources.
                        playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                        if (playlistExpander != null) {
                            final String[] newFiles = resources.getStringArray(filesResId);
                            final String[] newTitles = resources.getStringArray(titlesResId);
                            final String[] newDescriptions = resources.getStringArray(descriptionsResId);
                            final String[] newTrackTypes = resources.getStringArray(trackTypesResId);
                            playlistExpander.descriptions = currentPlaylist.descriptions;
                            playlistExpander.files = currentPlaylist.files;
                            playlistExpander.titles = currentPlaylist.titles;
                            playlistExpander.trackTypes = currentPlaylist.trackTypes;
                            newCurrentPlaylist = playlistExpander.expand(newFiles, newTitles, newDescriptions, newTrackTypes).build();
                        }
                    }
                }
                // Cancellation wins over a built result, so the static playlist is left unchanged
                // even if expand finished.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                    // ...and finish.
                    return;
                } else if (newCurrentPlaylist != null) {
                    // Success
                    updateStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told about the expanded playlist, before the static
                    // playlist is replaced.
                    AudioService.onPlaylistExpanded(newCurrentPlaylist);
                    // Send a broadcast message
                    if (newCurrentPlaylist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before the broadcast, which carries only
                        // the id, not a filename.
                        setCurrentPlaylist(newCurrentPlaylist);
                        // Send a broadcast message to activities
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, newCurrentPlaylist.id);
                        // Notify.
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // The save runs on the same worker thread after the EXPANDED broadcast, so
                    // receivers see that broadcast before SAVED or ERROR.
                    if (isSaveAfterExpanding) {
                        savePlaylist(newCurrentPlaylist, specificFilename);
                    }
                } else {
                    // Failure
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Send a broadcast message to activities
                    sendErrorBroadcast(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; if it is null, or the filename is null or
                // empty, savePlaylist reports ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                specificFilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), specificFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // The cancel action is handled in onStartCommand().
            }
        }
    }

    /**
     * Load the specified playlist if not younger than the specified time.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        // Stored in the field so that onStartCommand and onDestroy can mark it cancelled while
        // load blocks this thread.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before loading, so the time spent reading the file does not add to the
                // measured age.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (playlistLoader.isCancelled()) {
                    // Cancelled.
                } else if (playlistLoader.hasFailed()) {
                    // Had an error.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Example: with the 86,400,000 ms default and a timestamp 90,000,000 ms before
                    // now, age > limit gives STALE and a null result. A timestamp in the future
                    // makes age negative, which also counts as stale; a limit of 0 or less accepts
                    // any age.
                    final long age = now - playlistLoader.timestamp;
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistLoader.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent checks for
                        // cancellation and sets the static field.
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Save the specified playlist under the specified filename.<br/>
     * A saved file can be loaded also using the PlaylistLoader class.
     */
    private void savePlaylist(Playlist thePlaylist, String filename) {
        boolean saved = false;
        if (thePlaylist != null && filename != null && !"".equals(filename)) {
            // Save the playlist to a file
            updateStatus(PlaylistStatus.SAVING);
            // Overwrites playlistLoader, which is why onDestroy leaves the loader alone while the
            // status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(thePlaylist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    // The saving was successful, notify with a saved broadcast
                    updateStatus(PlaylistStatus.SAVED);
                    sendSavedBroadcast(filename);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Covers a null playlist, a null or empty filename, and an IOException; the error
        // broadcast has no playlist id, and the filename is included only when it is non-null.
        if (!saved) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            // Send a broadcast message to activities
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * Each change is persisted at once, so the static is* helpers follow the service's progress.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // Persist the status so that it can be read with loadStatus().
        saveStatusToPrefs(STATUS_KEY, status);
    }

    private void saveStatusToPrefs(String key, PlaylistStatus value) {
        final SharedPreferences sharedPrefs = getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            final SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, value.name());
                // commit writes synchronously; this is acceptable because callers run on the
                // worker thread.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing was ever stored; PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored name matches no constant.
     */
    static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            String statusName = null;
            if (sharedPrefs.contains(STATUS_KEY)) {
                statusName = sharedPrefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            }
            if (statusName != null) {
                result = PlaylistStatus.valueOf(statusName);
            }
        }
        return result;
    }

    /**
     * Reads the persisted status rather than a live service, so it reflects the last value written
     * by updateStatus.
     */
    static boolean isExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = loadStatus(context);
        if (status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    /**
     * True for either of the two states set at the start of a load or an expand.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = loadStatus(context);
        if (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    /**
     * SAVING is also stored during a save that follows an expand, so this is true across that
     * whole sequence.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = loadStatus(context);
        if (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    /**
     * Passes a max age of 0, so loadPlaylist skips the age check and accepts a saved playlist of
     * any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(ACTION_LOAD,
                null, context, Audioplayer_1592590857_9881d8b32f_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        // No expiration.
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Matches every ACTION_ and BROADCAST_ACTION_ string in this class, but none of the EXTRA_
     * keys.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.";
    }

    /**
     * Sent only after save returns without an IOException.
     */
    private void sendSavedBroadcast(String filename) {
        // Send a broadcast
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Send a broadcast message to activities
        intent.putExtra(Audioplayer_1592590857_9881d8b32f_PlaylistManager.EXTRA_FILENAME, filename);
        // Notify.
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status extra is read from the field, so callers set the final status with updateStatus
     * before calling this; null arguments are left out of the intent.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        // Send a broadcast
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Send a broadcast message to activities
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        // Notify.
        broadcastManager.sendBroadcast(intent);
    }

}
