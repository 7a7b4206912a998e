/*
 * Loads, expands and saves playlists one request at a time on the IntentService worker thread,
 * reporting each outcome as a local broadcast. Every state change also goes to private
 * SharedPreferences, so other components can poll it through readStatus and the is… helpers
 * without binding to the service. A load reads a file with a PlaylistLoader, rejects it when older
 * than a maximum age, and publishes it as the static current playlist. An expand rebuilds that
 * current playlist from four parallel string-array resources and can then save it. Cancel requests
 * are handled in onStartCommand on the main thread, which flags the volatile fields the worker
 * thread checks after each step.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1592590857_82ed456766_PlaylistManager extends IntentService {
    /**
     * Replaced on every load and save; volatile because onStartCommand and onDestroy read it on
     * the main thread while the worker thread assigns it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Last value passed to setStatus; broadcastError and the not-loaded broadcast copy its name
     * into EXTRA_STATUS, so it must be set before those broadcasts are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true, by a cancel request, so once set it stays set for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives any one service instance and is shared by load, expand, save and
     * outside callers of setCurrentPlaylist; access is not synchronized.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1592590857_82ed456766_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1592590857_82ed456766_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be ready before any intent is handled, because every broadcast goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone while status is SAVING, so shutting down does not
        // abandon a save in progress; loads, and saves under any other status, are marked
        // cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1592590857_82ed456766_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                // Stopping the service also runs onDestroy, which cancels the loader and expander
                // again under its own conditions.
                stopSelf();
            }
        }
        // The cancel intent is still queued here and later reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The IntentService calls this method from the default worker thread with the intent that started the service.
     * When this method returns, IntentService stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the limit is one day; createLoadIntent passes 0, which
                // turns the age check off.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // A missing filename gives an error broadcast without a filename extra; an empty
                // one gives the extra with the empty string.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);

                // Checked after the load returns, so a cancel that arrives mid-load is reported as
                // CANCELLED_LOADING even if a playlist was read; an expander left cancelled by an
                // earlier expand also counts here.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (loadedPlaylist != null
                        && loadedPlaylist != null) {
                    // broadcast loaded playlist Id
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Audioplayer_1592590857_82ed456766_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set before the broadcast goes out, so receivers that call getCurrentPlaylist
                    // get the new playlist.
                    currentPlaylist = loadedPlaylist;
                    broadcastIntent.putExtra(Audioplayer_1592590857_82ed456766_PlaylistManager.EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(Audioplayer_1592590857_82ed456766_PlaylistManager.EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Audioplayer_1592590857_82ed456766_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Status here is whatever loadPlaylist left, for example STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    broadcastIntent.putExtra(Audioplayer_1592590857_82ed456766_PlaylistManager.EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(Audioplayer_1592590857_82ed456766_PlaylistManager.EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (Audioplayer_1592590857_82ed456766_PlaylistManager.ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local so a concurrent setCurrentPlaylist cannot switch playlists
                // partway through the expand.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String loadedPlaylistId = playlist.id;
                // All four resource ids must be supplied: each one is passed to getStringArray,
                // and 0 is not a valid resource id.
                final int sourceTrackResId = intent.getIntExtra(Audioplayer_1592590857_82ed456766_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                final int sourceTitleResId = intent.getIntExtra(Audioplayer_1592590857_82ed456766_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                final int sourceDescResId = intent.getIntExtra(Audioplayer_1592590857_82ed456766_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int sourceTrackTypeResId = intent.getIntExtra(Audioplayer_1592590857_82ed456766_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(Audioplayer_1592590857_82ed456766_PlaylistManager.EXTRA_FILENAME);
                final Playlist expandedPlaylist;
                // A null filename still counts as non-empty here, so with the flag set the save is
                // attempted and savePlaylist reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    expandedPlaylist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedPlaylistId);
                    return;
                } else if (playlist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (expander != null) {
                            final String[] sources = res.getStringArray(sourceTrackResId);
                            final String[] titles = res.getStringArray(sourceTitleResId);
                            final String[] descs = res.getStringArray(sourceDescResId);
                            final String[] trackTypes = res.getStringArray(sourceTrackTypeResId);
                            // The folder and the three path extras are copied so the expanded
                            // tracks are built with the same paths as the source playlist.
                            expander.folder = playlist.folder;
                            expander.extras.put("pathPrefix", playlist.extras.get("pathPrefix"));
                            expander.extras.put("extension", playlist.extras.get("extension"));
                            expander.extras.put("suffix", playlist.extras.get("suffix"));
                            expandedPlaylist = expander.expand(sources, titles, descs, trackTypes).build();
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                } else {
                    expandedPlaylist = null;
                }

                // Checked after expand returns, because a cancel can arrive on the main thread
                // while the expand is running.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedPlaylistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Receives the expanded playlist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        // broadcast result
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Audioplayer_1592590857_82ed456766_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(Audioplayer_1592590857_82ed456766_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }

                    // Saving runs after the expanded broadcast and moves the persisted status on
                    // to SAVED or ERROR_SAVING, so EXPANDED is not the final stored value.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, loadedPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current at this moment; a null playlist or a null or
                // empty filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(Audioplayer_1592590857_82ed456766_PlaylistManager.EXTRA_FILENAME));
            } else if (Audioplayer_1592590857_82ed456766_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // already cancelled by onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the file loads and is fresh; in every other case it returns
     * null, and the persisted status says why.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist loadedPlaylist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Time is taken before loading, so a slow load does not add to the file's age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long fileAge = now - loader.timestamp;

                    // Example with the one-day default of 86,400,000 ms: a file saved two days
                    // earlier has age 172,800,000, which is over the limit, so it is STALE and
                    // null is returned; a timestamp in the future gives a negative age and is also
                    // stale; a limit of 0 or less skips the check.
                    if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                    }
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                // This catch must come before the IOException catch, because FileNotFoundException
                // is a subclass of IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The field is replaced by a saving loader, so onStartCommand can cancel a save while
        // onDestroy, seeing status SAVING, does not.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Every status change is written to storage as well as to memory, so readStatus in another
        // component sees the latest step.
        persistStatus(PREFS_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, which blocks only the worker thread this runs on.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; the stored name must match a
     * PlaylistStatus constant, or valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // The preferences name and the PREFS_STATUS key must match the ones persistStatus writes.
        final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts here and in isSavingOrExpanding, since an expand may also load and
        // save.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_82ed456766_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check, so a file of any age is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    private void broadcastSaved(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audioplayer_1592590857_82ed456766_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Audioplayer_1592590857_82ed456766_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The status name comes from the field, so callers call setStatus first; the filename and
     * playlist id extras are added only when they are not null.
     */
    private void broadcastError(String filename, String loadedPlaylistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audioplayer_1592590857_82ed456766_PlaylistManager.BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Audioplayer_1592590857_82ed456766_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(Audioplayer_1592590857_82ed456766_PlaylistManager.EXTRA_FILENAME, filename);
        if (loadedPlaylistId != null)
            broadcastIntent.putExtra(Audioplayer_1592590857_82ed456766_PlaylistManager.EXTRA_PLAYLIST_ID, loadedPlaylistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private static final String PACKAGE_NAME = "com.ixlerel.dev423122.app794532";

    public static String getActionPrefix() {
        // Actions and broadcast names use this prefix, while extras use PACKAGE_NAME with a
        // shorter suffix.
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_82ed456766.PlaylistManager.";
    }

    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    private static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    public static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";

    /**
     * Key of the single stored status entry inside the private preferences file.
     */
    private static final String PREFS_STATUS = "STATUS";
}
