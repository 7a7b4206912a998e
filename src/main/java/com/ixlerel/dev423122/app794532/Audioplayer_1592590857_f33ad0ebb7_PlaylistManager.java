/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome by local broadcast. A load reads a file, rejects it as stale past the
 * allowed age, and keeps the result in the static current playlist. An expand builds a new
 * playlist from four string-array resources plus the current one's metadata, and may then save it;
 * a save writes the current playlist to a named file. Each status change is committed to a private
 * preferences file, which the static helpers read. Cancel intents are acted on in onStartCommand,
 * before queueing.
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

public class Audioplayer_1592590857_f33ad0ebb7_PlaylistManager extends IntentService {
	
	public final static String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f33ad0ebb7.PlaylistManager.";
	public final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public final static String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public final static String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public final static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public final static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public final static String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public final static String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	public final static String PREFIX = "com.ixlerel.dev423122.app794532";
	public final static String EXTRA_FILENAME = PREFIX + ".PlaylistManager.extra.FILENAME";
	public final static String EXTRA_STATUS = PREFIX + ".PlaylistManager.extra.STATUS";
	public final static String EXTRA_MAX_AGE_MILLISECS = PREFIX + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	public final static String EXTRA_PLAYLIST_ID = PREFIX + ".PlaylistManager.extra.PLAYLIST_ID";
	public final static String EXTRA_FILES_RES_ID = PREFIX + ".PlaylistManager.extra.FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID = PREFIX + ".PlaylistManager.extra.TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID = PREFIX + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID = PREFIX + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public final static String EXTRA_SAVE_AFTER_EXPANDING = PREFIX + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Names the preferences file after the action prefix minus its trailing dot.
	 */
	public final static String PREF_FILE = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
	public final static String PREF_PLAYLIST_STATUS = "STATUS";
	public final static long DEFAULT_EXPIRATION_DAYS = 1;
	
