/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while a cancel request is caught earlier in onStartCommand on the main thread so that it can
 * flag the running job. Each request moves a status value, which setStatus mirrors into shared
 * preferences, where the static helpers read it from other components. Results go out as local
 * broadcasts. The loaded or expanded playlist is kept in the static currentPlaylist, which later
 * EXPAND and SAVE requests read. The PlaylistLoader and PlaylistExpander in use are kept in fields
 * so that a cancel and onDestroy can reach them.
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

public class Audioplayer_1592590857_cdd69fdf4a_PlaylistManager extends IntentService {
    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader of the latest load or save and is replaced on each call, so a cancel only
     * reaches the most recent one.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and never cleared in this class, so once set it makes every later
     * LOAD and EXPAND on this service instance end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives the service instance. It is written by setCurrentPlaylist and by the
     * loaded and expanded broadcasts, and read by EXPAND, SAVE and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    public Audioplayer_1592590857_cdd69fdf4a_PlaylistManager() { 
        super("Audioplayer_1592590857_cdd69fdf4a_PlaylistManager");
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
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // a save in progress is left to finish
        if (status != PlaylistStatus.SAVING) {
            // Only a loader that is still loading or saving is switched to CANCELLED. The expander
            // below is cancelled whatever the status.
            if (null != loader) {
                if (loader.isLoading() || loader.isSaving()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (null != expander) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            String action = intent.getAction();
            // Handled here rather than in onHandleIntent because onStartCommand runs on the main
            // thread at once, while the worker may still be busy with an earlier intent. Setting
            // the flags lets that running job see the cancel.
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_cdd69fdf4a.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still passed to super, which queues it for onHandleIntent, where
        // that action does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_cdd69fdf4a.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                // With no MAX_AGE extra the limit is 86400000 ms, which is 24 hours.
                // createLoadIntent passes 0 instead, which turns the age check off.
                long maxPlaylistAge = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                Playlist loaded = null;
                boolean abort = false;
                boolean refresh = false;
                // A null or empty filename fails at once. broadcastError leaves out the FILENAME
                // extra only when it is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    abort = true;
                }
                if (!abort) {
                    loaded = loadPlaylist(filename, maxPlaylistAge);
                    // Checked after loading, because a cancel can arrive on the main thread while
                    // load() runs. This covers the service flag, the loader and any expander left
                    // in the field by an earlier EXPAND.
                    abort = cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled());
                    if (abort) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loaded != null) {
                        broadcastPlaylistLoaded(filename, loaded);
                        refresh = true;
                    }
                }
                if (!abort) {
                    // Reached when loadPlaylist returned null without a cancel. The not-loaded
                    // broadcast carries the status it left, such as STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    if (!refresh) {
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_cdd69fdf4a.PlaylistManager.action.EXPAND".equals(action)) {
                boolean abort = false;
                setStatus(PlaylistStatus.EXPANDING);
                // Expands whatever playlist is current, so a LOAD or setCurrentPlaylist must come
                // first. With none, the request fails as ERROR_EXPANDING.
                Playlist toExpand = currentPlaylist;
                String id = null;
                if (toExpand != null) {
                    id = toExpand.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    abort = true;
                }
                if (!abort) {
                    // All four resource ids default to 0, which is not a valid resource id, so
                    // getStringArray below throws Resources.NotFoundException unless the caller
                    // supplies each one.
                    int fileNamesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int fileDescriptionsResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                    // Saving needs both the flag and a filename that is not empty. A null filename
                    // passes this test and then makes savePlaylist report ERROR_SAVING.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expanded = null;
                    // A cancel that arrived before expanding starts ends the request here, with no
                    // expander created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new expander replaces the field, so a later cancel reaches this
                            // one. It takes the source playlist's id and title here, and its
                            // description, author and artwork below.
                            expander = new Playlist.PlaylistExpander(toExpand.id, toExpand.title);
                            if (expander != null) {
                                String[] filenames = resources.getStringArray(fileNamesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(fileDescriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.description = toExpand.description;
                                // Only the info extra is copied; other extras of the source
                                // playlist are not carried over.
                                expander.extras.put("info", toExpand.extras.get("info"));
                                expander.author = toExpand.author;
                                expander.artwork = toExpand.artwork;
                                expanded = expander.expand(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after expanding, since a cancel can arrive while expand() runs.
                    abort = expander != null && expander.isCancelled();
                    if (abort) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    }
                    if (!abort) {
                        if (expanded != null) {
                            // Status is set before AudioService and listeners are told, so a
                            // receiver reading getStatus sees EXPANDED. The optional save comes
                            // last, once the expanded list is already current.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expanded);
                            broadcastPlaylistExpanded(filename, expanded);
                            if (save) {
                                savePlaylist(expanded, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, id);
                        }
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_cdd69fdf4a.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves the static current playlist. A null playlist or a null or empty filename
                // ends as ERROR_SAVING in savePlaylist.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME"));
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_cdd69fdf4a.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand
            }
        }
    }
    /**
     * Returns the playlist only when it loaded and is fresh; every other outcome returns null and
     * leaves its reason in status. Example: maxPlaylistAge 86400000 and a saved timestamp 90000000
     * ms before now give an age of 90000000, which is over the limit, so status becomes STALE and
     * null is returned.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAge) {
        Playlist loaded = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before load(), so age is measured from the start of the
                // request.
                long time = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = time - loader.timestamp;
                    // A timestamp in the future gives a negative age and also counts as stale. A
                    // limit of 0 or less skips both tests.
                    if (maxPlaylistAge > 0 && (age < 0 || age > maxPlaylistAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loaded = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(loaded);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded;
    }
    /**
     * Only the success path returns early. A null playlist, a null or empty filename, or an
     * IOException all fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        try {
            if (playlist != null) {
                if (null != filename) {
                    if (!"".equals(filename)) {
                        setStatus(PlaylistStatus.SAVING);
        // The saving loader replaces the field, so onDestroy sees it as saving. While status is
        // SAVING, onDestroy does not cancel it.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
                        loader.save(this, filename);
                        setStatus(PlaylistStatus.SAVED);
                        broadcastSaved(filename);
                        return;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_cdd69fdf4a.PlaylistManager.broadcast.PLAYLIST_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist is stored before the broadcast goes out, so receivers calling
        // getCurrentPlaylist get the one named in PLAYLIST_ID.
        currentPlaylist = playlist;
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        broadcastManager.sendBroadcast(intent);
    }
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_cdd69fdf4a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status name so receivers can tell STALE from NOT_FOUND and ERROR_LOADING.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }
    private void broadcastPlaylistExpanded(String filename, Playlist expanded) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_cdd69fdf4a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Stored before sending, as in the loaded broadcast. The filename parameter is not put in
        // this intent.
        currentPlaylist = expanded;
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
        broadcastManager.sendBroadcast(intent);
    }
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_cdd69fdf4a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }
    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_cdd69fdf4a.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is always added; the filename and the id are added only when not null.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
        if (null != filename) {
            intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        }
        if (null != id) {
            intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", id);
        }
        broadcastManager.sendBroadcast(intent);
    }
    private void setStatus(PlaylistStatus s) {
        status = s;
        // Each change is also written to preferences with commit(), which is synchronous, so the
        // static getters in other components read the new value before any broadcast that follows.
        putStatusPref("STATUS", status);
    }
    public static String getPrefsPrefix() {
        // The preferences file name used below, followed by a dot.
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_cdd69fdf4a.PlaylistManager.";
    }
    private void putStatusPref(String key, PlaylistStatus aStatus) {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_cdd69fdf4a.PlaylistManager", MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (null != prefsEditor) {
                prefsEditor.putString(key, aStatus.name());
                prefsEditor.commit();
            }
        }
    }
    /**
     * Reads the persisted status, not the field, so it works without a service instance. It
     * returns UNKNOWN when nothing was stored, and valueOf throws IllegalArgumentException if the
     * stored text names no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper c) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = c.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_cdd69fdf4a.PlaylistManager", MODE_PRIVATE);
        if (null != prefs) {
            if (prefs.contains("STATUS")) {
                s = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return s;
    }
    static boolean isExpanding(ContextWrapper c) {
        return getStatus(c) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus s = getStatus(c);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus s = getStatus(c);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }
    /**
     * Sets the max age to 0, so the loaded playlist is accepted however old its timestamp is.
     */
    static Intent createLoadIntent(Context c, String playlistFileName) {
        final Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_cdd69fdf4a.PlaylistManager.action.LOAD", null, c, Audioplayer_1592590857_cdd69fdf4a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", playlistFileName);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) 0);
        return intent;
    }
}
