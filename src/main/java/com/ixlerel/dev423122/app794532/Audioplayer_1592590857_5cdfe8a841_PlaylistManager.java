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
 * Runs LOAD, EXPAND and SAVE one at a time on a worker thread; CANCEL is taken in onStartCommand
 * so it can act while a job is still running.
 */
public class Audioplayer_1592590857_5cdfe8a841_PlaylistManager extends IntentService {

    // Actions this service handles
    private static final String ACTION_PLAYLIST_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_PLAYLIST_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_PLAYLIST_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_PLAYLIST_CANCEL = getActionPrefix() + "action.CANCEL";

    // broadcast events
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    private static final String BROADCAST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    // Parameters of a LOAD action and of the broadcasts
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";

    // Parameters of an EXPAND action, which may also save the expanded playlist,
    // and the status sent with broadcasts
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    /**
     * Status is persisted under this preference file so readStatus can report it from any context,
     * even after this service instance has stopped.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer" + "_1592590857" + "_5cdfe8a841.PlaylistManager";

    // Contains the currently loaded playlist
    private static Playlist currentPlaylist;

    // Current playlist operation status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Contains the currently loaded/saved playlist file
    private volatile Playlist.PlaylistLoader loader;

    // Current playlist expander object
    private volatile Playlist.PlaylistExpander expander;

    // Whether this playlist manager has been cancelled
    private volatile boolean cancelled;

    // Broadcasts messages back to caller of this service
    private LocalBroadcastManager broadcastManager;

    /**
     * Manages playlist file operations such as
     *      - loading existing playlist from files
     *      - expanding
     *      - saving
     *  using an IntentService so can be started from anywhere in the app
     */
    public Audioplayer_1592590857_5cdfe8a841_PlaylistManager() {
        super("Audioplayer_1592590857_5cdfe8a841_PlaylistManager");
    }

