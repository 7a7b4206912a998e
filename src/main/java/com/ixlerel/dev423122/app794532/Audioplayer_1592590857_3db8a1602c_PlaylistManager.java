/*
 * Runs playlist work on the single background thread of an IntentService: loading a stored
 * playlist, appending tracks from string-array resources to the cached playlist, and saving it.
 * Each step writes a PlaylistStatus to SharedPreferences, where other components poll it through
 * the static queries, and reports its outcome by local broadcast carrying the file name or
 * playlist id. The last loaded or expanded playlist lives in a static field shared with package
 * callers and passed to AudioService. Cancel requests are caught in onStartCommand on the main
 * thread, so they reach the loader or expander while a queued job is still running.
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

public class Audioplayer_1592590857_3db8a1602c_PlaylistManager extends IntentService {
    /**
     * Returned by getActionPrefix; the action and broadcast constants below begin with this text,
     * but the extra keys and the preference name do not.
     */
    private static final String PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.";
    public static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager.broadcast.ERROR";
    /**
     * Extra keys use a shorter prefix than the actions and broadcasts; onHandleIntent reads
     * FILENAME and MAX_AGE_MILLISECS through literal strings equal to these constants, so the two
     * must stay in sync.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Preference file holding the single STATUS entry that storeStatus writes and getStatus reads.
     */
    private static final String PREF_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3db8a1602c.PlaylistManager";
    private LocalBroadcastManager broadcaster;
    /**
     * These volatile fields are written on the worker thread in onHandleIntent and read on the
     * main thread by onStartCommand and onDestroy, so a cancel sees the current loader, expander
     * and status.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request and not reset anywhere here, so it stays set for the rest of this
     * service instance; it is checked before expanding and after loading.
     */
    private volatile boolean cancelled;

    public Audioplayer_1592590857_3db8a1602c_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1592590857_3db8a1602c_PlaylistManager");
    }

    /**
     * Lets package code replace the playlist that EXPAND and SAVE read; no status is stored and no
     * broadcast is sent.
     */
    static void setPlaylist(Playlist playlist) {
        cachedPlaylist = playlist;
    }

    static Playlist getPlaylist() {
        return cachedPlaylist;
    }

    public static String getActionPrefix() {
        return PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, so every broadcast helper can rely on it being
        // set.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone so the running save is not marked
        // cancelled; under any other status a busy loader is flagged CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isLoading() || loader.isSaving()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // A pending or running expansion is cancelled whatever the status.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect while onHandleIntent is still busy with an earlier job.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // The cancel intent is still passed to super and queued; when it reaches
                // onHandleIntent it lands in the empty CANCEL branch.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                // Without the extra, the maximum age defaults to one day: 1000 × 60 × 60 × 24 =
                // 86,400,000 ms.
                long maxAge = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000L * 60 * 60 * 24);
                // A null or empty file name skips loading and reports ERROR_LOADING through
                // BROADCAST_ERROR.
                if (fileName != null) {
                    if (!"".equals(fileName)) {
                        Playlist playlist = loadPlaylist(fileName, maxAge);
                        // Cancellation is checked after the load returns, using the service-wide
                        // flag and both workers' flags, so a cancel during loading reports
                        // CANCELLED_LOADING even if a playlist came back.
                        if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(fileName, null);
                        } else {
                            // loadPlaylist returns a playlist only when it was fresh, so success
                            // updates the static cache and then broadcasts its id.
                            if (playlist != null) {
                                if (playlist != null) {
                                    Intent loadedIntent = new Intent();
                                    loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    cachedPlaylist = playlist;
                                    loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                    broadcaster.sendBroadcast(loadedIntent);
                                }
                            } else {
                                // A null result without cancellation carries the status
                                // loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING, so
                                // receivers can tell these cases apart.
                                Intent notLoadedIntent = new Intent();
                                notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                                notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
                                broadcaster.sendBroadcast(notLoadedIntent);
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(null, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always starts from the static cache, so a LOAD or setPlaylist must
                // have filled it first; otherwise ERROR_EXPANDING is broadcast with no id.
                Playlist sourcePlaylist = cachedPlaylist;
                if (sourcePlaylist != null) {
                    String sourceId = sourcePlaylist.id;
                    // The four resource ids default to 0, which Resources.getStringArray rejects
                    // with NotFoundException, so callers must supply each one.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    boolean isEmpty = "".equals(fileName);
                    // Saving after expansion is forced off for an empty file name; a missing name
                    // keeps the flag, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = isEmpty ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // The flag is read once before work starts; a cancel arriving later is seen
                    // through the expander instead.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before expanding so onStartCommand and onDestroy
                            // can cancel this run.
                            expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The source's lastModified entry is copied into the expander's
                                // extras.
                                expander.extras.put("lastModified", sourcePlaylist.extras.get("lastModified"));
                                // The expander takes the existing arrays directly, so the new
                                // tracks are added after the tracks already in the playlist.
                                expander.files = sourcePlaylist.files;
                                expander.titles = sourcePlaylist.titles;
                                expander.trackTypes = sourcePlaylist.trackTypes;
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel during expansion takes precedence over any result and leaves the
                    // cache unchanged.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourceId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is passed the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The cache is replaced before the broadcast so a receiver calling
                            // getPlaylist sees the expanded list.
                            cachedPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(expandedIntent);
                        }
                        // The save runs on the same worker thread and sets SAVING, then SAVED or
                        // ERROR_SAVING, so the stored EXPANDED status is overwritten.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourceId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever is cached at this moment; a null cache or a null or empty name
                // ends in ERROR_SAVING.
                savePlaylist(cachedPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    // returns null when the stored playlist is missing, stale, unreadable or the load was cancelled
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist loadedPlaylist = null;
        // The new loader replaces the field before loading so a cancel arriving meanwhile reaches
        // it.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The start time is taken before the read, so age is measured from when loading
                // began.
                long startTime = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long ageMillis = startTime - loader.timestamp;
                    // A maxAge of 0 or less turns off the age check. With maxAge 86,400,000 and a
                    // timestamp 90,000,000 ms before startTime, the age exceeds the limit and the
                    // status becomes STALE; a timestamp after startTime gives a negative age and
                    // is also stale.
                    if (maxAge > 0L && (ageMillis < 0L || ageMillis > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the fresh playlist here, before onHandleIntent
                        // checks for cancellation.
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                    }
                } else if (loader.hasFailed()) {
                    // Only a failure sets ERROR_LOADING; a cancelled loader leaves the status at
                    // LOADING, and the caller turns that into CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException exc) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exc) {
                exc.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Every path that misses the successful return falls through to ERROR_SAVING and an error
     * broadcast, including a null playlist and a null or empty name.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null) {
            if (fileName != null) {
                if (!"".equals(fileName)) {
                    setStatus(PlaylistStatus.SAVING);
                    // Replaces any earlier loader, so a later cancel or onDestroy acts on this
                    // save.
                    loader = new Playlist.PlaylistLoader(playlist);
                    if (this.loader == null) {
                        return;
                    }
                    try {
                        loader.save(this, fileName);
                        setStatus(PlaylistStatus.SAVED);
                        broadcastSaved(fileName);
                        return;
                    } catch (IOException exc) {
                        exc.printStackTrace();
                    }
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    // the status is also persisted so that other components can query it
    private void setStatus(PlaylistStatus newStatus) {
        // The in-memory field feeds broadcasts and onDestroy; the stored copy is what getStatus
        // reads.
        status = newStatus;
        storeStatus("STATUS", newStatus);
    }

    private void storeStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the broadcast that follows.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN only when no status was ever stored; a stored string that is not a
     * PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(statusStr);
            }
        }
        return result;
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
     * Sets the maximum age to 0, which turns off the staleness check, so a load started from this
     * intent accepts a stored playlist of any age.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(Audioplayer_1592590857_3db8a1602c_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1592590857_3db8a1602c_PlaylistManager.class);
        intent.putExtra(Audioplayer_1592590857_3db8a1602c_PlaylistManager.EXTRA_FILENAME, fileName);
        intent.putExtra(Audioplayer_1592590857_3db8a1602c_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status the caller just set, which tells receivers which stage failed; the
        // file name and id are added only when non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Static, so the cached playlist outlives each service instance and is shared with setPlaylist
     * and getPlaylist callers for the life of the process.
     */
    private static Playlist cachedPlaylist = null;
}
