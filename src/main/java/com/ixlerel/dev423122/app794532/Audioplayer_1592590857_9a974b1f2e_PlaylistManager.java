/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. A static field holds the current playlist, which
 * expand and save read and which the load and expand broadcasts replace. A load reads a stored
 * playlist through a PlaylistLoader and rejects it when it is older than the requested age. An
 * expand builds a new playlist from the current one plus four string-array resources, and can save
 * it afterwards. Every status change is also written to SharedPreferences, so the static query
 * methods can report progress to other components, while cancel intents act as soon as they arrive
 * in onStartCommand.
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

public class Audioplayer_1592590857_9a974b1f2e_PlaylistManager extends IntentService {
    // IntentService can perform, e.g. ACTION_LOAD
    private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Key for the status name carried by NOT_LOADED and ERROR broadcasts, which lets receivers
     * tell STALE, NOT_FOUND, cancelled and failed outcomes apart.
     */
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    private static final String BROADCAST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.broadcast.ERROR";

    /**
     * Static, so it outlives each service instance; broadcastLoaded and broadcastExpanded write
     * it, and ACTION_EXPAND and ACTION_SAVE take it as their input.
     */
    private static Playlist currentPlaylist = null;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private LocalBroadcastManager localBroadcastManager;
    /**
     * These fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the worker thread; cancelled is only ever set to true, so once
     * a cancel arrives, every later load or expand on this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * A new loader replaces this on every load and save, so a cancel reaches only the most recent
     * one.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Mirrors the last value written to preferences by setStatus, starting at UNKNOWN.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private static final String PREF_STATUS = "STATUS";
    /**
     * Name of the private preferences file that both setStatus and the static getStatus use.
     */
    private static final String PREF_KEY = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager";

    public Audioplayer_1592590857_9a974b1f2e_PlaylistManager() {
        super("Audioplayer_1592590857_9a974b1f2e_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, because every broadcast helper sends through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, a running store is left alone; otherwise a store still
        // loading or saving is marked CANCELLED before the service goes away.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving())) {
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // A cancel takes effect here on the main thread, at once, instead of waiting behind
            // the request the worker is running.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed to the superclass and queued, and onHandleIntent
        // ignores it when it comes up.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first, so isLoadingOrExpanding reports true while the file is
                // read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A missing or empty filename ends as ERROR_LOADING; the error broadcast then
                // carries no filename extra, because broadcastError skips a null one.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Null comes back when the file is stale, missing, unreadable or cancelled,
                    // and loadPlaylist has already set the matching status except in the cancelled
                    // case.
                    final Playlist playlist = loadPlaylist(filename, maxAgeMs);
                    // Cancellation can arrive through the flag, the loader's state or the
                    // expander, and any of them overrides a result that has already loaded.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            broadcastLoaded(filename, playlist);
                        } else {
                            // The broadcast carries the status loadPlaylist left behind, for
                            // example STALE or NOT_FOUND.
                            broadcastNotLoaded(filename);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works only on a playlist that an earlier load or expand made current.
                final Playlist playlist = getCurrentPlaylist();
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist.id;
                // A missing resource-id extra defaults to 0.
                int filesArrayRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesArrayRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descsArrayRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesArrayRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes the empty-string test, so with the save flag set,
                // savePlaylist still runs and reports ERROR_SAVING; for example, filename "" gives
                // doSave false whatever the flag says.
                final boolean doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                final Playlist expandedPlaylist;
                // The flag is checked before any resource work, so a cancel that came in earlier
                // skips the expansion entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else {
                    Resources res = getResources();
                    if (res == null) {
                        expandedPlaylist = null;
                    } else {
                        playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (playlistExpander == null) {
                            expandedPlaylist = null;
                        } else {
                            String[] fileStrings = res.getStringArray(filesArrayRes);
                            String[] titleStrings = res.getStringArray(titlesArrayRes);
                            String[] descStrings = res.getStringArray(descsArrayRes);
                            String[] trackTypeStrings = res.getStringArray(trackTypesArrayRes);
                            // The expander starts from the current playlist's root extra, folder,
                            // host and files, and then expand() takes the four resource arrays and
                            // build() produces the new playlist.
                            playlistExpander.extras.put("root", playlist.extras.get("root"));
                            playlistExpander.folder = playlist.folder;
                            playlistExpander.host = playlist.host;
                            playlistExpander.files = playlist.files;
                            expandedPlaylist = playlistExpander.expand(fileStrings, titleStrings, descStrings, trackTypeStrings).build();
                        }
                    }
                }
                // A cancel during expansion wins over any playlist that was built, and the error
                // broadcast names the original playlist id.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Passes the expanded playlist, which becomes current only inside
                        // broadcastExpanded.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastExpanded(expandedPlaylist);
                        // Saving happens only after the broadcast, so receivers already see the
                        // expanded playlist as current while it is being written.
                        if (doSave) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no current playlist or no filename, savePlaylist reports ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Loads the stored playlist and returns it only if it was read, not cancelled and, when
     * maxAgeMs is positive, no older than maxAgeMs; the status records why any other case returned
     * null.
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMs) {
        Playlist playlist = null;
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // The clock is read before the load, so the age is measured from when the request
                // started.
                long currentTimeMs = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // On cancel the status is left at LOADING, and onHandleIntent then sets
                // CANCELLED_LOADING.
                if (!playlistStore.isCancelled()) {
                    if (!playlistStore.hasFailed()) {
                        long diff = currentTimeMs - playlistStore.timestamp;
                        // A zero or negative maxAgeMs turns the check off; for example, with
                        // 86400000 ms and a timestamp two days old, diff is 172800000, which is
                        // greater, so the status becomes STALE; a timestamp in the future also
                        // counts as stale.
                        if (maxAgeMs > 0 && (diff < 0 || diff > maxAgeMs)) {
                            // stored playlist is older than the allowed age
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            playlist = playlistStore.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService hears about the playlist here, before broadcastLoaded
                            // makes it the current playlist.
                            AudioService.onPlaylistLoaded(playlist);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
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

    /**
     * Writes the playlist through a new loader and broadcasts SAVED on success; a null playlist, a
     * null or empty filename, or an IOException falls through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing playlistStore lets a cancel or onDestroy reach this save.
            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Each change goes both to the field, which later broadcasts use, and to preferences, which
     * the static queries read.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatusToPrefs(PREF_STATUS, newStatus);
    }

    private void saveStatusToPrefs(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so a getStatus call made right after sees the new
                // value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever written; a stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The max age is set to 0, which turns off the staleness check in loadPlaylist, so any stored
     * playlist that was read successfully is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_9a974b1f2e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is updated before sending, so receivers that call
            // getCurrentPlaylist see the expanded one.
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastLoaded(final String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, for the same reason as in broadcastExpanded.
            setCurrentPlaylist(playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(final String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        // A null filename or playlist id is left out of the intent rather than stored as a null
        // extra.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Every action and broadcast name in this class starts with this prefix; the EXTRA_ keys do
     * not.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.";
    }
}
