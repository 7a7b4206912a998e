package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background operations managing playlists. Operations are requested by
 * starting the service with an Intent specifying the action with optional data.
 * Success or error status is broadcast and clients are expected to
 * listen for broadcasts to find out when certain operations have completed.
 */
public class Audioplayer_1592590857_4d3617ccde_PlaylistManager extends IntentService {
    /**
     * SharedPreferences file holding the last status, so clients can read it through loadStatus()
     * without binding to the service.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4d3617ccde.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4d3617ccde.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Static so it outlives any one service instance; clients read it after a loaded or expanded
     * broadcast. Not synchronized: written on the worker thread, read from any caller.
     */
    private static Playlist currentPlaylist = null;  // Playlist created or read most recently.
    /**
     * Volatile because onDestroy() and onStartCommand() run on the main thread while
     * onHandleIntent() writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Set on the main thread by a cancel intent and checked by the worker; it is never cleared, so
     * once set every later request to this instance reports cancelled.
     */
    private volatile boolean cancelRequested;
    /**
     * Points at whichever loader ran last, including the one created for saving, so a cancel can
     * reach a save that is under way.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1592590857_4d3617ccde_PlaylistManager() {
        super("Audioplayer_1592590857_4d3617ccde_PlaylistManager");
    }

    /**
     * Caches the specified playlist for subsequent use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Gets the cached playlist most recently set, loaded or expanded.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = android.support.v4.content.LocalBroadcastManager
                .getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Unless the service is in the middle of saving, abort any
        // loading under way. An expansion under way is always aborted.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null &&
                (expander.isRunning() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Flag the request as cancelled and ask any loader or
                // expander under way to abort. The code handling the
                // request checks the flag and cancels itself.
                this.cancelRequested = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Also stop the service.
                stopSelf();
            }
        }
        // Every intent, cancel included, is still passed on and queued; the cancel reaching
        // onHandleIntent() later does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day, 86400000 ms; createLoadIntent() passes 0 to skip the age
                // check.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000);
                // An empty or missing name fails at once, before any loader exists.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // The loader stores itself in this.loader, so the cancel check below sees the
                // loader from this request.
                Playlist playlist = loadPlaylistFile(filename, maxAge);
                // A playlist built before a cancel arrived is still dropped; cancellation wins
                // over success.
                if (!this.cancelRequested &&
                        (loader == null || !loader.isCancelled()) &&
                        (expander == null || !expander.isCancelled())) {
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Cache the Playlist loaded so any clients that
                            // receive the broadcast and want to use the
                            // playlist can just pull it from the service.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        // Load failed. Broadcast an error with the status
                        // code and filename requested.
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status set in loadPlaylistFile() tells receivers why: STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Expansion always starts from the cached playlist, so a load, or
                // setCurrentPlaylist(), must come first.
                Playlist source = currentPlaylist;
                if (source == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String sourceId = source.id;
                Playlist expanded = null;
                final int filesResId = intent.getIntExtra(
                        EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(
                        EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(
                        EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename still allows saveExpanded to be true; savePlaylistFile() then
                // rejects it and broadcasts ERROR_SAVING.
                final boolean saveExpanded = !("".equals(filename))
                        && intent.getBooleanExtra(
                        EXTRA_SAVE_AFTER_EXPANDING, false);
                if (this.cancelRequested) {
                    // The service was cancelled before we could
                    // initiate the expansion.
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, source.id);
                    return;
                } else if (source != null) {
                    Resources res = getResources();
                    if (res != null) {
                        this.expander = new Playlist.PlaylistExpander(
                                source.id, source.title
                        );
                        if (expander != null) {
                            // A resource id left at the default 0 is not a valid resource, so
                            // getStringArray() throws Resources.NotFoundException and the worker
                            // does not catch it.
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(
                                    descriptionsResId
                            );
                            String[] types = res.getStringArray(
                                    trackTypesResId
                            );
                            // The expanded playlist keeps the source's folder, name key, format
                            // and flags.
                            expander.folder = source.folder;
                            expander.extras.put("nameKey", source.extras.get("nameKey"));
                            expander.extras.put("format", source.extras.get("format"));
                            expander.extras.put("flags", source.extras.get("flags"));
                            expanded = expander.expand(files, titles,
                                    descriptions, types).build();
                        }
                    }
                }
                // expander may be left from an earlier request if this one never made one, so its
                // cancelled state can carry over.
                if (expander != null && expander.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourceId);
                } else if (expanded != null) {
                    updateStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told about the expanded playlist.
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Cache the expanded Playlist so any clients that
                        // receive the broadcast and want to use the
                        // playlist can just pull it from the service.
                        currentPlaylist = expanded;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                expanded.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // Saving happens after the expanded broadcast, so clients may see EXPANDED and
                    // then SAVED or ERROR_SAVING.
                    if (saveExpanded) {
                        savePlaylistFile(expanded, filename);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, sourceId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever is cached at the time this request runs; if nothing is cached,
                // this becomes ERROR_SAVING.
                savePlaylistFile(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Loads the named playlist file.
     *
     * @param filename the file to be loaded.
     * @param maxAge if positive and the file is older than this when
     *          loading begins, no playlist is built and the status
     *          becomes STALE.
     * @return the loaded Playlist, or null if it could not be loaded.
     */
    private Playlist loadPlaylistFile(String filename, long maxAge) {
        Playlist playlist = null;
        // Also published to this.loader so onStartCommand() and onDestroy() can cancel it from the
        // main thread.
        Playlist.PlaylistLoader loader = this.loader =
                new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Time at which loading began, used to judge the file's age.
                long started = System.currentTimeMillis();
                loader.load(this, filename);
                // Nothing to build if loading was cancelled or failed.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (!loader.isCancelled()) {
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }
                // Example: started 1,000,000 and loadedAt 900,000 give an age of 100,000 ms. A
                // negative age, meaning a timestamp in the future, is also treated as stale.
                long age = started - loader.timestamp;
                // With maxAge 0 or less, the age is never checked.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    updateStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // Convert into a playlist.
                playlist = loader.getPlaylist(this);
                updateStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;  // May be null.
    }

    /**
     * Saves the playlist to the named file.
     */
    private void savePlaylistFile(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            // Reuses the loader field, so onDestroy() while SAVING leaves it running but a cancel
            // intent still marks it CANCELLED.
            Playlist.PlaylistLoader saver = loader = new Playlist.PlaylistLoader(
                            playlist
            );
            if (saver != null) {
                try {
                    saver.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Covers a null playlist, a null or empty name and an IOException alike; all three
        // broadcast ERROR_SAVING.
        if (!saved) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the status and saves it in the SharedPreferences
     * file so that the most recent status can be read by clients.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREF_STATUS, newStatus);
    }

    private void saveStatus(String name, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, value.name());
                // commit() writes synchronously, so the status is on disk before the broadcast
                // that follows it.
                editor.commit();
            }
        }
    }

    static PlaylistStatus loadStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE
        );
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String saved = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            // valueOf() throws if the stored name is not a constant of PlaylistStatus.
            status = PlaylistStatus.valueOf(saved);
        }
        return status;
    }

    /**
     * Returns whether the saved status says a playlist is being expanded.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return loadStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether the saved status says a playlist is being loaded
     * or expanded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = loadStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether the saved status says a playlist is being saved
     * or expanded.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = loadStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Creates and returns an Intent that the manager will use to
     * load the named playlist file regardless of its age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1592590857_4d3617ccde_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 switches off the staleness check in loadPlaylistFile().
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the status set just before, so updateStatus() must run before this call.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
