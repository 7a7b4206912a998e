package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs each requested action one at a time on the IntentService worker thread; only ACTION_CANCEL
 * is acted on immediately, from onStartCommand on the main thread, which is why the fields it
 * touches are volatile.
 */
public class Audioplayer_1592590857_c8728159a8_PlaylistManager extends IntentService {

  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  private volatile Playlist.PlaylistExpander                expander;
  private volatile Playlist.PlaylistLoader                  loader;
  private volatile PlaylistStatus                           status;
  private volatile boolean                                  cancelRequested;
  /**
   * Static so the Playlist survives between intents and service instances; ACTION_EXPAND and
   * ACTION_SAVE work on whatever this holds, and stay null until a load succeeds or
   * setLoadedPlaylist is called.
   */
  private static Playlist                                   loadedPlaylist;

  /** Standard prefix for actions this service handles. */
  private static final String            ACTION_PREFIX                                =
      "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c8728159a8.PlaylistManager.";

  /** Prefix for the extras of actions and broadcasts. */
  private static final String            EXTRA_PREFIX                                 =
      "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";

  /**
   * Standard prefix for broadcasts this service sends.
   * 
   * @see {@link #ACTION_PLAYLIST_LOADED}
   * @see {@link #ACTION_PLAYLIST_NOT_LOADED}
   * @see {@link #ACTION_PLAYLIST_EXPANDED}
   * @see {@link #ACTION_PLAYLIST_SAVED}
   * @see {@link #ACTION_ERROR}
   */
  private static final String            BROADCAST_PREFIX                             =
      "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c8728159a8.PlaylistManager.broadcast.";

  /**
   * Action to load a Playlist file.<br>
   * Required extras:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_FILENAME}: Name of the Playlist file to load<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; Optional:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_MAX_AGE_MILLISECS}: 0 to always load the file, otherwise the
   * maximum age of the file. Defaults to one day<br>
   * <br>
   * On completion a broadcast is sent:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #ACTION_PLAYLIST_LOADED}<br>
   * Extras:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_FILENAME}<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_PLAYLIST_ID}<br>
   * or<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #ACTION_PLAYLIST_NOT_LOADED}<br>
   * Extras:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_FILENAME}<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_STATUS}<br>
   * or<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #ACTION_ERROR}<br>
   * Extras:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_FILENAME}<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_STATUS}
   */
  public static final String             ACTION_LOAD                                  =
      ACTION_PREFIX + "action.LOAD";

  /**
   * Action to expand a previously loaded Playlist.<br>
   * Required extras:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_FILES_RES_ID}: Resource id of the files to retrieve<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_TITLES_RES_ID}: Resource id of the corresponding titles<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_DESCRIPTIONS_RES_ID}: Resource id of the corresponding
   * descriptions<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_TRACK_TYPES_RES_ID}: Resource id of the corresponding track
   * types<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; Optional:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_FILENAME}: Playlist file to save the expanded list of tracks to<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_SAVE_AFTER_EXPANDING}: If true the playlist will be saved<br>
   * <br>
   * On completion a broadcast is sent:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #ACTION_PLAYLIST_EXPANDED}<br>
   * Extras:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_PLAYLIST_ID}<br>
   * or<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #ACTION_ERROR}<br>
   * Extras:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_PLAYLIST_ID}<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_STATUS}
   */
  public static final String             ACTION_EXPAND                                =
      ACTION_PREFIX + "action.EXPAND";

  /**
   * Action to save the currently loaded Playlist.<br>
   * Required extras:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_FILENAME}: Playlist file to save the list of tracks to<br>
   * <br>
   * On completion a broadcast is sent:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #ACTION_PLAYLIST_SAVED}<br>
   * Extras:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_FILENAME}<br>
   * or<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #ACTION_ERROR}<br>
   * Extras:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_FILENAME}<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_STATUS}
   */
  public static final String             ACTION_SAVE                                  =
      ACTION_PREFIX + "action.SAVE";

