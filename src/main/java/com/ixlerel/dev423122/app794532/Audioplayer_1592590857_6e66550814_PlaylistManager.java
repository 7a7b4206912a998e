/*
 * Runs playlist load, expand and save jobs as a background intent service, one queued intent at a
 * time, and reports each outcome through local broadcasts. A load reads a file through a loader
 * and keeps the result only if it passes an age check. It then stores the result as the shared
 * static current playlist. An expand rebuilds that current playlist from four string-array
 * resources and may save it afterwards, and a save writes the current playlist to a file. Each
 * step is recorded in a status field that is also written to shared preferences, where the static
 * read helpers poll it. A cancel intent takes effect when it arrives, not in queue order, by
 * flagging the service and cancelling the active loader and expander.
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
import java.util.concurrent.TimeUnit;

public class Audioplayer_1592590857_6e66550814_PlaylistManager extends IntentService {
    /**
     * Static, so it is shared by every instance of the service and by callers in the package. A
     * successful load or expand sets it, and expand and save read it, so those two only have
     * something to work on after a load or earlier expand has set it.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the worker thread but read from onStartCommand and onDestroy on the main thread,
     * hence volatile; a save replaces the loader that a load left here.
     */
    private volatile Playlist.PlaylistLoader fileLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Indicates a cancel request.
     */
    private volatile boolean cancelled;
    /**
     * Current loading / expanding status
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * A convenience wrapper of sendBroadcast() and registerReceiver()
     */
    private LocalBroadcastManager localBroadcastManager;

    public Audioplayer_1592590857_6e66550814_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1592590857_6e66550814_PlaylistManager");
    }

    /**
     * Called to set current playlist
     *
     * @param playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592590857_6e66550814_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Called to get current playlist
     * @return current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because every broadcast path uses it and onHandleIntent only runs after
        // onCreate.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // stop file reading / parsing or links fetching
        if (status != PlaylistStatus.SAVING) {
            // While the status is SAVING the loader is left alone, so a write in progress is not
            // marked cancelled; otherwise a loader that is running or has failed is cancelled
            // directly through its state field.
            if (fileLoader != null && (fileLoader.hasFailed() || fileLoader.isRunning())) {
                fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status, as long as it has not finished.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, before IntentService
        // queues it, so a cancel handled here takes effect while an earlier job is still running
        // on the worker thread.
        if (intent != null) {
            String action = intent.getAction();
            if (Audioplayer_1592590857_6e66550814_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileLoader != null) {
                    fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // The cancel intent is still passed to super below and so reaches onHandleIntent,
                // which does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (Audioplayer_1592590857_6e66550814_PlaylistManager.ACTION_LOAD.equals(action)) {
            // LOADING is saved before any work so isLoadingOrExpanding reports true for the whole
            // job.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra the limit is one day, 86,400,000 ms; createLoadIntent always sends
            // 0 instead.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    TimeUnit.DAYS.toMillis(1));
            // check args
            if (filename == null || "".equals(filename)) {
                // The status must be set before broadcastError, because the broadcast copies the
                // current status name into EXTRA_STATUS.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null); // missing arguments
                return;
            }
            // Returns null for a missing, unreadable, failed, cancelled or stale file, leaving the
            // reason in status.
            final Playlist playlist = loadPlaylist(filename, maxAge);
            // cancelled?
            if (cancelled ||
                    (fileLoader != null && fileLoader.isCancelled()) ||
                    (playlistExpander != null && playlistExpander.isCancelled())) {
                // A cancel during the load wins over its result: even a playlist that did load is
                // dropped and reported as CANCELLED_LOADING through the error broadcast.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // broadcast result and return
            if (playlist == null) {
                // A null playlist without a cancel goes out as PLAYLIST_NOT_LOADED rather than the
                // general error, with the status, such as STALE or NOT_FOUND, telling receivers
                // why.
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_STATUS, status.name()); // more details
                broadcast.putExtra(EXTRA_FILENAME, filename);
                localBroadcastManager.sendBroadcast(broadcast);
            } else {
                if (playlist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before the broadcast is sent, so a receiver that calls
                    // getCurrentPlaylist sees the new playlist.
                    setCurrentPlaylist(playlist); // save the loaded playlist
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcastManager.sendBroadcast(broadcast);
                }
            }
            return;
        }
        if (Audioplayer_1592590857_6e66550814_PlaylistManager.ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expand works only on the current playlist, so a load must have succeeded first;
            // without one the job ends with ERROR_EXPANDING.
            final Playlist playlist = getCurrentPlaylist();
            String playlistId = null;
            if (playlist != null) {
                playlistId = playlist.id;
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            // Each of the four resource ids defaults to 0 when its extra is missing.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Needs the flag set; an empty filename turns saving off, while a null filename leaves
            // it on and savePlaylist then reports ERROR_SAVING.
            final boolean saveAfter = !"".equals(filename) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expanded = null;
            // cancelled?
            if (cancelled) {
                // A cancel that arrived before this job started ends it before any expander is
                // built.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                // build the expander
                final Resources res = getResources();
                if (res != null) {
                    // Stored in the field before expand runs, so onStartCommand and onDestroy can
                    // cancel it mid-run.
                    playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (playlistExpander != null) {
                        final String[] files = res.getStringArray(filesResId);
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descriptions = res.getStringArray(descriptionsResId);
                        final String[] trackTypes = res.getStringArray(trackTypesResId);
                        // expand it
                        playlistExpander.description = playlist.description;
                        playlistExpander.host = playlist.host;
                        playlistExpander.author = playlist.author;
                        playlistExpander.extras.put("trackCount", playlist.extras.get("trackCount"));
                        // A null from build() is reported below as ERROR_EXPANDING.
                        expanded = playlistExpander
                                .expand(files, titles, descriptions, trackTypes)
                                .build();
                    }
                }
            }
            // cancelled?
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                // A cancel during expand discards the result, even one that was built.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            // broadcast result and return
            if (expanded == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            } else {
                // AudioService is told before the current playlist is replaced and before the
                // broadcast goes out.
                setStatus(PlaylistStatus.EXPANDED);
                // update static playlists in AudioService
                AudioService.onPlaylistExpanded(expanded);
                if (expanded != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(expanded); // save the extended playlist
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                    localBroadcastManager.sendBroadcast(broadcast);
                }
                // save the expanded playlist if requested
                if (saveAfter) {
                    // Runs on the same worker thread, so the status moves on from EXPANDED to
                    // SAVING and then SAVED or ERROR_SAVING, and a save broadcast follows the
                    // expanded one.
                    savePlaylist(expanded, filename);
                }
            }
            return;
        }
        if (Audioplayer_1592590857_6e66550814_PlaylistManager.ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever is current at this point, as left by the last load or expand.
            savePlaylist(getCurrentPlaylist(), filename);
            return;
        }
        if (Audioplayer_1592590857_6e66550814_PlaylistManager.ACTION_CANCEL.equals(action)) {
            // handled in onStartCommand()
        }
    }

    /**
     * Returns a playlist only when the read succeeds and passes the age check, and records FRESH,
     * STALE, NOT_FOUND or ERROR_LOADING in status; after a cancel it returns null and leaves
     * status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // Stored before the load starts so a cancel can mark it while it runs.
        fileLoader = new Playlist.PlaylistLoader();
        if (fileLoader != null) {
            try {
                // Taken before the file is read, so the age is measured from when the load began.
                long now = System.currentTimeMillis();
                // load the file
                fileLoader.load(this, filename);
                if (fileLoader.isCancelled() || fileLoader.hasFailed()) {
                    if (!fileLoader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }
                // still fine?
                long fileAge = now - fileLoader.timestamp;
                // Example: a file stamped two hours before now gives fileAge 7,200,000 ms, within
                // a one-day limit of 86,400,000, so it is FRESH; at 25 hours it is STALE. A
                // timestamp later than now gives a negative age and is STALE unless maxAge is 0 or
                // less, which accepts any age.
                if (maxAge <= 0 || (fileAge >= 0 && fileAge <= maxAge)) {
                    playlist = fileLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // update static playlist in AudioService
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                // This catch must stay before the IOException one, as FileNotFoundException is its
                // subclass and the code would otherwise not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes a playlist to the named file through a loader built around it, then sends
     * PLAYLIST_SAVED or the error broadcast, each with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replacing fileLoader while status is SAVING keeps onDestroy from marking this loader
        // cancelled.
        fileLoader = new Playlist.PlaylistLoader(playlist);
        if (fileLoader == null) {
            return;
        }
        try {
            fileLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Set a new status and write to a pref
     * @param status
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError reads it; the preference copy is what
        // readStatus and its helpers see.
        this.status = status;
        saveStatusPref(PREFERENCE_STATUS, status);
    }

    /**
     * Save the current status to a shared pref
     * @param pref status preference e.g. PREFERENCE_STATUS
     * @param status
     */
    private void saveStatusPref(String pref, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putString(pref, status.name());
        // commit() writes synchronously on the worker thread, so the stored status is current
        // before the next step or broadcast.
        editor.commit();
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        // UNKNOWN is returned when no status has been saved yet; otherwise the result is the enum
        // constant whose name saveStatusPref stored.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context
                .getSharedPreferences(Audioplayer_1592590857_6e66550814_PlaylistManager.PREFERENCES, MODE_PRIVATE);
        if (prefs == null) {
            return result;
        }
        if (prefs.contains(PREFERENCE_STATUS)) {
            String statusName = prefs.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        // Like the two helpers below, this checks the last status saved by any run of the service.
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    // <editor-fold defaultstate="collapsed" desc="PlaylistManagerUtility Methods">

    /**
     * Factory method that makes the PlaylistManager intent with LOAD action
     * @param context
     * @param filename
     * @return Intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        // An explicit intent aimed at this service class; starting it queues a load job.
        Intent intent = new Intent(Audioplayer_1592590857_6e66550814_PlaylistManager.ACTION_LOAD, null,
                context, Audioplayer_1592590857_6e66550814_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 disables the age check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Preferences">
    /**
     * Name of the preference used by this service.
     */
    private static final String PREFERENCES = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_6e66550814.PlaylistManager";
    /**
     * Name of the preference that saves the loading status of the services
     */
    private static final String PREFERENCE_STATUS = "STATUS";
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Intent actions and extras">

    public static String getActionPrefix() {
        // The ACTION_ and BROADCAST_ constants begin with this prefix; the EXTRA_ keys use a
        // shorter one.
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_6e66550814.PlaylistManager.";
    }

    /**
     * The PlaylistManager action to trigger the load action
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_6e66550814.PlaylistManager.action.LOAD";
    /**
     * The PlaylistManager action to trigger the expand action
     */
    private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_6e66550814.PlaylistManager.action.EXPAND";
    /**
     * The PlaylistManager action to trigger the save action
     */
    private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_6e66550814.PlaylistManager.action.SAVE";
    /**
     * The PlaylistManager action to trigger the cancel action
     */
    private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_6e66550814.PlaylistManager.action.CANCEL";
    /**
     * Optional R.array.* resource id for files
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Optional R.array.* resource id for titles
     */
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * Optional R.array.* resource id for descriptions
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Optional R.array.* resource id for track types
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * String - playlist file name
     */
    static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    /**
     * String - playlist ID
     */
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * String - status name in case of an error or not yet done task
     */
    static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    /**
     * Optional Long - maximum age of the loaded file in millisecs (default: 24 hrs)
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Optional Boolean - if true save after expanding
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Intent broadcast actions">

    /**
     * Broadcast of a successful load
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_6e66550814.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Broadcast of a successful save
     */
    static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_6e66550814.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Broadcast of a successful expansion
     */
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_6e66550814.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Broadcast of a load that gave no playlist; the status tells why.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_6e66550814.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * The PlaylistManager general error broadcast.
     */
    static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_6e66550814.PlaylistManager.broadcast.ERROR";
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Broadcast methods">

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries only the filename; a save broadcast has no playlist id.
        broadcast.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name()); // more details
        // Filename and playlist id are added only when known, so receivers must allow either to be
        // absent.
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcast);
    }

    // </editor-fold>
}
