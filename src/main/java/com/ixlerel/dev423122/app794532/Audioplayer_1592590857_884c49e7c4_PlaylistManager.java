/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome as a local broadcast. The resulting playlist is kept in a static
 * field that is shared across service instances, so an expand or save must follow a load or a call
 * to setCurrentPlaylist. Each status change is held in a volatile field and also committed to
 * SharedPreferences, so other components can read progress through the static getStatus helpers. A
 * cancel request is handled on the main thread in onStartCommand, where it flags the running
 * loader or expander while onHandleIntent is still busy.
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

public class Audioplayer_1592590857_884c49e7c4_PlaylistManager extends IntentService {
	// actions
	private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.action.EXPAND";
	/**
	 * Handled in onStartCommand rather than waiting in the queue, so it can reach a load or expand
	 * that is already running.
	 */
	public static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.action.CANCEL";

	// action-parameters
	public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	/**
	 * A value of 0 or less turns off the age check in loadPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Only has an effect on an expand intent, and only when EXTRA_FILENAME is not the empty
	 * string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Holds PlaylistStatus.name() on error and not-loaded broadcasts.
	 */
	public static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";

	// broadcasts
	public static final String ACTION_PLAYLIST_LOADED =
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Sent when a load ends without a playlist and without being cancelled; EXTRA_STATUS tells
	 * why.
	 */
	public static final String ACTION_PLAYLIST_NOT_LOADED =
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_SAVED =
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_EXPANDED =
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Carries EXTRA_STATUS, plus the filename or playlist id when the failing step had one.
	 */
	public static final String ACTION_ERROR =
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.broadcast.ERROR";

	// Thread-safe fields used for cancellation.
	private volatile Playlist.PlaylistLoader fileLoader; // supports cancellation
	private volatile Playlist.PlaylistExpander expander; // supports cancellation
	/**
	 * Set in onCreate, so every broadcast stays inside the app process.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because onDestroy and onStartCommand read it on the main thread while the worker
	 * thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once set, it stays true for the rest of this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it outlives one service instance. Load and expand write it; expand and save read
	 * it.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1592590857_884c49e7c4_PlaylistManager() {
		// The name is given to the worker thread.
		super("Audioplayer_1592590857_884c49e7c4_PlaylistManager");
	}

	/**
	 * Lets other code supply the playlist that a later expand or save will use.
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) { Audioplayer_1592590857_884c49e7c4_PlaylistManager.currentPlaylist = currentPlaylist; }
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// don't cancel fileLoader while saving
		if (status != PlaylistStatus.SAVING) {
			// Only a loader that is pending or running is flagged. While a save is in progress the
			// loader is skipped, so the file being written is not cut off.
			if (fileLoader != null &&
					(fileLoader.isPending() || fileLoader.isRunning()))
				fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null &&
				(expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// The worker thread is still busy with the current intent, so cancellation can only be
			// flagged here. onHandleIntent checks these flags after loadPlaylist or
			// expandPlaylistSync returns.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (fileLoader != null)
					fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		// The cancel intent still gets queued, so onHandleIntent receives it later and does
		// nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist loadedPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms. createLoadIntent
				// passes 0, which disables the check.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// broadcastError leaves out the null filename, so the broadcast then carries only
				// EXTRA_STATUS.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				else {
					loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

					// loadPlaylist also returns null on cancellation, so this check tells a
					// cancellation apart from a missing or stale file. An expander left cancelled
					// by an earlier expand in this instance also counts.
					if (cancelled || (fileLoader != null && fileLoader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}

					// The status here is whatever loadPlaylist set, such as NOT_FOUND, STALE or
					// ERROR_LOADING.
					if (loadedPlaylist == null) {
						final Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
						return;
					}

					if (loadedPlaylist != null) {
						final Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The shared playlist is replaced only on a successful load, and before
						// the broadcast goes out, so receivers can read it right away.
						currentPlaylist = loadedPlaylist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist expandedPlaylist;
				// Takes a snapshot of the static field, so the expand works on one playlist even
				// if the field changes meanwhile.
				final Playlist unexpandedPlaylist = currentPlaylist;
				String unexpandedPlaylistId = null;
				if (unexpandedPlaylist != null)
					unexpandedPlaylistId = unexpandedPlaylist.id;
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// All four resource ids are needed. getStringArray throws
				// Resources.NotFoundException for an id that does not exist, and that exception is
				// not caught here.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename also makes this true. If saveAfterExpanding is set, savePlaylist
				// then rejects the null name and broadcasts ERROR_SAVING.
				boolean shouldSave = !"".equals(filename);
				boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// When already cancelled, the error is broadcast here and nothing more is done.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, unexpandedPlaylist.id);
					return;
				}
				else {
					// Blocks the worker thread until the expander finishes or is cancelled.
					expandedPlaylist = expandPlaylistSync(unexpandedPlaylist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
				}

				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, unexpandedPlaylistId);
					return;
				}

				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Called with the expanded playlist.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						final Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						Audioplayer_1592590857_884c49e7c4_PlaylistManager.currentPlaylist = expandedPlaylist;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
					// The save runs after the expanded broadcast, so the status moves EXPANDED,
					// then SAVING, then SAVED or ERROR_SAVING.
					if (shouldSave && saveAfterExpanding)
						savePlaylist(expandedPlaylist, filename);
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, unexpandedPlaylistId);
					return;
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A local copy that hides the static field. A null playlist makes savePlaylist
				// report ERROR_SAVING.
				final Playlist currentPlaylist = Audioplayer_1592590857_884c49e7c4_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns a playlist only when the file loads without failure or cancellation and is fresh
	 * enough. Otherwise it returns null and leaves the reason in status. A cancelled load leaves
	 * the status at LOADING. The new loader goes into the field, so onStartCommand and onDestroy
	 * can cancel it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		fileLoader = new Playlist.PlaylistLoader();
		if (fileLoader != null) {
			try {
				// The time is taken before the load, so time spent loading does not count toward
				// the file's age.
				final long loadCheckTime = System.currentTimeMillis();
				fileLoader.load(this, filename);

				if (fileLoader.isCancelled() || fileLoader.hasFailed()) {
					if (fileLoader.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
					// nothing loaded, leave it up to the caller to broadcast
					return null;
				}
				else {
					// With maxAgeMillisecs 86,400,000 and a timestamp 1,000 ms before the check,
					// age is 1,000 and the playlist counts as fresh. A timestamp later than the
					// check gives a negative age, which counts as stale.
					long age = loadCheckTime - fileLoader.timestamp;
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
					else {
						loadedPlaylist = fileLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist before the caller stores or broadcasts
						// it.
						AudioService.onPlaylistLoaded(loadedPlaylist);
						return loadedPlaylist;
					}
				}
			} catch (FileNotFoundException e) {
				// This catch must stay before IOException, because FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
		}
		return null;
	}

	/**
	 * Sets SAVED and sends a saved broadcast on success. A null playlist, a null or empty name, or
	 * an IOException ends at ERROR_SAVING and an error broadcast. The loader replaces the field,
	 * and onDestroy leaves it alone while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		if (playlistToSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			fileLoader = new Playlist.PlaylistLoader(playlistToSave);
			if (fileLoader == null) {
				return;
			}

			try {
				fileLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Returns here so the error tail below runs only when saving did not happen or
				// failed.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Runs on the worker thread. The expander is kept in a field so onStartCommand and onDestroy
	 * can cancel it while expand is running.
	 */
	private Playlist expandPlaylistSync(Playlist unexpandedPlaylist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		final Resources res = getResources();
		if (res == null)
			return null;

		expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.folder);
		if (expander == null)
			return null;