  /** Action to cancel any load or expand task currently being executed and stop the service. */
  public static final String             ACTION_CANCEL                                =
      ACTION_PREFIX + "action.CANCEL";

  /** Extra containing the name of the Playlist file to retrieve or write to. */
  public static final String             EXTRA_FILENAME                               =
      EXTRA_PREFIX + "FILENAME";

  /** Extra containing the maximum acceptable age of a Playlist file. */
  public static final String             EXTRA_MAX_AGE_MILLISECS                      =
      EXTRA_PREFIX + "MAX_AGE_MILLISECS";

  /** Extra containing the resource id of the files to expand. */
  public static final String             EXTRA_FILES_RES_ID                           =
      EXTRA_PREFIX + "FILES_RES_ID";

  /** Extra containing the resource id of the titles to expand files with. */
  public static final String             EXTRA_TITLES_RES_ID                          =
      EXTRA_PREFIX + "TITLES_RES_ID";

  /** Extra containing the resource id of the descriptions to expand files with. */
  public static final String             EXTRA_DESCRIPTIONS_RES_ID                    =
      EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

  /** Extra containing the resource id of the track types to expand files with. */
  public static final String             EXTRA_TRACK_TYPES_RES_ID                     =
      EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

  /** Extra containing a flag signaling if the expanded list of tracks should be saved. */
  public static final String             EXTRA_SAVE_AFTER_EXPANDING                   =
      EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

  /** Extra containing the id of a loaded or expanded Playlist. */
  public static final String             EXTRA_PLAYLIST_ID                            =
      EXTRA_PREFIX + "PLAYLIST_ID";

  /** Extra containing the name of the current status. */
  public static final String             EXTRA_STATUS                                 =
      EXTRA_PREFIX + "STATUS";

  /**
   * Broadcast action signaling a Playlist file has been loaded.<br>
   * Sent in response to {@link #ACTION_LOAD} after the load task was successful and if loaded Playlist is not
   * null.<br>
   * Extras:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_FILENAME}<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_PLAYLIST_ID}
   */
  public static final String             ACTION_PLAYLIST_LOADED                       =
      BROADCAST_PREFIX + "PLAYLIST_LOADED";

  /**
   * Broadcast action signaling a Playlist file was not loaded.<br>
   * Sent in response to {@link #ACTION_LOAD} after the load task was not successful and if loaded Playlist is
   * null.<br>
   * Extras:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_FILENAME}<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_STATUS}
   */
  public static final String             ACTION_PLAYLIST_NOT_LOADED                   =
      BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

  /**
   * Broadcast action signaling a Playlist has been expanded.<br>
   * Sent in response to {@link #ACTION_EXPAND} after the expand task was successful and if expanded Playlist
   * is not null.<br>
   * Extras:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_PLAYLIST_ID}
   */
  public static final String             ACTION_PLAYLIST_EXPANDED                     =
      BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

  /**
   * Broadcast action signaling a Playlist has been saved.<br>
   * Sent in response to {@link #ACTION_SAVE} after the save task was successful.<br>
   * Extras:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_FILENAME}
   */
  public static final String             ACTION_PLAYLIST_SAVED                        =
      BROADCAST_PREFIX + "PLAYLIST_SAVED";

  /**
   * Broadcast action signaling an error occurred.<br>
   * Sent in response to one of the following actions:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #ACTION_LOAD}<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #ACTION_EXPAND}<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #ACTION_SAVE}<br>
   * Extras:<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_FILENAME} (only with {@link #ACTION_LOAD} and {@link #ACTION_SAVE})<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_STATUS}<br>
   * &nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_PLAYLIST_ID} (only with {@link #ACTION_EXPAND})
   */
  public static final String             ACTION_ERROR                                 =
      BROADCAST_PREFIX + "ERROR";

  /** Key for the persisted Status value. */
  private static final String            PREFERENCE_KEY_STATUS                        = "STATUS";

