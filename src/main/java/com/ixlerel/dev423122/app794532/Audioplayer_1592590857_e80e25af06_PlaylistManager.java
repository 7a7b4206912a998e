/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * chosen by the intent action, and reports each outcome through local broadcasts. Each step
 * records a PlaylistStatus both in the volatile status field and in a private SharedPreferences
 * file, so the static readStatus helpers can check progress from any context. A cancel intent is
 * caught in onStartCommand on the main thread, where it sets a flag and cancels whichever
 * PlaylistLoader or PlaylistExpander the worker has stored in its volatile fields. The static
 * currentPlaylist is the shared hand-off: a successful load or expand replaces it just before
 * broadcasting, and expand and save read it as their input.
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

public class Audioplayer_1592590857_e80e25af06_PlaylistManager extends IntentService {
    /**
     * Shared root for the action names, the broadcast names and the preferences file name;
     * getActionPrefix hands it out with its trailing dot.
     */
    private static final String PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_e80e25af06.PlaylistManager.";
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Extra keys use their own prefix, which is not built from PREFIX.
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * Drops the trailing dot, so "...PlaylistManager." becomes the file name "...PlaylistManager".
     */
    private static final String PREFS_FILE = PREFIX.substring(0, PREFIX.length() - 1);
    private static final String PREFS_STATUS_KEY = "STATUS";

    /**
     * Assigned in onCreate, so every broadcast helper depends on onCreate having run first.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Set on the main thread by a cancel intent and read by the worker thread; nothing in this
     * class resets it, so it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load and each save so that onStartCommand and onDestroy, on the main
     * thread, can reach the loader currently in use.
     */
    private volatile Playlist.PlaylistLoader store;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the last persisted status; the error and not-loaded broadcasts send its
     * name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so the playlist outlives any one service instance and other classes can reach it
     * through the getter and setter.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1592590857_e80e25af06_PlaylistManager() {
        super("Audioplayer_1592590857_e80e25af06_PlaylistManager");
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
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader is left alone while the status is SAVING, so destroying the service does not
        // cut a save short.
        if (status != PlaylistStatus.SAVING && store != null && (store.isLoading() || store.isSaving()))
            store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, while onHandleIntent
        // handles the queue one intent at a time, so a cancel is intercepted here to reach work
        // that is already in progress.
        if (intent != null &&
                ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (store != null)
                store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null)
                expander.cancel();

            stopSelf();
        }

        // The cancel intent is still passed on and queued; when it reaches onHandleIntent, that
        // method does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24); // default max age = 24 hours

                // A null or empty filename fails at once with ERROR_LOADING, and no loader is
                // created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);

                    // Checks all three cancel sources. A loader cancelled without failing leaves
                    // the status at LOADING in loadPlaylist; it is turned into CANCELLED_LOADING
                    // here.
                    if (!cancelled &&
                            (store == null || !store.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        // A null result means loadPlaylist has already set NOT_FOUND, STALE or
                        // ERROR_LOADING, and the not-loaded broadcast carries that status.
                        if (loadedPlaylist == null)
                            broadcastNotLoaded(filename);
                        else
                            broadcastLoaded(filename, loadedPlaylist);
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                String playlistId = null;

                // Reads the static once, so the rest of this branch works on one playlist even if
                // the static is replaced meanwhile.
                Playlist currentPlaylist = Audioplayer_1592590857_e80e25af06_PlaylistManager.currentPlaylist;

                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.id;

                    // A missing extra gives id 0, which names no resource, so callers must supply
                    // all four array ids.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    }
                    else if (currentPlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander only receives the id and name; the fields copied below
                            // carry over the rest.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);

                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                // copy over variables from the current playlist
                                expander.folder = currentPlaylist.folder;
                                expander.extras.put("path", currentPlaylist.extras.get("path"));
                                expander.author = currentPlaylist.author;
                                expander.extras.put("created", currentPlaylist.extras.get("created"));

                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Saving is only considered when the filename is not the empty string. A null
                    // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = false;
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // Cancellation is checked after expand returns, so a cancelled expander's
                    // result is dropped even when expandedPlaylist was built.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Passes the playlist as it is after expansion.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            // broadcastExpanded also makes the expanded playlist the current one;
                            // the save below is passed expandedPlaylist directly.
                            broadcastExpanded(expandedPlaylist);
                            if (saveAfterExpanding)
                                savePlaylist(expandedPlaylist, filename);
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else {
                    // Without a current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final Playlist currentPlaylist = Audioplayer_1592590857_e80e25af06_PlaylistManager.currentPlaylist;

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null current playlist or a null or empty filename ends in ERROR_SAVING inside
                // savePlaylist.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Returns the loaded playlist only when it is fresh; on null the status set here explains why.
     * With maxAgeMillis 0 the age test is skipped.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;

        store = new Playlist.PlaylistLoader();
        if (store != null) {
            try {
                // The time is taken before loading, so time spent in load is not counted in the
                // age.
                long now = System.currentTimeMillis();
                store.load(this, filename);

                if (!store.isCancelled() && !store.hasFailed()) {
                    long age = now - store.timestamp;
                    // Example: with a 24-hour limit of 86,400,000 ms and a timestamp 25 hours old,
                    // age is 90,000,000 ms, which exceeds the limit, so the result is STALE and
                    // null is returned. A timestamp in the future gives a negative age and is also
                    // STALE.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Wraps the playlist in a new loader and writes it out. The only successful exit is the early
     * return; invalid arguments and IOException both fall through to the error path.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so that a cancel intent can reach the loader during the save.
            store = new Playlist.PlaylistLoader(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    return;
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the preferences in step, so the status can be read from outside without
     * a reference to this service.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        persistStatus(PREFS_STATUS_KEY, this.status);
    }

    private void persistStatus(final String key, final PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a readStatus call made right after this one sees
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored. The stored string comes from name() in
     * persistStatus, so it matches a PlaylistStatus constant for valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREFS_STATUS_KEY)) {
            final String value = preferences.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(value);
        }

        return status;
    }

    /**
     * These helpers read the persisted value rather than the live field, so they work from any
     * context without the service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {
        // An explicit component intent, so it is delivered to this service; the caller still has
        // to start the service with it.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_e80e25af06_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l); // 0 disables the staleness check, so the playlist is always loaded

        return intent;
    }

    private void broadcastLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // The current playlist is set before sendBroadcast, so receivers that call
            // getCurrentPlaylist see the new playlist.
            currentPlaylist = playlist;

            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status name lets receivers tell NOT_FOUND, STALE and ERROR_LOADING apart.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            currentPlaylist = playlist;

            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            localBroadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The filename and id are added only when they are non-null, so receivers must allow for
     * either one being absent.
     */
    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (id != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, id);

        localBroadcastManager.sendBroadcast(intent);
    }

    public static String getActionPrefix() {
        return PREFIX;
    }
}
