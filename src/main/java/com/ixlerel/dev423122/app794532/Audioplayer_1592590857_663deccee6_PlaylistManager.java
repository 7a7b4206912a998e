/*
 * Runs playlist loading, expanding and saving one request at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. A load reads a playlist file, rejects
 * it as STALE when it is older than a maximum age, and stores the result in the static playlist
 * behind getPlaylist. An expand builds a fuller playlist from that stored one plus four
 * string-array resources, and can then save it; a save writes the stored playlist to a file. Every
 * state change goes through setStatus, which also writes it to SharedPreferences so the static
 * readStatus helpers can query it from any context. A CANCEL intent is handled in onStartCommand
 * on the main thread, where it sets flags that the worker checks once loading or expanding
 * returns.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev423122.app794532.Playlist.PlaylistExpander;
import com.ixlerel.dev423122.app794532.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_663deccee6_PlaylistManager extends IntentService {
    /**
     * Shared by every action and broadcast name built in the static block, and returned by
     * getActionPrefix; extras use the separate EXTRA_PREFIX.
     */
    private final static String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_663deccee6.PlaylistManager.";
    private final static String ACTION_LOAD;
    private final static String ACTION_EXPAND;
    private final static String ACTION_SAVE;
    private final static String ACTION_CANCEL;

    private final static String BROADCAST_PLAYLIST_LOADED;
    private final static String BROADCAST_PLAYLIST_NOT_LOADED;
    private final static String BROADCAST_PLAYLIST_EXPANDED;
    private final static String BROADCAST_PLAYLIST_SAVED;

    private final static String BROADCAST_ERROR;

    private final static String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.";
    private final static String EXTRA_FILENAME;
    private final static String EXTRA_MAX_PLAYLIST_AGE;
    private final static String EXTRA_STATUS;
    private final static String EXTRA_FILES_RES_ID;
    private final static String EXTRA_TITLES_RES_ID;
    private final static String EXTRA_DESCRIPTIONS_RES_ID;
    private final static String EXTRA_TRACK_TYPES_RES_ID;
    private final static String EXTRA_SAVE_AFTER_EXPANDING;
    private final static String EXTRA_PLAYLIST_ID;

    /**
     * Name of the SharedPreferences file that holds the persisted status, which readStatus also
     * opens.
     */
    private final static String PERSISTENCE_KEY_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_663deccee6.PlaylistManager";
    private final static String PERSISTENCE_KEY_STATUS = "STATUS";

    /**
     * These four fields are written on the worker thread and read from onStartCommand and
     * onDestroy on the main thread, which is why they are volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared here, so once set it also marks later loads
     * and expands handled by this instance as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static, so the current playlist is shared with the static accessors and outlives a single
     * run of the service within the process.
     */
    private static Playlist playlist;

    public Audioplayer_1592590857_663deccee6_PlaylistManager() {
        super("Audioplayer_1592590857_663deccee6_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static {
        ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
        ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
        ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
        ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
        BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
        BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
        BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
        BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
        BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
        EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
        EXTRA_MAX_PLAYLIST_AGE = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
        EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
        EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
        EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
        EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
        EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
        EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
        EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    }

    static void setPlaylist(Playlist list) {
        playlist = list;
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // With LocalBroadcastManager, broadcasts reach only receivers registered in this app's
        // process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while status is SAVING, so a save under way is not marked
        // cancelled when the service is destroyed; loads are.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
            loader.state = PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect even
        // while the worker is busy with an earlier request. The CANCEL intent is still queued and
        // reaches onHandleIntent, which does nothing with it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null)
                loader.state = PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // default maximum age: one day
            final long maxAge = intent.getLongExtra(EXTRA_MAX_PLAYLIST_AGE, 86400000L);
            // A missing or empty filename fails at once with ERROR_LOADING, without creating a
            // loader.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                final Playlist loaded = loadPlaylist(filename, maxAge);
                // Any cancel flag overrides the status from loadPlaylist; a cancelled loader
                // leaves status at LOADING.
                if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (loaded != null) {
                        if (loaded != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is stored before the broadcast, so receivers that call
                            // getPlaylist see the new one.
                            setPlaylist(loaded);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status names the reason set by loadPlaylist, such as STALE or
                        // NOT_FOUND.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Works on a local copy of the shared playlist and keeps its id, so error broadcasts
            // can still name it after p is cleared.
            Playlist p = playlist;
            String playlistId = p != null ? p.id : null;
            if (p != null) {
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the extra set to true and a filename other than empty; a null
                // filename passes this test, but savePlaylist then reports ERROR_SAVING.
                final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // A cancel that arrived before expansion begins is reported with the current
                // playlist's id, and nothing is built.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, p.id);
                    p = null;
                    return;
                } else {
                    if (p != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(p.id, p.title);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Metadata not passed to the constructor is copied so that the
                                // expanded playlist keeps it.
                                expander.author = p.author;
                                expander.category = p.category;
                                expander.description = p.description;
                                expander.artwork = p.artwork;
                                p = expander.expand(files, titles, descriptions, trackTypes).build();
                            } else
                                p = null;
                        } else
                            p = null;
                    }
                    else
                        p = null;
                }
                // A cancelled expander wins over a built playlist, so a cancel during expansion is
                // reported as CANCELLED_EXPANDING.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (p != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told before the shared playlist is replaced and the
                    // broadcast is sent.
                    AudioService.onPlaylistExpanded(p);
                    if (p != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setPlaylist(p);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // Saving comes after the EXPANDED broadcast, so receivers hear of the expanded
                    // playlist before SAVED or ERROR arrives.
                    if (save)
                        savePlaylist(p, filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever playlist is currently shared; a null playlist or filename leads to
            // ERROR_SAVING.
            savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    /**
     * Creates a new loader in the field so that cancel requests reach it, loads the file, and
     * returns the playlist only when it is fresh. Every other outcome returns null and leaves the
     * reason in status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        loader = new PlaylistLoader();
        Playlist result = null;
        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured from the start of the
                // request.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = now - loader.timestamp;
                    // A maxAge of 0 or less turns the check off, which is what createLoadIntent
                    // passes. Otherwise a timestamp in the future, or one older than maxAge, is
                    // STALE. Example: with the default of 86,400,000 ms and a file stamped
                    // 90,000,000 ms before now, age exceeds maxAge and null is returned.
                    if (maxAge > 0l && (age < 0 || age > maxAge))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if (loader.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            } catch (FileNotFoundException e) {
                // A missing file gets its own status; this catch must come before the IOException
                // one because FileNotFoundException is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new loader replaces the field, so cancel and onDestroy now act on this save.
            loader = new PlaylistLoader(playlist);
            if (loader == null)
                return;
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on any failure: a null playlist, a null or empty filename, or an IOException
        // while writing.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        // Every status change is persisted so that other components can read it through
        // readStatus.
        persistStatus(PERSISTENCE_KEY_STATUS, status);
    }

    private void persistStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PERSISTENCE_KEY_PREFIX, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the stored value is current before the caller
                // goes on to broadcast.
                editor.commit();
            }
        }
    }

    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(PERSISTENCE_KEY_PREFIX, Context.MODE_PRIVATE);
        // Returns UNKNOWN when no status has been stored yet.
        if (prefs != null && prefs.contains(PERSISTENCE_KEY_STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(PERSISTENCE_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_663deccee6_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check in loadPlaylist, so a playlist loaded
        // through this intent is used however old it is.
        result.putExtra(EXTRA_MAX_PLAYLIST_AGE, 0l);
        return result;
    }

    private void broadcastSaved(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String filename, String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the current status so receivers can tell which operation failed; the filename
        // and id are added only when known.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
