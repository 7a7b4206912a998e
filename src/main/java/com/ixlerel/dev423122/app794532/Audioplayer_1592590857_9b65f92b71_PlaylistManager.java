/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. Each step records a status in a volatile field
 * and in private SharedPreferences, so other components can read it through the static getStatus
 * helpers. A load reads a file through PlaylistLoader, checks its age and publishes the result
 * into the static currentPlaylist. An expand rebuilds currentPlaylist from four string-array
 * resources through PlaylistExpander and can then save it, and a save writes currentPlaylist. A
 * cancel is acted on in onStartCommand on the main thread by setting flags that the worker checks
 * after the loader or expander returns.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_9b65f92b71_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives a single service instance; a successful load or expand replaces it,
	 * and expand and save read it.
	 */
	private static Playlist currentPlaylist = null;
	private android.support.v4.content.LocalBroadcastManager broadcastManager = null;
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Held in fields so onStartCommand and onDestroy can mark the running loader or expander
	 * cancelled while the worker is inside it.
	 */
	private volatile Playlist.PlaylistLoader fileLoader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	/**
	 * Only ever set to true, so any request this instance handles after a cancel also sees it.
	 */
	private volatile boolean cancelled = false;
	
	/**
	 * The SharedPreferences file that holds the status is named after this prefix without its
	 * trailing dot.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9b65f92b71.PlaylistManager.";
	public static String getActionPrefix() { return ACTION_PREFIX; }
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";	
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";	
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";	
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";	
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Writes the field and the preferences together, so getStatus called from another context
	 * matches what this service last set.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		// commit() writes synchronously, so the stored value is current before the broadcast that
		// usually follows.
		final SharedPreferences prefs = getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored yet; valueOf throws IllegalArgumentException if the
	 * stored text is not a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING counts as loading here, while isBusy below counts SAVING and EXPANDING but not
	 * LOADING.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isBusy(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, because that check needs
	 * maxAge > 0; without the extra, onHandleIntent uses 86400000 ms, one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_9b65f92b71_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	public Audioplayer_1592590857_9b65f92b71_PlaylistManager() {
		super("Audioplayer_1592590857_9b65f92b71_PlaylistManager");		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// The loader is left alone during SAVING, so a save in progress is not marked cancelled;
		// the expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING) {
			if (fileLoader != null) {
				if (fileLoader.isPending() || fileLoader.isRunning()) {
					fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so cancellation takes effect
		// while an earlier request is still running; the intent is still passed to super and
		// reaches onHandleIntent, which ignores it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (fileLoader != null) {
				fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
			if (ACTION_LOAD.equals(action)) {				
				// An empty or null filename ends with ERROR_LOADING and an error broadcast, and no
				// file is read.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after loadPlaylist returns, so cancellation replaces whatever status
					// loadPlaylist set with CANCELLED_LOADING.
					if (cancelled || (fileLoader != null && fileLoader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// A null result carries the status left by loadPlaylist, for example STALE
						// when the file is two days old and maxAge is one day, or NOT_FOUND or
						// ERROR_LOADING.
						if (playlist == null) {
							Intent broadcast = new Intent();
					        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);						
					        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					        broadcast.putExtra(EXTRA_STATUS, status.name());
					        broadcast.putExtra(EXTRA_FILENAME, filename);
					        broadcastManager.sendBroadcast(broadcast);
					    } else {
					    	if (playlist != null) {
					    		Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);						
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Published before the broadcast goes out, so receivers that call
								// getCurrentPlaylist get the new playlist.
								currentPlaylist = playlist;						
								broadcast.putExtra(EXTRA_FILENAME, filename);
								broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcast);
					    	}
						}
					}					
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist original = currentPlaylist;
				if (original != null) {
					Playlist playlist = original;
					String playlistId = playlist.id;
					// The four resource ids default to 0 when absent; each must name a
					// string-array resource, otherwise getStringArray throws
					// Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving is turned off only when the filename is exactly the empty string.
					final boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
					
					// Returns early if a cancel has already arrived, so no expander is built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						if (playlist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
								if (expander != null) {
									final String[] files = resources.getStringArray(filesResId);
									final String[] titles = resources.getStringArray(titlesResId);
									final String[] descriptions = resources.getStringArray(descriptionsResId);
									final String[] trackTypes = resources.getStringArray(trackTypesResId);
									// The playlist's metadata is copied onto the expander so that
									// the built playlist keeps it.
									expander.description = playlist.description;
									expander.author = playlist.author;
									expander.artwork = playlist.artwork;
									expander.category = playlist.category;
									playlist = expander.expand(files, titles, descriptions, trackTypes).build();
								} else {
									playlist = null;
								}
							} else {
								playlist = null;
							}
						}
					}
					
					// The expander's own cancellation is checked before the null result, so a
					// cancelled expansion reports CANCELLED_EXPANDING rather than ERROR_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {			
						if (playlist == null) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						} else {
							setStatus(PlaylistStatus.EXPANDED);
							// The listener gets the expanded playlist, as do the broadcast and
							// currentPlaylist below.
							AudioService.onPlaylistExpanded(playlist);
							if (playlist != null) {
					    		Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);						
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;					
								broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcast);
					    	}
							
							// savePlaylist then replaces EXPANDED with SAVING, followed by SAVED
							// or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(playlist, filename);
							}
						}
					}
				} else {
					// There is no current playlist to expand, so the error broadcast carries
					// neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				Playlist playlist = currentPlaylist;				
				// Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}
	
	/**
	 * Returns a playlist only when the file loads and is fresh; every other path returns null and
	 * leaves a status for the caller. The age is measured from a time taken before load: with
	 * maxAge 86400000 and a file timestamp 90000000 ms before now, age 90000000 exceeds maxAge, so
	 * the result is STALE. A timestamp in the future also counts as stale. If the loader is
	 * cancelled without failing, the status stays LOADING, and the caller's cancel check then
	 * handles it.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		fileLoader = new Playlist.PlaylistLoader();
		if (fileLoader != null) {
			try {
				long now = System.currentTimeMillis();
				fileLoader.load(this, filename);
				if (!fileLoader.isCancelled() && !fileLoader.hasFailed()) {
					long age = now - fileLoader.timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);						
					} else {
						Playlist playlist = fileLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
						return playlist;
					}
				} else if (fileLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return null;
	}
	
	/**
	 * Needs a non-null playlist and a non-empty filename; otherwise, or when save throws, it falls
	 * through to ERROR_SAVING and an error broadcast. It replaces fileLoader with a loader that
	 * wraps the playlist, so onDestroy now sees the save loader.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			fileLoader = new Playlist.PlaylistLoader(playlist);
			if (fileLoader != null) {				
				try {
					fileLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);        
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);                
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * The current status name is always included, while the filename and playlist id are added
	 * only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);	
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);				
	}
	
}
