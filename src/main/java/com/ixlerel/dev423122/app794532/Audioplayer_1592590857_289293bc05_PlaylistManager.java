/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Cancel requests are caught in onStartCommand on
 * the main thread. From there they flag the in-flight loader or expander through the volatile
 * fields. Every status change goes through setStatus, which also writes it to SharedPreferences,
 * so other components can poll it with readStatus, isLoading, isExpanding and isBusy. The static
 * loadedPlaylist links the steps: a load or expand stores its result there, and later expand and
 * save requests read it.
 */
package com.ixlerel.dev423122.app794532;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * A {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1592590857_289293bc05_PlaylistManager extends android.app.IntentService {

    /**
     * Prefix for every action and broadcast name. It is declared ahead of the constants that
     * concatenate it because static fields are initialized in textual order.
     */
    private static final String INTENT_ACTION = getActionPrefix();

    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_289293bc05.PlaylistManager.";
    }

    /**
     * Statically cache loaded playlist.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * Mirrors the last value passed to setStatus. It is volatile because the worker thread writes
     * it while onDestroy reads it on the main thread. broadcastError and broadcastNotLoaded copy
     * its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Holds the loader of the current load or save, and is replaced on each one. It is volatile so
     * a cancel on the main thread reaches the object the worker is using.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by ACTION_CANCEL on the main thread. Load and expand requests check it and report a
     * cancelled status instead of a result.
     */
    private volatile boolean cancelled;

    public static final String ACTION_LOAD =
            INTENT_ACTION + "action.LOAD";

    public static final String PLAYLIST_LOADED =
            INTENT_ACTION + "broadcast.PLAYLIST_LOADED";

    public static final String PLAYLIST_NOT_LOADED =
            INTENT_ACTION + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String ACTION_EXPAND =
            INTENT_ACTION + "action.EXPAND";

    public static final String PLAYLIST_EXPANDED =
            INTENT_ACTION + "broadcast.PLAYLIST_EXPANDED";

    public static final String ACTION_SAVE =
            INTENT_ACTION + "action.SAVE";

    public static final String PLAYLIST_SAVED =
            INTENT_ACTION + "broadcast.PLAYLIST_SAVED";

    public static final String ACTION_CANCEL =
            INTENT_ACTION + "action.CANCEL";

    public static final String ERROR =
            INTENT_ACTION + "broadcast.ERROR";

    /**
     * Extra keys use their own fixed prefix, not INTENT_ACTION.
     */
    public static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_FILENAME =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_STATUS =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    /**
     * When this extra is absent, a load allows files up to one day old. Zero or a negative value
     * turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Only honoured by ACTION_EXPAND, together with EXTRA_FILENAME as the save target.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * This and the next three extras are string-array resource IDs that ACTION_EXPAND passes to
     * the expander.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Set in onCreate and used by every broadcast method.
     */
    private android.support.v4.content.LocalBroadcastManager broadcaster;

    public Audioplayer_1592590857_289293bc05_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1592590857_289293bc05_PlaylistManager");
    }

    /**
     * Lets package code install the playlist that later ACTION_EXPAND and ACTION_SAVE requests
     * read.
     */
    static void setLoadedPlaylist(Playlist playlistToLoad) {
        loadedPlaylist = playlistToLoad;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // An in-flight load is marked cancelled when the service is destroyed, but a save is left
        // to finish while status is SAVING.
        if (status != PlaylistStatus.SAVING
                && playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving()))
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null)
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // startId refers to this particular Intent
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is missing, maxAge is one day (86,400,000 ms).
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, java.util.concurrent.TimeUnit.DAYS.toMillis(1));
                Playlist playlist = null;
                // A null or empty filename ends the request with ERROR_LOADING and an error
                // broadcast that carries no filename.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // should not expand loaded playlist if being cancelled while loading
                if (cancelled
                        || (playlistFile != null && playlistFile.isCancelled())
                        || (expander != null && expander.isCancelled())
                ) {
                    // Cancellation is checked after loadPlaylist returns, so a playlist read just
                    // before the cancel is dropped and an error is broadcast instead.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null playlist leaves the reason in status. For example, a file two days old
                // under the one-day default gives STALE, and that name is sent as EXTRA_STATUS.
                if (playlist != null) {
                    // broadcastLoaded also stores the playlist as loadedPlaylist for later expand
                    // and save requests.
                    broadcastLoaded(playlist, filename, playlist.id);
                } else {
                    broadcastNotLoaded(status, filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion needs an earlier successful load or a setLoadedPlaylist call. Without
                // one, the request ends with ERROR_EXPANDING.
                final Playlist playlist = loadedPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.id;
                // A missing resource extra reads as 0, and Resources.getStringArray rejects ID 0
                // with Resources.NotFoundException.
                final int res_files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int res_titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int res_descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int res_track_types = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // A null filename passes this test, but savePlaylist then reports ERROR_SAVING.
                final boolean save = (!"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                Playlist expanded = null;
                // should not expand loaded playlist if being cancelled
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else {
                    final Resources resources = this.getResources();
                    if (resources != null) {
                        // The expander is stored in the field before expand runs, so a cancel from
                        // onStartCommand can reach it mid-expansion.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            final String[] files = resources.getStringArray(res_files);
                            final String[] titles = resources.getStringArray(res_titles);
                            final String[] descriptions = resources.getStringArray(res_descriptions);
                            final String[] track_types = resources.getStringArray(res_track_types);
                            final Playlist.PlaylistExpander playlistExpander = expander;
                            // The expander takes id and title from its constructor; folder,
                            // author, the defaultAlbum extra and artwork are copied over from the
                            // loaded playlist.
                            playlistExpander.folder = playlist.folder;
                            playlistExpander.author = playlist.author;
                            playlistExpander.extras.put("defaultAlbum", playlist.extras.get("defaultAlbum"));
                            playlistExpander.artwork = playlist.artwork;
                            expanded =
                                    playlistExpander.expand(files, titles, descriptions, track_types)
                                            .build();
                        }
                    }
                }
                // Cancellation is tested before success, so a cancelled run reports
                // CANCELLED_EXPANDING even when build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Passes the expanded playlist, the same one listeners of the broadcast
                    // below receive.
                    AudioService.onPlaylistExpanded(expanded);
                    // This replaces loadedPlaylist with the expanded playlist, so a later
                    // ACTION_SAVE writes the expanded version.
                    broadcastExpanded(expanded, expanded.id);
                    // Saving comes after the expanded broadcast, so listeners hear of the
                    // expansion before the save result.
                    if (save) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever loadedPlaylist holds at the moment. When it is null, savePlaylist
                // reports ERROR_SAVING.
                final Playlist toSave =
                        loadedPlaylist;
                savePlaylist(toSave, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Loads the playlist from the given file, unless the file is older than maxAge.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        // Returns a playlist only when the status ends as FRESH. Otherwise status is STALE,
        // ERROR_LOADING or NOT_FOUND, or it stays LOADING when the loader was cancelled without
        // failing.
        Playlist playlist = null;

        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The current time is read before loading, so time spent reading the file does not
                // count toward the age.
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // a file lastModified from the future counts as stale
                    long age = now - playlistFile.timestamp;
                    // if maxAge <= 0, ignore check
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        // Example: maxAge is 86,400,000 ms and the timestamp is three hours old,
                        // so age is 10,800,000 ms and within range, which makes the playlist
                        // FRESH.
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified only for fresh playlists.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (java.io.FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (java.io.IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(final Playlist toSave, final String filename) {
        // The playlist is wrapped in a new loader stored in playlistFile. Success ends in SAVED
        // plus a saved broadcast, and any failure ends in ERROR_SAVING plus an error broadcast.
        if (toSave != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(toSave);
            if (playlistFile == null)
                return;
            try {
                playlistFile.save(this, filename);
            } catch (java.io.IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
                return;
            }
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        // Each transition is kept in memory for this instance and also persisted for readers in
        // other components.
        this.status = status;
        persistStatus("STATUS", status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        final SharedPreferences sharedPreferences =
                this.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_289293bc05.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor =
                    sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns.
                editor.commit();
            }
        }
    }

    static PlaylistStatus readStatus(ContextWrapper cw) {
        // Returns UNKNOWN when nothing has been stored. Enum valueOf throws
        // IllegalArgumentException if the stored text matches no constant.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences =
                cw.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_289293bc05.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())
            );
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        // EXPANDING counts as loading here too.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isBusy(ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        // LOADING is not counted as busy; only SAVING and EXPANDING are.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_289293bc05_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 skips the age check, so any file that reads without error loads as FRESH.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastLoaded(Playlist playlist, String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The static cache is set before sending so receivers, which LocalBroadcastManager runs
        // later on the main thread, can fetch the playlist through getLoadedPlaylist.
        loadedPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastNotLoaded(PlaylistStatus error, String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The caller passes the current status, so the receiver learns why nothing was loaded.
        intent.putExtra(EXTRA_STATUS, error.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Replaces the cached playlist before sending, as broadcastLoaded does.
        loadedPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_STATUS comes from the status field, so callers set the failure status first. The
        // filename and playlist ID are added only when they are not null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }
}
