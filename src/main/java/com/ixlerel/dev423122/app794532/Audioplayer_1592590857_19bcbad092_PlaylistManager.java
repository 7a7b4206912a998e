/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests are caught earlier in onStartCommand on the main thread. Each request
 * updates a status that is held in a volatile field and committed to shared preferences, so static
 * helpers such as readStatus and isBusyLoading can query it from any component. Results go back as
 * local broadcasts whose action names, like the request actions, start with getActionPrefix(). The
 * static currentPlaylist links the steps: LOAD and EXPAND replace it on success, EXPAND reads it
 * as input, and SAVE writes it to the named file.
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
 * a service on a separate handler thread.
 */
public class Audioplayer_1592590857_19bcbad092_PlaylistManager extends IntentService {
	
	/**
	 * Worker from the last load or save. Each loadPlaylist and savePlaylist call replaces it, and
	 * onDestroy and onStartCommand read it on the main thread to cancel it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Expander from the last EXPAND request. It is kept after that request ends, so its cancelled
	 * state is also checked by a later LOAD.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent on the main thread. Nothing in this class clears it, so it stays true
	 * for the life of this service instance and ends later LOAD and EXPAND requests as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Volatile because the worker writes it and onDestroy reads it on the main thread. Change it
	 * only through setStatus, so the stored copy matches.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Shared by all instances and by static callers, through setCurrentPlaylist and
	 * getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcaster;

	public Audioplayer_1592590857_19bcbad092_PlaylistManager() {
		super("Audioplayer_1592590857_19bcbad092_PlaylistManager");
	}
	
	static void setCurrentPlaylist(Playlist list) {
		currentPlaylist = list;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// cancel ongoing tasks, but let a running save finish
		if(status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		// An expander that is running or still pending is cancelled; a finished one is left alone.
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			// Checked here on the main thread because the worker handles intents one at a time, so
			// the flag and cancel calls reach a request that is already running. The intent still
			// goes on to super, and onHandleIntent then ignores it.
			if((getActionPrefix() + "action.CANCEL").equals(action)) {
				// cancel all ongoing tasks
				this.cancelled = true;
				if(loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
	    			expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((getActionPrefix() + "action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				/*
				 * Initialize from incoming Intent
				 */
				Playlist fromFile = null;
				String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
				// default maximum age: one day
				long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				/*
				 * Load playlist file
				 */
				if(filename != null && !"".equals(filename)) {
					// With the default max age of 86400000 ms (24 h), a file whose timestamp is
					// two days old gives age 172800000 > 86400000. loadPlaylist then sets STALE
					// and returns null. createLoadIntent passes 0, which turns the age check off.
					fromFile = loadPlaylist(filename, maxAgeMillis);
				} else {
					// A null or empty filename ends the request; a null filename is left out of
					// the error broadcast.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				/*
				 * In case the loading task was cancelled, it must be finished now.
				 */
				if(this.cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					// Any of these ends the load as CANCELLED_LOADING: the CANCEL flag, a loader
					// cancelled during load (which leaves fromFile null and status LOADING), or a
					// cancelled expander from an earlier EXPAND.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if(fromFile != null) {
					if(fromFile != null) {
						// return results to main thread by broadcast
						Intent broadcast = new Intent();
						broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before sending, so a receiver that calls getCurrentPlaylist sees the
						// new list.
						currentPlaylist = fromFile;
						broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
						broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", fromFile.id);
						this.broadcaster.sendBroadcast(broadcast);
					}
				} else {
					// report the failure to the main thread by broadcast
					Intent broadcast = new Intent();
					broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// STATUS tells receivers why nothing was loaded, for example STALE, NOT_FOUND
					// or ERROR_LOADING as set by loadPlaylist.
					broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", this.status.name());
					broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
					this.broadcaster.sendBroadcast(broadcast);
				}
				return;
			}
			if ((getActionPrefix() + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				/*
				 * Initialize from current playlist
				 */
				Playlist toBeExpanded = currentPlaylist;
				// With no current playlist there is nothing to expand; control falls through to
				// the ERROR_EXPANDING broadcast, which carries no filename or id.
				if(toBeExpanded != null) {
					Playlist expanded = null;
					String currentId = toBeExpanded.id;
					
					/*
					 * Initialize from incoming Intent
					 */
					int srcFilesRes = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
					// Each of these ids must name a string-array resource; getStringArray throws
					// Resources.NotFoundException for the default 0.
					int trackTitlesRes = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
					int trackDescriptionsRes = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesRes = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// The flag is read unless filename is the empty string. With a null filename
					// it is still read, and savePlaylist then reports ERROR_SAVING.
					if(!"".equals(filename))
						saveAfterExpanding = intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					 
					/*
					 * Process incoming data
					 */
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, toBeExpanded.id);
						return;
					} else if (toBeExpanded != null) {
						Resources res = getResources();
						if (res != null) {
							this.expander = new Playlist.PlaylistExpander(toBeExpanded.id,
									toBeExpanded.name);
							if (this.expander != null) {
								String[] files = res.getStringArray(srcFilesRes);
								String[] titles = res.getStringArray(trackTitlesRes);
								String[] descriptions = res
										.getStringArray(trackDescriptionsRes);
								String[] types = res.getStringArray(trackTypesRes);
								// The source playlist's four directory extras are copied to the
								// expander before expand runs.
								expander.extras.put("filesDir", toBeExpanded.extras.get("filesDir"));
								expander.extras.put("dataDir", toBeExpanded.extras.get("dataDir"));
								expander.extras.put("cacheDir", toBeExpanded.extras.get("cacheDir"));
								expander.extras.put("tmpDir", toBeExpanded.extras.get("tmpDir"));
								Playlist plist = expander.expand(files, titles,
										descriptions, types).build();
								if (plist != null)
									expanded = plist;
							}
						}
					}

					/*
					 * In case the expanding task was cancelled, it must be finished
					 * now.
					 */
					if (expander != null && expander.isCancelled()) {
						// A cancel that arrives during expand takes priority over any result that
						// expand built.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentId);
						return;
					}

					if (expanded != null) {
						// AudioService gets the expanded list before the broadcast and before
						// currentPlaylist is replaced.
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is given the expanded playlist.
						AudioService.onPlaylistExpanded(expanded);
						if(expanded != null) {
							// return results to main thread by broadcast
							Intent broadcast = new Intent();
							broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expanded;
							broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
							this.broadcaster.sendBroadcast(broadcast);
						}
						
						/*
						 * Save the playlist
						 */
						if(saveAfterExpanding) {
							// Saving runs on this worker after the EXPANDED broadcast, so a
							// PLAYLIST_SAVED or ERROR broadcast follows it, and status moves from
							// EXPANDED to SAVED or ERROR_SAVING.
							savePlaylist(expanded, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentId);
					}
					return;
				}
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			if ((getActionPrefix() + "action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds at this moment. With no playlist or no
				// filename, savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME"));
				return;
			}
			if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns the playlist only when the load finished, did not fail and is fresh enough. Every
	 * other outcome returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		this.loader = new Playlist.PlaylistLoader();
		Playlist fromFile = null;
		if(loader != null) {
			try {
				// The time is taken before load, so the load's own duration is not counted in the
				// age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// A non-positive max age disables the check. A negative age means the stored
					// timestamp is later than now, and that is also treated as stale.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						fromFile = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(fromFile);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file gets its own status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return fromFile;
	}
	
	/**
	 * A null playlist, a null or empty filename or an IOException each ends at the ERROR_SAVING
	 * broadcast below; success returns early.
	 */
	private void savePlaylist(Playlist playlist, String filename){
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing loader here lets onDestroy see the save, and onDestroy skips cancelling
			// while status is SAVING.
			this.loader = new Playlist.PlaylistLoader(playlist);
			if(this.loader != null) {
				try {
					this.loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Every change is also stored, so other components can read it through readStatus.
		persistStatus("STATUS", status);
	}
	
	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_19bcbad092.PlaylistManager", Context.MODE_PRIVATE);
		if(sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if(ed != null) {
				ed.putString(key, status.name());
				// commit writes to storage before returning, unlike apply.
				ed.commit();
			}
		}
	}
	
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_19bcbad092.PlaylistManager", Context.MODE_PRIVATE);
		if(sp != null && sp.contains("STATUS")) {
			// Enum.valueOf throws IllegalArgumentException if the stored text is not a constant
			// name.
			result = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		} 
		return result;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isBusyLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isBusySaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as busy for both loading and saving, since an expand request can end
		// with a save.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(getActionPrefix() + "action.LOAD",
				null, context, Audioplayer_1592590857_19bcbad092_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
		// A max age of 0 turns off the staleness check, so intents built here load the file
		// whatever its age.
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	
	private void broadcastSaved(String filename) {
		// return results to main thread by broadcast
		Intent broadcast = new Intent();
		broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
		this.broadcaster.sendBroadcast(broadcast);
	}
	
	private void broadcastError(String filename, String playlistId) {
		// return results to main thread by broadcast
		Intent broadcast = new Intent();
		broadcast.setAction(getActionPrefix() + "broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// STATUS is always sent, while filename and id are sent only when given, so receivers must
		// allow for either to be absent.
		broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", this.status.name());
		if(filename != null)
			broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
		if(playlistId != null)
			broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		this.broadcaster.sendBroadcast(broadcast);
	}
	
	/**
	 * Prefix of every action and broadcast action this service uses; the extra keys use a separate
	 * fixed prefix.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_19bcbad092.PlaylistManager.";
	}
}
