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
 * *************************************************************************************************
 * PlaylistManager (application running as a service)
 * Handles loading, expanding, saving and cancelling operations on the playlist.
 * <p/>
 * Activities should find out if a playlist is being processed before opening/editing
 * the playlist.  Since the manager is a service running asynchronously any dependent activities
 * should behave accordingly.
 * *************************************************************************************************
 */

public class Audioplayer_1592590857_a8e4f4140f_PlaylistManager extends IntentService {

    /*
	 * Main action prefix
	 */
    private static final String PREFIX = "com.ixlerel.dev423122.app794532."
            + "Audioplayer_1592590857_a8e4f4140f." + "PlaylistManager.";

    // Name of the shared preferences holding the status
    private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532."
            + "Audioplayer_1592590857_a8e4f4140f." + "PlaylistManager";

    /*
     * PlaylistManager actions
     */

    // Cancel the running operations
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    /**
     * Read a saved playlist file; the extras are FILENAME_EXTRA and MAX_AGE_MILLISECS_EXTRA, and
     * an empty or missing filename ends in ERROR_LOADING plus an ACTION_ERROR broadcast.
     */
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";

    // Expand the current playlist from resources
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";

    // Save current playlist
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";

    /*
     * PlaylistManager extra(s)
     */

    private static final String COMMAND_EXTRA_PREFIX = "com.ixlerel.dev423122.app794532."
            + "PlaylistManager.";

    // Name of the file a playlist is loaded from or saved to
    public static final String FILENAME_EXTRA = COMMAND_EXTRA_PREFIX + "extra.FILENAME";

    // Maximum age in milliseconds of a loaded playlist;
    // older ones are treated as stale
    public static final String MAX_AGE_MILLISECS_EXTRA = COMMAND_EXTRA_PREFIX
            + "extra.MAX_AGE_MILLISECS";

    // If true, playlist will be saved
    // after the expander finished expanding
    public static final String SAVE_AFTER_EXPANDING_EXTRA = COMMAND_EXTRA_PREFIX
            + "extra.SAVE_AFTER_EXPANDING";

    // Used when PlaylistManager is called to expand
    // a playlist, id of the resource file (track files)
    public static final String FILES_RES_ID_EXTRA = COMMAND_EXTRA_PREFIX
            + "extra.FILES_RES_ID";
    // Resource file (track titles)
    public static final String TITLES_RES_ID_EXTRA = COMMAND_EXTRA_PREFIX
            + "extra.TITLES_RES_ID";
    // Resource file (track descriptions)
    public static final String DESCRIPTIONS_RES_ID_EXTRA = COMMAND_EXTRA_PREFIX
            + "extra.DESCRIPTIONS_RES_ID";
    // Resource file (track types)
    public static final String TRACK_TYPES_RES_ID_EXTRA = COMMAND_EXTRA_PREFIX
            + "extra.TRACK_TYPES_RES_ID";

    // PlaylistManager return messages
    private static final String RETURN_MESSAGE_PREFIX = PREFIX;

    // Broadcasts sent after a playlist was loaded/expanded/saved or not loaded
    public static final String ACTION_PLAYLIST_LOADED = RETURN_MESSAGE_PREFIX
            + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = RETURN_MESSAGE_PREFIX
            + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = RETURN_MESSAGE_PREFIX
            + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = RETURN_MESSAGE_PREFIX
            + "broadcast.PLAYLIST_NOT_LOADED";

    // An error has occurred
    public static final String ACTION_ERROR = RETURN_MESSAGE_PREFIX
            + "broadcast.ERROR";

    /*
     * Return parameter name(s)
     */

    // The result's status
    public static final String STATUS_EXTRA = COMMAND_EXTRA_PREFIX
            + "extra.STATUS";

    // The playlist ID
    public static final String PLAYLIST_ID_EXTRA = COMMAND_EXTRA_PREFIX
            + "extra.PLAYLIST_ID";

    /**
     * Created in onCreate, so every broadcast helper assumes onCreate has already run.
     */
    private LocalBroadcastManager broadcaster;

