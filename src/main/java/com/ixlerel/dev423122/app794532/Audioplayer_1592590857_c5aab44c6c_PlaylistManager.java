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

///////////////////////////////////////////////////////////////////////////////

// class PlaylistManager

///////////////////////////////////////////////////////////////////////////////

//
//    PlaylistManager is an IntentService that loads, expands and saves playlists. The status of the
//    current operation is kept in a field and in the shared preferences.
//
//    The LocalBroadcastManager is used to send the following broadcasts:
//
//  ERROR:
//      PlaylistManager.getActionPrefix() + "broadcast.ERROR";
//      PlaylistManager.EXTRA_FILENAME - the file name of the playlist, if known
//      PlaylistManager.EXTRA_PLAYLIST_ID - the playlist's ID, if known
//      PlaylistManager.EXTRA_STATUS - the name of the PlaylistStatus
//
//  PLAYLIST_EXPANDED:
//      PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
//      PlaylistManager.EXTRA_PLAYLIST_ID - the playlist's ID
//
//  PLAYLIST_LOADED:
//      PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED";
//      PlaylistManager.EXTRA_FILENAME - the file name passed with ACTION_LOAD
//      PlaylistManager.EXTRA_PLAYLIST_ID - the playlist's ID
//
//  PLAYLIST_NOT_LOADED:
//      PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
//      PlaylistManager.EXTRA_FILENAME - the file name passed with ACTION_LOAD
//      PlaylistManager.EXTRA_STATUS = the name of the PlaylistStatus
//
//  PLAYLIST_SAVED:
//      PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED";
//      PlaylistManager.EXTRA_FILENAME - the file name the playlist was saved as
//
//    Status of current playlist can be obtained using readStatus(ContextWrapper). getCurrentPlaylist()
//    returns the current playlist after being loaded or expanded. It will be valid as long as the
//    process has not been restarted by Android.

///////////////////////////////////////////////////////////////////////////////

// class PlaylistManager

public class Audioplayer_1592590857_c5aab44c6c_PlaylistManager extends IntentService {

    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;         // The current state of the state machine.

    private LocalBroadcastManager localBroadcastManager;

