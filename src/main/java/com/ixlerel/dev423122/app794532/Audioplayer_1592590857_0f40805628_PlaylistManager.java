/*
 * Runs playlist jobs on the IntentService worker thread: ACTION_LOAD reads a saved playlist and
 * checks its age, ACTION_EXPAND builds a fuller playlist from four string-array resources, and
 * ACTION_SAVE writes the current playlist to a file. Each outcome is reported as a local
 * broadcast, and loaded or expanded playlists are stored in the static currentPlaylist, which
 * EXPAND and SAVE then read. Every status change is written to shared preferences, so the static
 * status helpers can report progress to any component. ACTION_CANCEL is acted on in onStartCommand
 * on the main thread, through the volatile loader, expander and cancelled fields the worker
 * checks.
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

public class Audioplayer_1592590857_0f40805628_PlaylistManager extends IntentService {

	/**
	 * Static so it outlives the service instance; written by setCurrentPlaylist and both playlist
	 * broadcasts, read by the expand and save actions.
	 */
	private static Playlist currentPlaylist;

	public static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f40805628.PlaylistManager.";

	private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.";

	public final static String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	
	public final static String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	public final static String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	public final static String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	public final static String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS"; 

	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	
	public final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	
	public final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	
	public final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	
	private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private LocalBroadcastManager broadcaster;

	private final static String PLAYLIST_MANAGER = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f40805628.PlaylistManager"; 
	
	/**
	 * Written on the worker thread and cancelled from the main thread in onStartCommand and
	 * onDestroy, hence volatile; saving also replaces it with a loader wrapping the playlist.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	private volatile Playlist.PlaylistExpander expander;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set by ACTION_CANCEL and checked by the load and expand branches after their long-running
	 * step.
	 */
	private volatile boolean cancelled;
	
	public Audioplayer_1592590857_0f40805628_PlaylistManager() {
		super("Audioplayer_1592590857_0f40805628_PlaylistManager");
	}
	
	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy(){
		// The loader is left alone while status is SAVING, so destroying the service does not mark
		// an in-progress save as cancelled.
		if (status != PlaylistStatus.SAVING)
			if (loader != null && (loader.isLoading() || loader.isSaving()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Cancel is caught here because onStartCommand runs at once on the main thread, while
			// onHandleIntent takes queued intents one at a time and would only reach it after the
			// running job.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null)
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
		if (intent == null) 
			return;
		
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The default of 86400000 ms is 24 hours; createLoadIntent passes 0, which turns the
			// age check in loadPlaylist off.
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAge);
			// Checked after loading because a cancel can arrive while the load is running;
			// loadPlaylist returns null in that case.
			if (cancelled || (loader != null && loader.isCancelled())
					|| (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null)
				broadcastPlaylist(playlist, filename);
			else {
				// A null playlist without cancellation means stale, not found or failed, and the
				// status extra tells the receiver which.
				Intent notLoadedIntent = new Intent();
				notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
				notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
				broadcaster.sendBroadcast(notLoadedIntent);	
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Reads the static field once, so every later step uses the same playlist even if
			// another caller replaces it.
			final Playlist basePlaylist = currentPlaylist;
			if (basePlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistId = basePlaylist.id;
			// All four resource ids must be supplied; the default 0 is not a valid resource id for
			// getStringArray.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A missing filename gives null, not "", so shouldSave can still be true; savePlaylist
			// then rejects the null and broadcasts ERROR_SAVING.
			final boolean shouldSave = 
					!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			Playlist expanded = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, basePlaylist.id);
				return;
			}
			else if (basePlaylist != null) {
				Resources resources = getResources();
				if (resources != null) {
					expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
					if (expander != null) {
						final String[] files = resources.getStringArray(filesResId);
						final String[] titles = resources.getStringArray(titlesResId);
						final String[] descriptions = resources.getStringArray(descriptionsResId);
						final String[] trackTypes = resources.getStringArray(trackTypesResId);
						expander.host = basePlaylist.host;
						expander.description = basePlaylist.description;
						expander.author = basePlaylist.author;
						// Of the base playlist's extras only "url" is carried over to the expanded
						// one.
						expander.extras.put("url", basePlaylist.extras.get("url"));
						expanded = expander
								.expand(files, titles, descriptions, trackTypes)
								.build();
					}
				}
			}
			// Checked again because a cancel may arrive while expand is running.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (expanded != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// The service is notified with the expanded playlist, and only after that is it
				// broadcast and made current.
				AudioService.onPlaylistExpanded(expanded);
				
				broadcastExpandedPlaylist(expanded);
				if (shouldSave) {
					savePlaylist(expanded, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// With no current playlist, savePlaylist reports ERROR_SAVING instead of writing.
			savePlaylist(currentPlaylist, filename);
		}
		else if (ACTION_CANCEL.equals(action)) { // handled in onStartCommand
		}
	}

	/**
	 * Returns null on cancel, failure, staleness, a missing file or an I/O error, leaving the
	 * reason in status. The loader is stored in the field before loading so a cancel can reach it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long timeNow = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancel without failure leaves status at LOADING; onHandleIntent then sets
				// CANCELLED_LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
					return playlist;
				}
				// Example: timeNow 90,000,000 and timestamp 1,000,000 give an age of 89,000,000
				// ms, over the 86,400,000 default, so the file is STALE. A timestamp in the future
				// gives a negative age and is also stale.
				long age = timeNow - loader.timestamp;
				if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
				{
					// File is too old
					setStatus(PlaylistStatus.STALE);
				} else {
					// File is fresh
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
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
	 * Null playlist, null filename or empty filename fail before any loader is made.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || 
				filename == null ||
				"".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null)
			return;
		try {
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
	 * Every change is persisted with commit, which writes synchronously, so loadStatus in another
	 * component sees it at once.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatusPref("STATUS", newStatus);
	}

	private void saveStatusPref(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has ever been stored.
	 */
	static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))  {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return loadStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = loadStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = loadStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Max age 0 makes loadPlaylist accept the file whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_0f40805628_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	private void broadcastPlaylist(Playlist playlist, String fileName) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist is made current before sending, so receivers calling getCurrentPlaylist
			// get this one.
			Audioplayer_1592590857_0f40805628_PlaylistManager.currentPlaylist = playlist; 
			intent.putExtra(EXTRA_FILENAME, fileName);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}
	
	private void broadcastExpandedPlaylist(Playlist expanded) {
		if (expanded != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Audioplayer_1592590857_0f40805628_PlaylistManager.currentPlaylist = expanded;
			intent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
			broadcaster.sendBroadcast(intent);
		}
	}
	
	private void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Carries the status current at send time, which lets receivers tell a cancel from an error;
	 * filename and id are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null)
			intent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
