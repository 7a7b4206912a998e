/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. LOAD reads a saved playlist file and accepts it
 * only if its timestamp is within the max age, EXPAND rebuilds the current playlist from four
 * string-array resources, and SAVE writes the current playlist to a file. A successful load or
 * expansion replaces the static current playlist before its broadcast is sent, so receivers can
 * fetch it with getCurrentPlaylist. Every status change is also committed to private
 * SharedPreferences, so other components can poll it through readStatus and the is... helpers. A
 * CANCEL intent is acted on at once in onStartCommand, which marks the running loader or expander
 * cancelled and stops the service.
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

public class Audioplayer_1592590857_83046ac2c2_PlaylistManager extends IntentService {
   private static final String ID = "Audioplayer_1592590857_83046ac2c2_PlaylistManager";
   /**
    * All four action names and all five broadcast names below begin with this prefix, which
    * getActionPrefix exposes; the extra keys use a different, shorter prefix.
    */
   private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_83046ac2c2.PlaylistManager.";
   private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_83046ac2c2.PlaylistManager";
   private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_83046ac2c2.PlaylistManager.action.LOAD";
   private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
   private static final String EXTRA_MAX_AGE = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
   private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_83046ac2c2.PlaylistManager.action.SAVE";
   private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_83046ac2c2.PlaylistManager.action.EXPAND";
   private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
   private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACKTYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
   private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_83046ac2c2.PlaylistManager.action.CANCEL";
   private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
   private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
   private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_83046ac2c2.PlaylistManager.broadcast.PLAYLIST_LOADED";
   private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_83046ac2c2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
   private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_83046ac2c2.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
   private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_83046ac2c2.PlaylistManager.broadcast.PLAYLIST_SAVED";
   private static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_83046ac2c2.PlaylistManager.broadcast.ERROR";
   /**
    * Shared by every service instance and by callers of getCurrentPlaylist; only a successful load
    * or expansion replaces it, and SAVE writes whatever it holds when that intent is handled.
    */
   private static Playlist currentPlaylist;
   private LocalBroadcastManager broadcaster;
   /**
    * Written on the worker thread by setStatus and read on the main thread in onDestroy, hence
    * volatile; error and not-loaded broadcasts report its name as the outcome.
    */
   private volatile PlaylistStatus status;
   /**
    * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this service
    * instance.
    */
   private volatile boolean cancelled;
   /**
    * Replaced for each load or save and read on the main thread in onStartCommand and onDestroy,
    * so a job running on the worker thread can be marked cancelled.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;

   public Audioplayer_1592590857_83046ac2c2_PlaylistManager() {
      // The name goes to IntentService for its worker thread; the initial UNKNOWN status stays in
      // memory only until the first setStatus persists a status.
      super(ID);
      this.status = PlaylistStatus.UNKNOWN;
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
      // Created here so it exists before any intent reaches onHandleIntent, which runs only after
      // onCreate.
      this.broadcaster = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy() {
      // While SAVING, this.loader is the one savePlaylist created, so it is not marked cancelled
      // and the file write can finish; load work is cancelled.
      if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isRunning() || this.loader.isPending())) {
         this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
         this.expander.cancel();
      }

      super.onDestroy();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // IntentService runs onHandleIntent serially on one worker thread, so a CANCEL queued behind
      // a long job would arrive only after that job ended; it is handled here on the main thread
      // while the job is still running.
      if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
         this.cancelled = true;
         if(this.loader != null) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }

         if(this.expander != null) {
            this.expander.cancel();
         }

         this.stopSelf();
      }

      // The CANCEL intent is still passed on and queued, which is why onHandleIntent keeps an
      // empty CANCEL branch.
      return super.onStartCommand(intent, flags, startId);
   }

   public static String getActionPrefix() {
      return ACTION_PREFIX;
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      if(intent != null) {
         String action = intent.getAction();
         if(ACTION_LOAD.equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the max-age extra the limit is 86400000 ms, which is 24 hours;
            // createLoadIntent always sends 0, which turns the age check off.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
            // A null or empty filename skips loading and ends as ERROR_LOADING with an error
            // broadcast.
            if(filename != null && !"".equals(filename)) {
               Playlist playlist = this.loadPlaylist(filename, maxAge);
               // Checked before the result is looked at, so a cancelled job reports
               // CANCELLED_LOADING even if loadPlaylist returned a playlist.
               if(this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                  this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                  this.broadcastError(filename, null);
                  return;
               }

               if(playlist != null) {
                  if(playlist != null) {
                     Intent loaded = new Intent();
                     loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                     loaded.addCategory("android.intent.category.DEFAULT");
                     // Stored before the broadcast goes out, so receivers that call
                     // getCurrentPlaylist see the new playlist.
                     setCurrentPlaylist(playlist);
                     loaded.putExtra(EXTRA_FILENAME, filename);
                     loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                     this.broadcaster.sendBroadcast(loaded);
                  }

                  return;
               }

               // Reached when loadPlaylist returned null; EXTRA_STATUS tells receivers why, for
               // example STALE, NOT_FOUND or ERROR_LOADING as set inside loadPlaylist.
               Intent notLoaded = new Intent();
               notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
               notLoaded.addCategory("android.intent.category.DEFAULT");
               notLoaded.putExtra(EXTRA_STATUS, this.status.name());
               notLoaded.putExtra(EXTRA_FILENAME, filename);
               this.broadcaster.sendBroadcast(notLoaded);
               return;
            }

            this.setStatus(PlaylistStatus.ERROR_LOADING);
            this.broadcastError(filename, null);
            return;
         }

         if(ACTION_EXPAND.equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            // Read once into a local, so the whole expansion works on one snapshot even if
            // setCurrentPlaylist replaces the static field meanwhile.
            Playlist theCurrentPlaylist = currentPlaylist;
            if(theCurrentPlaylist != null) {
               String playlistId = theCurrentPlaylist.id;

               // Each of the four array ids defaults to 0 when absent and is passed to
               // getStringArray, which throws Resources.NotFoundException for id 0, so callers
               // must supply every id.
               int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               int tracktypesResId = intent.getIntExtra(EXTRA_TRACKTYPES_RES_ID, 0);
               String filename = intent.getStringExtra(EXTRA_FILENAME);
               // A null filename passes this test when the flag is set; savePlaylist then rejects
               // it with ERROR_SAVING, so only an empty filename turns the save off.
               boolean saveAfterExpanding = !"".equals(filename)
                       && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

               Playlist expanded;
               // The cancel flag is checked before any resources are read, so a job cancelled
               // while still queued does no work.
               if(this.cancelled) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, theCurrentPlaylist.id);
                  return;
               } else if(theCurrentPlaylist != null) {
                  Resources res = this.getResources();
                  if(res != null) {
                     // Stored in the field before expanding, so onStartCommand or onDestroy can
                     // cancel it mid-expansion.
                     this.expander = new Playlist.PlaylistExpander(theCurrentPlaylist.id, theCurrentPlaylist.title);
                     if(this.expander != null) {
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descsResId);
                        String[] tracktypes = res.getStringArray(tracktypesResId);
                        Playlist.PlaylistExpander expander = this.expander;
                        // carry the playlist-wide properties over to the expanded playlist
                        expander.author = theCurrentPlaylist.author;
                        expander.artwork = theCurrentPlaylist.artwork;
                        expander.extras.put("album", theCurrentPlaylist.extras.get("album"));
                        expander.category = theCurrentPlaylist.category;
                        expanded = expander.expand(files, titles, descriptions, tracktypes).build();
                     } else {
                        expanded = null;
                     }
                  } else {
                     expanded = null;
                  }
               } else {
                  expanded = null;
               }

               // Checked after expand returns: a cancel during expansion ends as
               // CANCELLED_EXPANDING, and the built playlist is discarded.
               if(this.expander != null && this.expander.isCancelled()) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, playlistId);
                  return;
               }

               if(expanded != null) {
                  this.setStatus(PlaylistStatus.EXPANDED);
                  // Notified with the expanded playlist, before currentPlaylist is replaced.
                  AudioService.onPlaylistExpanded(expanded);
                  if(expanded != null) {
                     Intent expandedIntent = new Intent();
                     expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                     expandedIntent.addCategory("android.intent.category.DEFAULT");
                     // Replaced before the broadcast, as for loads, so receivers read the expanded
                     // playlist.
                     setCurrentPlaylist(expanded);
                     expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                     this.broadcaster.sendBroadcast(expandedIntent);
                  }

                  // The save runs after the EXPANDED broadcast, so receivers hear of the expansion
                  // before SAVED or an error follows.
                  if(saveAfterExpanding) {
                     this.savePlaylist(expanded, filename);
                  }

                  return;
               }

               this.setStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError(null, playlistId);
               return;
            }

            // With no current playlist there is nothing to expand, so the error carries neither a
            // filename nor an id.
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
            this.broadcastError(null, null);
            return;
         }

         if(ACTION_SAVE.equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves whatever is current when this intent is handled; a null playlist or a missing
            // filename becomes ERROR_SAVING inside savePlaylist.
            this.savePlaylist(currentPlaylist, filename);
            return;
         }

         // cancelling is handled in onStartCommand
         if(ACTION_CANCEL.equals(action)) {
            ;
         }
      }

   }

   private Playlist loadPlaylist(String filename, long maxAgeMillis) {
      Playlist playlist = null;
      this.loader = new Playlist.PlaylistLoader();
      if(this.loader != null) {
         try {
            // Captured before loading, so the time spent reading the file does not count toward
            // the playlist's age.
            long now = System.currentTimeMillis();
            this.loader.load(this, filename);
            if(this.loader.isCancelled() || this.loader.hasFailed()) {
               // A cancelled load leaves the status at LOADING, and onHandleIntent then replaces
               // it with CANCELLED_LOADING; only a real failure sets ERROR_LOADING here.
               if(!this.loader.isCancelled()) {
                  this.setStatus(PlaylistStatus.ERROR_LOADING);
               }
               return null;
            }

            // a non-positive max age accepts any saved playlist
            long age = now - this.loader.timestamp;
            // With maxAgeMillis 86400000 and a file saved 25 hours ago, age is 90000000, so the
            // status becomes STALE and null is returned; a timestamp in the future gives a
            // negative age and is also STALE.
            if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
               this.setStatus(PlaylistStatus.STALE);
            } else {
               // Only a fresh playlist is built and handed to AudioService; stale or failed loads
               // return null, and the status records why.
               playlist = this.loader.getPlaylist(this);
               this.setStatus(PlaylistStatus.FRESH);
               AudioService.onPlaylistLoaded(playlist);
            }
         } catch (FileNotFoundException e) {
            // A missing file is reported as NOT_FOUND rather than as a general load error;
            // FileNotFoundException is a subclass of IOException, so it must be caught first.
            this.setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playlist;
   }

   private void savePlaylist(Playlist playlist, String filename) {
      if(playlist == null || filename == null || "".equals(filename)) {
         this.setStatus(PlaylistStatus.ERROR_SAVING);
         this.broadcastError(filename, null);
         return;
      }

      this.setStatus(PlaylistStatus.SAVING);
      // The save loader replaces this.loader, which onDestroy leaves alone while the status is
      // SAVING.
      this.loader = new Playlist.PlaylistLoader(playlist);
      if(this.loader == null) {
         return;
      } else {
         try {
            this.loader.save(this, filename);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastSaved(filename);
         } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
         }

      }
   }

   private void setStatus(PlaylistStatus status) {
      this.status = status;
      // Every status is persisted at once, so readStatus in other components reflects it.
      this.saveStatus("STATUS", status);
   }

   private void saveStatus(String key, PlaylistStatus value) {
      SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      if(prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if(editor != null) {
            editor.putString(key, value.name());
            // commit writes synchronously on this worker thread, so the stored status is in place
            // before any matching broadcast is sent.
            editor.commit();
         }
      }

   }

   /**
    * Returns UNKNOWN when no status was ever stored; otherwise it returns the last status
    * setStatus persisted, which may be left from an earlier run of the service.
    */
   static PlaylistStatus readStatus(ContextWrapper ctx) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if(prefs != null && prefs.contains("STATUS")) {
         String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
         status = PlaylistStatus.valueOf(statusStr);
      }