		String[] files = res.getStringArray(filesResId);
		String[] titles = res.getStringArray(titlesResId);
		String[] descriptions = res.getStringArray(descriptionsResId);
		String[] trackTypesStrings = res.getStringArray(trackTypesResId);
		// The expander starts from the playlist's current files, titles, descriptions and track
		// types before the resource arrays are passed to expand.
		expander.files = unexpandedPlaylist.files;
		expander.titles = unexpandedPlaylist.titles;
		expander.descriptions = unexpandedPlaylist.descriptions;
		expander.trackTypes = unexpandedPlaylist.trackTypes;

		return expander.expand(files, titles, descriptions, trackTypesStrings).build();
	}

	/**
	 * commit() writes synchronously, so a receiver that calls getStatus after a later broadcast
	 * sees this value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus("STATUS", status);
	}

	private void putStatus(String key, PlaylistStatus status) {
		// This preference file name and the "STATUS" key must match the ones getStatus reads.
		final SharedPreferences settings = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor;
		if (settings != null && (editor = settings.edit()) != null) {
			editor.putString(key, status.name());
			editor.commit();
		}
	}

	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences settings = contextWrapper.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager", Context.MODE_PRIVATE);
		// valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
		// constant.
		if (settings != null && settings.contains("STATUS"))
			return PlaylistStatus.valueOf(settings.getString("STATUS", defaultStatus.name()));
		else
			return defaultStatus;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		// Reads the committed preference, not the service field, so it works without a reference
		// to the service.
		final PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}

	static Intent createLoadIntent(Context context, String fileName) {
		final Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_884c49e7c4_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, fileName);
		// A max age of 0 accepts a saved playlist of any age.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}


	private void broadcastSaved(String filename) {
		final Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
	/**
	 * Reads the status field, so setStatus must run first. Null filename or id values are left out
	 * of the broadcast.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent broadcast = new Intent();
		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Matches the start of every action and broadcast name in this class, but not the extra keys.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_884c49e7c4.PlaylistManager.";
	}

}
