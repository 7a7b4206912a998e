/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome by local broadcast. The current playlist is kept in a static field:
 * LOAD and EXPAND replace it when they succeed, and EXPAND and SAVE read it. Every step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so other components
 * can poll progress through readStatus and the is... helpers. LOAD accepts a file only if it is
 * younger than a maximum age. EXPAND builds a fuller playlist from four string-array resources and
 * can then save it. CANCEL is caught on the main thread in onStartCommand, where it flags the
 * loader or expander that is currently running.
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

public class Audioplayer_1592590857_c166551ede_PlaylistManager extends IntentService {

    /**
     * Shared prefix of the action and broadcast names; getActionPrefix also returns it to callers.
     */
    private static final String ACTION_PREFIX	= "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c166551ede.PlaylistManager.";

    private static final String ACTION_LOAD		= ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND	= ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE		= ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL	= ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_ERROR	            = ACTION_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED	= ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED	= ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED	= ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED	= ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    private static final String EXTRA_FILENAME	            = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS	    = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING  = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID                = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS                = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID          = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID         = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID   = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID    = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * SharedPreferences file and key under which setStatus stores the status name and from which
     * readStatus reads it back.
     */
    private static final String PLAYLIST_MANAGER_PREFERENCES_NAME	= "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c166551ede.PlaylistManager";
    private static final String PREFERENCES_KEY_STATUS	                = "STATUS";

    // The current playlist
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread. It holds the last status set, and that status is copied into
     * error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Latest loader and expander, kept so the cancel and destroy paths can reach a job that is in
     * progress; savePlaylist also replaces the loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Once set, this flag is never cleared in this instance, so any later LOAD or EXPAND handled
     * by the same instance reports cancellation.
     */
    private volatile boolean cancelled;

    /**
     * IntentService uses the name passed to super for its worker thread.
     */
    public Audioplayer_1592590857_c166551ede_PlaylistManager() {
        super("Audioplayer_1592590857_c166551ede_PlaylistManager");
    }