	/**
	 * These four fields are volatile because onStartCommand and onDestroy read and change them on
	 * the main thread while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives this service instance; load and expand replace it, expand
	 * and save read it.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1592590857_f33ad0ebb7_PlaylistManager() {
		super(Audioplayer_1592590857_f33ad0ebb7_PlaylistManager.class.getSimpleName());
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
		// While saving, the loader holds the playlist being written, so it is not marked cancelled
		// on destroy; a loading loader, or any expander still running or pending, is.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here on the main thread because onHandleIntent processes intents in
		// order and would only see it after the running request ended; the flags set here are
		// checked when that request returns.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		// The cancel intent is still passed on and queued; onHandleIntent then does nothing with
		// it.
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
			// Without the extra the limit is one day: 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms. A
			// value of 0, as createLoadIntent sends, turns the age check off.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, Audioplayer_1592590857_f33ad0ebb7_PlaylistManager.DEFAULT_EXPIRATION_DAYS * 24l * 60l * 60l * 1000l);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			// loadPlaylist sets the outcome status itself (FRESH, STALE, NOT_FOUND or
			// ERROR_LOADING), and the not-loaded broadcast below carries it in EXTRA_STATUS.
			final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			// The loader is checked for a cancel, because onDestroy and ACTION_CANCEL set
			// the loader state to CANCELLED.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				if (playlist != null) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The static playlist is replaced before the broadcast goes out, so receivers
					// that call getCurrentPlaylist get the new one.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
				return;
			}
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(EXTRA_STATUS, status.name());
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastManager.sendBroadcast(broadcastIntent);
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// The static field is read once, so the same playlist supplies the id and the
			// expansion even if setCurrentPlaylist runs meanwhile.
			final Playlist current = currentPlaylist;
			if (current == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistId = current.id;
			// Missing resource extras default to 0, which is not a valid resource id, so
			// getStringArray in expandPlaylist throws unless all four are given.
			final int filesResId = intent.getIntExtra(Audioplayer_1592590857_f33ad0ebb7_PlaylistManager.EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(Audioplayer_1592590857_f33ad0ebb7_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(Audioplayer_1592590857_f33ad0ebb7_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int mediaTypesResId = intent.getIntExtra(Audioplayer_1592590857_f33ad0ebb7_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename turns saving off; a null one does not, and savePlaylist then
			// reports ERROR_SAVING after the expanded broadcast.
			final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(Audioplayer_1592590857_f33ad0ebb7_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
			final Playlist playlist = expandPlaylist(current, filesResId, titlesResId, descriptionsResId, mediaTypesResId);
			// A cancel before expanding started, or one while it ran, is reported once here.
			if (cancelled || expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (playlist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is notified with the expanded playlist, and this happens before
				// the static reference is replaced.
				AudioService.onPlaylistExpanded(playlist);
				if (playlist != null) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
				if (saveAfterExpanding)
					savePlaylist(playlist, filename);
				return;
			}
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, playlistId);
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever playlist is current; if it is null, savePlaylist reports
			// ERROR_SAVING.
			final Playlist playlist = currentPlaylist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}
	
	/**
	 * Returns null if a cancel came first or resources are unavailable; otherwise reads the four
	 * string arrays, gives the expander the source playlist's author, artwork, description and
	 * category, and returns the built result.
	 */
	private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int mediaTypesResId) {
		if (cancelled) {
			return null;
		}
		final Resources resources = getResources();
		if (resources == null)
			return null;
		// Stored in the field before the work starts so that onStartCommand and onDestroy can
		// cancel it while expand runs.
		expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		if (expander == null)
			return null;
		final String[] files = resources.getStringArray(filesResId);
		final String[] titles = resources.getStringArray(titlesResId);
		final String[] descriptions = resources.getStringArray(descriptionsResId);
		final String[] mediaTypes = resources.getStringArray(mediaTypesResId);
		final Playlist.PlaylistExpander playlistExpander = expander;
		playlistExpander.author = playlist.author;
		playlistExpander.artwork = playlist.artwork;
		playlistExpander.description = playlist.description;
		playlistExpander.category = playlist.category;
		return playlistExpander.expand(files, titles, descriptions, mediaTypes).build();
	}
	
	/**
	 * Returns the playlist only when the file loads, was not cancelled, and is young enough; every
	 * other outcome returns null. A cancelled load that has not also failed leaves status at
	 * LOADING for the caller to replace.
	 */
	private Playlist loadPlaylist(String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before loading, so the time load itself takes does not count toward the
				// age.
				final long currentTimeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long loaderAge = currentTimeMillis - loader.timestamp;
					// Age is now minus the stored timestamp. With a one-day limit of 86,400,000 ms
					// and a timestamp 90,000,000 ms old, the result is STALE and getPlaylist is
					// never called; a timestamp in the future (negative age) is stale too. A limit
					// of 0 or less skips the check.
					if (maxAgeMillis > 0 && (loaderAge < 0 || loaderAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist before the caller stores it as current.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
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
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING; otherwise writes
	 * through a new loader built from the playlist and broadcasts SAVED or the error.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replaces the loader field; with status SAVING, onDestroy leaves this loader unflagged.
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
	 * Updates the in-memory status and persists it, so the static helpers see the same value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(PREF_PLAYLIST_STATUS, status);
	}
	
	private void persistStatus(String field, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		if (prefs == null)
			return;
		final SharedPreferences.Editor editor = prefs.edit();
		if (editor == null)
			return;
		editor.putString(field, status.name());
		// commit writes synchronously, so a readStatus call right after this returns the new
		// value.
		editor.commit();
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored; the stored string must be a PlaylistStatus
	 * name, as persistStatus writes, or valueOf throws.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_PLAYLIST_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(PREF_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	/**
	 * This and the two helpers below answer from the persisted status, so they work without a
	 * running instance but report the last status written.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.EXPANDING)
			return true;
		return false;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
			return true;
		return false;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
			return true;
		return false;
	}
	
	/**
	 * Max age 0 disables the staleness check, so a file that loads is never rejected as stale.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_f33ad0ebb7_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	private void broadcastSaved(String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Carries the current status name so receivers can tell which step failed; filename and
	 * playlist id are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
}
