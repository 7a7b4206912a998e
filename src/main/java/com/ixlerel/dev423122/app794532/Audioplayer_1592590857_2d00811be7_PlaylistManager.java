/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * stored playlist and keeps it only if it is young enough, EXPAND builds a fuller playlist from
 * the current one plus four resource string arrays, and SAVE writes the current playlist to a
 * file. Each step records a PlaylistStatus both in a volatile field and in private shared
 * preferences, so other components can poll it through readStatus and its helpers. Results go out
 * as local broadcasts. Loaded and expanded playlists are parked in the static currentPlaylist
 * first, so EXPAND and SAVE work on whatever a previous LOAD, EXPAND or setCurrentPlaylist left
 * there. A CANCEL intent is caught in onStartCommand on the main thread, before the queue reaches
 * it, and flags the running loader or expander.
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

/**
 * <p>
 * An {@link IntentService} subclass for managing the loading, expanding and saving of playlists.
 * </p>
 * <p>
 * When done, the service reports the results by sending out local broadcasts.
 * The current status is also persisted in the shared preferences.
 * </p>
 */
public class Audioplayer_1592590857_2d00811be7_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives a single service instance and lets broadcast receivers and later
     * intents reach the last loaded or expanded playlist; it is null until one of those succeeds
     * or setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread replaces it in loadPlaylist and savePlaylist while
     * onStartCommand and onDestroy, on the main thread, read it and mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander expandTask;
    private LocalBroadcastManager broadcaster;
    /**
     * Mirrors the value last written to shared preferences; the error and not-loaded broadcasts
     * send its name so receivers can tell which stage ended the work.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set from the main thread by a CANCEL intent and read by the worker thread; nothing in this
     * class sets it back to false, so it stays set for the rest of this instance.
     */
    private volatile boolean cancelled;

    /**
     * The trailing dot lets action and broadcast names be built by plain concatenation, and
     * SHARED_PREFS_NAME below strips it off again.
     */
    private static final String ACTION_PREFIX =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2d00811be7.PlaylistManager.";
    /**
     * Intent actions that perform tasks in the background.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /**
     * Broadcast actions sent after the tasks have finished.
     */
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    /**
     * Shared preferences name for PlaylistManager.
     */
    private static final String SHARED_PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    /**
     * Shared preferences keys for PlaylistManager.
     */
    private static final String STATUS = "STATUS";
    /**
     * Intent extras keys for PlaylistManager.
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";
    private static final String FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String STATUS_ARGUMENT = EXTRA_PREFIX + "STATUS";

    /**
     * The playlist loaded or expanded last is kept here so that receivers of the
     * BROADCAST_PLAYLIST_LOADED and BROADCAST_PLAYLIST_EXPANDED messages can pick it up.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1592590857_2d00811be7_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Returns null until a load, an expansion or setCurrentPlaylist has stored a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Exposes the prefix shared by every action and broadcast name of this service, since
     * BROADCAST_PREFIX is built on it as well.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1592590857_2d00811be7_PlaylistManager() {
        super("Audioplayer_1592590857_2d00811be7_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here, before any intent is handled, because every send method below uses it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left alone so the file is not marked cancelled while it is being
        // written; loads are cancelled in any other status.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isLoading() || playlistFile.isSaving()) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expandTask != null) {
            if (expandTask.isPending() || expandTask.isRunning()) {
                expandTask.cancel();
            }
        }
        super.onDestroy();
    }

    // this gets called for every new intent while the service is still running
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Handled here on the main thread instead of in onHandleIntent, because there it would
            // wait behind the very task it is meant to stop.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expandTask != null) {
                    expandTask.cancel();
                }
                // After stopSelf the intent is still passed to super, which queues it, and
                // onHandleIntent then ignores it.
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
                final String filename = intent.getStringExtra(FILENAME);
                // When the extra is absent the default maximum age is 1000 * 60 * 60 * 24 =
                // 86,400,000 ms, which is one day.
                final long oldPlaylistMaxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                Playlist playlist = null;
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                } else {
                    // loadPlaylist has already set FRESH, STALE, NOT_FOUND or ERROR_LOADING; a
                    // null result with STALE or NOT_FOUND leads to the not-loaded broadcast, which
                    // carries that status.
                    playlist = loadPlaylist(filename, oldPlaylistMaxAgeMillisecs);
                    // the user may have cancelled while it's loading
                    if (cancelled ||
                            playlistFile != null && playlistFile.isCancelled() ||
                            expandTask != null && expandTask.isCancelled()) {
                        // This overrides whatever status loadPlaylist left, because a cancelled
                        // load must not be reported as loaded or stale.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else {
                        if (playlist != null) {
                            sendLoadedBroadcast(playlist, filename);
                        } else {
                            sendNotLoadedBroadcast(filename);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND takes its input from the static field, so a playlist must already have
                // been loaded or set before this intent is sent.
                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                final String playlistId = (playlist != null ? playlist.id : null);
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                } else {
                    // All four array ids must come with the intent; 0 is the fallback when an
                    // extra is missing, and 0 names no resource.
                    final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(FILENAME);
                    // Saving needs both the flag and a non-empty filename, so an empty filename
                    // turns the save off even if the flag is true.
                    final boolean saveAfterExpand =
                            !"".equals(filename) &&
                                    intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
                    // the user may have cancelled before expanding
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // kept in a field so that it can be cancelled from elsewhere, if necessary.
                            expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expandTask != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expandTask.description = playlist.description;
                                expandTask.author = playlist.author;
                                expandTask.category = playlist.category;
                                // Of the source playlist's extras, only the "language" entry is
                                // carried over to the expanded playlist.
                                expandTask.extras.put("language", playlist.extras.get("language"));
                                expandedPlaylist =
                                        expandTask.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // the user may have cancelled while it's expanding
                    if (expandTask != null && expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Notified with the expanded playlist, the one the broadcast carries.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            sendExpandedBroadcast(expandedPlaylist);
                            if (saveAfterExpand) {
                                // savePlaylist moves the status on to SAVING and then to SAVED or
                                // ERROR_SAVING, so after a successful expand and save the
                                // persisted status is SAVED and not EXPANDED.
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            sendErrorBroadcast(null, playlistId);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(FILENAME);
                // If no playlist is current or the filename is null or empty, savePlaylist reports
                // ERROR_SAVING without touching any file.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Returns the stored playlist only when it loaded, was not cancelled and is young enough;
     * otherwise it returns null, and the status it sets tells callers why.
     */
    private Playlist loadPlaylist(final String filename, final long oldPlaylistMaxAgeMillisecs) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The time is taken before loading, so the time spent reading is not counted in
                // the playlist's age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancelled load leaves the status at LOADING; onHandleIntent then replaces it
                // with CANCELLED_LOADING.
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    // the service may have been stopped, so playlistFile may have been terminated.
                    playlist = null;
                    if (playlistFile.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long playlistAge = now - playlistFile.timestamp;
                    // keep the playlist only if it is not older than the given maximum age
                    if (oldPlaylistMaxAgeMillisecs <= 0 ||
                            (playlistAge >= 0 && playlistAge <= oldPlaylistMaxAgeMillisecs)) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Only a fresh playlist is passed to the audio service; a stale one is
                        // dropped.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, final String filename) {
        // Stays false on every failure path, whether the input is invalid or the save throws, so
        // each failure ends in ERROR_SAVING and an error broadcast.
        boolean ok = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Reuses the playlistFile field so that onDestroy and a CANCEL intent can see this
            // save.
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    ok = true;
                    // The saved broadcast goes out only after SAVED has been persisted, so a
                    // receiver that calls readStatus sees the final status.
                    sendSavedBroadcast(filename);
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            } else {
                return;
            }
        }
        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * Each status change updates the field and the preferences together, so the broadcasts and
     * readStatus report the same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(STATUS, status);
    }

    private void persistStatus(final String statusKey, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(statusKey, status.name());
                // commit writes synchronously instead of in the background, so another component
                // that calls readStatus right after sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. A stored string that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences =
                contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(STATUS)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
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
     * Builds an explicit intent for this service; the 0 maximum age overrides the one-day default
     * that onHandleIntent would otherwise use.
     */
    static Intent createLoadIntent(Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1592590857_2d00811be7_PlaylistManager.class);
        intent.putExtra(FILENAME, filename);
        // a maximum age of 0 accepts the stored playlist whatever its age
        intent.putExtra(MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void sendLoadedBroadcast(Playlist playlist, final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist is stored before sending because the broadcast carries only its id;
        // receivers pick up the object through getCurrentPlaylist.
        setCurrentPlaylist(playlist);
        intent.putExtra(FILENAME, filename);
        intent.putExtra(PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void sendNotLoadedBroadcast(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS_ARGUMENT, status.name());
        intent.putExtra(FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void sendExpandedBroadcast(Playlist playlist) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // As with loading, the broadcast carries only the id, so the expanded playlist must be
        // stored first.
        setCurrentPlaylist(playlist);
        intent.putExtra(PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void sendSavedBroadcast(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void sendErrorBroadcast(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The filename and playlist id are added only when they are not null; the status is always
        // included.
        intent.putExtra(STATUS_ARGUMENT, status.name());
        if (filename != null) {
            intent.putExtra(FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }
}