    public Audioplayer_1592590857_c5aab44c6c_PlaylistManager() {
        super("Audioplayer_1592590857_c5aab44c6c_PlaylistManager");
    }

    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(final Playlist currentPlaylist){
        Audioplayer_1592590857_c5aab44c6c_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist(){
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // While SAVING, the loader is left running so a save in progress is not cut off when the
        // service is destroyed; only a load or save started by another action is marked CANCELLED.
        if ((status != PlaylistStatus.SAVING) && (loader != null)) {
            if ((loader.isLoading() || (loader.isSaving())))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // A pending expander is cancelled too, not just one that is running, so a queued expansion
        // cannot start after the service has gone away.
        if ((expander != null)) {
            if ((expander.isPending() || (expander.isRunning())))
                expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        if(intent != null){
            final String action = intent.getAction();

            // CANCEL is handled here, on the main thread, because onHandleIntent runs one intent
            // at a time on the worker thread and would only see the cancel after the current load
            // or expand had finished.
            if (ACTION_CANCEL.equals(action)) {

                // The flag is volatile and stays set for the rest of this service instance, so any
                // later LOAD or EXPAND queued before stopSelf also ends as cancelled.
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }

        // The superclass call still queues the intent, CANCEL included; onHandleIntent then
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Processes a single request to this IntentService. ACTION_LOAD, ACTION_EXPAND and ACTION_SAVE
     * are handled here; ACTION_CANCEL is handled in onStartCommand. The status of the current
     * operation is kept up to date and persisted in the shared preferences, and the result is sent
     * as a local broadcast.
     *
     * @param intent contains the action and its extras.
     */

    @Override
    protected void onHandleIntent(final Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // With no max-age extra, a saved playlist older than DAY is treated as stale;
                // createLoadIntent passes 0 to accept any age.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAY);

                final Playlist playlist;

                // An empty or absent file name is an error reported at once, before any loader is
                // created.
                if ((filename == null) || "".equals(filename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    playlist = null;
                } else {

                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation takes priority over the result: even if a playlist came back,
                    // it is neither published nor broadcast as loaded.
                    if ((cancelled || (loader != null && loader.isCancelled())) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {

                            if (playlist != null)  {
                                final Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                localBroadcastManager.sendBroadcast(broadcast);
                            }
                        } else {
                            final Intent broadcast = new Intent();

                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            localBroadcastManager.sendBroadcast(broadcast);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND works on the playlist kept by an earlier LOAD or EXPAND; if none is held,
                // as after a process restart, the action fails with ERROR_EXPANDING.
                final Playlist unexpandedPlaylist = currentPlaylist;
                final String filenameToSaveAs;
                Playlist playlist = null;
                String unexpandedPlaylistId = null;
                boolean saveAfterExpanding = false;

                if (unexpandedPlaylist != null) {
                    unexpandedPlaylistId = unexpandedPlaylist.id;
                    // A missing resource-id extra defaults to 0, which getStringArray rejects with
                    // an exception rather than returning an empty array.
                    final int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filenameToSaveAs = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expanding needs both the flag and a non-empty file name; a null
                    // name passes this test and is then rejected by savePlaylist with
                    // ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filenameToSaveAs) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    } else if (unexpandedPlaylist != null) {
                        final Resources res = getResources();

                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);

                            if (expander != null) {

                                // Load the resource arrays into String[] objects

                                final String[] files = res.getStringArray(filesArrayId);
                                final String[] titles = res.getStringArray(titlesArrayId);
                                final String[] descriptions = res.getStringArray(descriptionsArrayId);
                                final String[] trackTypes = res.getStringArray(trackTypesArrayId);

                                // Copy over the remaining fields of the unexpanded playlist

                                expander.description = unexpandedPlaylist.description;
                                expander.author = unexpandedPlaylist.author;
                                expander.category = unexpandedPlaylist.category;
                                expander.artwork = unexpandedPlaylist.artwork;

                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Exit if cancelled

                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    } else if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        // The service is told about the expanded playlist, which also replaces
                        // currentPlaylist just below.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(broadcast);
                        }

                        // The save happens after the EXPANDED broadcast, so receivers see the
                        // status change from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filenameToSaveAs);
                    }   else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                // Saves whatever playlist is held at the time this intent is handled, which may be
                // null and then gives ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    // loadPlaylist /////////////////////////////////////////////

    /**
     * Load a saved playlist
     *
     * @param filename      the full path to load the playlist  from
     * @param maxAgeMillis  the max age in millisecs of the saved playlist, or 0 for any age
     * @return the loaded playlist or null if it is stale or an error occurred.
     *
     * The status is set to FRESH, STALE, NOT_FOUND or ERROR_LOADING.
     */

    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {

        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before the load, so a slow load does not add to the age
                // measured against maxAgeMillis.
                final long now = System.currentTimeMillis();

                loader.load(this, filename);

                // A cancelled load leaves the status at LOADING here; the caller checks
                // for cancellation separately.
                if (loader.isCancelled()) {
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    final long ageInMillis = now - loader.timestamp;
                    // A negative age, meaning a timestamp in the future, counts as stale unless
                    // maxAgeMillis is 0 or less. For example, with the default DAY of 86400000 ms,
                    // a file saved 25 hours ago is 90000000 ms old and is stale.
                    if ((maxAgeMillis <= 0L) || ((ageInMillis >= 0L) && (ageInMillis <= maxAgeMillis))) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    // savePlaylist /////////////////////////////////////////////

    /**
     * Save a playlist with a user-specified name
     *
     * @param playlist      the playlist to save
     * @param filename      the full filename to save the playlist as
     *
     * The status is set to SAVED or ERROR_SAVING.
     */

    private void savePlaylist(final Playlist playlist, final String filename) {

        if ((playlist == null) || (filename == null) || "".equals(filename))         {

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // Saving replaces the shared loader field, so a later onDestroy or CANCEL acts on this
            // save's loader.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null)
                return;

            try {
                loader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    // setStatus, putStatus ///////////////////////

    /**
     * Set the current state of the state machine and write it to the shared preferences
     * @param newStatus the new state
     */

    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(KEY_STATUS, newStatus);
    }

    /**
     * Write a state of the state machine to the shared preferences
     * @param key the key to write to
     * @param value the contents of the key
     */

    private void putStatus(final String key, final PlaylistStatus value) {
        // The preferences file is named by TAG, which is also the prefix of the broadcast actions.
        SharedPreferences prefs = getSharedPreferences(TAG, MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on this worker thread, so readStatus called from
                // another component sees the new status as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    // readStatus /////////////////////////////////////////////////////

    /**
     * Read the current state of the state machine from the shared preferences
     * @param contextWrapper the context used to open the shared preferences
     * @return the current value of the key STATUS
     */

    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        // Reads the last persisted status. After a process restart this can still say LOADING,
        // EXPANDING or SAVING for work that is no longer running.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS))
            status = PlaylistStatus.valueOf(
                    prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    // isExpanding, isLoading, isSaving, /////////////////////////////////

    /**
     * Determines if a playlist is currently expanding
     * @param contextWrapper context from an activity
     * @return true if a playlist is currently expanding, ie has status EXPANDING
     */

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    /**
     * Determines if a playlist is currently loading, ie has status LOADING or EXPANDING
     * @param contextWrapper context from an activity
     * @return true if a playlist is currently loading, ie has status LOADING or EXPANDING
     */

    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Determines if a playlist is currently being saved, ie its status is SAVING or EXPANDING
     * @param contextWrapper context from a service or broadcast receiver
     * @return true if the playlist is being saved or expanded
     */

    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as saving because an expansion may end with a save when
        // EXTRA_SAVE_AFTER_EXPANDING is set.
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    // createLoadIntent /////////////////////////////////////////////

    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_c5aab44c6c_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 accepts a saved playlist of any age, in place of the one-day default.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    // broadcastSaved, broadcastError ////////////////

    private void broadcastSaved(final String filename) {
        final Intent broadcast = new Intent();

        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Broadcast an ERROR
     * @param filename      the full pathname of the playlist file, if known
     * @param playlistId    the current playlist's ID, if known
     */

    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast = new Intent();

        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name sent is the one current when the error is broadcast, so setStatus must
        // be called before broadcastError.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    // ACTION_LOAD, ACTION_EXPAND, ACTION_SAVE, ACTION_CANCEL //////

    private static final String ACTION_LOAD =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.action.LOAD";

    private static final String ACTION_EXPAND =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.action.EXPAND";

    private static final String ACTION_SAVE =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.action.SAVE";

    private static final String ACTION_CANCEL =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager.action.CANCEL";

    // Extras of the actions and broadcasts

    public static final String EXTRA_STATUS =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // Parameters for ACTION_LOAD

        public static final String EXTRA_FILENAME =
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";

    // Parameters for ACTION_EXPAND

    public static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";

    private static final String KEY_STATUS = "STATUS";

    // Default max age of a loaded playlist: one day
    private static final long DAY = 86400000L;

    // Name of the shared preferences and prefix of the broadcast actions
    private static final String TAG =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c5aab44c6c.PlaylistManager";

    public static String getActionPrefix() {
        // For example, BROADCAST_ERROR equals getActionPrefix() + "broadcast.ERROR".
        return (TAG + '.');
    }

    public static final String BROADCAST_ERROR = TAG + ".broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED         = TAG + ".broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED         = TAG + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED           = TAG + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED            = TAG + ".broadcast.PLAYLIST_SAVED";

}
