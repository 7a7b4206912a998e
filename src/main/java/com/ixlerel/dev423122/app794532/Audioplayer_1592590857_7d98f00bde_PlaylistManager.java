/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome through in-process broadcasts. A load reads a file through PlaylistLoader and
 * checks its age. An expand builds a larger playlist from the shared current playlist and four
 * string-array resources, and may then save it. A save writes the current playlist. Each step
 * records a PlaylistStatus both in a volatile field and in private SharedPreferences, so other
 * components can poll it through readStatus and its helpers, while a cancel intent flags the
 * active loader and expander at once on the main thread.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev423122.app794532.Playlist.PlaylistExpander;
import com.ixlerel.dev423122.app794532.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_7d98f00bde_PlaylistManager extends IntentService {

    /**
     * Private preferences file that persistStatus writes and readStatus reads; KEY_STATUS is the
     * only key this class uses in it.
     */
    private static final String PREFS_FILE_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7d98f00bde.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";
    private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7d98f00bde.PlaylistManager.";
    public static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL_PLAYLIST = ACTION_PREFIX + "action.CANCEL";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    /**
     * Shared across service instances and package code: the loaded and expanded broadcasts set it
     * before sending, and expand and save requests read it as their input.
     */
    private static Playlist currentPlaylist = null;
    /**
     * The worker thread creates these and writes status, while onStartCommand and onDestroy read
     * them on the main thread, hence volatile so each thread sees the other's writes.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true, by a cancel intent, so once set it stays set for this instance; the
     * worker checks it after a load and both before and after an expansion.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    public Audioplayer_1592590857_7d98f00bde_PlaylistManager() {
        super("Audioplayer_1592590857_7d98f00bde_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save also uses the loader field, so the loader is only marked cancelled when the
        // status is not SAVING; a pending or running expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
            loader.state = PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches a loader or
        // expander the worker is busy with instead of waiting its turn.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // Every intent, a cancel included, is still passed on to be queued; onHandleIntent ignores
        // the cancel when it gets there.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to a one-day limit (86,400,000 ms) when the extra is absent;
                // createLoadIntent passes 0 instead.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Returns null for a stale, missing or unreadable file and leaves the reason
                    // in status for the not-loaded broadcast; a loader that fails without throwing
                    // leaves the status at LOADING.
                    final Playlist pl = loadPlaylist(filename, maxAge);
                    // A cancel overrides the load result, even a successful one, so receivers get
                    // an error broadcast with status CANCELLED_LOADING.
                    if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (pl == null)
                        broadcastPlaylistNotLoaded(filename);
                    else
                        broadcastPlaylistLoaded(pl, filename);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Local copy, so the null check and the expansion use the same playlist even if
                // the static field is replaced meanwhile.
                final Playlist pl = currentPlaylist;
                if (pl != null) {
                    final String plID = pl.id;
                    // Each resource ID falls back to 0 when its extra is missing; expandPlaylist
                    // looks all four up as string arrays.
                    final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off; a null filename leaves it to the flag,
                    // and savePlaylist then reports ERROR_SAVING.
                    final boolean shouldSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    final Playlist expanded = expandPlaylist(pl, filesResID, titlesResID, descriptionsResID, trackTypesResID);

                    // The cancelled field covers a cancel before expandPlaylist started, the
                    // expander's flag one that arrived while it ran; either is reported once here.
                    if (cancelled || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plID);
                    } else {
                        if (expanded != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // The service and receivers are both told about the expanded
                            // playlist.
                            AudioService.onPlaylistExpanded(expanded);
                            broadcastPlaylistExpanded(expanded);
                            if (shouldSave) {
                                savePlaylist(expanded, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, plID);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // SAVING is set before any checks so isSaving reports true at once; savePlaylist
                // then moves it to SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final Playlist pl = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(pl, filename);
            } else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                // ignore
            }
        }
    }

    /**
     * Stores a new loader in the field so a cancel or onDestroy can reach this load; returns a
     * playlist only if the load was not cancelled, did not fail and is fresh, and hands it to
     * AudioService first.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist pl = null;
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the read, so the time spent loading does not count toward the
                // file's age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = now - loader.timestamp;
                    // A positive maxAge rejects timestamps in the future and ones older than the
                    // limit; with maxAge 86,400,000 and a timestamp 90,000,000 ms back, age
                    // exceeds the limit, the status becomes STALE and null is returned.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        pl = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(pl);
                    }
                }
            } catch (FileNotFoundException fnfEx) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast;
     * otherwise the loader built around the playlist also becomes the loader field, where
     * onDestroy checks it.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistLoader(pl);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns null if cancelled beforehand, if resources are unavailable or if the playlist is
     * null; the expander is stored in the field before expand runs, so a cancel can reach it
     * mid-way.
     */
    private Playlist expandPlaylist(Playlist pl, int filesResID, int titlesResID, int descriptionsResID, int trackTypesResID) {
        Playlist expanded = null;
        // A cancel before expansion starts returns null; onHandleIntent reports it.
        if (cancelled) {
            return expanded;
        }
        final Resources res = getResources();
        if (res != null && pl != null) {
            expander = new PlaylistExpander(pl.id, pl.title);
            if (expander != null) {
                final String[] filenames = res.getStringArray(filesResID);
                final String[] titles = res.getStringArray(titlesResID);
                final String[] descriptions = res.getStringArray(descriptionsResID);
                final String[] trackTypes = res.getStringArray(trackTypesResID);
                // The result takes its host, description, track types and the single "extra" entry
                // from the source playlist; id and title went in through the constructor.
                expander.host = pl.host;
                expander.description = pl.description;
                expander.trackTypes = pl.trackTypes;
                expander.extras.put("extra", pl.extras.get("extra"));
                expanded = expander.expand(filenames, titles, descriptions, trackTypes).build();
            }
        }
        return expanded;
    }

    /**
     * Every status change goes through here, so the field used in broadcasts and the persisted
     * copy that other components read stay in agreement.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(KEY_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so once setStatus returns, a readStatus call from
                // another component sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Gives UNKNOWN when nothing has been stored yet; otherwise parses the enum name that
     * persistStatus wrote with name().
     */
    static PlaylistStatus readStatus(android.content.ContextWrapper cw) {
        PlaylistStatus state = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = cw.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS))
            state = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return state;
    }

    // STATIC

    static boolean isExpanding(android.content.ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading too, so a caller polling isLoading treats an expansion as still
     * busy.
     */
    static boolean isLoading(android.content.ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as saving, since an expand request may end with a save.
     */
    static boolean isSaving(android.content.ContextWrapper cw) {
        final PlaylistStatus status = readStatus(cw);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1592590857_7d98f00bde_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 disables the age check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    // BROADCAST

    private void broadcastPlaylistLoaded(Playlist pl, String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Updated before sending, so a receiver calling getCurrentPlaylist gets the playlist just
        // loaded.
        currentPlaylist = pl;
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
        // Sent through LocalBroadcastManager, so only receivers registered in this process get it.
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status loadPlaylist left behind, such as STALE or NOT_FOUND, so receivers
        // can tell why nothing was loaded.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistExpanded(Playlist pl) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending for the same reason as after a load: receivers read the expanded
        // playlist from here.
        currentPlaylist = pl;
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String filename, String plID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        // Filename and playlist ID are added only when known, so receivers must allow for either
        // being absent; an expand on a null playlist sends neither.
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (plID != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, plID);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

}
