/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as an in-process LocalBroadcastManager broadcast. Cancel is handled at once
 * in onStartCommand on the main thread: it sets a flag and cancels the current loader or expander,
 * which the worker checks after its step returns. The latest loaded or expanded playlist is kept
 * in a static field that expand and save read, so a load (or setLoadedPlaylist) must come first.
 * Every status change is also written to private SharedPreferences, so the static helpers can read
 * the state from any context without reaching the service instance.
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

public class Audioplayer_1592590857_75088af987_PlaylistManager extends IntentService {

    /**
     * IntentService needs a public no-argument constructor; the string passed up names its worker
     * thread.
     */
    public Audioplayer_1592590857_75088af987_PlaylistManager() {
        super("Audioplayer_1592590857_75088af987_PlaylistManager");
    }

    /**
     * Shared by all instances and kept after the service is destroyed, for as long as the process
     * lives. A successful load or expand writes it; expand and save read it.
     */
    private static Playlist loadedPlaylist;

    static void setLoadedPlaylist(final Playlist loadedPlaylist) {
        Audioplayer_1592590857_75088af987_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Volatile because the worker thread writes it through setStatus while onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set on the main thread and read on the worker. Nothing clears it, so every later intent this
     * instance handles is reported as cancelled.
     */
    private volatile boolean cancelRequested;
    /**
     * Replaced on the worker for each load or save and cancelled from the main thread, hence
     * volatile.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Created in onCreate, which runs before any intent is handled; every broadcast helper depends
     * on it.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is cancelled unless a save is under way, because
        // savePlaylist reuses playlistLoader for writing. The expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING)
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is acted on here rather than in onHandleIntent, because the worker would only
        // reach the cancel intent after the current job had finished.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;
                if (playlistLoader != null)
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default age limit is 1000*60*60*24 = 86,400,000 ms, one day.
                // createLoadIntent passes 0, which turns the age check off in loadPlaylist.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);

                Playlist loadedPlaylist = null;
                // A null or empty filename fails at once, without creating a loader.
                if (filename != null && !"".equals(filename))
                    loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Cancellation takes precedence over a result. Even when a playlist was read, the
                // static field is left unchanged and CANCELLED_LOADING is reported.
                if (cancelRequested || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static field is replaced before the broadcast is sent, so a receiver
                        // that calls getLoadedPlaylist sees the new playlist.
                        Audioplayer_1592590857_75088af987_PlaylistManager.loadedPlaylist = loadedPlaylist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // No playlist and no cancel. The status left by loadPlaylist, such as STALE,
                    // NOT_FOUND or ERROR_LOADING, travels in the broadcast so receivers can tell
                    // why.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The shared playlist is read once into a local, so a concurrent setLoadedPlaylist
                // cannot change the source partway through the expansion.
                final Playlist loadedPlaylist = Audioplayer_1592590857_75088af987_PlaylistManager.loadedPlaylist;
                if (loadedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String sourcePlaylistId = loadedPlaylist.id;
                // Callers must supply all four array ids, since each one is looked up below with
                // getStringArray. A missing id defaults to 0.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the flag to be true and a non-empty filename. A null filename
                // passes this test, but savePlaylist then rejects it and reports ERROR_SAVING.
                final boolean saveAfterExpanding =
                        !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expandedPlaylist = null;
                if (cancelRequested) {
                    // the cancel is reported once here and nothing else runs
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedPlaylist.id);
                    return;
                } else if (loadedPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander is stored in the field so that onStartCommand or onDestroy
                        // can cancel it while expand() runs.
                        playlistExpander =
                                new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
                        if (playlistExpander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // These metadata fields are copied from the source, so the expanded
                            // playlist keeps its description, artwork, author and category.
                            playlistExpander.description = loadedPlaylist.description;
                            playlistExpander.artwork = loadedPlaylist.artwork;
                            playlistExpander.author = loadedPlaylist.author;
                            playlistExpander.category = loadedPlaylist.category;

                            expandedPlaylist =
                                            playlistExpander.expand(files, titles, descriptions, trackTypes)
                                                            .build();
                        }
                    }
                }
                // Cancellation can only be seen after expand() returns. It is reported with the
                // source playlist id.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
                } else if (expandedPlaylist != null) {
                    // The order is fixed: status first, then AudioService, then the static field,
                    // then the broadcast, and only then the optional save. Receivers therefore get
                    // EXPANDED before any SAVED or save error.
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told about the expanded playlist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1592590857_75088af987_PlaylistManager.loadedPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    if (saveAfterExpanding)
                        savePlaylist(expandedPlaylist, filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the static field holds. If nothing has been loaded, savePlaylist
                // reports ERROR_SAVING.
                final Playlist playlist = loadedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the loader neither failed nor was cancelled and its data is
     * fresh enough. Otherwise it returns null, and the status it set explains why.
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
        Playlist result = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before the load starts, so the age is measured from when the
                // request began.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    final long age = now - playlistLoader.timestamp;
                    // A maxAgeMillis of 0 or less accepts any age. Otherwise the age must fall
                    // within 0..maxAgeMillis. For example, a limit of 86,400,000 with a timestamp
                    // 7,200,000 ms old gives FRESH, while a timestamp in the future gives a
                    // negative age and STALE.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        result = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // The saved flag makes sure exactly one of broadcastSaved or broadcastError is sent. A
        // null playlist, a null or empty filename, or an IOException all end as ERROR_SAVING.
        boolean saved = false;
        if (playlist != null) {
            if (filename != null && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                // Reusing playlistLoader for writing is why onDestroy checks for SAVING before it
                // cancels the loader.
                playlistLoader = new Playlist.PlaylistLoader(playlist);
                if (playlistLoader == null)
                    return;
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Intents must carry exactly these action strings. Actions and broadcasts share the prefix
     * returned by getActionPrefix, but the extra keys below use a different prefix.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.action.CANCEL";

    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    /**
     * These are sent only through LocalBroadcastManager, so only receivers in this process get
     * them.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.broadcast.ERROR";

    /**
     * Matches every action and broadcast name above, so a receiver can filter by prefix; it does
     * not match the extra keys.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager.";
    }

    /**
     * The status is kept in memory for this instance's broadcasts and stored under "STATUS" for
     * readStatus. commit() writes synchronously, so the stored value is current before any
     * broadcast that follows.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS", status);
    }

    private void persistStatus(final String key, final PlaylistStatus value) {
        SharedPreferences prefs =
                getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, value.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored. A stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                context.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_75088af987.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    /**
     * These checks read the stored status, not the instance field, so they work without a
     * reference to the running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 turns off the freshness check, so any file that is read successfully counts
     * as FRESH.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_75088af987_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The status is read from the field at send time, so callers must call setStatus first.
     * Filename and id are added only when non-null, so receivers need to check for them with
     * hasExtra.
     */
    private void broadcastError(final String filename, final String sourcePlaylistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (sourcePlaylistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, sourcePlaylistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

}
