/*
 * Runs playlist work on a single background worker, handling load, expand, save and cancel
 * intents. Each step records a status both in a field and in private SharedPreferences, so other
 * components can poll it through the static helpers, and each outcome is announced by a local
 * broadcast. A successful load or expand replaces the static current playlist, which later expand
 * and save requests read. Cancel is handled on the main thread in onStartCommand. It flags the
 * active loader or expander, and the worker checks those flags once its blocking call returns.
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

public class Audioplayer_1592590857_58ec7ba6f0_PlaylistManager extends IntentService {
  /**
   * Volatile because the worker thread writes it and onDestroy reads it on the main thread; it
   * starts as UNKNOWN until the first setStatus.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only on the main thread by a CANCEL intent and never reset for this service instance, so
   * any later LOAD or EXPAND that the same instance handles ends as CANCELLED_LOADING or
   * CANCELLED_EXPANDING.
   */
  private volatile boolean cancelled;
  /**
   * Holds the latest loader from either loadPlaylist or savePlaylist, so whatever cancels it
   * affects the most recent load or save.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager;

  /**
   * Shared by every instance and by static callers; it is replaced after a successful load or
   * expand and read by EXPAND and SAVE.
   */
  private static Playlist currentPlaylist;

  public Audioplayer_1592590857_58ec7ba6f0_PlaylistManager() {
    super("Audioplayer_1592590857_58ec7ba6f0_PlaylistManager");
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
    // While the stored status is SAVING, the loader belongs to a save and its state is left
    // untouched; otherwise a pending or running load is marked CANCELLED.
    if (status != PlaylistStatus.SAVING) {
      if ((loader != null) && (loader.isPending() || loader.isRunning())) {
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
    if (intent != null) {
      if ((getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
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
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      if ((getActionPrefix() + "action.LOAD").equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
        // With no extra, the maximum age is 86400000 ms (24 hours); a value of 0 or less turns off
        // the staleness check in loadPlaylist.
        long maxAge = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        // A null or empty filename fails before any loader is made; with a null name the error
        // broadcast carries no FILENAME extra.
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        Playlist playlist = loadPlaylist(filename, maxAge);

        // Cancellation is checked after loading, whatever the result, and it also counts an
        // expander left cancelled by an earlier EXPAND in this instance.
        if (cancelled || (loader!= null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }

        // A null playlist here means STALE, NOT_FOUND or ERROR_LOADING; the STATUS extra lets
        // receivers tell these apart.
        if (playlist == null) {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
          broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
          broadcastManager.sendBroadcast(broadcastIntent);
        }
        else {

          if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The shared playlist is replaced before the broadcast, so receivers calling
            // getCurrentPlaylist see the new one.
            currentPlaylist = playlist;
            broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
            broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
          }

        }

      }
      else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Takes a snapshot of the static field so that a setCurrentPlaylist call during expansion
        // does not change which playlist is used.
        Playlist current = currentPlaylist;
        if (current == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String playlistId = current.id;
        // Each ID must name a string-array resource; getStringArray throws
        // Resources.NotFoundException for an ID that does not exist, such as the default 0.
        int filesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
        // Saving needs the flag set and a filename that is not empty; a null filename passes this
        // test but is rejected in savePlaylist, which ends as ERROR_SAVING.
        boolean save = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        Playlist expanded = null;
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, current.id);
          return;
        }
        else if (current == null) {
          expanded = null;
        }
        else {
          Resources res = getResources();
          if (res != null) {
            // The expander starts from the current playlist's id, name, title, files, description
            // and "type" extra, then merges the four resource arrays; build returns a new
            // Playlist.
            expander = new Playlist.PlaylistExpander(current.id, current.name);
            if (expander != null) {
              String[] files = res.getStringArray(filesResId);
              String[] titles = res.getStringArray(titlesResId);
              String[] descriptions = res.getStringArray(descriptionsResId);
              String[] trackTypes = res.getStringArray(trackTypesResId);
              expander.title = current.title;
              expander.files = current.files;
              expander.description = current.description;
              expander.extras.put("type", current.extras.get("type"));
              expanded = expander.expand(files, titles, descriptions, trackTypes).build();
            }
          }
        }
        // A CANCEL during expand() is found here and wins over any result that was built.
        if ((expander != null) && (expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
        }
        else {
          if (expanded != null) {
            // AudioService is told about the expanded playlist before the shared field is replaced
            // and before the broadcast goes out.
            setStatus(PlaylistStatus.EXPANDED);
            // Called with the expanded result.
            AudioService.onPlaylistExpanded(expanded);

            if (expanded != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = expanded;
              broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
              broadcastManager.sendBroadcast(broadcastIntent);
            }

            // Saving moves the status on to SAVING and then to SAVED or ERROR_SAVING, so EXPANDED
            // does not stay as the stored status.
            if (save) {
              savePlaylist(expanded, filename);
            }
          }
          else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
      }
      else if ((getActionPrefix() + "action.SAVE").equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
        // Saves whatever playlist is current; if none has been loaded or expanded yet, this ends
        // as ERROR_SAVING with an error broadcast.
        savePlaylist(currentPlaylist, filename);
      }
      else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
        // same actions are performed in onStartCommand
      }
    }
  }

  private Playlist loadPlaylist(String filename, long maxAge) {
    // The loader is stored in the field before load() starts, so a CANCEL on the main thread can
    // reach it while it runs.
    loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (loader != null) {
      try {
        // The age is measured from the moment before loading; for example, with a timestamp
        // 90,000,000 ms before now and a max age of 86,400,000, the age is larger and the result
        // is STALE.
        long now = System.currentTimeMillis();
        loader.load(this, filename);
        // A cancelled load returns null without changing the status; onHandleIntent then sets
        // CANCELLED_LOADING.
        if (loader.isCancelled() || loader.hasFailed()) {
          playlist = null;
          if (loader.hasFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
        }
        else {
          long age = now - loader.timestamp;
          // A negative age, meaning a timestamp later than now, is also treated as stale.
          if (maxAge > 0 && (age < 0 || age > maxAge)) {
            setStatus(PlaylistStatus.STALE);
          }
          else {
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          }
        }
      }
      catch (FileNotFoundException ffne) {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  private void savePlaylist(Playlist playlist, String filename) {
    // A null playlist, a null filename, an empty filename or an IOException all fall through to
    // the ERROR_SAVING path below.
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        // Returning here skips the error status and the error broadcast that follow.
        return;
      }
      catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  private void setStatus(PlaylistStatus theStatus) {
    status = theStatus;
    // The status is also persisted so the static getStatus can read it from any ContextWrapper
    // without a service instance.
    storeStatus("STATUS", theStatus);
  }


  private void storeStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(
        "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_58ec7ba6f0.PlaylistManager", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit() writes to disk at once on this worker thread, so a reader polling right
        // afterwards sees the new status.
        editor.commit();
      }
    }
  }

  static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences(
        "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_58ec7ba6f0.PlaylistManager", MODE_PRIVATE);
    if (prefs != null) {
      if (prefs.contains("STATUS")) {
        // The value is read back through valueOf; it is always written with name(), so it matches
        // a PlaylistStatus constant.
        status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = getStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  static Intent createLoadIntent(Context context, String filename) {
    Intent loadIntent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1592590857_58ec7ba6f0_PlaylistManager.class);
    loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
    // A max age of 0 turns off the staleness check, so a file loaded through this intent is never
    // treated as STALE.
    loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return loadIntent;
  }

  private void broadcastSaved(String filename) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(getActionPrefix() + "broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // The STATUS extra carries the value set just before this call, for example ERROR_SAVING or
    // CANCELLED_EXPANDING.
    broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  static public String getActionPrefix() {
    // The same prefix starts every action and broadcast name that this service sends and checks.
    return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_58ec7ba6f0.PlaylistManager.";
  }

}
