/*
 * Runs playlist work on the IntentService worker thread. A load intent reads a saved playlist file
 * and checks its age, an expand intent builds a full playlist from the static current playlist
 * plus four string-array resources, and a save intent writes the current playlist to a file. Each
 * step records its progress in the status field and in shared preferences through setStatus, so
 * other components can query it through the static readStatus helpers. Outcomes go out as local
 * broadcasts, and a loaded or expanded playlist becomes the static current playlist that later
 * expand and save intents read. A cancel intent is acted on in onStartCommand on the main thread,
 * and onHandleIntent checks the cancel flags after each long step.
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

@SuppressWarnings({"UnusedDeclaration", "BooleanMethodIsAlwaysInverted", "JavaDoc"})
public class Audioplayer_1592590857_ce5fbb21e0_PlaylistManager extends IntentService {

    // Private shared-preferences file that holds the last status under the STATUS key; readStatus
    // opens the same file, so writer and readers must use this one name.
    private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ce5fbb21e0.PlaylistManager";
    private static final String STATUS = "STATUS";

    // Every action and broadcast name below is built from this prefix, so receivers can match them
    // by that prefix.
    public static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ce5fbb21e0.PlaylistManager.";

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String EXTRA_ROOT = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";
    public static final String EXTRA_FILENAME = EXTRA_ROOT + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_ROOT + "PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_ROOT + "STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_ROOT + "MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_ROOT + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = EXTRA_ROOT + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_ROOT + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_ROOT + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_ROOT + "TRACK_TYPES_RES_ID";

    private static final String BROADCAST_ROOT = ACTION_PREFIX + "broadcast.";
    public static final String BROADCAST_ERROR = BROADCAST_ROOT + "ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ROOT + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ROOT + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ROOT + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ROOT + "PLAYLIST_SAVED";

    // Static so it outlives each service instance, which an IntentService stops once its queue is
    // empty; expand and save read it, and the loaded and expanded broadcasts overwrite it.
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // Volatile because it is written on the worker thread but read in onDestroy and in the
    // broadcast methods.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Created on the worker thread during expand, but cancelled from onStartCommand and onDestroy
    // on the main thread, hence volatile.
    private volatile Playlist.PlaylistExpander expander;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager, and onCreate runs before any intent reaches
        // onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During SAVING, playlistFile holds the saving loader, so it is not touched; otherwise a
        // pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING) { // cancel loading only
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    // Set only by a cancel intent and never reset, so later load and expand intents in the same
    // service instance also end as cancelled.
    private volatile boolean cancelled;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public Audioplayer_1592590857_ce5fbb21e0_PlaylistManager() {
        super("Audioplayer_1592590857_ce5fbb21e0_PlaylistManager");
    }

    /**
     * @param intent The received intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra the limit is 1000 * 60 * 60 * 24 = 86,400,000 ms; createLoadIntent
                // passes 0, which turns the age check off.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60 * 60 * 24);
                // A null or empty filename ends the load at once with ERROR_LOADING and an error
                // broadcast.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // try to load a saved playlist
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Checked after the load because a cancel can arrive on the main thread while it
                // runs; any one of the three flags counts.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null playlist covers stale, missing, failed and unreadable files alike;
                // receivers tell them apart by the EXTRA_STATUS name.
                if (playlist != null) {
                    // broadcast loaded (not expanded)
                    broadcastPlaylistLoaded(filename, playlist);
                }
                else {
                    // broadcast not loaded
                    broadcastPlaylistNotLoaded(filename);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Copied to a local once, so a broadcast that replaces the static playlist cannot
                // swap it out partway through the expansion.
                final Playlist collapsedPlaylist = currentPlaylist;
                if (collapsedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // All four resource ids must be passed; they are read as parallel string arrays
                // for expand.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty filename blocks saving here; a null filename with the flag set
                // still reaches savePlaylist, which then reports ERROR_SAVING.
                final boolean doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, collapsedPlaylist.id);
                    return;
                }
                else if (collapsedPlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(collapsedPlaylist.id, collapsedPlaylist.name);
                        if (expander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // The constructor takes only id and name, so the remaining metadata is
                            // copied over for the expanded playlist to keep it.
                            expander.title = collapsedPlaylist.title;
                            expander.author = collapsedPlaylist.author;
                            expander.description = collapsedPlaylist.description;
                            expander.artwork = collapsedPlaylist.artwork;
                            playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel can arrive while expand runs; a cancelled expansion is reported as an
                // error and never saved.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, collapsedPlaylist.id);
                    return;
                }
                // Order on success: status EXPANDED, AudioService updated, broadcast (which also
                // sets the static current playlist), then the optional save, which moves the
                // status on to SAVING and then SAVED or ERROR_SAVING.
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // update playlist in AudioService
                    AudioService.onPlaylistExpanded(playlist);
                    // broadcast
                    broadcastPlaylistExpanded(playlist);
                    if (doSave) {
                        savePlaylist(playlist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, collapsedPlaylist.id);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the static current playlist is at this moment; a null playlist or
                // a null or empty filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    // Holds the loader for a load or, after savePlaylist, the one for a save; volatile because the
    // main thread cancels it.
    private volatile Playlist.PlaylistLoader playlistFile;

    // Returns the playlist only when it is fresh and sets FRESH, STALE, NOT_FOUND or ERROR_LOADING
    // along the way. A cancelled loader returns null and leaves the status at LOADING, so the
    // caller's cancel check can report CANCELLED_LOADING.
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The time is taken before loading, so the time the load itself takes does not
                // count toward the file's age.
                final long currentTime = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    if (playlistFile.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Example: with the 86,400,000 ms default, a file stamped two hours ago has age
                // 7,200,000 and is fresh. A timestamp in the future gives a negative age, which
                // counts as stale unless the limit is 0 or below.
                final long age = currentTime - playlistFile.timestamp;
                if (maxAgeMillis <= 0 || ((age >= 0) && (age <= maxAgeMillis))) {
                    playlist = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // update playlist in AudioService
                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
                // A stale file returns null, so the caller broadcasts not-loaded with status
                // STALE.
                setStatus(PlaylistStatus.STALE);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    // Success broadcasts saved and returns; every other path falls through to ERROR_SAVING and an
    // error broadcast. Replacing playlistFile lets onDestroy see the saving loader.
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return; // ok
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        // The field serves this instance's broadcasts, and the preference serves readStatus
        // callers elsewhere; commit writes synchronously on the worker thread, so the new value
        // can be read as soon as this returns.
        this.status = status;
        persistStatus(STATUS, status);
    }

    private void persistStatus(String propertyName, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(propertyName, value.name());
                editor.commit();
            }
        }
    }

    // Gives UNKNOWN when no status has been stored yet.
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            String statusName = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    // EXPANDING counts as loading here and as saving in isSaving too.
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    // Max age 0 disables the age check, so any saved playlist that loads is accepted whatever its
    // timestamp.
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_ce5fbb21e0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private LocalBroadcastManager broadcastManager;

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist == null) return;

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending, so receivers can read the playlist through getCurrentPlaylist; only
        // its id travels in the intent.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers why nothing loaded, for example STALE or NOT_FOUND.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist == null) return;

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // As with loading, the expanded playlist becomes the static current one before receivers
        // are told.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    // The status name is always included; filename and playlist id are added only when not null,
    // so receivers must allow for either to be missing.
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

}