    /**
     * The current playlist is static so it outlives each service instance; LOAD and EXPAND replace
     * it and SAVE reads it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592590857_5cdfe8a841_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Local broadcaster used to report results to the app's components
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A load or save in progress is marked cancelled, except while status is SAVING, so a save
        // is left to finish when the service is destroyed.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here on the calling thread because onHandleIntent would only see
            // it after the running job ends; the flags set here are read by that job.
            if (ACTION_PLAYLIST_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();

                stopSelf();
            }
        }
        // Still passed on, so the CANCEL intent is queued and reaches onHandleIntent, which
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles the LOAD, EXPAND and SAVE actions on the worker thread and
     * reports the outcome through local broadcasts.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PLAYLIST_LOAD.equals(action)) {
                // Handle a LOAD event
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is one day, 24 * 60 * 60 * 1000 = 86,400,000 ms;
                // createLoadIntent sends 0, which means no age limit.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);

                Playlist playlist;
                // A null or empty filename fails at once with ERROR_LOADING, before any loader is
                // created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // No filename given
                    sendErrorBroadcast(filename, null);
                    return;
                }

                // Try to load the playlist
                playlist = loadPlaylist(filename, maxAge);
                // Cancellation is checked after the load returns, so a cancelled load reports
                // CANCELLED_LOADING even if a playlist was read.
                if (cancelled
                    || loader != null && loader.isCancelled()
                    || expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }

                if (playlist != null) {
                    // Playlist has been found!
                    if (playlist != null) {
                        Intent msgIntent = new Intent();
                        msgIntent.setAction(BROADCAST_LOADED);
                        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded playlist becomes current before the broadcast goes out, so
                        // receivers that call getCurrentPlaylist see it.
                        currentPlaylist = playlist;
                        msgIntent.putExtra(EXTRA_FILENAME, filename);
                        msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(msgIntent);
                    }
                }
                else {
                    // Playlist could not be loaded, report the status
                    Intent msgIntent = new Intent();
                    msgIntent.setAction(BROADCAST_NOT_LOADED);
                    msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Status is FRESH, STALE, NOT_FOUND or ERROR_LOADING as set by loadPlaylist.
                    msgIntent.putExtra(EXTRA_STATUS, status.name());
                    msgIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(msgIntent);
                }
            }
            else if (ACTION_PLAYLIST_SAVE.equals(action)) {
                // Handle a SAVE event
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever playlist is current; a null playlist or a missing filename ends
                // in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_PLAYLIST_EXPAND.equals(action)) {
                // Handle an ACTION_PLAYLIST_EXPAND event
                setStatus(PlaylistStatus.EXPANDING);

                String playlistId = null;
                Playlist playlist = null;
                Playlist existingPlaylist = currentPlaylist;
                if (existingPlaylist == null) {
                    // No playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                if (existingPlaylist != null)
                    playlistId = existingPlaylist.id;

                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off; a null filename still passes here and
                // savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // Try to expand the playlist
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, existingPlaylist.id);
                    return;
                }
                else {
                    if (existingPlaylist != null) {
                        // Create the expander only if cancel is not pending
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(existingPlaylist.id, existingPlaylist.title);
                            if (expander != null) {
                                // Resource ids default to 0 when an extra is missing, and
                                // getStringArray then throws rather than returning an empty array.
                                final String[] filenames = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The expanded playlist keeps the folder, subtitle, description
                                // and source of the one it replaces.
                                expander.folder = existingPlaylist.folder;
                                expander.subtitle = existingPlaylist.subtitle;
                                expander.description = existingPlaylist.description;
                                expander.host = existingPlaylist.host;
                                playlist = expander.expand(filenames, titles, descriptions, trackTypes)
                                        .build();
                            }
                            else {
                                // Cannot create expander
                            }
                        }
                        else {
                            // Resources are null which is unlikely
                        }
                    }
                    else {
                        // Playlist is not found
                    }
                }

                // The expander may be left from an earlier EXPAND; if that one was cancelled, this
                // run is reported as cancelled too.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                    return;
                }

                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // inform AudioService that the playlist has changed
                    AudioService.onPlaylistExpanded(playlist);

                    if (playlist != null) {
                        Intent msgIntent = new Intent();
                        msgIntent.setAction(BROADCAST_EXPANDED);
                        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the current one before the broadcast and
                        // before any save.
                        currentPlaylist = playlist;
                        msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(msgIntent);
                    }

                    // Save the playlist
                    if (saveAfterExpand)
                        savePlaylist(playlist, filename);
                }
                else {
                    // Expanding failed
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
            }
            else if (ACTION_PLAYLIST_CANCEL.equals(action)) {
                // Cancel is handled in onStartCommand
            }
        }
    }

    /**
     * Loads an existing playlist from a file based on filename
     *
     * @param filename the saved playlist file
     * @param maxAge how many millis ago to consider a playlist too old, or 0 or less for no limit
     * @return the loaded playlist or null if file could not be found or is too old
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so a slow load does not make the file look
                // older than it is.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long difference = now - loader.timestamp;
                    // A negative difference (timestamp ahead of the clock) counts as stale unless
                    // maxAge is 0 or less; e.g. maxAge 86,400,000 accepts a file saved 1 hour ago
                    // but not 25 hours ago.
                    if (maxAge <= 0L || difference >= 0L && difference <= maxAge) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // inform AudioService that the playlist has changed
                        AudioService.onPlaylistLoaded(playlist);

                    } else {
                        // playlist is too old
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is caught first because it is a subclass of IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves an existing playlist to a file based on filename
     *
     * @param playlist the playlist to save
     * @param filename a filename to save the playlist to
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // On a null playlist, null or empty filename, or IOException, control falls through to
        // ERROR_SAVING and an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null)
                return;

            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                sendSavedBroadcast(filename);

                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    /**
     * Every change is kept in memory for this instance's broadcasts and persisted for readStatus.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;

        // persist this into shared prefs
        putStatus("STATUS", status);
    }

    private void putStatus(String name, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, value.name());
                // commit writes synchronously, so the worker thread waits until the status is
                // stored before going on.
                editor.commit();
            }
        }
    }

    /**
     * Reads the status of the playlist manager from shared prefs which could have been set by a
     * previous running instance of this PlaylistManager
     * @return playlist status
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            final String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws if the stored text is not a PlaylistStatus name.
            status = PlaylistStatus.valueOf(statusString);
        }

        return status;
    }

    /**
     * Whether playlist is currently being expanded based on status in shared prefs
     * @return expanding status
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Whether playlist is currently being loaded or expanded based on status in shared prefs
     * @return loading or expanding status
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Whether playlist is currently being saved or expanded based on status in shared prefs
     * @return saving or expanding status
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Create an intent to load a playlist file
     *
     * @param context a context to load the playlist
     * @param filename the playlist file
     * @return an intent to pass to PlaylistManager
     */
    static Intent createLoadIntent(Context context, final String filename) {
        Intent intent = new Intent(ACTION_PLAYLIST_LOAD, null, context, Audioplayer_1592590857_5cdfe8a841_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void sendSavedBroadcast(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendErrorBroadcast(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    public static String getActionPrefix() {
        // Must match the prefix used when the action and broadcast names were built, or intents
        // will not match.
        return "com.ixlerel.dev423122.app794532.Audioplayer" + "_1592590857" + "_5cdfe8a841.PlaylistManager.";
    }
}
