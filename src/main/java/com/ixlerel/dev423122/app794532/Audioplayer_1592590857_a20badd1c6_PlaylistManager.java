/*
 * Runs playlist work on the IntentService worker thread. A load intent reads a saved playlist
 * through Playlist.PlaylistLoader and keeps it only if it is fresh enough. An expand intent
 * rebuilds the current playlist from four string-array resources through
 * Playlist.PlaylistExpander, and a save intent writes a playlist to a file. Each step records a
 * PlaylistStatus in a volatile field and in shared preferences, so static helpers such as
 * isExpanding can report progress to other components. Results go out as local broadcasts, and
 * loads and expansions also go to AudioService; the static currentPlaylist is both what expand and
 * save work on and what successful loads and expansions replace.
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
 * An {@link IntentService} subclass for managing asynchronous tasks (loading, expanding and saving playlist data) on a background thread.
 */
public class Audioplayer_1592590857_a20badd1c6_PlaylistManager extends IntentService {
	public static String getActionPrefix() { return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a20badd1c6.PlaylistManager."; }
	// parameters
	private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";
	// actions supported by this service
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	// broadcasts sent once tasks are over
	private static final String ACTION_BROADCAST_PREFIX = getActionPrefix() + "broadcast.";
	public static final String ACTION_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String ACTION_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	// used by the service at runtime to access and store data
	private static Playlist currentPlaylist;
	/**
	 * The prefix minus its trailing dot names the preferences file that setStatus writes and
	 * readStatus reads, so the service and the static query helpers use the same file.
	 */
	private static final String PREFS_NAME = getActionPrefix().substring(0, getActionPrefix().length()-1);
	private static final String LAST_STATUS = "STATUS";
	/**
	 * The loader and expander are kept in fields so that onStartCommand and onDestroy, on the main
	 * thread, can mark in-flight work as cancelled; volatile makes the worker thread's assignments
	 * visible there.
	 */
	private volatile Playlist.PlaylistLoader store;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by a cancel intent and checked by the worker after a load finishes
	 * and before an expansion starts.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1592590857_a20badd1c6_PlaylistManager() {
		super("Audioplayer_1592590857_a20badd1c6_PlaylistManager");
	}

	/**
	 * Shared by every instance and caller; the broadcast helpers below also assign it after a
	 * successful load or expansion.
	 */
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
		// While saving, the loader is writing the playlist, so it is not marked cancelled here; a
		// running expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isPending() || store.isRunning()))
				store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread before the intent is queued, so cancelling takes effect
			// while onHandleIntent is still busy with an earlier intent.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null)
					store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		// The super call queues every intent for onHandleIntent, the cancel intent included, where
		// that action does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, a file older than 86400000 ms counts as stale;
				// createLoadIntent passes 0, which accepts any age.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !("".equals(filename))) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked before the result, so a playlist loaded just before
					// a cancel is dropped and an error broadcast with CANCELLED_LOADING is sent
					// instead.
					if (cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist == null) {
						// A null result here means loadPlaylist left the status at STALE,
						// NOT_FOUND or ERROR_LOADING, and the broadcast carries that status.
						broadcastPlaylistNotLoaded(filename);
					}
					else
						broadcastPlaylistLoaded(playlist, filename);
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					Playlist expandedPlaylist = null;
					// A missing resource id defaults to 0 and is passed as is to getStringArray.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, but savePlaylist then rejects it and
					// broadcasts ERROR_SAVING.
					final boolean thenSave = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						final Resources r = getResources();
						if (r != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (expander != null) {
								final String[] files = r.getStringArray(filesResId);
								final String[] titles = r.getStringArray(titlesResId);
								final String[] descriptions = r.getStringArray(descriptionsResId);
								final String[] trackTypes = r.getStringArray(trackTypesResId);
								// copy content digest info from existing playlist
								expander.extras.put("filesDigest", playlist.extras.get("filesDigest"));
								expander.extras.put("descriptionsDigest", playlist.extras.get("descriptionsDigest"));
								expander.extras.put("titlesDigest", playlist.extras.get("titlesDigest"));
								expander.extras.put("trackTypesDigest", playlist.extras.get("trackTypesDigest"));
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Cancellation is checked first, so an expansion cancelled mid-way reports
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The service is notified with the expanded playlist, as is the broadcast.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);
						if (thenSave)
							savePlaylist(expandedPlaylist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds at this moment; a null playlist or filename
				// ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// nothing to do here, cancelling is handled in onStartCommand
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		store = new Playlist.PlaylistLoader();
		if (store != null) {
			try {
				// The time is taken before loading, so a slow load does not add to the measured
				// age.
				final long now = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.hasFailed()) {
					// Age in milliseconds; a timestamp in the future gives a negative value and
					// counts as stale.
					final long age = now - store.timestamp;
					// For example, with now 1000, a stored timestamp of 400 and a maximum age of
					// 500, the age is 600, so the status becomes STALE and null is returned. A
					// maximum age of 0 or less accepts any timestamp.
					if (maxAgeMillis <= 0 || ((age >= 0) && (age <= maxAgeMillis))) {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (store.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !("".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing store with a loader that wraps the playlist lets onDestroy see the save,
			// which it skips because the status is SAVING.
			store = new Playlist.PlaylistLoader(playlist);
			if (store == null)
				return;
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached for null or empty input and after an IOException; only a successful save returns
		// earlier.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(LAST_STATUS, status);
	}

	private void persistStatus(String key, PlaylistStatus status) {
		// commit writes synchronously, so readStatus in another component sees the new status as
		// soon as setStatus returns.
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	@SuppressWarnings("unused")
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			// A missing key leaves UNKNOWN, which is also what a fresh install reports.
			if (prefs.contains(LAST_STATUS))
				status = PlaylistStatus.valueOf(prefs.getString(LAST_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static Intent createLoadIntent(Context context, String filename) {
		// Builds a load request with a maximum age of 0, so any saved copy is accepted regardless
		// of its timestamp.
		final Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_a20badd1c6_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	@SuppressWarnings("UnusedDeclaration")
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Only a non-null loaded playlist replaces currentPlaylist; loads that fail or are
			// cancelled keep the previous one.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	@SuppressWarnings("UnusedDeclaration")
	private void broadcastPlaylistNotLoaded(String filename) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell cancellation from failure by this status name, because ACTION_ERROR is
		// the same for both.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

}
