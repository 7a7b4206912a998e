/*
 * Runs as an IntentService that handles LOAD, EXPAND and SAVE requests one at a time on a worker
 * thread, reporting each outcome through local broadcasts. LOAD reads a file through a
 * PlaylistLoader and checks its age, EXPAND builds a larger playlist from four string-array
 * resources through a PlaylistExpander, and SAVE writes the current playlist out. The static
 * currentPlaylist is the hand-off between requests: LOAD and EXPAND replace it on success, while
 * EXPAND and SAVE act on whatever it holds. Every status change is also written to private
 * SharedPreferences, so other components can poll it through readStatus.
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

public class Audioplayer_1592590857_aa3d0c124e_PlaylistManager extends IntentService {
	/**
	 * Returns the prefix of this service's action and broadcast names; the names below are spelled
	 * out in full, so changing this prefix does not change them.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_aa3d0c124e.PlaylistManager.";
	}

	/**
	 * Set by a CANCEL request on the main thread and read on the worker thread in onHandleIntent,
	 * which is why it is volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * The loader and expander in use are kept in fields so onStartCommand and onDestroy can cancel
	 * them from the main thread while the worker runs them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Last status set; setStatus mirrors it to preferences, and it is sent as the STATUS extra of
	 * error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it outlives any one service instance and is shared with other classes in the
	 * package through the accessors below.
	 */
	private static Playlist currentPlaylist;
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1592590857_aa3d0c124e_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1592590857_aa3d0c124e_PlaylistManager() {
		super("Audioplayer_1592590857_aa3d0c124e_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Cancels a pending or running load when the service is torn down, but leaves the loader
		// alone while saving so a write in progress is not marked cancelled; savePlaylist reuses
		// the same loader field.
		if(status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread, so a CANCEL takes effect at once instead of
		// waiting behind the request the worker is busy with; the intent is still queued by
		// super.onStartCommand and reaches onHandleIntent as a no-op.
		if((intent != null) && ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_aa3d0c124e.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
			// cancel loading or expanding in progress
			cancelled = true;
			if(loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if(expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_aa3d0c124e.PlaylistManager.action.LOAD".equals(action)) {
				// start loading playlist
				setStatus(PlaylistStatus.LOADING);
				
				// see if playlist was specified
				String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
				
				// get maximum age of playlist
				long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				// The age limit defaults to 86400000 ms when the extra is absent, and 0 or less
				// turns the check off, as loadIntent does; a null or empty filename goes straight
				// to ERROR_LOADING.
				if((filename != null) && (!"".equals(filename))) {
					// load the playlist from file
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// done loading
					if((!cancelled) && ((loader == null) || (!loader.isCancelled())) && ((expander == null) || (!expander.isCancelled()))) {
						// Reached only when nothing was cancelled; loadPlaylist returns null for a
						// stale, missing or unreadable file, and that status travels in the
						// PLAYLIST_NOT_LOADED broadcast.
						if(playlist != null) {
							// broadcast the loaded playlist for any listeners
							if(playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_aa3d0c124e.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// The current playlist is set before the broadcast is sent, so
								// receivers that call getCurrentPlaylist see the new one.
								setCurrentPlaylist(playlist);
								
								broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
								broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
								
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						}
						else {
							// error loading playlist
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_aa3d0c124e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
							
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else {
						// A cancelled load is reported as CANCELLED_LOADING through the generic
						// ERROR broadcast rather than PLAYLIST_NOT_LOADED.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					// no playlist file given
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_aa3d0c124e.PlaylistManager.action.EXPAND".equals(action)) {
				// expand given playlist
				setStatus(PlaylistStatus.EXPANDING);
				
				// playlist to expand
				final Playlist oldPlaylist = currentPlaylist;
				// With no current playlist there is nothing to expand, so the request fails with
				// ERROR_EXPANDING and no playlist id.
				if(oldPlaylist != null) {
					String oldPlaylistId = oldPlaylist.id;
					Playlist newPlaylist = null;
					
					// resource ids of the expanded track data
					final int filesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					// save expanded playlist?
					final String newPlaylistFilename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
					// A missing filename extra gives null, which passes the empty-string test, so
					// with the flag set savePlaylist receives null and reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(newPlaylistFilename) && intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					// A CANCEL that arrived before this point ends the request without building an
					// expander.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.id);
						return;
					}
					else {
						if(oldPlaylist != null) {
							Resources res = getResources();
							if(res != null) {
								// initialize playlist expander
								expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
								if(expander != null) {
									// get resource data
									String[] expandedFilePaths = res.getStringArray(filesResId);
									String[] expandedTrackTitles = res.getStringArray(titlesResId);
									String[] expandedTrackDescriptions = res.getStringArray(descriptionsResId);
									String[] expandedTrackTypes = res.getStringArray(trackTypesResId);
									expander.author = oldPlaylist.author;
									expander.artwork = oldPlaylist.artwork;
									expander.description = oldPlaylist.description;
									expander.extras = oldPlaylist.extras;
									newPlaylist = expander.expand(expandedFilePaths, expandedTrackTitles, expandedTrackDescriptions, expandedTrackTypes).build();
								}
							}
						}
					}
					
					// done expanding
					if((expander != null) && (expander.isCancelled())) {
						// was expanding playlist cancelled by user?
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
					else if(newPlaylist != null) {
						// broadcast the playlist identifier for any listeners
						setStatus(PlaylistStatus.EXPANDED);
						
						// Called with the expanded playlist before it becomes current.
						AudioService.onPlaylistExpanded(newPlaylist);
						
						if(newPlaylist != null) {
							// broadcast playlist ready for using
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_aa3d0c124e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Made current only after AudioService.onPlaylistExpanded has been
							// called with it, and before the PLAYLIST_EXPANDED broadcast goes out.
							setCurrentPlaylist(newPlaylist);
							
							broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						
						// save if applies
						if(saveAfterExpanding) {
							// Saving runs after the broadcast on the same worker thread, so status
							// moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
							savePlaylist(newPlaylist, newPlaylistFilename);
						}
					}
					else {
						// error expanding playlist
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
				}
				else {
					// no playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_aa3d0c124e.PlaylistManager.action.SAVE".equals(action)) {
				// save given playlist
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever is current; a null playlist or a null or empty filename ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME"));
			}
			else if("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_aa3d0c124e.PlaylistManager.action.CANCEL".equals(action)) {
				// user cancelled loading or expanding
			}
		}
	}
	
	// loads the playlist from the given file; returns null if it is missing, stale or could not be loaded
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// playlist loading result for this intent/service
		Playlist playlist = null;
		
		// create a new loader and initialize it
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
				// The clock is read before loading, so the age is measured from the moment the
				// load began.
				final long millisecsBeforeLoading = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load leaves the status at LOADING and a failed one sets ERROR_LOADING;
				// both return null.
				if(!loader.isCancelled() && !loader.hasFailed()) {
					// fresh enough?
					long millisecsElapsed = millisecsBeforeLoading - loader.timestamp;
					// Example: a playlist stamped at 1,000 ms and loaded at 86,401,000 ms is
					// 86,400,000 ms old, exactly the default limit, so it is fresh; one
					// millisecond later it would be stale. A timestamp later than the load start
					// gives a negative age, which counts as stale unless the check is off.
					if((maxAgeMillisecs <= 0) || ((millisecsElapsed >= 0) && (millisecsElapsed <= maxAgeMillisecs))) {
						// fresh
						playlist = loader.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService is told about the playlist only when it is fresh.
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						// stale
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if(!loader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch(FileNotFoundException e) {
				// FileNotFoundException is caught before its parent IOException, so a missing file
				// gets NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
			
		return playlist;
	}

	// writes given playlist to file
	private void savePlaylist(Playlist playlist, String filename) {
		// A save needs a playlist and a non-empty filename; otherwise control falls through to the
		// error path below.
		if((playlist != null) && (filename != null) && (!("".equals(filename)))) {
			setStatus(PlaylistStatus.SAVING);
			
			// Replaces the loader field, so a later CANCEL or onDestroy sees this save loader
			// rather than the one used for loading.
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader != null) {
				try {
					loader.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					
					// broadcast playlist saved
					broadcastSaved(filename);
					return;
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// the above returns early if the playlist was saved to file
		// so we should only get here if there was an error
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Both the field and preferences are updated, so readStatus in another component sees the same
	 * value as this service.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}
	
	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_aa3d0c124e.PlaylistManager", MODE_PRIVATE);
		if(null != preferences) {
			SharedPreferences.Editor prefEdit = preferences.edit();
			if(null != prefEdit) {
				prefEdit.putString(key, value.name());
				// commit writes synchronously on the calling thread, so the status is stored
				// before the next step runs.
				prefEdit.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored; a stored name that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_aa3d0c124e.PlaylistManager", MODE_PRIVATE);
		if((null != preferences) && (preferences.contains("STATUS"))) {
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Builds an explicit LOAD intent for this service with no age limit, so any file that loads
	 * counts as fresh.
	 */
	static Intent loadIntent(Context context, String filename) {
		Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_aa3d0c124e.PlaylistManager.action.LOAD", null, context, Audioplayer_1592590857_aa3d0c124e_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);		// no maximum age
		
		return intent;
	}
	
	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_aa3d0c124e.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Sends the current status name and adds the filename and playlist id only when they are
	 * non-null; callers set the status first so the broadcast carries the cause.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_aa3d0c124e.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}
}
