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

/**
 * An IntentService that runs load, expand and save requests one at a time on a worker thread and
 * reports each outcome as a local broadcast. Cancel requests are handled on the main thread so
 * they can interrupt the running work.
 */
public class Audioplayer_1592590857_239e4d5f2b_PlaylistManager extends IntentService {
    // constants
    private static final String ACTION_BASE_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_239e4d5f2b.PlaylistManager";
    // extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";
    //
    private static final String PREFERENCES_NAME = ACTION_BASE_NAME;
    /**
     * Key under which the last status is stored, so other components can read it through
     * readStatus without binding to the service.
     */
    private static final String PREFERENCES_PARAM_NAME_STATUS = "STATUS";

    public static String getActionPrefix() {
        return ACTION_BASE_NAME + ".";
    }

    /**
     * Loads the playlist file named in EXTRA_FILENAME from disk.
     * <p>EXTRA_MAX_AGE_MILLISECS optionally limits the age of the file; an older file is not loaded
     * and the status becomes STALE.
     * <p>The result is reported with the broadcast PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR.
     */
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

    /**
     * Holds the String with the file name to load from or save to disk
     */
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    /**
     * Holds the long with the maximum age of the playlist on disk in milli seconds.
     * <p>When greater than 0 and the playlist is found too old, it is not loaded and the status becomes STALE.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Expands the current playlist using the string arrays given by the resource IDs in:
     * <ul>
     * <li>EXTRA_FILES_RES_ID</li>
     * <li>EXTRA_TITLES_RES_ID</li>
     * <li>EXTRA_DESCRIPTIONS_RES_ID</li>
     * <li>EXTRA_TRACK_TYPES_RES_ID</li>
     * </ul>
     * <p>On success the broadcast PLAYLIST_EXPANDED is sent. When EXTRA_SAVE_AFTER_EXPANDING is true,
     * the expanded playlist is then saved to the file named in EXTRA_FILENAME.
     */
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    /**
     * Holds the int resource ID of the string array with playlist files to use during expanding.
     */
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

