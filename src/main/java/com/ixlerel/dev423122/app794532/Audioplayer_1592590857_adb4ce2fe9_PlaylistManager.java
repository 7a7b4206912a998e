/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Each request records a PlaylistStatus through
 * setStatus, which updates the volatile field and commits the status name to private shared
 * preferences, so other components can poll it with readStatus and the isExpanding-style helpers.
 * The last loaded or expanded Playlist is kept in a static field that ACTION_EXPAND and
 * ACTION_SAVE read and that outlives any one service instance. Cancel requests skip the queue in
 * onStartCommand and mark the running loader or expander cancelled, and onHandleIntent checks
 * those markers after the work returns.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_adb4ce2fe9_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name below starts with this prefix; getActionPrefix exposes it so
     * receivers can match them.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_adb4ce2fe9.PlaylistManager.";

    private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_adb4ce2fe9.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_adb4ce2fe9.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_adb4ce2fe9.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_adb4ce2fe9.PlaylistManager.action.CANCEL";

    private static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_adb4ce2fe9.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_adb4ce2fe9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_adb4ce2fe9.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_adb4ce2fe9.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_adb4ce2fe9.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_adb4ce2fe9.PlaylistManager";

    private static final String STATUS_KEY = "STATUS";

    /**
     * Mirrored into shared preferences by setStatus; broadcasts read this field for EXTRA_STATUS,
     * so it must be set before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Written on the main thread in onStartCommand and read on the worker thread, hence volatile;
     * nothing shown resets it, so it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;

    /** The current playlist that was last loaded or expanded. */
    private static Playlist currentPlaylist;

    /**
     * Obtained in onCreate, which runs before any intent reaches onStartCommand or onHandleIntent,
     * so the broadcast methods can use it unchecked.
     */
    private LocalBroadcastManager broadcastManager;

    /** Expander of the running expand operation, kept so that it can be cancelled. */
    private volatile Playlist.PlaylistExpander playlistExpander;

    /** Loader of the running load or save operation, kept so that it can be cancelled. */
    private volatile Playlist.PlaylistLoader playlistLoader;

    public Audioplayer_1592590857_adb4ce2fe9_PlaylistManager() {
        super("Audioplayer_1592590857_adb4ce2fe9_PlaylistManager");
    }

    /**
     * Set the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Get the current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader busy loading is marked cancelled when the service goes away, but not while the
        // status is SAVING, so a save in progress is not interrupted by destruction.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // A pending or running expansion is cancelled so it does not keep working after the
        // service is gone.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches work already
        // running on the worker thread instead of waiting behind it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistLoader != null) {
                    // Setting the state directly marks the loader cancelled; onHandleIntent checks
                    // the loader and expander after their work returns.
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }
        // The cancel intent is still handed to super.onStartCommand, which queues it for
        // onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // Load the playlist named by the filename extra.
            if (ACTION_LOAD.equals(action)) {
                // LOADING is written first so isLoadingOrExpanding reports true while the file is
                // read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing max-age defaults to one day (86,400,000 ms); createLoadIntent sends 0,
                // which switches the staleness test off.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // ERROR_LOADING is set before broadcastError so the error broadcast carries that
                // status.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked after loading returns, whichever of the flag, the
                    // loader or an earlier expander was marked; a playlist that did load is then
                    // dropped and currentPlaylist is left unchanged.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist == null) {
                            // The status set inside loadPlaylist, such as STALE or NOT_FOUND, goes
                            // out as EXTRA_STATUS so receivers can tell why nothing was loaded.
                            Intent iNotLoaded = new Intent();
                            iNotLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            iNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            iNotLoaded.putExtra(EXTRA_STATUS, status.name());
                            iNotLoaded.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(iNotLoaded);
                        } else {
                            if (playlist != null) {
                                Intent iLoaded = new Intent();
                                iLoaded.setAction(ACTION_PLAYLIST_LOADED);
                                iLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before broadcasting so a receiver reacting to the
                                // broadcast gets the new playlist from getCurrentPlaylist.
                                currentPlaylist = playlist;
                                iLoaded.putExtra(EXTRA_FILENAME, filename);
                                iLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(iLoaded);
                            }
                        }
                    }
                }

            // Expand the current playlist.
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Local snapshot of the static field, so a concurrent setCurrentPlaylist cannot
                // swap the playlist partway through.
                final Playlist currentPlaylist = Audioplayer_1592590857_adb4ce2fe9_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.id;
                    // All four resource ids must be supplied: the default 0 is not a valid
                    // resource id, and getStringArray throws Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards needs the flag set and a filename other than the empty
                    // string; savePlaylist still rejects a null filename with ERROR_SAVING.
                    final boolean saveExpandedPlaylist = (!"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist newPlaylist = null;
                    // A cancel that arrived before this intent was handled stops here without
                    // building anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist == null) {
                        newPlaylist = null;
                    } else {
                        final Resources resources = getResources();
                        if (resources == null) {
                            newPlaylist = null;
                        } else {
                            // Stored in the field before expanding so a cancel from onStartCommand
                            // or onDestroy can reach it while expand runs.
                            playlistExpander = new Playlist.PlaylistExpander(
                                    currentPlaylist.id,
                                    currentPlaylist.title);
                            if (playlistExpander == null) {
                                newPlaylist = null;
                            } else {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                final Playlist.PlaylistExpander expander = playlistExpander;
                                // The current playlist's metadata is copied onto the expander so
                                // the result keeps it; the four arrays are passed to expand.
                                expander.description = currentPlaylist.description;
                                expander.artwork = currentPlaylist.artwork;
                                expander.author = currentPlaylist.author;
                                expander.host = currentPlaylist.host;
                                newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation wins over a built result: an expansion cancelled midway reports
                    // CANCELLED_EXPANDING even when newPlaylist is non-null.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (newPlaylist == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        } else {
                            setStatus(PlaylistStatus.EXPANDED);

                            // Called with the expanded playlist.
                            AudioService.onPlaylistExpanded(newPlaylist);

                            if (newPlaylist != null) {
                                Intent iExpanded = new Intent();
                                iExpanded.setAction(ACTION_PLAYLIST_EXPANDED);
                                iExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced after AudioService has been told and
                                // before the broadcast, so receivers read the expanded playlist.
                                Audioplayer_1592590857_adb4ce2fe9_PlaylistManager.currentPlaylist = newPlaylist;
                                iExpanded.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                                broadcastManager.sendBroadcast(iExpanded);
                            }

                            // Option to immediately save the playlist once it has been expanded.
                            if (saveExpandedPlaylist) {
                                // Runs inside this same intent, so the status moves EXPANDED,
                                // SAVING, then SAVED or ERROR_SAVING, and a PLAYLIST_SAVED or
                                // ERROR broadcast follows the EXPANDED one.
                                savePlaylist(newPlaylist, filename);
                            }
                        }
                    }
                } else {
                    // No playlist has been loaded or expanded yet, so there is nothing to expand;
                    // the error carries neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            // Save the current playlist to the filename provided.
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the static current playlist; a null playlist or a null or empty filename
                // gives ERROR_SAVING and an error broadcast.
                savePlaylist(currentPlaylist, filename);

            // Cancelling is handled in onStartCommand.
            } else if (ACTION_CANCEL.equals(action)) {
                // NOOP
            }
        }
    }

    // Load a playlist from the filename provided (returns null if it was not loaded).
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Kept in the field so a cancel or onDestroy can mark it while load runs.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Time is taken before loading, so time spent reading the file is not counted
                // toward the playlist's age.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                    // Nothing to return when loading was cancelled or failed.
                    if (playlistLoader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // With a positive maxAgeMillis, a timestamp in the future or older than the
                    // limit counts as stale; with the one-day default and a timestamp 25 hours
                    // before now, 90,000,000 > 86,400,000, so STALE is set and null returned.
                    final boolean stale = (maxAgeMillis > 0)
                            && ((now - playlistLoader.timestamp) < 0 || (now - playlistLoader.timestamp) > maxAgeMillis);
                    // Discard old playlist.
                    if (stale) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // AudioService is told only about a fresh playlist; stale, failed and
                        // cancelled loads never reach it.
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING; this catch
                // must come before the IOException one because FileNotFoundException is its
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    // Save a playlist to the filename provided (sets status to SAVED if successful).
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename fails at once without touching the loader
        // field.
        if (playlist == null || filename == null || "".equals(filename)) {
            // Playlist was not specified so error.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // Storing the wrapping loader lets onStartCommand mark the save cancelled; onDestroy
            // leaves it alone while the status is SAVING.
            Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader(playlist);
            playlistLoader = loader;
            if (loader == null) {
                // Drop out of the if.
            } else {
                try {
                    loader.save(this, filename);
                    // SAVED is reached only when save returns without throwing.
                    setStatus(PlaylistStatus.SAVED);

                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();

                    // Playlist was not able to be saved.
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        // The field feeds broadcasts from this instance; the preference lets other components read
        // the status.
        this.status = status;
        writeStatus(STATUS_KEY, status);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus right after sees the new value.
                editor.commit();
            }
        }
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_KEY)) {
                // With no stored key the result stays UNKNOWN; a stored name that matches no
                // constant makes valueOf throw IllegalArgumentException.
                result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * These helpers read the last status written to preferences, not a live service, so they work
     * when the service is not running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Intent createLoadIntent(Context context, String filename) {
        final Intent iLoad = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1592590857_adb4ce2fe9_PlaylistManager.class);
        iLoad.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the stale test in loadPlaylist, so any file that loads is
        // accepted.
        iLoad.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return iLoad;
    }

    private void broadcastSaved(String filename) {
        final Intent iSaved = new Intent();
        iSaved.setAction(ACTION_PLAYLIST_SAVED);
        iSaved.addCategory(Intent.CATEGORY_DEFAULT);
        iSaved.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(iSaved);
    }

    private void broadcastError(String filename, String playlistId) {
        final Intent iError = new Intent();
        iError.setAction(ACTION_ERROR);
        iError.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status was set last, so callers set the failing status before calling
        // this.
        iError.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            iError.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            iError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(iError);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