    /**
     * Static, so the playlist outlives this service instance and other classes in the package can
     * set or read it.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1592590857_c166551ede_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1592590857_c166551ede_PlaylistManager.currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set here, because onHandleIntent and the send helpers broadcast through it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is marked cancelled unless the status is SAVING, so a save
        // in progress is not cut off here; an active expander is cancelled in every case.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so CANCEL can reach
        // a job that is still running on the worker. The intent is still passed to super, and
        // onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // When the extra is absent the default is 24 * 60 * 60 * 1000 = 86,400,000 ms.
            // createLoadIntent passes 0, which turns off the age check in loadPlaylist.
            final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
            // A missing or empty filename fails before any loader is created, and the error
            // broadcast carries ERROR_LOADING.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
            // Checked after loading returns, because a CANCEL can arrive while loading runs. An
            // expander left cancelled by an earlier EXPAND also makes this load report
            // cancellation.
            if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            if (playlist != null) {
                if (playlist != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The loaded playlist becomes current before the broadcast goes out, so
                    // receivers calling getCurrentPlaylist see it.
                    Audioplayer_1592590857_c166551ede_PlaylistManager.currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);

                }
            } else {
                // A null playlist here means loadPlaylist set STALE, NOT_FOUND or ERROR_LOADING,
                // and EXTRA_STATUS lets receivers tell these apart.
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
        }
        else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // EXPAND works on the current playlist, which must already have been set by a LOAD or
            // by setCurrentPlaylist.
            final Playlist playlist = Audioplayer_1592590857_c166551ede_PlaylistManager.currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
                return;
            }
            Playlist expandedPlaylist = null;
            final String playlistId = playlist.id;
            // Each missing resource-id extra becomes 0 and is passed unchanged to getStringArray.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // True only for an empty string. For a null filename it stays false, and savePlaylist
            // then rejects the null with ERROR_SAVING.
            final boolean filenameNotSpecified = "".equals(filename);
            final boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            if (this.cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, playlist.id);
                return;
            }
            else {
                final Resources resources = getResources();
                if (resources != null) {
                    // The expander starts from the id and title; author, category, description and
                    // artwork are copied from the current playlist, then expand takes the four
                    // arrays and build yields the new playlist.
                    this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (this.expander != null) {
                        final String[] fileNames = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        this.expander.author = playlist.author;
                        this.expander.category = playlist.category;
                        this.expander.description = playlist.description;
                        this.expander.artwork = playlist.artwork;
                        expandedPlaylist = this.expander.expand(fileNames, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Checked after expand returns, since CANCEL on the main thread may cancel the
            // expander during expand. The id captured before expanding is used in the broadcast.
            if (this.expander != null && this.expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, playlistId);
                return;
            }
            if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // Send current playlist to AudioService
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The expanded playlist replaces the current one before the EXPANDED broadcast
                    // goes out.
                    Audioplayer_1592590857_c166551ede_PlaylistManager.currentPlaylist = expandedPlaylist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                // An optional save runs after the EXPANDED broadcast, so a SAVED or error
                // broadcast always follows it.
                if (saveAfterExpanding && !filenameNotSpecified) {
                    savePlaylist(expandedPlaylist, filename);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, playlistId);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever playlist is current; if it or the filename is null, savePlaylist
            // reports ERROR_SAVING.
            final Playlist playlist = Audioplayer_1592590857_c166551ede_PlaylistManager.currentPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        }
        else if (ACTION_CANCEL.equals(action)) {
        }
    }

    /**
     * Returns a playlist only when the file loads and passes the age check (status FRESH); in
     * every other case it returns null with the status set. The time is taken before load, so a
     * file's age is measured from the start of the load.
     */
    private Playlist loadPlaylist(final String playlistFileName, final long maxAgeMilliSecs) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                final long currentTimeMilliSecs = System.currentTimeMillis();
                this.loader.load(this, playlistFileName);
                // If the loader was cancelled without failing, no status is set here and null is
                // returned; the cancellation check in onHandleIntent then reports it.
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    final long fileAge = currentTimeMilliSecs - this.loader.timestamp;
                    // A max age of 0 or less turns the check off. Example: with maxAge 86,400,000
                    // and a timestamp 90,000,000 ms old, fileAge exceeds maxAge, so the status
                    // becomes STALE and null is returned. A timestamp in the future gives a
                    // negative age, which also counts as expired.
                    final boolean playlistHasExpired = maxAgeMilliSecs > 0 && (fileAge < 0 || fileAge > maxAgeMilliSecs);
                    if (playlistHasExpired) {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = this.loader.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (this.loader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Wraps the playlist in a new loader that replaces this.loader. While the status is SAVING,
     * onDestroy leaves that loader alone.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader != null) {
            try {
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendErrorBroadcast(filename, null);
            }
        }
    }

    /**
     * Writes the field and the preferences together, so readStatus in other components reflects
     * the same value.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.storeStatus(PREFERENCES_KEY_STATUS, status);
    }

    private void storeStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences preferences = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the status is stored by the time setStatus
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN while no status has been stored; otherwise it parses the stored enum name.
     */
    static PlaylistStatus readStatus(final ContextWrapper cw) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = cw.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(PREFERENCES_KEY_STATUS)) {
                final String statusName = preferences.getString(PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                playlistStatus = PlaylistStatus.valueOf(statusName);
            }
        }
        return playlistStatus;
    }

    /**
     * These helpers read only the last persisted status, so they report what the service last
     * recorded rather than querying the service itself.
     */
    static boolean isExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * The max age of 0 disables expiry, so any file that loads without failing is accepted.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_c166551ede_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void sendSavedBroadcast(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Always carries the current status name; the filename and playlist id are added only when
     * they are non-null.
     */
    private void sendErrorBroadcast(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

}
