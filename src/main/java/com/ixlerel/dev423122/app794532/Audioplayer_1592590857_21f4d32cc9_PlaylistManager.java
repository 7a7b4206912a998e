/*
 * Loads, expands and saves playlists on a background worker thread, picking the job from the
 * intent action, and reports each outcome as a local broadcast. The static currentPlaylist ties
 * the jobs together: a load sets it, an expand reads it and replaces it with the expanded copy,
 * and a save writes it out. Every status change is kept in the status field and also written to
 * shared preferences, so other components can read it through the static loadStatus helpers
 * without binding to the service. An expand needs a playlist from an earlier load or
 * setCurrentPlaylist call; without one it ends in ERROR_EXPANDING.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService runs onHandleIntent for one queued intent at a time on a single worker thread, so
 * load, expand and save jobs never overlap. onStartCommand and onDestroy run on the main thread,
 * alongside the job in progress.
 */
public class Audioplayer_1592590857_21f4d32cc9_PlaylistManager extends IntentService {

    /**
     * The preference file name is this prefix without its trailing dot, taken with substring up to
     * lastIndexOf('.'), so changing it also moves the stored status.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_21f4d32cc9.PlaylistManager.";
    }

    private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.";

    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    /**
     * When this extra is absent the load uses a default of one day; 0 or a negative value turns
     * the staleness check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    /**
     * Only honoured when the filename extra is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    /**
     * Static, so the playlist outlives each service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are volatile because the worker thread writes them while onStartCommand and
     * onDestroy read or change them on the main thread.
     */
    private volatile PlaylistStatus status;
    private LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    public Audioplayer_1592590857_21f4d32cc9_PlaylistManager() {
        super("Audioplayer_1592590857_21f4d32cc9_PlaylistManager");
        // Sets only the in-memory value; the preferences keep the last stored status until the
        // first setStatus call.
        status = PlaylistStatus.UNKNOWN;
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
        // LocalBroadcastManager delivers broadcasts only inside this process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader field also holds the loader that savePlaylist creates, so the SAVING check
        // keeps a save from being cancelled while the service is destroyed.
        if ((status != PlaylistStatus.SAVING)
                && (loader != null)
                && ((loader.isPending()) || (loader.isRunning()))) {
            loader.state
                    = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null)
                && ((expander.isPending()) || (expander.isRunning()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags,
            int startId) {
        // This runs before the intent is queued, so a cancel reaches loader and expander while the
        // worker is still busy. The cancel intent is still passed to super and queued, but
        // onHandleIntent ignores it.
        if ((intent != null)
                && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (loader != null) {
                loader.state
                        = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action
                    = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // The status is set first, so isLoadingOrExpanding reports true for the whole job.
                setStatus(PlaylistStatus.LOADING);
                final String filename
                        = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis
                        = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);
                // A missing or empty filename stops the job before any loader is created and
                // broadcasts ERROR_LOADING without a filename extra.
                if (("".equals(filename))
                        || (filename == null)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename,
                            null);
                    return;
                }
                final Playlist playlist
                        = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked before the result. A playlist that finished loading just
                // before a cancel is therefore dropped and reported as CANCELLED_LOADING.
                if ((cancelled)
                        || ((loader != null)
                        && (loader.isCancelled()))
                        || ((expander != null)
                        && (expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename,
                            null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        final Intent loadedIntent
                                = new Intent();
                        loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is assigned before the broadcast, so receivers that call
                        // getCurrentPlaylist see the new playlist.
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME,
                                filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    // A null result without cancellation carries the status that loadPlaylist
                    // left: STALE, NOT_FOUND or ERROR_LOADING.
                    final Intent notLoadedIntent
                            = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS,
                            status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME,
                            filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist current
                        = currentPlaylist;
                Playlist expanded = null;
                if (current != null) {
                    final String playlistId
                            = current.id;
                    final Resources resources
                            = getResources();
                    // A missing extra leaves an id of 0, and getStringArray throws
                    // Resources.NotFoundException for it; callers must pass all four array ids.
                    final int filesResId
                            = intent.getIntExtra(EXTRA_FILES_RES_ID,
                            0);
                    final int titlesResId
                            = intent.getIntExtra(EXTRA_TITLES_RES_ID,
                            0);
                    final int descriptionsResId
                            = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                            0);
                    final int trackTypesResId
                            = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                            0);
                    final String saveFilename
                            = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the not-empty test. With the flag set,
                    // savePlaylist(expanded, null) then ends in ERROR_SAVING after the expanded
                    // broadcast.
                    final boolean saveAfterExpanding
                            = (!"".equals(saveFilename))
                            && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            false));
                    // Checked before any resources are read or the expander is built, so a cancel
                    // that arrived during an earlier job stops this one at once.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,
                                current.id);
                        return;
                    } else {
                        if (current != null) {
                            if (resources != null) {
                                // Stored in the field before expanding, so onStartCommand and
                                // onDestroy can cancel it mid-run. Author, category, album and
                                // artwork are copied from the current playlist.
                                expander = new Playlist.PlaylistExpander(current.id, current.title);
                                if (expander != null) {
                                    final String[] files
                                            = resources.getStringArray(filesResId);
                                    final String[] titles
                                            = resources.getStringArray(titlesResId);
                                    final String[] descriptions
                                            = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes
                                            = resources.getStringArray(trackTypesResId);
                                    expander.author = current.author;
                                    expander.category = current.category;
                                    expander.extras.put("album", current.extras.get("album"));
                                    expander.artwork = current.artwork;
                                    // The four arrays are passed in this order: files, titles,
                                    // descriptions, track types.
                                    expanded = expander.expand(files,
                                            titles,
                                            descriptions,
                                            trackTypes).build();
                                }
                            }
                        }
                    }
                    // Expander cancellation is checked before the result, so a cancelled expansion
                    // is reported as CANCELLED_EXPANDING even if build returned a playlist.
                    if ((expander != null)
                            && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,
                                playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Notified with the expanded playlist.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            final Intent expandedIntent
                                    = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expanded.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }
                        // The save runs on the same worker thread after the expanded broadcast, so
                        // the status moves from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded,
                                    saveFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null,
                                playlistId);
                    }
                } else {
                    // With no current playlist the error broadcast carries neither a filename nor
                    // a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,
                            null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename
                        = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the last load, expand or setCurrentPlaylist left; if that is
                // null, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist,
                        filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    private Playlist loadPlaylist(String filename,
            long maxAgeMillis) {
        // Kept in the field so a cancel from onStartCommand or onDestroy can mark it CANCELLED
        // while load runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // now is taken before load, so age is measured from when the request started. For
                // example, with maxAgeMillis 86,400,000 and a timestamp two days earlier, age is
                // 172,800,000, which exceeds the limit, so the status becomes STALE and the method
                // returns null.
                final long now
                        = System.currentTimeMillis();
                loader.load(this, filename);
                final long age
                        = now
                        - loader.timestamp;
                // Returns with the status still LOADING; onHandleIntent then sees the cancelled
                // loader and sets CANCELLED_LOADING.
                if (loader.isCancelled()) {
                    return null;
                }
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                // A timestamp later than now gives a negative age, which also counts as stale. A
                // maxAgeMillis of 0 skips the check, so any stored copy is accepted.
                if ((maxAgeMillis > 0)
                        && ((age < 0)
                        || (age > maxAgeMillis))) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    final Playlist playlist
                            = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService hears about the playlist before onHandleIntent stores it and
                    // broadcasts.
                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
            } catch (FileNotFoundException e)  {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e)  {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * A null playlist or a null or empty filename skips the save and goes straight to
     * ERROR_SAVING. Only a save without an IOException returns early with SAVED.
     */
    private void savePlaylist(Playlist playlist,
            String filename) {
        if ((playlist != null)
                && (filename != null)
                && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so onDestroy sees SAVING and leaves this loader running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e)  {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename,
                null);
    }

    /**
     * Each call writes the field and the preferences, so loadStatus in other components reflects
     * the change as soon as commit returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(STATUS,
                newStatus);
    }

    private static final String STATUS = "STATUS";

    private void putStatus(String key,
            PlaylistStatus value) {
        final SharedPreferences preferences
                = getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().lastIndexOf('.')),
                Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor
                    = preferences.edit();
            if (editor != null) {
                editor.putString(key,
                        value.name());
                // commit writes synchronously, which blocks only the worker thread that calls
                // setStatus.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. valueOf parses the stored name, which
     * putStatus always writes with name().
     */
    static PlaylistStatus loadStatus(ContextWrapper wrapper) {
        PlaylistStatus result
                = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences
                = wrapper.getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().lastIndexOf('.')),
                Context.MODE_PRIVATE);
        if ((preferences != null)
                && (preferences.contains(STATUS))) {
            result = PlaylistStatus.valueOf(preferences.getString(STATUS,
                    result.name()));
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return (loadStatus(wrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        final PlaylistStatus current
                = loadStatus(wrapper);
        return (current == PlaylistStatus.LOADING)
                || (current == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        final PlaylistStatus current
                = loadStatus(wrapper);
        return (current == PlaylistStatus.SAVING)
                || (current == PlaylistStatus.EXPANDING);
    }

    /**
     * The max age of 0 turns off the staleness check, so a load started with this intent accepts a
     * saved playlist of any age.
     */
    static Intent createLoadIntent(Context context,
            String filename) {
        final Intent intent
                = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_21f4d32cc9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME,
                filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS,
                0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        final Intent intent
                = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME,
                filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status extra is read from the current field, so callers set the error status before
     * calling. The filename and playlist id are added only when they are not null.
     */
    private void broadcastError(String filename,
            String playlistId) {
        final Intent intent
                = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS,
                status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME,
                    filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID,
                    playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
