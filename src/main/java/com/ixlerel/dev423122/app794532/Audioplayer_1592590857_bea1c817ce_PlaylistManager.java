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
 * IntentService runs LOAD, EXPAND and SAVE one at a time on a worker thread, while CANCEL is
 * caught earlier in onStartCommand on the main thread so it can interrupt work already running.
 */
public class Audioplayer_1592590857_bea1c817ce_PlaylistManager extends IntentService {

  // Shared constants
  
  private static final long PREF_PLAYLIST_LOAD_TIMEOUT_DEF = 86400000L; // 24 hours
  
  /**
   * Action names and extra names use different prefixes, so senders and receivers must take both
   * from this class instead of building them by hand.
   */
  private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bea1c817ce.PlaylistManager.";
  
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

  private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

  private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
  private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
  private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

  private static final String KEY_STATUS = "STATUS";
  private static final String PREF_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bea1c817ce.PlaylistManager";
  
  // Shared members
  
  private static Playlist currentPlaylist;

  // Private members
  
  private LocalBroadcastManager broadcastManager;
  /**
   * These fields are written from the main thread by cancel handling and read from the worker
   * thread, hence volatile.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistExpander playlistExpander;
  private volatile Playlist.PlaylistLoader playlistLoader;
  /**
   * Every change goes through setStatus so the in-memory value and the stored preference stay
   * equal.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  // Constructors
  
  public Audioplayer_1592590857_bea1c817ce_PlaylistManager() {
    // The name given to the superclass becomes the worker thread's name.
    super(Audioplayer_1592590857_bea1c817ce_PlaylistManager.class.getSimpleName());
  }

  // Shared methods

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  static void setCurrentPlaylist(Playlist playlist) {
    Audioplayer_1592590857_bea1c817ce_PlaylistManager.currentPlaylist = playlist;
  }
  
  // Public methods
  
  @Override
  public void onCreate() {
    super.onCreate();
    
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy() {
    
    // A loader used for saving is left running while the service is destroyed, so a save in
    // progress is not cut short.
    if (status != PlaylistStatus.SAVING) {
      
      if (null != playlistLoader) {
        
        if (playlistLoader.isPending() || playlistLoader.isRunning()) {
          
          playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
      }
    }
    
    if (null != playlistExpander) {
      
      if (playlistExpander.isPending() || playlistExpander.isRunning()) {
        
        playlistExpander.cancel();
      }
    }
    
    super.onDestroy();
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    
    // Detect if the incoming intent is asking to cancel.
    if (null != intent) {
      
      String action = intent.getAction();
      // This check runs before the intent is queued, so a cancel takes effect while an earlier
      // intent is still being handled.
      if (ACTION_CANCEL.equals(action)) {
        
        // The flag stays set for the rest of this service instance, so any intent handled
        // afterwards sees it too.
        cancelled = true;
        
        // Cancel the playlist loader if it exists.
        if (null != playlistLoader) {
          
          playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        
        // Cancel the playlist expander if it exists.
        if (null != playlistExpander) {
          
          playlistExpander.cancel();
        }

        // Stop self as soon as possible.
        stopSelf();
      }
    }

    // The cancel intent is still queued and reaches onHandleIntent, which ignores it.
    return super.onStartCommand(intent, flags, startId);
  }
  
  @Override
  protected void onHandleIntent(Intent intent) {
    
    // Handle load, expand and save intents.
    if (null != intent) {
      
      String action = intent.getAction();
      
      // LOAD
      if (ACTION_LOAD.equals(action)) {
        
        setStatus(PlaylistStatus.LOADING);
        
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // With no extra the limit is 24 hours; createLoadIntent passes 0, which turns the age
        // check off.
        long expiresAfterMsecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PREF_PLAYLIST_LOAD_TIMEOUT_DEF);
        
        if ((null != filename) && (!"".equals(filename))) {
          
          Playlist playlist = loadPlaylist(filename, expiresAfterMsecs);

          // Check to see if loading was cancelled
          if ((cancelled) || ((null != playlistLoader) && (playlistLoader.isCancelled())) || ((null != playlistExpander) && (playlistExpander.isCancelled()))) {

            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            
          } else {

            // Handle loaded playlist, or error message.
            if (null != playlist) {
              
              if (null != playlist) {
                
                Intent loadedIntent = new Intent();
                loadedIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                
                // Update current static Playlist object
                setCurrentPlaylist(playlist);
                
                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                
                broadcastManager.sendBroadcast(loadedIntent);
              }
              
            } else {
              
              // Broadcast a playlist not loaded message.
              Intent notLoadedIntent = new Intent();
              notLoadedIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
              notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              
              // Status is the value loadPlaylist left, e.g. STALE or NOT_FOUND, so receivers can
              // tell why nothing loaded.
              notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
              notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
              
              // Broadcast message
              broadcastManager.sendBroadcast(notLoadedIntent);
            }
          }

        } else {
          
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        
      }
      
      // EXPAND
      else if (ACTION_EXPAND.equals(action)) {
        
        setStatus(PlaylistStatus.EXPANDING);
        
        // Expanding works on the playlist most recently loaded or expanded; with none there is
        // nothing to expand.
        Playlist playlist = currentPlaylist;
        String playlistId = null;
        if (null != playlist) {
          
          playlistId = playlist.id;

          // A missing resource id stays 0, which getStringArray does not accept, so all four
          // extras have to be given.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename still passes here; savePlaylist rejects it later and broadcasts an
          // error.
          boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          
          Playlist expandedPlaylist = null;
  
          // Check to see if expanding was already cancelled.
          if (cancelled) {
  
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
            
          } else {
  
            // Expand playlist object if not null.
            if (null != playlist) {
              
              // The track arrays come from the app resources.
              Resources resources = this.getResources();
              if (null != resources) {

                playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
              
                if (null != playlistExpander) {

                  // Pass in file names, titles, descriptions, and track type resources.
                  String[] files = resources.getStringArray(filesResId);
                  String[] titles = resources.getStringArray(titlesResId);
                  String[] descriptions = resources.getStringArray(descriptionsResId);
                  String[] trackTypes = resources.getStringArray(trackTypesResId);
                  
                  // Copy the playlist settings, and start expanding process.
                  playlistExpander.extras.put("properties", playlist.extras.get("properties"));
                  playlistExpander.extras.put("options", playlist.extras.get("options"));
                  playlistExpander.extras.put("metadata", playlist.extras.get("metadata"));
                  playlistExpander.extras = playlist.extras;
                  expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                }
              }
            }
          }
  
          // During expanding, if it was cancelled, broadcast a cancelled message.
          if ((null != playlistExpander) && (playlistExpander.isCancelled())) {
            
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
  
          // Handle expanded playlist.
          if (null != expandedPlaylist) {
            
            setStatus(PlaylistStatus.EXPANDED);
            
            // Notify the audio service that a playlist has been expanded.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            
            if (null != expandedPlaylist) {
              
              Intent expandedIntent = new Intent();
              expandedIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
              expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              
              // Update current static Playlist object
              setCurrentPlaylist(expandedPlaylist);
              
              expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
  
              // Broadcast message
              broadcastManager.sendBroadcast(expandedIntent);
            }
            
            // If save is true, then save the playlist
            if (saveAfterExpanding) {
              
              savePlaylist(expandedPlaylist, filename);
            }
            
          } else {
            
            // Error expanding
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }

        } else {

          // Error expanding
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      
      // SAVE
      else if (ACTION_SAVE.equals(action)) {
        
        // Status is set to SAVING before the save starts so that onDestroy leaves the save
        // running.
        setStatus(PlaylistStatus.SAVING);
        
        // A null current playlist makes savePlaylist broadcast ERROR_SAVING.
        Playlist playlist = currentPlaylist;
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        
        // Save playlist
        savePlaylist(playlist, filename);
      }
      
      // CANCEL
      else if (ACTION_CANCEL.equals(action)) {
        
        // No need to do anything
      }
      
    }
  }
  
  // Private methods
  
  /**
   * Load a collapsed playlist from disk and return the result. If not found, or any other
   * error occurs, then return null.
   * @param filename Name of file to load.
   * @param expiresAfterMsecs Milliseconds after which the playlist is stale; zero or less never expires.
   * @return Loaded playlist from file, or null if playlist hasn't been loaded.
   */
  private Playlist loadPlaylist(String filename, long expiresAfterMsecs) {
    
    Playlist loadedPlaylist = null;
    
    playlistLoader = new Playlist.PlaylistLoader();
    if (null != playlistLoader) {
      
      try {
        
        // The time is read before loading, so a slow load does not make the file look older than
        // it is.
        long now = System.currentTimeMillis();
        playlistLoader.load(this, filename);

        if ((playlistLoader.isCancelled()) || (playlistLoader.hasFailed())) {
          
          // Cancelled or failed
          if (playlistLoader.hasFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
          
        } else {
        
          // Check to see last modified time is older than expiresAfterMsecs.
          long fileAge = now - playlistLoader.timestamp;
          // With a 24-hour limit, a file modified 25 hours ago is stale; a modification time in
          // the future also counts as stale.
          if ((expiresAfterMsecs > 0) && ((fileAge < 0) || (fileAge > expiresAfterMsecs))) {
    
            // Set stale status flag.
            setStatus(PlaylistStatus.STALE);
    
          } else {
    
            // Set fresh status flag.
            loadedPlaylist = playlistLoader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            
            // Notify the audio service that the playlist has been loaded.
            AudioService.onPlaylistLoaded(loadedPlaylist);
          }
        }
        
      } catch (FileNotFoundException e) {
  
        // Playlist file not found.
        setStatus(PlaylistStatus.NOT_FOUND);
  
      } catch (IOException e) {
  
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return loadedPlaylist;
  }
  
  /**
   * Saves a Playlist object, and broadcasts a message of there being an error or
   * of the playlist having been saved.
   * @param playlist Playlist to save.
   * @param filename Name of file to save playlist to.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    
    // Create and save playlist
    if ((null != playlist) && (null != filename) && (!"".equals(filename))) {
      
      // Setup loader and save resources.
      setStatus(PlaylistStatus.SAVING);
      
      playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (null == playlistLoader) {

        return;
      }

      try {

        // Save playlist.
        playlistLoader.save(this, filename);
        
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        return;

      } catch (IOException e) {

        e.printStackTrace();
      }
    }
    
    // Reached on bad arguments or a failed write; the success path returns before this.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  private void setStatus(PlaylistStatus status) {
    
    this.status = status;
    saveStatus(KEY_STATUS, status);
  }

  private void saveStatus(String key, PlaylistStatus status) {

    SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    if (null != prefs) {

      SharedPreferences.Editor prefsEdit = prefs.edit();
      if (null != prefsEdit) {

        prefsEdit.putString(key, status.name());
        // commit writes synchronously, so another component reading the status right afterwards
        // sees the new value.
        prefsEdit.commit();
      }
    }
  }
  
  // Status queries

  /**
   * Returns the status of how PlaylistManager thinks the playlist state is.
   * @return Status of playlist.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    if (null != prefs) {

      if (prefs.contains(KEY_STATUS)) {

        // Only values written by saveStatus are stored here, so valueOf gets a known constant
        // name.
        status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
      }
    }
    
    return status;
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper) {
    
    return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
  }
  
  static boolean isLoading(ContextWrapper contextWrapper) {
    
    PlaylistStatus status = getStatus(contextWrapper);
    // EXPANDING also counts as loading, since the playlist is not ready yet.
    return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }

  static boolean isSaving(ContextWrapper contextWrapper) {
    
    PlaylistStatus status = getStatus(contextWrapper);
    // EXPANDING also counts as saving, because an expand may end in a save.
    return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
  }

  // Intent stuff
  
  /**
   * Returns an intent to load a playlist from disk without checking its age.
   * @param context Context to get calling with.
   * @param filename Filename to use for loading from disk.
   */
  static Intent createLoadIntent(Context context, String filename) {
    
    Intent intent = new Intent(Audioplayer_1592590857_bea1c817ce_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1592590857_bea1c817ce_PlaylistManager.class);
    
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  
  /**
   * Broadcasts an intent as PLAYLIST_SAVED, with the file name it was saved to.
   * @param filename Filename where playlist has been saved.
   */
  private void broadcastSaved(String filename) {
    
    Intent savedIntent = new Intent();
    savedIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
    
    savedIntent.putExtra(EXTRA_FILENAME, filename);

    // Broadcast message
    broadcastManager.sendBroadcast(savedIntent);
  }
  
  /**
   * Broadcasts an intent as ERROR.
   * @param filename Name of the playlist file, if any.
   * @param playlistId ID of Playlist being loaded, saved, or expanded.
   */
  private void broadcastError(String filename, String playlistId) {

    Intent errorIntent = new Intent();

    errorIntent.setAction(BROADCAST_PREFIX + "ERROR");
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

    // The status sent is whatever setStatus set just before this call.
    errorIntent.putExtra(EXTRA_STATUS, status.name());

    // FILENAME
    if (null != filename) {
      errorIntent.putExtra(EXTRA_FILENAME, filename);
    }

    // PLAYLIST_ID
    if (null != playlistId) {
      errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }

    // Broadcast message
    broadcastManager.sendBroadcast(errorIntent);
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

}