      return status;
   }

   static boolean isExpanding(ContextWrapper ctx) {
      PlaylistStatus status = readStatus(ctx);
      return status == PlaylistStatus.EXPANDING;
   }

   static boolean isLoadingOrExpanding(ContextWrapper ctx) {
      PlaylistStatus status = readStatus(ctx);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   static boolean isSavingOrExpanding(ContextWrapper ctx) {
      PlaylistStatus status = readStatus(ctx);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }

   static Intent createLoadIntent(Context ctx, String filename) {
      // Targets this service explicitly; the 0 max age makes the load accept a saved playlist of
      // any age.
      Intent load = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1592590857_83046ac2c2_PlaylistManager.class);
      load.putExtra(EXTRA_FILENAME, filename);
      load.putExtra(EXTRA_MAX_AGE, 0L);
      return load;
   }

   private void broadcastSaved(String filename) {
      Intent saved = new Intent();
      saved.setAction(BROADCAST_PLAYLIST_SAVED);
      saved.addCategory("android.intent.category.DEFAULT");
      saved.putExtra(EXTRA_FILENAME, filename);
      this.broadcaster.sendBroadcast(saved);
   }

   /**
    * The status name is always included; the filename and playlist id are added only when
    * non-null, so receivers must check for those extras before using them.
    */
   private void broadcastError(String filename, String playlistId) {
      Intent error = new Intent();
      error.setAction(BROADCAST_ERROR);
      error.addCategory("android.intent.category.DEFAULT");
      error.putExtra(EXTRA_STATUS, this.status.name());
      if(filename != null) {
         error.putExtra(EXTRA_FILENAME, filename);
      }

      if(playlistId != null) {
         error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }

      this.broadcaster.sendBroadcast(error);
   }
}
