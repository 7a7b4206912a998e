/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through LocalBroadcastManager and the static current playlist.
 * onHandleIntent sends each action to loadPlaylist, the expander or savePlaylist. Every step
 * records a PlaylistStatus both in a volatile field and in SharedPreferences, so other components
 * can poll it through readStatus and the is-methods. A CANCEL intent is acted on in onStartCommand
 * on the main thread, where it flags the loader and expander that the worker is using. EXPAND and
 * SAVE act on whatever playlist an earlier LOAD, EXPAND or setCurrentPlaylist left in
 * currentPlaylist.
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

public class Audioplayer_1592590857_ea79d679be_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name below starts with this prefix, which getActionPrefix
     * returns.
     */
    private static final String ACTION_PREFIX =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ea79d679be.PlaylistManager.";

    /**
     * Private preferences file that holds the last status under PREF_STATUS; storeStatus and
     * readStatus both use this name.
     */
    private static final String PREFS_NAME =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ea79d679be.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Actions handled by onHandleIntent; CANCEL is also caught earlier in onStartCommand.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Extra keys use a shorter prefix than the actions; MAX_AGE is in milliseconds and the RES_ID
     * extras carry string-array resource ids.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries PlaylistStatus.name() in NOT_LOADED and ERROR broadcasts.
     */
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    /**
     * LOADED and EXPANDED broadcasts carry only the playlist id, not the playlist itself.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL on the main thread and read by the worker; nothing in this class clears it,
     * so it stays set for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Loader and expander in use by the worker, kept in fields so onStartCommand and onDestroy can
     * flag them from the main thread; each new load or save replaces storage.
     */
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander builder;
    /**
     * Obtained in onCreate; every broadcast below is sent through it.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Shared by all instances and by outside callers: LOAD and EXPAND replace it on success, and
     * EXPAND and SAVE start from it.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1592590857_ea79d679be_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1592590857_ea79d679be_PlaylistManager");
    }

    /**
     * Installs the playlist that later EXPAND and SAVE intents will act on.
     */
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
        // While the status is SAVING the loader keeps running; otherwise a loader that is still
        // loading or saving is marked CANCELLED by writing its state directly.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null && (storage.isLoading() || storage.isSaving())) {
                storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status is.
        if (builder != null && (builder.isRunning() || builder.isPending())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here because onStartCommand runs on the main thread while
            // onHandleIntent may still be busy with an earlier intent; a CANCEL waiting in the
            // queue would arrive after that work ends.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // stopSelf ends the service, and onDestroy then applies its own cancellation
                // rules.
                stopSelf();
            }
        }
        // The intent is still passed on and queued, CANCEL included, and onHandleIntent then
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day, 86,400,000 ms; createLoadIntent passes 0, which turns the
                // age check off.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MS,
                        24 /* hours */ * 60 /* min */ * 60 /* sec */ * 1000 /* ms */);
                // The status is set before the broadcast because sendErrorBroadcast copies the
                // current status into it.
                if ((filename == null) || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any raised cancel flag, even one set just as the load finished, makes the
                    // result CANCELLED_LOADING and discards the playlist.
                    if (cancelled
                            || ((storage != null) && storage.isCancelled())
                            || ((builder != null) && builder.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else {
                        // A null playlist here means loadPlaylist set STALE, NOT_FOUND or
                        // ERROR_LOADING, and the status extra tells receivers which one.
                        if (playlist == null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(broadcast);
                        } else {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is stored before the broadcast goes out, so
                                // getCurrentPlaylist already returns it when receivers get the id.
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(broadcast);
                            }
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // With no current playlist, EXPAND ends as ERROR_EXPANDING with no filename or id
                // in the error.
                final Playlist originalPlaylist = currentPlaylist;
                if (originalPlaylist != null) {
                    String playlistId = originalPlaylist.id;
                    boolean saveAfterExpanding = false;
                    // All four array ids must be supplied: a missing extra gives 0, which is never
                    // a valid resource id, so getStringArray below throws
                    // Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // The save flag is read unless the filename is empty; a null filename still
                    // gets here, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist expandedPlaylist = null;
                    // A CANCEL that arrived before this intent was taken from the queue stops the
                    // expansion before any work is done.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, originalPlaylist.id);
                        return;
                    } else {
                        if (originalPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The expander goes into the volatile field before expand runs, so
                                // a CANCEL on the main thread can reach it during the expansion.
                                builder = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
                                if (builder != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // The expander is seeded with the original playlist's lists
                                    // before expand is given the four resource arrays.
                                    builder.files = originalPlaylist.files;
                                    builder.titles = originalPlaylist.titles;
                                    builder.descriptions = originalPlaylist.descriptions;
                                    builder.trackTypes = originalPlaylist.trackTypes;
                                    expandedPlaylist = builder.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // Cancellation is checked before the null result, so a cancelled expansion
                    // reports CANCELLED_EXPANDING even when build returned nothing.
                    if ((builder != null) && builder.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    } else if (expandedPlaylist == null) {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    } else {
                        updateStatus(PlaylistStatus.EXPANDED);
                        // The audio service is given the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist changes only on success, so a failed or cancelled
                            // expansion keeps the original.
                            currentPlaylist = expandedPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                        // When this save runs, the stored status ends as SAVED or ERROR_SAVING
                        // instead of EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever currentPlaylist holds at this moment; if that is null the
                // result is ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // do nothing
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        storage = new Playlist.PlaylistLoader();
        if (storage != null) {
            try {
                // The time is taken before loading, so age is counted from the start of the load;
                // a timestamp 90,000,000 ms old against the 86,400,000 ms default gives STALE.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                // A cancelled load leaves the status at LOADING and returns null; onHandleIntent
                // then reports the cancellation.
                if (!(storage.isCancelled() || storage.hasFailed())) {
                    long age = now - storage.timestamp;
                    // A timestamp in the future (negative age) counts as stale too; a maxAgeMillis
                    // of 0 or less skips the check.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        // The audio service gets a fresh playlist here, before onHandleIntent
                        // broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (storage.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught ahead of IOException, its superclass, so a missing file reports NOT_FOUND
                // rather than ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // These checks run first, so a null playlist or empty name never creates a loader.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        // SAVING is set before the new loader replaces storage, so onDestroy leaves this save
        // running, while a CANCEL can still flag it.
        updateStatus(PlaylistStatus.SAVING);
        storage = new Playlist.PlaylistLoader(playlist);
        if (storage != null) {
            try {
                storage.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_SAVING);
                sendErrorBroadcast(filename, null);
                return;
            }
        }
    }

    private void updateStatus(PlaylistStatus newStatus) {
        // The field and the preferences change together, so this instance and readStatus report
        // the same value.
        status = newStatus;
        storeStatus(PREF_STATUS, newStatus);
    }

    private void storeStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on this worker thread, so readStatus sees the value
                // once this returns.
                editor.commit();
            }
        }
    }

    /**
     * Returns the last status written by any instance, or UNKNOWN if none was stored; valueOf
     * throws IllegalArgumentException if the stored name matches no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper androidContext) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = androidContext.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ((preferences != null) && preferences.contains(PREF_STATUS)) {
            String statusName = preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }

    /**
     * These checks read the stored status, so a value written before the service ended still
     * counts until the next update.
     */
    static boolean isExpanding(ContextWrapper androidContext) {
        PlaylistStatus status = readStatus(androidContext);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper androidContext) {
        PlaylistStatus status = readStatus(androidContext);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper androidContext) {
        PlaylistStatus status = readStatus(androidContext);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Loads started this way carry a max age of 0, so the loaded playlist is never judged stale.
     */
    static Intent createLoadIntent(Context androidContext, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, androidContext, Audioplayer_1592590857_ea79d679be_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MS, 0L);
        return intent;
    }

    private void sendSavedBroadcast(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }

    /**
     * The current status goes into every error broadcast, so callers set it with updateStatus
     * first; filename and id are added only when non-null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcast);
    }

    /**
     * All action and broadcast names begin with the returned prefix.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

}