  /** Initializes a new instance of this class. */
  public Audioplayer_1592590857_c8728159a8_PlaylistManager() {
    super("Audioplayer_1592590857_c8728159a8_PlaylistManager");
    // Starts at UNKNOWN so broadcastError can always call status.name(), even before any action
    // has set a status.
    status = PlaylistStatus.UNKNOWN;
  }

  /**
   * Sets the loaded Playlist object without sending a broadcast.
   * 
   * @param loadedPlaylist
   *          A loaded Playlist object, or null.
   */
  static void setLoadedPlaylist(Playlist loadedPlaylist) {
    Audioplayer_1592590857_c8728159a8_PlaylistManager.loadedPlaylist = loadedPlaylist;
  }

  /**
   * Gets the last-loaded Playlist object.
   * 
   * @return Returns the last-loaded Playlist object, or null.
   */
  static Playlist getLoadedPlaylist() {
    return loadedPlaylist;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must be set here before any intent is handled, because every broadcast path dereferences
    // broadcastManager without a null check.
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // Cancel a running loader unless a save is in progress
    if (status != PlaylistStatus.SAVING && loader != null) {
      if (loader.isPending() || loader.isRunning()) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }
    if (expander != null) {
      if (expander.isPending() || expander.isRunning()) {
        expander.cancel();
      }
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Handled here rather than in onHandleIntent because that queue runs one intent at a time, so
    // a cancel queued behind a long load or expand would only run after it had finished.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      // The flag stays set for the rest of this instance's life, so any LOAD or EXPAND still
      // queued after it reports a cancellation instead of running.
      cancelRequested = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
      final String action = intent.getAction();
      // Perform the action that was requested
      if (ACTION_LOAD.equals(action)) {
        updateStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Defaults to one day
        final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        if (filename == null || "".equals(filename)) {
          updateStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null); // Broadcast that an error occurred while loading
        } else {
          final Playlist p = loadPlaylist(filename, maxAge);
          // A cancel may have been requested while loading
          if (cancelRequested || (loader != null && loader.isCancelled())
              || (expander != null && expander.isCancelled())) {
            updateStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null); // Broadcast that loading the Playlist was cancelled
          } else if (p != null) {
            if (p != null) {
              // Broadcast that a Playlist has been loaded from file
              Intent broadcast = new Intent();
              broadcast.setAction(ACTION_PLAYLIST_LOADED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // Store the loaded Playlist object before broadcasting
              loadedPlaylist = p;
              broadcast.putExtra(EXTRA_FILENAME, filename);
              broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
              broadcastManager.sendBroadcast(broadcast);
            }
          } else {
            Intent broadcast = new Intent();
            broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Carries the reason set inside loadPlaylist, such as STALE or NOT_FOUND, so receivers
            // can tell a stale file from a missing one.
            broadcast.putExtra(EXTRA_STATUS, status.name());
            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(broadcast);
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        updateStatus(PlaylistStatus.EXPANDING);
        final Playlist p = loadedPlaylist;
        if (p != null) {
          final String id = p.id;
          // A missing extra falls back to resource id 0, which is not a valid id, so
          // getStringArray fails instead of returning an empty list.
          final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String saveToFile = intent.getStringExtra(EXTRA_FILENAME);
          // An empty filename turns the save off, but a null filename with the flag set still
          // reaches savePlaylist, which reports ERROR_SAVING.
          final boolean saveAfterExpanding = "".equals(saveToFile) ? false : intent.getBooleanExtra(
              EXTRA_SAVE_AFTER_EXPANDING, false);
          final Playlist expandedPlaylist;
          if (cancelRequested) {
            updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, p.id); // Broadcast that expanding the Playlist was cancelled
            return;
          } else if (p != null) {
            final Resources r = getResources();
            if (r != null) {
              expander = new Playlist.PlaylistExpander(p.id, p.title);
              // The expander is kept in a field so onStartCommand and onDestroy can cancel it from
              // another thread while expand runs.
              if (expander != null) {
                // All four arrays come from separate resources, so the lists are expected to line
                // up entry by entry.
                final String[] files = r.getStringArray(filesId);
                final String[] titles = r.getStringArray(titlesId);
                final String[] descriptions = r.getStringArray(descriptionsId);
                final String[] trackTypes = r.getStringArray(trackTypesId);
                expander.author = p.author;
                expander.description = p.description;
                expander.extras.put("info", p.extras.get("info"));
                expander.artwork = p.artwork;
                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes)
                    .build();
              } else {
                expandedPlaylist = null;
              }
            } else {
              expandedPlaylist = null;
            }
          } else {
            expandedPlaylist = null;
          }
          // The expander may have been cancelled while expanding
          if (expander != null && expander.isCancelled()) {
            updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, id); // Broadcast that a Playlist has been cancelled while expanding
          } else if (expandedPlaylist != null) {
            updateStatus(PlaylistStatus.EXPANDED);
            // This is passed the expanded Playlist, including the newly added tracks.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null) {
              // Broadcast that the Playlist has been expanded
              Intent broadcast = new Intent();
              broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // Store the expanded Playlist object before broadcasting
              loadedPlaylist = expandedPlaylist;
              broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
              broadcastManager.sendBroadcast(broadcast);
            }
            // savePlaylist sends its own broadcasts
            if (saveAfterExpanding) {
              savePlaylist(expandedPlaylist, saveToFile);
            }
          } else {
            updateStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, id); // Broadcast that an error occurred while expanding
          }
        } else {
          updateStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null); // Broadcast that there is no Playlist to expand
        }
      } else if (ACTION_SAVE.equals(action)) {
        updateStatus(PlaylistStatus.SAVING);
        final Playlist p = loadedPlaylist;
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A null loadedPlaylist or an empty filename is turned into an ERROR_SAVING broadcast by
        // savePlaylist.
        savePlaylist(p, filename); // Broadcasts that a Playlist has been saved, or that an error occurred
      } else if (ACTION_CANCEL.equals(action)) {
        // Handled in onStartCommand
      }
    }
  }

  /**
   * Reads a Playlist file synchronously.
   * 
   * @param filename
   *          Name of the Playlist file to read.
   * @param maxAgeMillis
   *          0 to always load the file, otherwise the maximum age the file may have to be loaded.
   * @return The loaded Playlist, or null.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // The time is read before loading, so time spent reading the file does not count toward
        // the file's age.
        final long now = System.currentTimeMillis();
        loader.load(this, filename);
        if (loader.isCancelled() || loader.hasFailed()) {
          if (loader.hasFailed()) {
            updateStatus(PlaylistStatus.ERROR_LOADING);
          }
          return null;
        }
        final long age = now - loader.timestamp;
        // A timestamp later than now gives a negative age and is treated as stale, not fresh.
        // Example: maxAge 86400000 and age 90000000 gives STALE; maxAge 0 always loads.
        if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
          // A stale file is read but then dropped: the method returns null and the caller
          // broadcasts PLAYLIST_NOT_LOADED with status STALE.
          updateStatus(PlaylistStatus.STALE);
        } else {
          final Playlist p = loader.getPlaylist(this);
          updateStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(p);
          return p;
        }
      } catch (FileNotFoundException e) {
        updateStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        updateStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return null;
  }

  /**
   * Saves a Playlist file synchronously and broadcasts that the file has been saved.
   * 
   * @param p
   *          The Playlist to save.
   * @param filename
   *          The name of the Playlist file to write.
   */
  private void savePlaylist(final Playlist p, final String filename) {
    // Each failure path sends exactly one broadcast, so callers (including the expand path) never
    // need to send their own.
    if (p == null || filename == null || "".equals(filename)) {
      updateStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null); // Broadcast that an error occurred while saving the file
      return;
    }
    updateStatus(PlaylistStatus.SAVING);
    // Reuses the loader field, so the SAVING check in onDestroy protects this writer from being
    // cancelled.
    loader = new Playlist.PlaylistLoader(p);
    if (loader == null) {
      return;
    }
    try {
      loader.save(this, filename);
      // Set the state before broadcasting
      updateStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename); // Broadcast that the Playlist has been saved
    } catch (IOException e) {
      e.printStackTrace();
      updateStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null); // Broadcast that an error occurred while saving the file
    }
  }

  /**
   * Updates the status and persists it in this class's SharedPreferences.
   * 
   * @param status
   *          One of the {@link PlaylistStatus} values.
   */
  private void updateStatus(PlaylistStatus status) {
    // The field is always updated first, since broadcastError reads status.name() right after this
    // call.
    this.status = status;
    persistStatus(PREFERENCE_KEY_STATUS, status);
  }

  /**
   * Persists the status in this class's SharedPreferences.
   * 
   * @param key
   *          Key for the persisted {@link PlaylistStatus} value.
   * @param status
   *          One of the {@link PlaylistStatus} values.
   */
  private void persistStatus(String key, PlaylistStatus status) {
    SharedPreferences preferences = getSharedPreferences(
        "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c8728159a8.PlaylistManager",
        Context.MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // Written with commit() instead of apply() so that readStatus, even from another
        // component, sees the new value as soon as this returns.
        editor.commit();
      }
    }
  }

  /**
   * Reads the status persisted in this class's SharedPreferences.
   * 
   * @param context
   *          The context whose SharedPreferences contain the status.
   * @return The last persisted status, or {@link PlaylistStatus#UNKNOWN}.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = context
        .getSharedPreferences(
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c8728159a8.PlaylistManager",
            Context.MODE_PRIVATE);
    // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
    if (preferences != null && preferences.contains(PREFERENCE_KEY_STATUS)) {
      status = PlaylistStatus.valueOf(preferences.getString(PREFERENCE_KEY_STATUS,
          PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  /**
   * Checks if a Playlist is being expanded.
   * 
   * @param context
   *          The context whose SharedPreferences contain this class's state.
   */
  static boolean isExpanding(ContextWrapper context) {
    // Reads the persisted status, so after the process dies mid-expansion it can still report
    // EXPANDING until another status is written.
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * Checks if a Playlist is either being loaded or expanded.
   * 
   * @param context
   *          The context whose SharedPreferences contain this class's state.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Checks if a Playlist is either being saved or expanded.
   * 
   * @param context
   *          The context whose SharedPreferences contain this class's state.
   */
  static boolean isSavingOrExpanding(ContextWrapper context) {
    final PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Creates an Intent to load the given Playlist file regardless of its age.
   */
  static Intent createLoadIntent(Context context, String filename) {
    final Intent loadIntent = new Intent(ACTION_LOAD, null, context,
        Audioplayer_1592590857_c8728159a8_PlaylistManager.class);
    loadIntent.putExtra(EXTRA_FILENAME, filename);
    // A max age of 0 turns off the staleness check, so the file loads whatever its timestamp.
    loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return loadIntent;
  }

  /** Broadcasts that the Playlist was saved. */
  private void broadcastPlaylistSaved(String filename) {
    Intent broadcast = new Intent();
    broadcast.setAction(ACTION_PLAYLIST_SAVED);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcast);
  }

  /**
   * Broadcasts that an error occurred.
   * 
   * @param filename
   *          The filename related to the action that was executed when the error occurred, or null if the
   *          error is not related to a file action (i.e. when EXPAND is run). If null, no filename is sent.
   * @param id
   *          The id of the playlist that was expanded, or null. If null, no id is sent.
   */
  private void broadcastError(String filename, String id) {
    Intent broadcast = new Intent();
    broadcast.setAction(ACTION_ERROR);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    // The status always comes from the field, so callers must update it before calling this, or
    // the broadcast carries the previous state.
    broadcast.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      broadcast.putExtra(EXTRA_FILENAME, filename);
    }
    if (id != null) {
      broadcast.putExtra(EXTRA_PLAYLIST_ID, id);
    }
    broadcastManager.sendBroadcast(broadcast);
  }

  /**
   * Gets the standard prefix for all actions.
   * 
   * @return String containing the prefix.
   */
  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

}