    // Currently active playlist, shared between service instances
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist currPlaylist) {
        currentPlaylist = currPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // The loader used
    // during a load or save operation
    private volatile Playlist.PlaylistLoader fileStore;

    // The expander used
    // during an expand operation
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set from onStartCommand on the main thread and read on the worker thread in onHandleIntent,
     * hence volatile; it is never reset, so it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelRequested;

    // Status code of last operation
    // Useful for the playlist manipulation
    // activity to find out if it may run now
    // or if a result is pending (like a pending
    // expand operation)
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * IntentService handles one intent at a time on a single worker thread, so load, expand and
     * save never overlap within one instance.
     */
    public Audioplayer_1592590857_a8e4f4140f_PlaylistManager() {
        super("Audioplayer_1592590857_a8e4f4140f_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancelling a save could leave a half-written file, so the loader is cancelled only when the
     * status is not SAVING.
     */
    @Override
    public void onDestroy() {

        // If we're not currently saving (trying to protect the file
        // from corruption), allow
        // the loader to interrupt loading
        if (status != PlaylistStatus.SAVING
                && fileStore != null
                && (fileStore.isLoading() || fileStore.isSaving())) {
            fileStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // If the expander's currently running, let it know
        // that it's time to stop
        if (expander != null
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This runs on the main thread before the intent is queued, so a cancel takes effect while
     * another intent is still running in onHandleIntent, not after it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;
                // If the loader's currently running, let it know
                // that it's time to stop
                if (fileStore != null) {
                    fileStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                // If the expander's currently running, let it know
                // that it's time to stop
                if (expander != null) {
                    expander.cancel();
                }
                // The cancel intent is still passed to super and queued, and onHandleIntent
                // ignores it.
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
                String filename;
                long maxAgeMilliSecs;
                Playlist playlist;

                // Status is written to shared preferences first, so other components reading
                // readStatus see LOADING before any file access starts.
                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra(FILENAME_EXTRA);
                // Defaults to one day
                maxAgeMilliSecs = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA,
                        86400000L);

                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // Any cancel flag ends the load with CANCELLED_LOADING and an error broadcast,
                    // even when loadPlaylist returned a playlist; in that case currentPlaylist is
                    // not replaced.
                    if (cancelRequested
                            || (fileStore != null && fileStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                } else {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {

                    // set the fact that a playlist was loaded
                    if (playlist != null) {

                        final Intent sendIntent = new Intent();
                        sendIntent.setAction(ACTION_PLAYLIST_LOADED);
                        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The shared playlist is replaced before the broadcast goes out, so
                        // receivers that call getCurrentPlaylist see the new one.
                        currentPlaylist = playlist;

                        // Add playlist's name to extras
                        sendIntent.putExtra(FILENAME_EXTRA, filename);
                        sendIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);

                        broadcaster.sendBroadcast(sendIntent);
                    }
                } else {

                    // inform activity(-ies)
                    // that the playlist wasn't loaded
                    final Intent sendIntent = new Intent();
                    sendIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is one of NOT_FOUND, STALE or ERROR_LOADING,
                    // whichever loadPlaylist left behind, so receivers can tell these cases apart.
                    sendIntent.putExtra(STATUS_EXTRA, status.name());

                    // Add playlist's name to extras
                    sendIntent.putExtra(FILENAME_EXTRA, filename);

                    // Broadcasts the Intent to all registered receivers with appropriate
                    // filter
                    broadcaster.sendBroadcast(sendIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                String filename;
                int filesResId, titlesResId, descrResId, trackTypesResId;
                boolean saveAfterExpanding;
                String expandedPlaylistId;
                Playlist playlist;

                setStatus(PlaylistStatus.EXPANDING);

                // Work on the playlist that is active right now
                Playlist sourcePlaylist = currentPlaylist;

                // If we have a valid currently active playlist, expand it
                if (sourcePlaylist != null) {

                    expandedPlaylistId = sourcePlaylist.id;

                    // Get parameters for the expander to find the resources
                    // required for the expanding operation
                    filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                    // A missing extra gives resource id 0, which getStringArray rejects with
                    // Resources.NotFoundException; that exception is not caught here.
                    titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                    descrResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                    trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);

                    // Filename if the client wishes us to save
                    // the expanded playlist
                    filename = intent.getStringExtra(FILENAME_EXTRA);

                    // Determine whether we're supposed to save
                    // the result of the operation
                    saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);

                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else {

                        // Make sure we really have a valid playlist to work on
                        if (sourcePlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The expander is stored in a field so that onDestroy and
                                // onStartCommand can cancel it from the main thread.
                                expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                                if (expander != null) {
                                    // Set up resources
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descrResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);

                                    // Set expander-specific information
                                    expander.extras.put("metadata", sourcePlaylist.extras.get("metadata"));
                                    expander.extras.put("settings", sourcePlaylist.extras.get("settings"));
                                    expander.extras.put("attributes", sourcePlaylist.extras.get("attributes"));
                                    expander.extras = sourcePlaylist.extras;
                                    playlist = expander.expand(files, titles, descriptions,
                                            trackTypes).build();
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // This is checked after expand returns, so a cancel that arrives during
                    // expansion throws away the result, and saving is skipped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                        return;
                    }

                    if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        // Notify AudioService that the playlist has been expanded
                        AudioService.onPlaylistExpanded(playlist);

                        // Set the fact that a playlist was expanded
                        if (playlist != null) {

                            final Intent sendIntent = new Intent();
                            sendIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = playlist;

                            sendIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);

                            broadcaster.sendBroadcast(sendIntent);
                        }

                        // If we're supposed to save the expanded playlist
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandedPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                String filename;
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(FILENAME_EXTRA);
                // currentPlaylist may be null; savePlaylist then reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns null when the file is cancelled, failed, missing, stale or unreadable, and the
     * status records which of these happened. A cancelled load leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist;
        long now;

        playlist = null;
        fileStore = new Playlist.PlaylistLoader();
        if (fileStore != null) {
            try {
                // The time is taken before the read, so a slow load does not add to the computed
                // age. Example: now = 1000000 and timestamp = 400000 gives an age of 600000 ms.
                now = System.currentTimeMillis();

                // Read disk cache
                fileStore.load(this, filename);

                if (fileStore.isCancelled() || fileStore.hasFailed()) {
                    playlist = null;
                    if (fileStore.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long fileAge;
                    fileAge = now - fileStore.timestamp;
                    if (maxAgeMilliSecs > 0) {
                        // A negative age means the file timestamp lies in the future, and it is
                        // treated as stale just like an over-age file.
                        if (fileAge < 0 || fileAge > maxAgeMilliSecs) {
                            setStatus(PlaylistStatus.STALE);
                            playlist = null;
                        } else {
                            playlist = fileStore.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            AudioService.onPlaylistLoaded(playlist);
                        }
                    } else {
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException fnfex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } else {
            playlist = null;
        }

        return playlist;
    }

    /**
     * Every path ends in exactly one broadcast: ACTION_PLAYLIST_SAVED on success, or ACTION_ERROR
     * with ERROR_SAVING on a null or empty input or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saveSuccess;

        saveSuccess = false;

        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // This replaces the loader field, so a later cancel or onDestroy acts on this save
            // operation.
            fileStore = new Playlist.PlaylistLoader(playlist);
            if (fileStore != null) {

                // Save results to file
                try {
                    fileStore.save(this, filename);
                    saveSuccess = true;

                    setStatus(PlaylistStatus.SAVED);

                    broadcastSaved(filename);
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }

        if (!saveSuccess) {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

    /**
     * The in-memory status and the persisted status are always set together; the persisted copy is
     * what other components read.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatus("STATUS", status);
    }

    private void writeStatus(String field, PlaylistStatus status) {

        SharedPreferences settings = this.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor settingsEditor = settings.edit();
            if (settingsEditor != null) {
                settingsEditor.putString(field, status.name());
                // commit() writes synchronously, so the status is on disk before the caller goes
                // on to broadcast.
                settingsEditor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been written yet. valueOf throws if the stored string is
     * not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);

        if (settings != null) {
            if (settings.contains("STATUS")) {
                status = PlaylistStatus.valueOf(settings.getString(
                        "STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as busy, in both this check and isBusySaving, because an expand may
     * end with a save.
     */
    static boolean isBusyLoading(ContextWrapper context) {
        PlaylistStatus currStatus;
        currStatus = readStatus(context);
        return currStatus == PlaylistStatus.LOADING
                || currStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isBusySaving(ContextWrapper context) {
        PlaylistStatus currStatus;
        currStatus = readStatus(context);
        return currStatus == PlaylistStatus.SAVING
                || currStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 means the file is accepted however old it is.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1592590857_a8e4f4140f_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, filename);
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {

        // inform activity(-ies)
        // that the playlist was saved
        final Intent sendIntent = new Intent();
        sendIntent.setAction(ACTION_PLAYLIST_SAVED);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Add playlist's name to extras
        sendIntent.putExtra(FILENAME_EXTRA, filename);

        // Broadcasts the Intent to all registered receivers with appropriate
        // filter
        broadcaster.sendBroadcast(sendIntent);
    }

    /**
     * The current status is attached so receivers can tell cancelled runs from failed ones, and
     * null arguments are left out of the extras.
     */
    private void broadcastError(String filename, String playlistId) {

        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(STATUS_EXTRA, status.name());

        // Add filename to extras
        if (filename != null) {
            broadcastIntent.putExtra(FILENAME_EXTRA, filename);
        }

        // Pass playlist's ID through extras
        if (playlistId != null) {
            broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }

        // Broadcasts the Intent to all registered receivers with appropriate
        // filter
        broadcaster.sendBroadcast(broadcastIntent);
    }

    public static String getActionPrefix() {
        return PREFIX;
    }
}