    /**
     * Holds the int resource ID of the string array with playlist titles to use during expanding.
     */
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    /**
     * Holds the int resource ID of the string array with playlist descriptions to use during expanding.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    /**
     * Holds the int resource ID of the string array with playlist track types to use during expanding.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Holds the boolean that when true informs the service that it should write the playlist object to disk after expanding it.
     * The disk file name must be set in EXTRA_FILENAME.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Saves the current playlist to the file named in EXTRA_FILENAME.
     * <p>The result is reported with the broadcast PLAYLIST_SAVED or ERROR.
     */
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    /**
     * Cancels a running load or expand and stops the service.
     */
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    // broadcast
    /**
     * Sent when a playlist was loaded. Carries EXTRA_FILENAME and EXTRA_PLAYLIST_ID.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";

    /**
     * Sent when no playlist was loaded. Carries EXTRA_STATUS and EXTRA_FILENAME.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Sent when a playlist was expanded. Carries EXTRA_PLAYLIST_ID.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Sent when a playlist file was saved. Carries EXTRA_FILENAME.
     */
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    /**
     * Sent when an operation failed or was cancelled. Carries EXTRA_STATUS and, when known,
     * EXTRA_FILENAME and EXTRA_PLAYLIST_ID.
     */
    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    // intent properties to send up with the broadcast
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    // vars
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    //
    private volatile boolean cancelled;
    //
    private volatile Playlist.PlaylistLoader playlistStore;
    /**
     * Both handles are volatile because onStartCommand and onDestroy read them on the main thread
     * while onHandleIntent replaces them on the worker thread.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;
    // the playlist currently in memory that is to be saved to disk.
    private static Playlist currentPlaylist;
    //
    private LocalBroadcastManager broadcaster;
    //
    static void setCurrentPlaylist(Playlist playlist) {
        // The current playlist is static so it outlives a single service instance: a load in one
        // run can be expanded or saved by a later run.
        currentPlaylist = playlist;
    }
    //
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1592590857_239e4d5f2b_PlaylistManager() {
        super("Audioplayer_1592590857_239e4d5f2b_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A save is not interrupted here, so a partly written file is less likely when the service is
     * destroyed mid-save.
     */
    @Override
    public void onDestroy() {
        // unless saving, cancel a running load
        if (status != PlaylistStatus.SAVING && playlistStore != null) {
            if (playlistStore.isLoading() || playlistStore.isSaving()) {
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // cancel a running expand
        if (playlistBuilder != null) {
            if (playlistBuilder.isRunning() || playlistBuilder.isRunning()) {
                playlistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel must be handled here rather than in onHandleIntent, because queued intents only
        // reach the worker after the running one finishes, which would be too late to interrupt
        // it.
        if (intent != null) {
            final String action = intent.getAction();
            // see if the intent wants us to cancel everything
            if (ACTION_CANCEL.equals(action)) {
                // The flag stays set for the rest of this instance, so any request already queued
                // behind the cancel is also reported as cancelled.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // one day by default
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // try to load it
                Playlist playlist = null;
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // if the playlistStore was cancelled while reading or we were told to stop, then just give up
                    // and be on our way.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // broadcast success
                            broadcastLoaded(filename, playlist);
                        } else {
                            // the status tells why it was not loaded
                            broadcastNotLoaded(filename);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // check if we have something to expand
                final Playlist theCurrentPlaylist = getCurrentPlaylist();
                if (theCurrentPlaylist != null) {
                    final String playlistId = theCurrentPlaylist.id;
                    // A missing resource ID stays 0, and getStringArray then throws rather than
                    // returning an empty array.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes this test; savePlaylist then rejects it and
                    // broadcasts ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, theCurrentPlaylist.id);
                        return;
                    } else if (theCurrentPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // build the playlist with the tracks
                            playlistBuilder = new Playlist.PlaylistExpander(theCurrentPlaylist.id, theCurrentPlaylist.title);
                            // expand the track strings
                            final Playlist.PlaylistExpander expander = playlistBuilder;
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // build the expanded playlist
                                expander.description = theCurrentPlaylist.description;
                                expander.author = theCurrentPlaylist.author;
                                expander.artwork = theCurrentPlaylist.artwork;
                                expander.extras.put("createdAt", theCurrentPlaylist.extras.get("createdAt"));
                                // The header fields are copied before expand, so the built
                                // playlist keeps the id, title and metadata of the one in memory.
                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation wins over a result: even a finished expand is reported as
                    // CANCELLED_EXPANDING once the builder is cancelled.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // if playlist is null then an error occurred
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);
                            // inform the UI that the playlist is expanded.
                            if (playlist != null) {
                                broadcastExpanded(playlist);
                            }
                            if (saveAfterExpanding) {
                                // The save runs after the expanded broadcast, so listeners see
                                // PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // get the object currently in memory within the service that holds the playlist ready to be saved.
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Replaces the current playlist before broadcasting, so a receiver that reacts by sending
     * EXPAND or SAVE works on the loaded playlist.
     */
    private void broadcastLoaded(String filename, Playlist playlist) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // make sure the service object keeps pointing at the loaded playlist so that it can be expanded
        // or saved when ordered to.
        currentPlaylist = playlist;
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastNotLoaded(String filename) {
        // status value shows why it failed
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        // respond that an error occurred
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        // respond that the playlist was saved
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastExpanded(Playlist playlist) {
        // make sure the service object keeps pointing at the expanded playlist so that it can be
        // saved when ordered to.
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(broadcast);
    }

    // Try to load the given filename from disk into memory.
    // Returns null when it was not loaded; the status tells why.
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
        Playlist playlist = null;
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // The time is taken before reading, so slow I/O does not add to the measured age.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    // Example: saved at 1000 and now 90000 gives an age of 89000 ms. A negative
                    // age means the file is stamped in the future, which is also treated as stale.
                    long fileAgeDiff = now - playlistStore.timestamp;
                    // if the file on disk is too old then bail
                    if (maxAgeMilliSecs > 0 && (fileAgeDiff < 0L || fileAgeDiff > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.getPlaylist(this);
                        // report back
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reports success with PLAYLIST_SAVED. Every other path, including a null playlist or an empty
     * name, falls through to ERROR_SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (!(playlist == null || filename == null || "".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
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
     * Every status change is written through to preferences with commit, which blocks until the
     * write is done, so readers in other components see it at once.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(PREFERENCES_PARAM_NAME_STATUS, status);
    }

    private void persistStatus(final String param, final PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(param, value.name());
                editor.commit();
            }
        }
    }

    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(PREFERENCES_PARAM_NAME_STATUS)) {
                String name = preferences.getString(PREFERENCES_PARAM_NAME_STATUS, PlaylistStatus.UNKNOWN.name());
                // valueOf throws if the stored name is not a current PlaylistStatus constant.
                result = PlaylistStatus.valueOf(name);
            }
        }
        return result;
    }

    /**
     * These checks read the persisted status, which stays at its last value if the process dies
     * mid-operation.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isBusy(ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context ctx, String playlistName) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1592590857_239e4d5f2b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistName);
        // Passing 0 disables the staleness check, so any saved file is loaded regardless of age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

}
