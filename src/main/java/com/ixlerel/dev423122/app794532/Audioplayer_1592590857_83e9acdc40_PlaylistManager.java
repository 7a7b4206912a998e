/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a saved playlist,
 * expanding the current playlist from string-array resources, and saving it. Each outcome goes to
 * in-process listeners as a local broadcast. The shared playlist lives in the static
 * currentPlaylist, which loads and expansions replace and saves write out. Every status change
 * goes through setStatus, which also persists it to private SharedPreferences so other components
 * can poll it through the static getStatus helpers. Cancellation arrives on the main thread in
 * onStartCommand; it sets a flag and cancels the live loader or expander, and the worker checks
 * for this after each long step.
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

public class Audioplayer_1592590857_83e9acdc40_PlaylistManager extends IntentService {
	/**
	 * Prefix shared by actions and broadcasts; getActionPrefix exposes it so receivers can match
	 * broadcast actions.
	 */
	private static final String ACTION_PREFIX =
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_83e9acdc40.PlaylistManager.";
	// Extras use a shorter prefix than actions and broadcasts
	private static final String EXTRA_PREFIX =
			"com.ixlerel.dev423122.app794532.PlaylistManager.";
	
	/**
	 * onHandleIntent dispatches on these actions, except ACTION_CANCEL, which is acted on in
	 * onStartCommand.
	 */
	private static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	/**
	 * These are sent only through the LocalBroadcastManager, so only receivers inside this process
	 * get them.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR =
			ACTION_PREFIX + "broadcast.ERROR";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_SAVE_PLAYLIST_AFTER_EXPANDING =
			EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	/**
	 * Missing on a load intent, this defaults to one day (24 * 60 * 60 * 1000 = 86,400,000 ms). A
	 * value of 0 or less turns the age check off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	/**
	 * Each of these must name a string-array resource; getStringArray throws
	 * Resources.NotFoundException for an id it cannot find, such as the default 0.
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	
	/**
	 * SharedPreferences file that mirrors the status under STATUS_KEY, so the status can be read
	 * without a handle on the service.
	 */
	private static final String STATUS_STORE =
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_83e9acdc40.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	
	/**
	 * These are volatile because onStartCommand and onDestroy touch them on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Stays true for the rest of this service instance once a cancel intent arrives.
	 */
	private volatile boolean cancelled;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives a single service instance and is shared with callers through the
	 * getter and setter.
	 */
	private static Playlist currentPlaylist;
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	public Audioplayer_1592590857_83e9acdc40_PlaylistManager() {
		super("Audioplayer_1592590857_83e9acdc40_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must exist before any job runs, because every result is reported through it.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Stop any unfinished work unless a save is in progress
		if (status != PlaylistStatus.SAVING && playlistLoader != null &&
				(playlistLoader.isLoading() || playlistLoader.isSaving()))
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		// The expander is cancelled whatever the status, unlike the loader above.
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isRunning()))
			playlistExpander.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches a job that is
	 * already running on the worker.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				
				if (playlistExpander != null)
					playlistExpander.cancel();
				
				stopSelf();
			}
		}
		
		// The cancel intent is still queued here, but onHandleIntent matches no branch for it and
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Example: a file saved two days ago exceeds this default and comes back STALE.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						24L * 60L * 60L * 1000L);
				
				// A missing or empty filename fails before any loader is created.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself, and returns
				// null for everything but FRESH.
				final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
				
				// A cancel can arrive on the main thread during the load, so it is checked only
				// after the load returns.
				if (cancelled || playlistLoader != null && playlistLoader.isCancelled() ||
						playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (loadedPlaylist == null) {
					Intent broadcastIntent = new Intent();
					
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carrying the status lets receivers tell STALE from NOT_FOUND or an error.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				} else if (loadedPlaylist != null) {
					Intent broadcastIntent = new Intent();
					
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					// Replaced before the broadcast, so a receiver calling getCurrentPlaylist sees
					// the new playlist.
					currentPlaylist = loadedPlaylist;
					
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
					
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist originalPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (originalPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				final String originalPlaylistId = originalPlaylist.id;
				
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test; savePlaylist then rejects it and reports
				// ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && 
					intent.getBooleanExtra(EXTRA_SAVE_PLAYLIST_AFTER_EXPANDING, false);
				
				// Checked before reading resources, so a cancel that is already pending skips the
				// expansion.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylist.id);
					return;
				} else if (originalPlaylist != null) {
					final Resources resources = getResources();
					
					if (resources != null) {
						playlistExpander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
						if (playlistExpander != null) {
							final String[] filenames = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							
							// The expander starts with only the id and title, so these fields and
							// the options extra are copied to keep them on the expanded playlist.
							playlistExpander.description = originalPlaylist.description;
							playlistExpander.artwork = originalPlaylist.artwork;
							playlistExpander.author = originalPlaylist.author;
							playlistExpander.extras.put("options", originalPlaylist.extras.get("options"));
							
							expandedPlaylist = playlistExpander.expand(filenames, titles, descriptions, trackTypes).build();
						}
					}
				}
				
				// Catches a cancel made from onStartCommand or onDestroy while expand was running.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylistId);
					return;
				}
				
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					
					// AudioService is notified with the expanded playlist, and only then is
					// currentPlaylist replaced.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					Intent broadcastIntent = new Intent();
					
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					currentPlaylist = expandedPlaylist;
					
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					
					broadcastManager.sendBroadcast(broadcastIntent);
					
					// The save runs after the EXPANDED broadcast, moves the status on to SAVING
					// and then SAVED or ERROR_SAVING, and sends its own broadcast.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, originalPlaylistId);
					return;
				}
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				// Saves whatever playlist was last loaded, expanded or set through
				// setCurrentPlaylist.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			}
		}
	}
	
	/**
	 * Records the time before loading, so the time the load takes does not count toward the age.
	 * Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now, the age exceeds
	 * the limit, the status becomes STALE and the method returns null. A future timestamp gives a
	 * negative age and is also STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				final long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				// On a plain cancel this returns without touching the status, and the caller
				// reports CANCELLED_LOADING.
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
					if (playlistLoader.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				final long playlistAge = now - playlistLoader.timestamp;
				
				if (maxAgeMillisecs > 0 &&
						(playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					// Only a fresh load builds the playlist and passes it to AudioService.
					playlist = playlistLoader.getPlaylist(this);
					
					setStatus(PlaylistStatus.FRESH);
					
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * A null playlist, or a null or empty filename, skips the save and falls through to
	 * ERROR_SAVING, as does an IOException; only a successful save returns early. Replacing
	 * playlistLoader lets onDestroy see the save in progress.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null)
				return;
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		 
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit writes synchronously, so the persisted status matches the field once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(STATUS_KEY, status);
	}
	
	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPreferences =
				getSharedPreferences(STATUS_STORE, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if (sharedPreferencesEditor != null) {
				sharedPreferencesEditor.putString(key, status.name());
				sharedPreferencesEditor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status has ever been stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPreferences =
				cw.getSharedPreferences(STATUS_STORE, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(STATUS_KEY)) {
			status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Sets the max age to 0, which turns off the staleness check, so a saved playlist of any age
	 * loads as FRESH.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context,
				Audioplayer_1592590857_83e9acdc40_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * The filename and playlist id are added only when non-null, so receivers must handle their
	 * absence.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}
}
