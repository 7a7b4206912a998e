/*
 * Runs playlist load, template-expand and save requests one at a time on the IntentService worker
 * thread, and reports each outcome through local broadcasts. Every step records a PlaylistStatus
 * both in a field and in private SharedPreferences, so the static getStatus and is-helpers can
 * read progress from any ContextWrapper without holding the service. The latest loaded or expanded
 * playlist is kept in a static field that broadcasts point to but do not carry. Cancel requests
 * are handled in onStartCommand on the calling thread, where they flag the loader and expander
 * that the worker is using so that work under way can stop early.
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

public class Audioplayer_1592590857_1c216c80ec_PlaylistManager
    extends
    IntentService {

    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent replaces them on the worker thread; each load or save creates a new loader
     * and each expand a new expander.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;    
    private volatile PlaylistStatus status;
    /**
     * Set by a cancel request and checked by the load path after loading and by the expand path
     * before expanding.
     */
    private volatile boolean cancelled = false;
    /**
     * Shared by every instance and by callers through the static accessors; written by
     * setCurrentPlaylist, broadcastLoaded and broadcastExpanded, and read as the template for
     * expand and as the source for save.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcaster;
    
    public Audioplayer_1592590857_1c216c80ec_PlaylistManager() { 
        super("Audioplayer_1592590857_1c216c80ec_PlaylistManager");
        // Only the in-memory value starts as UNKNOWN; the persisted status keeps its old value
        // until the first setStatus call.
        status = PlaylistStatus.UNKNOWN;
    }

    static void setCurrentPlaylist(Playlist thePlaylist) {
        currentPlaylist = thePlaylist;
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }   
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because every broadcast method uses it, and onCreate runs before any intent
        // reaches onStartCommand or onHandleIntent.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // Stop a load that is still under way, unless a save is in progress
        if (status != PlaylistStatus.SAVING &&
                loader != null && 
                (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
 
        if (expander != null &&
                (expander.isPending() || expander.isRunning())) {           
            expander.cancel();
        }
        
        super.onDestroy();
    }   

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {       
            final String action = intent.getAction();
            // Handled here rather than in onHandleIntent so it takes effect at once instead of
            // waiting in the queue behind the load or expand it is meant to stop.
            if (ACTION_CANCEL.equals(action)) {
                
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
        // The cancel intent is still handed to super and queued; when it reaches onHandleIntent it
        // matches no action and does nothing.
        return super.onStartCommand(intent, flags, startId);               
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Playlist loaded, expanded;
        Resources res;
        int rFiles, rTitles, rDescriptions, rTrackTypes;
        String[] files, titles, descriptions, trackTypes;
        String playlistId, filename;
        
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                 
                setStatus(PlaylistStatus.LOADING);
                 
                filename = intent.getStringExtra(Audioplayer_1592590857_1c216c80ec_PlaylistManager.EXTRA_FILENAME);
                // With no extra the limit is 86,400,000 ms, one day; createLoadIntent always
                // passes 0, which turns the age check off.
                long maxAge = intent.getLongExtra(
                        Audioplayer_1592590857_1c216c80ec_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                 
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                loaded = loadPlaylist(filename, maxAge);
                
                // A cancel can arrive from the main thread while loadPlaylist runs, so this check
                // overrides whatever status the load left, and the result goes out as an error
                // rather than as not-loaded.
                if (cancelled || 
                        (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                // On this path the status left by loadPlaylist (NOT_FOUND, STALE or ERROR_LOADING)
                // travels in the broadcast as the reason.
                if (loaded != null) {
                    broadcastLoaded(filename, loaded);
                } else {
                    // Tell the client that no playlist could be loaded from the file
                    broadcastNotLoaded(filename);
                }                
                
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                
                boolean saveAfterExpanding = false;

                // Expand template playlist...
                expanded = null;
                // A local copy keeps the same template throughout even if setCurrentPlaylist is
                // called meanwhile.
                Playlist theCurrentPlaylist = currentPlaylist;
                if (theCurrentPlaylist != null) {
                    
                    playlistId = theCurrentPlaylist.id;
                    // Each id defaults to 0 when the extra is absent; getStringArray throws
                    // Resources.NotFoundException for an id that is not a string-array resource,
                    // so all four extras must be supplied.
                    rFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    rTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    rDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    rTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Saving needs the flag and a non-empty name; a missing name arrives as null,
                    // gets past the empty check, and is then rejected by savePlaylist with
                    // ERROR_SAVING.
                    filename = (saveAfterExpanding == true)
                            ? intent.getStringExtra(Audioplayer_1592590857_1c216c80ec_PlaylistManager.EXTRA_FILENAME)
                            : "";
                    if ("".equals(filename)) {
                        saveAfterExpanding = false;
                    }

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, theCurrentPlaylist.id);
                        return;
                    } else if (theCurrentPlaylist != null) {

                        res = getResources();
                        if (res != null) {

                            expander = new Playlist.PlaylistExpander(theCurrentPlaylist.id, theCurrentPlaylist.host);
                            if (expander != null) {

                                files = res.getStringArray(rFiles);
                                titles = res.getStringArray(rTitles);
                                descriptions = res.getStringArray(rDescriptions);
                                trackTypes = res.getStringArray(rTrackTypes);

                                expander.title = theCurrentPlaylist.title;
                                expander.description = theCurrentPlaylist.description;
                                expander.subtitle = theCurrentPlaylist.subtitle;
                                expander.artwork = theCurrentPlaylist.artwork;
                                // The result takes its id, host, title, description, subtitle and
                                // artwork from the template, and its tracks from the four resource
                                // arrays.
                                expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                
                // The expander may have been cancelled from onStartCommand while expand was
                // running.
                if (expander != null && expander.isCancelled()) { 
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                
                if (expanded != null) {
                    // AudioService is told before the broadcast, and any save runs after it, so
                    // the status moves from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    // Passes the expanded playlist.
                    AudioService.onPlaylistExpanded(expanded);
                    
                    broadcastExpanded(expanded);         
                    if (saveAfterExpanding) {
                        savePlaylist(expanded, filename);                 
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Setting SAVING first also stops onDestroy from cancelling the loader partway
                // through the write.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);            
                // Saves whatever currentPlaylist holds at that moment; when it is null the result
                // is ERROR_SAVING and an error broadcast.
                savePlaylist(currentPlaylist, filename);             
            } 
        }
    }

    /**
     * Returns a playlist only when the load was neither cancelled nor failed and the file is young
     * enough; otherwise it returns null and leaves a status that says why.
     */
    private Playlist loadPlaylist(String filename,
            long maxAge) {
        
        long then, now;
        Playlist pl = null;
        
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {

            try {
                // The time is taken before the load, so the time spent reading the file does not
                // count toward the playlist's age.
                now = System.currentTimeMillis();
                loader.load(this, filename);

                if (loader.isCancelled() || loader.hasFailed()) {
                    // A cancelled load keeps its status here, because onHandleIntent sets
                    // CANCELLED_LOADING once this returns.
                    if (!loader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return pl;
                }

                then = loader.timestamp;
                long deltaTime = now - then;
                
                // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms old, deltaTime
                // exceeds the limit, so the result is STALE and null; a timestamp in the future
                // gives a negative delta and is also stale.
                if (maxAge > 0 && (deltaTime < 0 || deltaTime > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return pl;
                } 

                pl = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(pl);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);            
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);       
            }
        }
        return pl;
    }
    
    /**
     * Checks both arguments before setting SAVING, so a rejected call goes straight to
     * ERROR_SAVING without passing through SAVING.
     */
    private void savePlaylist(Playlist thePlaylist, String filename) {
        
        if (thePlaylist == null) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;            
        }
        
        setStatus(PlaylistStatus.SAVING);       
        // The loader field is replaced by one that wraps the playlist for writing, which is the
        // loader onDestroy then sees.
        loader = new Playlist.PlaylistLoader(thePlaylist);
        if (loader == null) {
            return;
        }

        try {
            // writes the playlist to the file
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    /**
     * Every change is written with commit, which writes synchronously, so a reader in another
     * component sees the new status once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(Audioplayer_1592590857_1c216c80ec_PlaylistManager.TAG_STATUS, status);
    }

    private void persistStatus(String tag, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(Audioplayer_1592590857_1c216c80ec_PlaylistManager.PREFS_NAME, MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null) {
            return;
        }
        editor.putString(tag, status.name());
        editor.commit();
    }
    
    /**
     * Returns UNKNOWN when the key is absent; valueOf throws IllegalArgumentException for a stored
     * string that is not a constant name, and setStatus only ever stores name().
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences prefs = cw.getSharedPreferences(
                Audioplayer_1592590857_1c216c80ec_PlaylistManager.PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(Audioplayer_1592590857_1c216c80ec_PlaylistManager.TAG_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(
                    Audioplayer_1592590857_1c216c80ec_PlaylistManager.TAG_STATUS, PlaylistStatus.UNKNOWN.name()));
        } 
        
        return status;
    }
    
    /**
     * Each helper reads the persisted status, so it reflects the last step written by any service
     * instance.
     */
    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
    }
    
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING; 
    }

    /**
     * An explicit load request addressed to this service.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent =new Intent(ACTION_LOAD, null,
                context, Audioplayer_1592590857_1c216c80ec_PlaylistManager.class);
        intent.putExtra(Audioplayer_1592590857_1c216c80ec_PlaylistManager.EXTRA_FILENAME, filename);
        // a max age of 0 accepts a saved playlist of any age
        intent.putExtra(Audioplayer_1592590857_1c216c80ec_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        
        return intent;
    }

    /**
     * All broadcasts go through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers
     * registered inside this app process get them.
     */
    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Audioplayer_1592590857_1c216c80ec_PlaylistManager.EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);        
    }
  
    private void broadcastLoaded(String filename, Playlist thePlaylist) {
        if (thePlaylist == null)
            return;
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending, so a receiver that calls getCurrentPlaylist while handling the
        // broadcast gets this playlist.
        currentPlaylist = thePlaylist;
        // Clients fetch the playlist itself through getCurrentPlaylist()
        broadcast.putExtra(Audioplayer_1592590857_1c216c80ec_PlaylistManager.EXTRA_FILENAME, filename);    
        broadcast.putExtra(Audioplayer_1592590857_1c216c80ec_PlaylistManager.EXTRA_PLAYLIST_ID, thePlaylist.id);
        broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastNotLoaded(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status names the reason no playlist came back.
        broadcast.putExtra(Audioplayer_1592590857_1c216c80ec_PlaylistManager.EXTRA_STATUS, status.name());
        broadcast.putExtra(Audioplayer_1592590857_1c216c80ec_PlaylistManager.EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }
    
    private void broadcastExpanded(Playlist thePlaylist) {
        if (thePlaylist == null)
            return;        
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before sending, like the loaded broadcast, so receivers read the expanded playlist.
        currentPlaylist = thePlaylist;
        // Clients fetch the playlist itself through getCurrentPlaylist()
        broadcast.putExtra(Audioplayer_1592590857_1c216c80ec_PlaylistManager.EXTRA_PLAYLIST_ID, thePlaylist.id);    
        broadcaster.sendBroadcast(broadcast);  
    }
    
    /**
     * The status is always included; the filename and the playlist id are added only when not
     * null, so receivers must allow for either one being missing.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Audioplayer_1592590857_1c216c80ec_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(Audioplayer_1592590857_1c216c80ec_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(Audioplayer_1592590857_1c216c80ec_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcast);
    }
    
    public static String getPrefix() {
        return Audioplayer_1592590857_1c216c80ec_PlaylistManager.PREFIX;
    }

    /**
     * PREFIX is a compile-time constant, so these fields can use it even though it is declared
     * further down.
     */
    public static final String ACTION_LOAD = Audioplayer_1592590857_1c216c80ec_PlaylistManager.PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = Audioplayer_1592590857_1c216c80ec_PlaylistManager.PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = Audioplayer_1592590857_1c216c80ec_PlaylistManager.PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = Audioplayer_1592590857_1c216c80ec_PlaylistManager.PREFIX + "action.CANCEL";

    public static final String BROADCAST_PLAYLIST_SAVED = Audioplayer_1592590857_1c216c80ec_PlaylistManager.PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_LOADED = Audioplayer_1592590857_1c216c80ec_PlaylistManager.PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = Audioplayer_1592590857_1c216c80ec_PlaylistManager.PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = Audioplayer_1592590857_1c216c80ec_PlaylistManager.PREFIX + "broadcast.PLAYLIST_EXPANDED";
   
    public static final String BROADCAST_ERROR = Audioplayer_1592590857_1c216c80ec_PlaylistManager.PREFIX + "broadcast.ERROR";
    
    private static final String PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager.";  
    private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager"; 
    private static final String TAG_STATUS = "STATUS";
    
    /**
     * Extra keys are complete literal strings of their own and are not built from PREFIX.
     */
    public static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    
    public static final String EXTRA_FILENAME =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
        
    public static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    
    public static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
 
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    public static final String EXTRA_STATUS =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    
}
