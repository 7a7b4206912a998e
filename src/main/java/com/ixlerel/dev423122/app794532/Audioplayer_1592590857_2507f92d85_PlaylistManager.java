/*
 * Runs playlist jobs in the background: loading a playlist file, expanding the current playlist
 * with tracks from string-array resources, and saving it. Jobs run one queued intent at a time on
 * the IntentService worker thread. Each step records a PlaylistStatus both in a field and in
 * private shared preferences, so other components can poll it through the static getters, and
 * announces the outcome with a local broadcast. Expand and save act on the playlist held in a
 * static field, which a prior load, expand or setPlaylist call left there. Cancel requests are
 * acted on in onStartCommand, before the intent is queued.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_2507f92d85_PlaylistManager extends IntentService {

    /**
     * Namespace for the action and broadcast names; getPrefix exposes it.
     */
    private static final String PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2507f92d85.PlaylistManager.";

    /**
     * Name of the shared-preferences file that holds the status; storeStatus and getStatus must
     * both use it.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2507f92d85.PlaylistManager";

    // actions
    private static final String ACTION_LOAD = PREFIX+"action.LOAD";
    private static final String ACTION_EXPAND = PREFIX+"action.EXPAND";
    private static final String ACTION_SAVE = PREFIX+"action.SAVE";
    private static final String ACTION_CANCEL = PREFIX+"action.CANCEL";

    // extras
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    // broadcasts
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX+"broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX+"broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX+"broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = PREFIX+"broadcast.ERROR";

    /**
     * Written by the worker thread in onHandleIntent and read on the main thread by onStartCommand
     * and onDestroy, which cancel work in progress through them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set by a cancel request; onHandleIntent checks it after a load and before an expansion.
     */
    private volatile boolean cancelled;

    /**
     * Starts as UNKNOWN. Error and not-loaded broadcasts send its name as the status extra, so it
     * must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Assigned in onCreate; broadcasts sent through it reach only receivers registered in this
     * app's process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    // last loaded or expanded playlist, shared with the broadcast receivers.
    private static Playlist currentPlaylist;

    public Audioplayer_1592590857_2507f92d85_PlaylistManager() {
        super("Audioplayer_1592590857_2507f92d85_PlaylistManager");
    }

    /**
     * Lets other classes place a playlist for the next expand or save request to act on.
     */
    static void setPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    public static String getPrefix() {
        return PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader field holds the saving loader, so it is left alone. A pending
        // or running load or expansion is cancelled so that the worker sees it as cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread before the intent is queued, so a cancel takes effect while an
        // earlier intent is still being handled; onHandleIntent later receives the same cancel
        // intent and does nothing with it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        // Every intent, cancel included, is still handed to IntentService to queue.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // Stored at once so isLoadingOrExpanding reports true while the load runs.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means one day; loadIntent passes 0, which turns off the age
                // check in loadPlaylist.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {

                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Checked before the null test so that a cancelled load is reported as
                    // CANCELLED_LOADING rather than as not-loaded.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;

                    } else if (playlist == null) {

                        // A null result here means loadPlaylist set NOT_FOUND, STALE or
                        // ERROR_LOADING; receivers read which one from the status extra.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);;
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);
                        return;
                    }

                    if (playlist != null) {

                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before sending so that receivers calling getPlaylist get this
                        // playlist; the broadcast itself carries only the filename and the id.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }

                } else {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Expansion works from whatever playlist the static field holds. With none, it
                // ends with ERROR_EXPANDING and an error broadcast that carries no id.
                Playlist original = currentPlaylist;

                if (original != null) {

                    // Captured before expansion so that error broadcasts name the playlist that
                    // was being expanded.
                    String playlistId = original.id;

                    Resources res = getResources();
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename passes this test, so
                    // with the flag set, savePlaylist later reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.id);
                        return;

                    } else if (original != null && res != null) {
                        // The expander keeps the original's id and title and copies host, author,
                        // artwork and description below, so only the tracks come from the
                        // resources.
                        expander = new Playlist.PlaylistExpander(original.id, original.title);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypeResId);
                            expander.host = original.host;
                            expander.author = original.author;
                            expander.artwork = original.artwork;
                            expander.description = original.description;
                            playlist = expander
                                    .expand(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }

                    // A cancel from onStartCommand or onDestroy during the expansion shows up
                    // here, and it takes precedence over a null result.
                    if (expander != null && expander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;

                    } else if (playlist == null) {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    // AudioService is told about the new playlist before currentPlaylist is
                    // replaced and the broadcast is sent.
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is given the expanded result.
                    AudioService.onPlaylistExpanded(playlist);

                    if (playlist != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaces the original so that a following save request writes the
                        // expanded playlist.
                        currentPlaylist = playlist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                    }

                    // Runs on this same worker thread, so the SAVED or ERROR_SAVING broadcast
                    // always follows the EXPANDED one.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);

                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the static field holds; with none, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {

            }
        }
    }

    /**
     * Loads the file through a new PlaylistLoader and returns the playlist only when it is fresh.
     * Every other outcome returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {

                // Taken before loading, so the age is measured from when the request began.
                long nowtime = System.currentTimeMillis();

                loader.load(this, filename);

                // A cancelled load keeps status LOADING here; onHandleIntent then sees the loader
                // cancelled and reports CANCELLED_LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                long timepassed = nowtime - loader.timestamp;

                // Example: with the default limit of 86400000 ms and a timestamp 90000000 ms
                // before nowtime, timepassed exceeds the limit and the result is STALE. A
                // timestamp later than nowtime gives a negative age and is also STALE. A limit of
                // 0 or less accepts any age.
                if (maxAgeMillisecs > 0 && (timepassed < 0 || timepassed > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Only fresh playlists are built and passed to AudioService.
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }

            } catch (FileNotFoundException fnfe) {

                // FileNotFoundException is caught before the IOException it extends, so a missing
                // file gets its own status.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ioe) {

                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves through a PlaylistLoader wrapped around the playlist. A null playlist, a null or empty
     * filename, or an IOException ends with ERROR_SAVING and an error broadcast that carries the
     * filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader field here is why onDestroy skips cancelling the loader while
            // status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {

                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    return;

                } catch (IOException ioe) {

                    ioe.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change goes through here so that the field and the stored value agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(
                "STATUS",
                status
        );
    }

    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
        );
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(
                        key,
                        status.name()
                );
                // commit writes synchronously, so a getStatus call made right after this returns
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Reads the last status any instance stored, so it works while the service is not running and
     * may report a state from an earlier run; it returns UNKNOWN when nothing was stored.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
        );
        if (prefs != null && prefs.contains("STATUS")) {
            // The stored string always comes from storeStatus writing an enum name, so valueOf
            // finds a matching constant.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return (getStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Builds an explicit load request for this service. Its max age of 0 disables the staleness
     * check, so any playlist that loads is accepted.
     */
    static Intent loadIntent(Context ctx, String filename) {

        Intent service = new Intent(
                ACTION_LOAD,
                null,
                ctx,
                Audioplayer_1592590857_2507f92d85_PlaylistManager.class
        );

        service.putExtra(EXTRA_FILENAME, filename);
        service.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return service;
    }

    private void broadcastSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);;
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * The status extra reflects the status set just before this call. Filename and playlist id are
     * added only when non-null, so receivers must treat them as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }
}
