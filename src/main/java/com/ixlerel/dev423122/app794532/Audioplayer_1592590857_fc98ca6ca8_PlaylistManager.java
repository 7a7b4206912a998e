/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. onStartCommand sees a cancel request on the main
 * thread before it is queued and sets flags that onHandleIntent checks after each long step. Each
 * step records a PlaylistStatus both in a field and in SharedPreferences, so the static readStatus
 * helpers can query progress from other components. The active playlist is kept in a static field:
 * a successful load or expand replaces it, and save or a later expand reads it.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1592590857_fc98ca6ca8_PlaylistManager extends IntentService {

    /**
     * SharedPreferences file that holds the last status under KEY_STATUS, so it can be read
     * without a bound service.
     */
    public static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fc98ca6ca8.PlaylistManager";
    public static final String KEY_STATUS = "STATUS";
    /**
     * Action and broadcast names are built from getActionPrefix(), which is static so that these
     * static initializers can call it.
     */
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    /**
     * Load reads this as a long; a value of zero or less turns off the age check in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Private, unlike the other actions; otherwise a save runs after an expand when
     * EXTRA_SAVE_AFTER_EXPANDING is set.
     */
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    public static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives any one service instance; load and expand write it on the worker
     * thread and the package-level getter and setter reach it from elsewhere.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onDestroy and onStartCommand run on the main thread while onHandleIntent
     * updates it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel request and never cleared, so every later load or expand handled by
     * this instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Replaced on each load and save; onDestroy and a cancel request act on whichever loader was
     * created last.
     */
    private volatile PlaylistLoader fileStore;
    private volatile PlaylistExpander expander;

    public Audioplayer_1592590857_fc98ca6ca8_PlaylistManager() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super(Audioplayer_1592590857_fc98ca6ca8_PlaylistManager.class.getSimpleName());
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
        // Every broadcast goes through this manager, so it must exist before onHandleIntent runs.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish so the file is not cut off; a load or pending load
        // is marked cancelled.
        if (status != PlaylistStatus.SAVING && fileStore != null && (fileStore.isRunning() || fileStore.isPending())) {
            fileStore.state = PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as soon as the intent arrives, so a cancel takes effect
        // even while the worker is busy with an earlier request.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (fileStore != null) {
                    fileStore.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued by the superclass; its branch in onHandleIntent does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can deliver a null intent, which is ignored.
        if (intent == null)
            return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to 86400000 ms, which is 24 hours, when the caller sets no age.
            final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

            final Playlist playlist;
            // A null or empty name fails at once with ERROR_LOADING; an empty name is still sent
            // in the error broadcast, a null one is left out.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            } else {
                playlist = loadPlaylist(filename, maxAgeMilliSecs);
            }

            // Checked after loading, so a cancel that arrived during the read wins over a playlist
            // that did load.
            if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null) {
                if (playlist != null) {
                    // put it in the default category
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // The loaded playlist becomes the current one before listeners hear about it.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }

            } else {
                // put it in the default category
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status set by loadPlaylist tells listeners why nothing loaded, for example
                // STALE or NOT_FOUND.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(broadcastIntent);
            }

        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // savePlaylist handles a null current playlist or a missing name by reporting
            // ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);

        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            final String playlistId;

            // Expansion works on the current playlist; with none, the error broadcast carries
            // neither a filename nor an id.
            Playlist collapsedPlaylist = currentPlaylist;
            if (collapsedPlaylist != null) {
                playlistId = collapsedPlaylist.id;
            } else {
                playlistId = null;
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            // All four ids must be supplied; the default 0 is not a valid resource id, so
            // getStringArray would throw Resources.NotFoundException.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            boolean saveAfterExpanding = false;

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this test, so the flag is still read and the later save fails
            // with ERROR_SAVING because savePlaylist rejects a null name.
            if (!"".equals(filename)) {
                saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }

            Playlist expandedPlaylist = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, collapsedPlaylist.id);
                return;
            } else if (collapsedPlaylist != null) {
                Resources res = getResources();
                if (res != null) {
                    // The expander takes id and title in its constructor and the remaining
                    // metadata from the collapsed playlist, then gets the four string arrays read
                    // from resources.
                    expander = new PlaylistExpander(collapsedPlaylist.id, collapsedPlaylist.title);
                    if (expander != null) {
                        final String[] fileNames = res.getStringArray(filesResId);
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descriptions = res.getStringArray(descriptionsResId);
                        final String[] trackTypes = res.getStringArray(trackTypesResId);
                        final PlaylistExpander playlistExpander = expander;
                        playlistExpander.description = collapsedPlaylist.description;
                        playlistExpander.artwork = collapsedPlaylist.artwork;
                        playlistExpander.author = collapsedPlaylist.author;
                        playlistExpander.category = collapsedPlaylist.category;
                        expandedPlaylist = playlistExpander
                                .expand(fileNames, titles, descriptions, trackTypes).build();
                    }
                }

            }

            // A cancel during expansion is reported even when a playlist was built, and the
            // current playlist stays unchanged.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is told first; the broadcast then follows, and the expanded
                // playlist replaces the current one.
                AudioService.onPlaylistExpanded(expandedPlaylist);

                if (expandedPlaylist != null) {
                    // put it in the default category
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    currentPlaylist = expandedPlaylist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
                // Saving comes after the expanded broadcast, so status moves from EXPANDED to
                // SAVING and then SAVED or ERROR_SAVING.
                if (saveAfterExpanding)
                    savePlaylist(expandedPlaylist, filename);

            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }

        } else if (ACTION_CANCEL.equals(action)) {

        }
    }

    /**
     * Returns the playlist only when it was read and is fresh enough; otherwise returns null after
     * setting a status that gives the reason.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        // instantiate the playlist store
        fileStore = new PlaylistLoader();

        if (fileStore != null) {
            try {
                // Time is taken before reading, so the age is measured from the start of the load.
                long currentTime = System.currentTimeMillis();

                // read the playlist file first
                fileStore.load(this, filename);

                // A cancelled read leaves the playlist null without setting a new status, so it
                // stays LOADING; a failed read sets ERROR_LOADING.
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    // Example: with a limit of 86400000 ms, a file stamped 90000000 ms ago is too
                    // old and gives STALE with a null result; a stamp in the future gives a
                    // negative age and is stale too.
                    if (maxAgeMillisecs > 0) {
                        long age = currentTime - fileStore.timestamp;
                        if (age >= 0 && age <= maxAgeMillisecs) {
                            playlist = fileStore.getPlaylist(this);

                            setStatus(PlaylistStatus.FRESH);
                            AudioService.onPlaylistLoaded(playlist);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        // A limit of zero, as createLoadIntent sets, accepts the file whatever its
                        // age.
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (fileStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);

            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null name or an empty name skips the write and falls through to
        // ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // we instantiate the store with a playlist to enable writing
            fileStore = new PlaylistLoader(playlist);

            if (fileStore == null) {
                return;
            }
            try {
                // On success this returns at once; an IOException falls through to the error
                // status and broadcast below.
                fileStore.save(this, filename);

                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field feeds the status sent in broadcasts, and the stored copy is what readStatus
     * returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(KEY_STATUS, status);
    }

    private void storeStatus(String key, PlaylistStatus value) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the new status is already stored when setStatus
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was stored; a stored name that matches no constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a load or an expand is recorded as running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {
        // The explicit component targets this service, so the intent starts it when passed to
        // startService.
        final Intent intent = new Intent(Audioplayer_1592590857_fc98ca6ca8_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1592590857_fc98ca6ca8_PlaylistManager.class);
        intent.putExtra(Audioplayer_1592590857_fc98ca6ca8_PlaylistManager.EXTRA_FILENAME, filename);

        // in case of load we don't care about the file's age in the cache
        intent.putExtra(Audioplayer_1592590857_fc98ca6ca8_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Always carries the current status; filename and playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Shared by every action and broadcast name, so all of them live under one namespace.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_fc98ca6ca8.PlaylistManager.";
    }

}
