/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, and
 * reports each outcome as a local broadcast carrying EXTRA_STATUS, EXTRA_FILENAME or
 * EXTRA_PLAYLIST_ID. A load reads a file through Playlist.PlaylistLoader and, if the file is
 * recent enough, makes it the static currentPlaylist. An expand needs that playlist to exist and
 * rebuilds it with tracks from four string-array resources, optionally saving it afterwards; a
 * save writes currentPlaylist to a file. Each step goes through setStatus, which also writes the
 * status name to SharedPreferences so that readStatus, isLoading, isExpanding and isBusy can
 * report progress to other components without binding. ACTION_CANCEL is acted on in onStartCommand
 * on the main thread, so it can stop a job already running on the worker.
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

public class Audioplayer_1592590857_d386c8bb57_PlaylistManager extends IntentService {
    /**
     * Common prefix of the action strings, returned by getActionPrefix so receivers can match on
     * it; the action and broadcast constants below spell it out in full rather than concatenating
     * it.
     */
    private static final String ACTION_BASE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d386c8bb57.PlaylistManager.";
    public static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d386c8bb57.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d386c8bb57.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d386c8bb57.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d386c8bb57.PlaylistManager.action.CANCEL";
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d386c8bb57.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d386c8bb57.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d386c8bb57.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d386c8bb57.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d386c8bb57.PlaylistManager.broadcast.ERROR";
    /**
     * Extras use a shorter prefix than the actions; EXTRA_STATUS carries a PlaylistStatus name,
     * for example ERROR_LOADING.
     */
    public static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RESOURCE_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RESOURCE_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RESOURCE_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RESOURCE_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_LOAD = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Maximum file age in milliseconds for ACTION_LOAD; zero or a negative value turns off the
     * staleness check in loadPlaylist.
     */
    public static final String EXTRA_PLAYLIST_MAX_AGE = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Name of the SharedPreferences file that holds the last status under PREF_KEY_STATUS.
     */
    public static final String PREF_PLAYLISTMANAGER = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d386c8bb57.PlaylistManager";
    public static final String PREF_KEY_STATUS = "STATUS";
    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so a loaded or expanded playlist outlives this service instance and is shared with
     * the package through the accessors below.
     */
    private static Playlist currentPlaylist;
    /**
     * Loader of the current load or save job; savePlaylist replaces it, and onStartCommand and
     * onDestroy mark it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Expander of the current expand job, cancelled from the main thread by ACTION_CANCEL or
     * onDestroy.
     */
    private volatile Playlist.PlaylistExpander builder;
    /**
     * Set by ACTION_CANCEL and checked by the worker after a load and before an expand; nothing in
     * this class resets it, so it holds for the rest of this instance.
     */
    private volatile boolean cancelled;

