/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while a cancel request is acted on at once in onStartCommand through a volatile flag and the
 * current loader and expander. Each step records a PlaylistStatus both in an instance field and in
 * private SharedPreferences, so other components can poll it through readStatus and the is...
 * helpers. Results go out as local broadcasts (LOADED, NOT_LOADED, EXPANDED, SAVED or ERROR), and
 * NOT_LOADED and ERROR carry the status name. The loaded or expanded playlist is kept in a static
 * field that later EXPAND and SAVE requests work on, so an EXPAND needs a prior successful LOAD or
 * a setCurrentPlaylist call. Expansion also hands the expanded playlist to AudioService and can
 * save it at once.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread. <br>
 * <br>
 * 
 * Use {@link #createLoadIntent(Context, String)} to prepare an {@link Intent}
 * that will instruct the service to load a playlist.  
 */
public class Audioplayer_1592590857_7ab43ec18f_PlaylistManager extends IntentService {
    
    public static String getPrefix() { return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7ab43ec18f.PlaylistManager."; }

    /**
     * Action names for start intents; LOAD, EXPAND and SAVE are handled in arrival order on the
     * worker thread, while CANCEL takes effect in onStartCommand and its queued copy does nothing
     * in onHandleIntent.
     */
    public static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7ab43ec18f.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7ab43ec18f.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7ab43ec18f.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7ab43ec18f.PlaylistManager.action.CANCEL";

    /**
     * Results are sent through LocalBroadcastManager, so only receivers registered in this process
     * see them, and each one carries CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7ab43ec18f.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7ab43ec18f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7ab43ec18f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7ab43ec18f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7ab43ec18f.PlaylistManager.broadcast.ERROR";

    /**
     * Name of the private SharedPreferences file that holds the last status under
     * PLAYLIST_STATUS_KEY.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7ab43ec18f.PlaylistManager";

    /**
     * EXTRA_FILENAME appears in both requests and results; EXTRA_PLAYLIST_ID and EXTRA_STATUS
     * appear only in result broadcasts, and the rest only in requests.
     */
    public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    
    private static final String PLAYLIST_STATUS_KEY = "STATUS";
    
    /**
     * Static, so it outlives service instances and is shared by all of them in the process; the
     * worker thread writes it after a successful load or expand, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    
    /**
     * sendError reads this field, so setStatus must run before each sendError call or the
     * broadcast reports an older status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy, on the
     * main thread, read them in order to cancel.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    /**
     * Set in onCreate; every broadcast helper relies on it being non-null.
     */
    private LocalBroadcastManager broadcastManager = null; 
    
    /**
     * Set only by a CANCEL request and never cleared, so every later LOAD or EXPAND handled by
     * this instance ends as cancelled.
     */
    private volatile boolean cancelled = false;

    public Audioplayer_1592590857_7ab43ec18f_PlaylistManager() {
        // The name passed to IntentService becomes the name of its worker thread.
        super("Audioplayer_1592590857_7ab43ec18f_PlaylistManager");
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {      
        // While the status is SAVING the loader is left untouched, so only a pending or running
        // load is marked cancelled; a busy expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
           if (expander.isPending() || expander.isRunning()) {
               expander.cancel();
           }
        }
        super.onDestroy();
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a CANCEL can
        // reach a task that the worker is still running.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                
                // Unlike onDestroy, this path marks the loader cancelled even during a save;
                // stopSelf then asks the system to stop the service.
                this.stopSelf();
            }  
        }      
        return super.onStartCommand(intent, flags, startId);
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // default maximum age: one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
                // A null or empty filename fails at once with ERROR_LOADING, and the ERROR
                // broadcast then has no filename extra when the name is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // The check runs after loadPlaylist returns, so a cancel that lands once the
                    // load is done still gives CANCELLED_LOADING and an ERROR broadcast in place
                    // of LOADED, even though loadPlaylist may already have passed the playlist to
                    // AudioService.
                    if (cancelled 
                            || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent localIntent = new Intent();
                                localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before the broadcast goes out,
                                // so receivers that call getCurrentPlaylist see the new one.
                                currentPlaylist = playlist; 
                                localIntent.putExtra(EXTRA_FILENAME, filename);
                                localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(localIntent);
                            }                      
                        } else {
                            // The status name, usually STALE, NOT_FOUND or ERROR_LOADING here,
                            // tells receivers why nothing was loaded.
                            Intent localIntent = new Intent();
                            localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            localIntent.putExtra(EXTRA_STATUS, status.name());
                            localIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(localIntent);
                        }
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever LOAD or setCurrentPlaylist stored last; with nothing
                // stored it fails with ERROR_EXPANDING and an ERROR broadcast that carries neither
                // a filename nor an id.
                Playlist playlist = currentPlaylist;
                String playlistId = null;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                } else {
                    playlistId = playlist.id;
                    // Each of the four resource IDs must name a string array; a missing extra
                    // stays 0, which is never a valid resource ID.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs the extra set to true and a filename that is
                    // not empty; a null filename passes this test and then ends in savePlaylist as
                    // ERROR_SAVING.
                    boolean save = ("".equals(filename) ? false : intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false));
                    Resources res = getResources();
                    Playlist expanded = null;
                    // A cancel that arrived before expansion started ends the request here, before
                    // any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                        return;
                    } else  if (playlist != null) {
                        if (res != null) {
                            // The expander starts from the loaded playlist's id and name, and its
                            // description, author, artwork and category are copied across before
                            // expand and build run on the four arrays.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] fileNames = res.getStringArray(filesResId);
                                String[] names = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.description = playlist.description;
                                expander.author = playlist.author;
                                expander.artwork = playlist.artwork;
                                expander.category = playlist.category;
                                expanded = expander.expand(fileNames, names, descriptions, trackTypes).build();
                            }
                        }
                    }
                    
                    // Cancellation during expansion is checked before the result is used, so a
                    // cancelled expansion is neither stored, broadcast nor saved.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                    } else {
                        if (expanded != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            
                            // The playlist passed on is the expanded one.
                            AudioService.onPlaylistExpanded(expanded);

                            if (expanded != null) {
                                Intent localIntent = new Intent();
                                localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the loaded one, so a later SAVE
                                // request without a new LOAD writes the expanded version.
                                currentPlaylist = expanded;
                                localIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);                       
                                broadcastManager.sendBroadcast(localIntent);
                            }      
                            // Saving comes after the EXPANDED broadcast, so receivers get EXPANDED
                            // first and then either SAVED or an ERROR with ERROR_SAVING.
                            if (save) {
                                savePlaylist(expanded, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            sendError(null, playlistId);
                        }	
                    }
                }
                
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes the static current playlist; with none stored, or with a null or
                // empty filename, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // nothing to do here, cancelling is handled in onStartCommand
            }
        }
    }
    
    /**
     * Returns the stored playlist only when the loader neither failed nor was cancelled and its
     * timestamp lies within maxAge of the time read before loading; otherwise it returns null, and
     * status holds the reason. A maxAge of 0 or less skips the age test. With maxAge 86400000 and
     * a timestamp 90000000 ms before now, age exceeds maxAge and gives STALE; a timestamp after
     * now gives a negative age and is STALE too. A cancelled loader that has not failed returns
     * null and leaves the status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // The loader is stored in the field before loading, so a CANCEL on the main thread can
        // reach it while load runs.
        loader = new Playlist.PlaylistLoader();  
        Playlist playlist = null;
        if (loader != null) {
            try {
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        // stored playlist is older than maxAge
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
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
        return playlist;
    }
    
    /**
     * Writes the playlist to filename and broadcasts SAVED; a null playlist, a null or empty
     * filename or an IOException falls through to ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null) {
            if (filename != null && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                // The new loader replaces the field, so a CANCEL that arrives during the save
                // marks this loader.
                loader = new Playlist.PlaylistLoader(playlist);
                if (loader == null) {
                    return;
                } else {
                    try {
                        loader.save(this, filename);
                        setStatus(PlaylistStatus.SAVED);
                        sendSaved(filename);
                        return;
                     } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendError(filename, null);
    }
    
    /**
     * The status is kept in the field for this instance and written to shared preferences for
     * readers outside it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PLAYLIST_STATUS_KEY, status);
    }
    
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before setStatus
                // returns.
                editor.commit();
            }
        }
    }
    
    /**
     * Returns UNKNOWN when nothing was ever stored; otherwise it returns the name last written by
     * any instance, which persists across service instances. A stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper)  {
        PlaylistStatus status  = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PLAYLIST_STATUS_KEY)) {
                status = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
    
    /**
     * These helpers read the persisted status, so they work without a reference to a running
     * service instance.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Builds a LOAD request with maxAge 0, which turns off the age test in loadPlaylist, so any
     * stored playlist is accepted however old; the one-day default applies only to intents without
     * EXTRA_MAX_AGE.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1592590857_7ab43ec18f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;  
    }
    
    private void sendSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(localIntent);
    }
    
    /**
     * The status extra is the status field's value at call time, and the filename and playlist id
     * are added only when non-null.
     */
    private void sendError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(localIntent);
    }
}
