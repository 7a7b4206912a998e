/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through in-app local broadcasts. Callers build intents with an action
 * and extras, and onHandleIntent dispatches on the action. It records progress in the volatile
 * status field and mirrors it into private SharedPreferences, so other components can poll it
 * through readStatus and the is... helpers. A successful load or expansion becomes the static
 * currentPlaylist shared with AudioService and other callers. Expand and save both start from that
 * playlist, so a load, an expansion or setCurrentPlaylist must have set it first; otherwise they
 * report an error. Cancel requests bypass the queue in onStartCommand and stop the loader or
 * expander in flight.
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

public class Audioplayer_1592590857_e35cd7401f_PlaylistManager extends IntentService {
    /**
     * Request actions and broadcast actions both use this prefix; getActionPrefix exposes it so
     * receivers can match the broadcast names.
     */
    private static final String ACTION_PREFIX =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_e35cd7401f.PlaylistManager.";

    /**
     * Private SharedPreferences file that holds the last status under the key STATUS; setStatus
     * writes it and readStatus reads it.
     */
    private static final String PREFERENCES_NAME =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_e35cd7401f.PlaylistManager";

    // extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.";

    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /**
     * Sent through LocalBroadcastManager; each broadcast carries CATEGORY_DEFAULT and some of the
     * extras below.
     */
    private static final String ACTION_BROADCAST_ERROR =
            ACTION_PREFIX + "broadcast.ERROR";
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Written by setStatus on the worker thread and read by onDestroy on the main thread, hence
     * volatile; broadcastError and broadcastPlaylistNotLoaded copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request on the main thread and read on the worker thread; it stays true for
     * the rest of this instance, so any load or expand still queued ends as cancelled.
     */
    private volatile boolean cancelled = false;

    /**
     * The loader field is reused: loadPlaylist sets it for reading, and savePlaylist replaces it
     * with one wrapping the playlist to write.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static so it outlives service instances and can be read by other classes;
     * broadcastPlaylistLoaded, broadcastPlaylistExpanded and setCurrentPlaylist set it.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcaster;

    public Audioplayer_1592590857_e35cd7401f_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1592590857_e35cd7401f_PlaylistManager.class.getSimpleName());
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Fetched once here because every broadcast helper sends through it; LocalBroadcastManager
        // delivers only to receivers inside this app process.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During a save the loader field holds the save loader from savePlaylist, so it is left
        // alone; a load still pending or running is marked cancelled directly through its state
        // field.
        if (status != PlaylistStatus.SAVING && loader != null &&
                (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
            // Cancel is handled here on the main thread because onHandleIntent only sees an intent
            // after the current one finishes; flagging it now lets the running job notice when its
            // loader or expander returns.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // Stopping the service leads to onDestroy, which cancels any loader or expander
                // still pending.
                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent
                        .getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60 * 60 * 1000);  // Default: 24h
                // A missing or empty filename fails at once with ERROR_LOADING, and no load is
                // tried.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation from any of the three sources wins over a result, even when
                    // loadPlaylist already returned a playlist and told AudioService about it.
                    if (cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // The broadcast carries the status loadPlaylist left, such as STALE or
                        // NOT_FOUND, so receivers can tell why nothing was loaded.
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on whatever playlist was last loaded, expanded or set; without
                // one there is nothing to expand.
                Playlist parentPlaylist = currentPlaylist;
                if (parentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = parentPlaylist.id;

                // Each extra names a string-array resource; the four arrays are passed together to
                // expand().
                int playlistFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int playlistTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int playlistDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int playlistTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                String savedFilename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this check; savePlaylist then refuses it and reports
                // ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(savedFilename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist playlist = null;

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, parentPlaylist.id);
                    return;
                } else if (parentPlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        expander = new Playlist.PlaylistExpander(parentPlaylist.id,
                                parentPlaylist.title);
                        if (expander != null) {
                            String[] files = res.getStringArray(playlistFilesResId);
                            String[] titles = res.getStringArray(playlistTitlesResId);
                            String[] descriptions = res.getStringArray(playlistDescriptionsResId);
                            String[] trackTypes = res.getStringArray(playlistTrackTypesResId);

                            // Parent metadata beyond id and title is copied onto the expander
                            // before expand() and build().
                            expander.description = parentPlaylist.description;
                            expander.artwork = parentPlaylist.artwork;
                            expander.author = parentPlaylist.author;
                            expander.category = parentPlaylist.category;

                            playlist = expander.expand(files, titles, descriptions,
                                    trackTypes).build();
                        }
                    }
                }

                // A cancel during expansion takes priority over a built playlist, which is then
                // not published.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told about the expanded playlist, which becomes
                    // currentPlaylist in the next call.
                    AudioService.onPlaylistExpanded(playlist);
                    broadcastPlaylistExpanded(playlist);
                    // The save runs only after AudioService and receivers already have the
                    // expanded playlist, so a failed save does not undo the expansion; it only
                    // adds an ERROR_SAVING broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, savedFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the shared current playlist; a null playlist or filename ends as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand()
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // A new loader for each load is stored in the field so a cancel request or onDestroy can
        // reach it while load() runs.
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        long ageMillisecs;
        long now;

        if (loader != null) {
            try {
                // The time is taken before load(), so a slow read does not add to the measured
                // age.
                now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    ageMillisecs = now - loader.timestamp;
                    // With the 24h default of 86400000 ms, a timestamp 25 hours old gives 90000000
                    // > 86400000, which marks the file STALE and leaves playlist null; a timestamp
                    // in the future (negative age) is also stale, and a max age of 0 or less skips
                    // the check.
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent broadcasts the result.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than as an error; this catch must
                // come before the one for its parent IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        // Both a playlist and a non-empty filename are required; otherwise saved stays false and
        // the error path below runs.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // This replaces the loader field, so while status is SAVING onDestroy treats it as the
            // save loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Covers both rejected input and an IOException from save().
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        // Every status change goes through here, which keeps the in-memory field and the stored
        // copy in step.
        this.status = status;
        storePreference("STATUS", status);
    }

    private void storePreference(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so a readStatus call right after sees the new
                // value.
                editor.commit();
            }
        }
    }

    /**
     * Reads the status last stored by setStatus from any context and gives UNKNOWN when nothing
     * has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = contextWrapper.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("STATUS"))
                status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Builds an explicit intent aimed at this service, with the LOAD action and the filename.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1592590857_e35cd7401f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0 * 24L * 60 * 60 * 1000);   // 0 days = no staling check

        return intent;
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        // The shared field is set before broadcasting, so a receiver that calls
        // getCurrentPlaylist() in its handler gets this playlist.
        currentPlaylist = playlist;

        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        currentPlaylist = playlist;

        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * EXTRA_STATUS comes from the status field, so callers must set the failure status first; a
     * null filename or id is left out of the extras.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Lets receivers outside this class build the broadcast action names to filter on.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
