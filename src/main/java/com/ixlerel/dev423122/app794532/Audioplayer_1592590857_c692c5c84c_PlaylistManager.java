/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. Every step records a PlaylistStatus both
 * in the volatile status field and in private SharedPreferences, so the static helpers can query
 * progress from other components without a reference to the service. The static currentPlaylist is
 * written by a successful LOAD or EXPAND and read by EXPAND and SAVE, so one of those, or
 * setCurrentPlaylist, must run first. A CANCEL request reaches the worker through the volatile
 * cancelled flag and through the loader and expander states set in onStartCommand.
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

public class Audioplayer_1592590857_c692c5c84c_PlaylistManager extends IntentService {
    /**
     * The preferences file holds only the status under TAG_STATUS; saveStatus writes it and
     * readStatus reads it back.
     */
    private static final String PREFERENCES_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c692c5c84c.PlaylistManager";
    private static final String TAG_STATUS = "STATUS";
    private static final String PACKAGE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c692c5c84c.PlaylistManager";
    private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c692c5c84c.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c692c5c84c.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c692c5c84c.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c692c5c84c.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c692c5c84c.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c692c5c84c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c692c5c84c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c692c5c84c.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c692c5c84c.PlaylistManager.broadcast.ERROR";
    /**
     * Static, so it is still there after the service instance is destroyed, within the same
     * process; EXPAND and SAVE see null until something sets it.
     */
    private static Playlist currentPlaylist = null;
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    /**
     * Set on the main thread in onStartCommand and read on the worker thread in onHandleIntent,
     * hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader most recently created by loadPlaylist or savePlaylist, so onStartCommand
     * and onDestroy can mark it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader fileLoader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * The last status passed to setStatus; broadcastError and the not-loaded broadcast send its
     * name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Assigned in onCreate, which runs before any onHandleIntent call, so the broadcast paths can
     * use it without a null check.
     */
    private LocalBroadcastManager broadcaster;
    public Audioplayer_1592590857_c692c5c84c_PlaylistManager() {
        super("Audioplayer_1592590857_c692c5c84c_PlaylistManager");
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
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // The loader is not marked cancelled while status is SAVING, because fileLoader is then
        // the one savePlaylist is writing with; loads and expansions still in progress are
        // cancelled.
        if (status != PlaylistStatus.SAVING && fileLoader != null && (fileLoader.isPending() || fileLoader.isRunning()))
            fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // CANCEL is acted on here because onStartCommand runs on the main thread as soon as
            // the intent arrives, while onHandleIntent would only reach it after the queued jobs
            // ahead of it finish.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileLoader != null)
                    fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // The CANCEL intent is still queued by the superclass; onHandleIntent then does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86400000 ms is 24 hours; loadPlaylist skips the age check when
                // the value is 0 or negative.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Handle loading and broadcast result
                    final Playlist playlist = loadPlaylist(filename, maxAge);

                    // Handle cancellation
                    if (cancelled
                            || (fileLoader != null && fileLoader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // Any of the three signals counts as a cancel, including the state of an
                        // expander created by an earlier EXPAND intent.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }

                    // Handle playlist not found or not loaded
                    if (playlist == null) {
                        // A null result here means loadPlaylist set NOT_FOUND, STALE or
                        // ERROR_LOADING (or FRESH if getPlaylist returned null), and that status
                        // goes out as EXTRA_STATUS.
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcast);
                        return;
                    }
                    // Broadcast a playlist load success message
                    if (playlist != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded list becomes current so later EXPAND and SAVE intents work on
                        // it.
                        currentPlaylist = playlist;
                        // Extras
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(broadcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is copied once, so the whole job uses the same base list even
                // if setCurrentPlaylist runs meanwhile.
                final Playlist baseList = currentPlaylist;
                String baseId = null;
                Playlist expandedList = null;
                if (baseList != null)
                    baseId = baseList.id;
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // All four array ids default to 0, and Resources.getStringArray throws
                // Resources.NotFoundException for an id that does not exist, so callers must
                // supply valid ids.
                final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off; a null filename with the flag set still
                // reaches savePlaylist, which reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, baseList.id);
                    return;
                } else if (baseList != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // The expander starts from the base list's id and name, copies its author,
                        // artwork, description and category, and build produces the expanded list
                        // from the four arrays.
                        expander = new Playlist.PlaylistExpander(baseList.id, baseList.name);
                        if (expander != null) {
                            final String[] files = resources.getStringArray(filesId);
                            final String[] titles = resources.getStringArray(titlesId);
                            final String[] descriptions = resources.getStringArray(descriptionsId);
                            final String[] trackTypes = resources.getStringArray(trackTypesId);
                            expander.author = baseList.author;
                            expander.artwork = baseList.artwork;
                            expander.description = baseList.description;
                            expander.category = baseList.category;
                            expandedList = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // The expander can be cancelled during expand by onStartCommand or onDestroy, and
                // that takes precedence over any result it returned.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, baseId);
                    return;
                }
                if (expandedList != null) {
                    // AudioService gets the expanded list before the broadcast goes out and before
                    // any save.
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded list.
                    AudioService.onPlaylistExpanded(expandedList);
                    // Broadcast playlist expanded
                    if (expandedList != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded list replaces the base list as current, so a later SAVE
                        // writes the expanded version.
                        currentPlaylist = expandedList;
                        // Extras
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedList.id);
                        broadcaster.sendBroadcast(broadcast);
                    }

                    // Save the expanded playlist if requested
                    if (saveAfterExpanding)
                        savePlaylist(expandedList, filename);
                } else {
                        // Reached when getResources returned null or build returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, baseId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever list is current at the time; a null list or missing
                // filename becomes ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                final Playlist currentList = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentList, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }
    /**
     * Returns the stored playlist only when loading succeeded and it is not too old; every other
     * path returns null and leaves the reason in status, except a cancelled loader, which leaves
     * LOADING for onHandleIntent to turn into CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
        // Create the loader and load the playlist
        fileLoader = new Playlist.PlaylistLoader();
        Playlist stored = null;
        if (fileLoader != null) {
            try {
                // The clock is read before load, so the age is measured against the time the
                // request started rather than when reading finished.
                final long now = System.currentTimeMillis();
                fileLoader.load(this, filename);

                if (fileLoader.isCancelled()
                        || fileLoader.hasFailed()) {
                    if (fileLoader.hasFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    return stored;
                }
                // With maxAge 86400000 and a timestamp 25 hours back, the age is 90000000, which
                // exceeds the limit, so STALE is set; a timestamp in the future gives a negative
                // age and is also STALE.
                final long playlistAge =  now - fileLoader.timestamp;
                if ((maxAgeMilliseconds > 0)
                        && ((playlistAge < 0)
                        ||(playlistAge > maxAgeMilliseconds))) {
                    setStatus(PlaylistStatus.STALE);
                    return stored;
                }
                // getPlaylist runs only after the age check passes, so a stale copy is never
                // built.
                stored = fileLoader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(stored);
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }  catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return stored;
    }
    /**
     * Writes the playlist with a new loader and broadcasts SAVED, or sets ERROR_SAVING and
     * broadcasts an error with the filename for a null playlist, a null or empty filename, or an
     * IOException.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || filename.equals("")) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            try {
                // Reassigning fileLoader lets onDestroy recognise this save by the SAVING status
                // and leave it running.
                fileLoader = new Playlist.PlaylistLoader(playlist);
                if (fileLoader == null)
                    return;
                fileLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }
    /**
     * The status is updated in memory and in preferences together, so readStatus in another
     * component sees the same value once this returns.
     */
    private void setStatus(final PlaylistStatus playlistStatus) {
        status = playlistStatus;
        saveStatus(TAG_STATUS, status);
    }
    private void saveStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edits = prefs.edit();
            if (edits != null) {
                edits.putString(key, playlistStatus.name());
                // commit writes synchronously, which blocks only the worker thread here.
                edits.commit();
            }
        }
    }
    /**
     * Returns UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if
     * the stored name is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(TAG_STATUS)) {
            final String statusName = prefs.getString(TAG_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }
    /**
     * True while a LOAD or EXPAND job is between its first setStatus and its final one.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }
    /**
     * True while a SAVE, or the save step of an EXPAND, is in progress, or while an expansion is
     * running.
     */
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }
    /**
     * A max age of 0 turns off the staleness check, so a playlist loaded through this intent is
     * accepted however old it is.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_c692c5c84c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }
    private void broadcastSaved(final String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }
    /**
     * Every error broadcast carries the current status; filename and playlist id are added only
     * when non-null, so receivers must handle either being absent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcast);
    }
    /**
     * Every ACTION_ and BROADCAST_ string above begins with PACKAGE followed by a dot, so this
     * prefix matches all of them.
     */
    private static final String ACTION_PREFIX = PACKAGE + ".";
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