    public static String getActionPrefix() {
        return ACTION_BASE;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1592590857_d386c8bb57_PlaylistManager() {
        super("Audioplayer_1592590857_d386c8bb57_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because every broadcast is sent from onHandleIntent or its helpers, which
        // only run after onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            // A running load is cancelled, unless the playlist is being saved.
            if (loader != null && (loader.isPending() || loader.isRunning())) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread before the intent is queued, so a cancel reaches a job
            // still running on the worker; the intent still goes to super and is queued, where
            // onHandleIntent does nothing with it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (builder != null) builder.cancel();
                // stopSelf asks the system to stop the service, which leads to onDestroy.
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
                // LOADING is stored before the file is read, so isLoading reports true for the
                // whole read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86,400,000 ms, which is 24 hours, when the extra is absent;
                // createLoadIntent always sends 0, which disables the check.
                final long maxAge = intent.getLongExtra(EXTRA_PLAYLIST_MAX_AGE, 86400000L);
                // A null or empty filename goes to the else branch: ERROR_LOADING plus an error
                // broadcast.
                if (filename != null && !"".equals(filename)) {
                    final Playlist result = loadPlaylist(filename, maxAge);
                    // Checked after loadPlaylist returns, so a cancel that arrives during the read
                    // discards even a successful result and leaves currentPlaylist unchanged.
                    if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (result != null) {
                        if (result != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only on a successful, uncancelled load.
                            currentPlaylist = result;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                    else {
                        // result is null when the file was stale, missing or failed; EXTRA_STATUS
                        // carries the status loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        final Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist result = null;
                // Read once into a local, so the whole expand works on one playlist even if
                // currentPlaylist is replaced meanwhile.
                final Playlist currentPl = currentPlaylist;
                String playlistId = null;
                if (currentPl != null) {
                    playlistId = currentPl.id;
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // A missing resource-id extra defaults to 0, and getStringArray(0) throws
                // Resources.NotFoundException, so callers must pass all four ids.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving after the expand needs the extra set and a filename that is not empty; a
                // null filename still passes this test, and savePlaylist then reports
                // ERROR_SAVING.
                final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_LOAD, false);
                // A cancel sent before this job started ends it here, before any resources are
                // read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPl.id);
                    return;
                }
                else if (currentPl != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        builder = new Playlist.PlaylistExpander(currentPl.id, currentPl.name);
                        if (builder != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            // The new playlist keeps the current description and its settings,
                            // metadata and options extras; other extras keys are not carried over.
                            builder.description = currentPl.description;
                            builder.extras.put("settings", currentPl.extras.get("settings"));
                            builder.extras.put("metadata", currentPl.extras.get("metadata"));
                            builder.extras.put("options", currentPl.extras.get("options"));
                            // expand and build run on the worker thread and can be interrupted by
                            // builder.cancel from the main thread, which the check below detects.
                            result = builder
                                    .expand(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                if (builder != null && builder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // EXPANDED is stored before AudioService is told, and the broadcast follows once
                // currentPlaylist holds the new playlist.
                if (result != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The expanded playlist is passed here, before currentPlaylist is replaced.
                    AudioService.onPlaylistExpanded(result);
                    if (result != null) {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = result;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // The save sends its own SAVED or error broadcast after the EXPANDED one.
                    if (save) {
                        savePlaylist(result, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds; with none loaded, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Returns the playlist only when the file loaded, was not cancelled and is fresh, and
     * otherwise returns null with the reason left in status. Example: maxAge 86,400,000 and a file
     * saved 90,000,000 ms ago give fileAge 90,000,000 > maxAge, so status becomes STALE and null
     * is returned; a timestamp later than now gives a negative fileAge, which is also STALE.
     */
    private Playlist loadPlaylist(final String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        try {
            if (loader != null) {
                // now is taken before load, so the file's age does not include the time spent
                // reading it.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long fileAge = now - loader.timestamp;
                    if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, before onHandleIntent checks for
                        // cancellation.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before its superclass IOException, so a missing file
            // is reported as NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Writes the playlist to filename through a new PlaylistLoader and sends SAVED or an error
     * broadcast; a null playlist or a null or empty filename skips the write and reports
     * ERROR_SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing loader means onDestroy, which skips cancelling it while status is SAVING,
            // sees this save loader rather than the earlier load loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes both to the field and to SharedPreferences, so readers in other
     * components see it.
     */
    private void setStatus(final PlaylistStatus st) {
        status = st;
        putStatusPref(PREF_KEY_STATUS, status);
    }

    private void putStatusPref(final String key, final PlaylistStatus value) {
        final SharedPreferences sp = getSharedPreferences(PREF_PLAYLISTMANAGER, Context.MODE_PRIVATE);
        if (sp != null) {
            final SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the worker thread, so the preference holds the
                // new status once setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been written; a stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus statusValue = PlaylistStatus.UNKNOWN;
        final SharedPreferences sp = context.getSharedPreferences(PREF_PLAYLISTMANAGER, Context.MODE_PRIVATE);
        if (sp != null && sp.contains(PREF_KEY_STATUS)) {
            statusValue = PlaylistStatus.valueOf(sp.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return statusValue;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading as well.
     */
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Busy means saving or expanding; a plain load is not counted.
     */
    static boolean isBusy(final ContextWrapper context) {
        final PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
    }

    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_d386c8bb57_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Max age 0 makes loadPlaylist accept the file whatever its age.
        intent.putExtra(EXTRA_PLAYLIST_MAX_AGE, 0L);
        return intent;
    }

    private void broadcastSaved(final String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The status sent is whatever setStatus stored last, so callers set the error status first;
     * filename and playlist id are added only when not null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(ACTION_PLAYLIST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcast);
    }
}
