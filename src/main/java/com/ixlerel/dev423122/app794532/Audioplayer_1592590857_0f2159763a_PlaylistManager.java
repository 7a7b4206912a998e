package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves the shared playlist one intent at a time on a worker
 * thread, reporting each outcome by local broadcast and mirroring its status into private
 * preferences so other components can read it.
 */
public class Audioplayer_1592590857_0f2159763a_PlaylistManager extends
		IntentService {

	/**
	 * An default for the maximum age of the playlist in milliseconds
	 */
	private static final long MAX_AGE = 1000 * 60 * 60 * 24; // 1 day

	/**
	 * The {@link Playlist} currently loaded
	 */
	private static Playlist playlist;

	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while
	 * onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Replaced by every load and save, so cancellation only reaches the most recent loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * Set by a cancel intent on the main thread. It is never reset, so every later load or expand
	 * handled by this instance reports itself as cancelled.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1592590857_0f2159763a_PlaylistManager() {
		super("Audioplayer_1592590857_0f2159763a_PlaylistManager");
	}

	/**
	 * The playlist is static, so it outlives the service and is shared with every caller in the
	 * process.
	 */
	static void setPlaylist(Playlist playlist) {
		Audioplayer_1592590857_0f2159763a_PlaylistManager.playlist = playlist;
	}
	
	/**
	 * @return the {@link Playlist} currently loaded
	 */
	static Playlist getPlaylist() {
		return playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running save is left alone so that stopping the service cannot leave a half-written
		// playlist file.
		if ((status != PlaylistStatus.SAVING) && (loader != null) // do not cancel saving
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null)
				&& Audioplayer_1592590857_0f2159763a_PlaylistManager.ACTION_CANCEL
						.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still passed on and queued; onHandleIntent ignores it when it
		// arrives.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (Audioplayer_1592590857_0f2159763a_PlaylistManager.ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(
						EXTRA_MAX_AGE, MAX_AGE);
				// An empty or missing file name fails at once, before any loader is created.
				if ((fileName == null) || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				final Playlist playlist = loadPlaylist(fileName, maxAge);
				// Checked after loading so that a cancel arriving mid-load is reported as
				// CANCELLED_LOADING, even if a playlist came back.
				if (cancelled 
						|| ((loader != null) && loader.isCancelled())
					 	|| ((expander != null) && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(Audioplayer_1592590857_0f2159763a_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is replaced only on success, so a failed load keeps
						// the previous one.
						Audioplayer_1592590857_0f2159763a_PlaylistManager.playlist = playlist;
						broadcast.putExtra(
								Audioplayer_1592590857_0f2159763a_PlaylistManager.EXTRA_FILENAME,
								fileName);
						broadcast.putExtra(
								Audioplayer_1592590857_0f2159763a_PlaylistManager.EXTRA_PLAYLIST_ID,
								playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
					return;
				} else { // playlist has not been loaded successfully
					Intent broadcast = new Intent();
					broadcast.setAction(Audioplayer_1592590857_0f2159763a_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The status here is whatever loadPlaylist last set (NOT_FOUND, STALE or
					// ERROR_LOADING), which tells receivers why the load failed.
					broadcast.putExtra(
							Audioplayer_1592590857_0f2159763a_PlaylistManager.EXTRA_STATUS,
							this.status.name());
					broadcast.putExtra(
							Audioplayer_1592590857_0f2159763a_PlaylistManager.EXTRA_FILENAME,
							fileName);
					broadcastManager.sendBroadcast(broadcast);
					return;
				}
			} else if (Audioplayer_1592590857_0f2159763a_PlaylistManager.ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion always starts from the playlist currently held in the static field;
				// without one it fails straight away.
				final Playlist currentPlaylist = Audioplayer_1592590857_0f2159763a_PlaylistManager.playlist;
				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// The id is copied now so the error broadcasts below still name the original
				// playlist after the static field is replaced.
				final String playlistId = currentPlaylist.id;
				Playlist expanded = null;
				// A missing extra gives resource id 0, and getStringArray with 0 throws
				// Resources.NotFoundException, so callers must supply all four ids.
				int filesResId = intent
						.getIntExtra(
								Audioplayer_1592590857_0f2159763a_PlaylistManager.EXTRA_FILES_RES_ID,
								0);
				int titlesResId = intent
						.getIntExtra(
								Audioplayer_1592590857_0f2159763a_PlaylistManager.EXTRA_TITLES_RES_ID,
								0);
				int descriptionsResId = intent
						.getIntExtra(
								Audioplayer_1592590857_0f2159763a_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
								0);
				int trackTypesResId = intent
						.getIntExtra(
								Audioplayer_1592590857_0f2159763a_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
								0);
				final String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				// Saving after expansion needs the flag and a file name other than "". A null name
				// still passes this test, but savePlaylist then rejects it.
				final boolean saveAfterExpanding = (!"".equals(fileName))
						&& intent
								.getBooleanExtra(
										Audioplayer_1592590857_0f2159763a_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
										false);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				} else if (currentPlaylist != null) {
					final Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.folder);
						if (expander != null) {
							final String[] files = res
									.getStringArray(filesResId);
							final String[] titles = res
									.getStringArray(titlesResId);
							final String[] descriptions = res
									.getStringArray(descriptionsResId);
							final String[] trackTypes = res
									.getStringArray(trackTypesResId);
							// The expanded playlist keeps the sort and limit settings of the one
							// it was expanded from.
							expander.extras.put("sortMode", currentPlaylist.extras.get("sortMode"));
							expander.extras.put("sortKey", currentPlaylist.extras.get("sortKey"));
							expander.extras.put("ascending", currentPlaylist.extras.get("ascending"));
							expander.extras.put("limit", currentPlaylist.extras.get("limit"));
							expanded = expander
									.expand(files, titles, descriptions, trackTypes)
									.build();
						}
					}
				}
				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Notified with the expanded playlist before the static field is switched to
					// it.
					AudioService.onPlaylistExpanded(expanded);
					if (expanded != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(Audioplayer_1592590857_0f2159763a_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						Audioplayer_1592590857_0f2159763a_PlaylistManager.playlist = expanded;
						broadcast.putExtra(
								Audioplayer_1592590857_0f2159763a_PlaylistManager.EXTRA_PLAYLIST_ID,
								expanded.id);
						broadcastManager.sendBroadcast(broadcast);
					}
					// The save runs only after the expanded broadcast, so receivers see EXPANDED
					// first and then SAVED or an error.
					if (saveAfterExpanding) {
						savePlaylist(expanded, fileName);
					}
					return;
				} else {
					// playlist has not been expanded successfully
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
			} else if (Audioplayer_1592590857_0f2159763a_PlaylistManager.ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; a null playlist or name ends in
				// ERROR_SAVING.
				final Playlist playlist = Audioplayer_1592590857_0f2159763a_PlaylistManager.playlist;
				final String fileName = intent
						.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, fileName);
				return;
			} else if (Audioplayer_1592590857_0f2159763a_PlaylistManager.ACTION_CANCEL.equals(action)) {
				/*
				 * already handled by onStartCommand() before it gets enqueued in
				 * background.
				 */
			}
		}
	}

	/**
	 * Returns null when the load is cancelled, fails, is stale, or the file is missing. In each of
	 * those cases the status shows which one happened.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the load's own duration is not counted
				// toward the age.
				long now = System.currentTimeMillis();
				this.loader.load(this, fileName);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// maxAge <= 0 turns the check off. A negative age means startTime is later
					// than now (for example after the clock changed) and is also treated as stale.
					// Example: maxAge 86,400,000 and age 90,000,000 gives STALE.
					if ((maxAge > 0) && ((age < 0) || (age > maxAge))) { // playlist
																			// stale
						setStatus(PlaylistStatus.STALE);
					} else { // playlist fresh
						playlist = this.loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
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

	private void savePlaylist(Playlist playlist, String fileName) {
		if ((playlist != null) && (fileName != null) && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the shared field so that onDestroy sees SAVING and does not cancel it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				/*
				 * no return intentionally, to set the ERROR_SAVING status and to
				 * broadcast an error after
				 */
			}
		}
		// Reached after an IOException or when the playlist or name is missing.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Status is kept both in the field and in preferences, so the static helpers below can query
	 * it from other components without a service instance.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(KEY_STATUS, status);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() is synchronous, so the status is on disk before the following broadcast
				// goes out.
				editor.commit();
			}
		}
	}

	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context
				.getSharedPreferences(
						"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager",
						Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(KEY_STATUS)) {
			// valueOf throws if the stored name is not a PlaylistStatus constant.
			status = PlaylistStatus.valueOf(
					prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * @return <code>true</code> if the playlist is currently being expanded
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * @return <code>true</code> if the playlist is currently being loaded or
	 *         expanded
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * @return <code>true</code> if the playlist is currently being saved or
	 *         expanded
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	/*
	 * ----------------------------------------------------------------------------------------------------
	 * BROADCAST-ACTIONS
	 * ----------------------------------------------------------------------------------------------------
	 */

	/*
	 * The intent broadcast after the playlist has been saved The
	 * following extras are broadcast with the intent:
	 * PlaylistManager.EXTRA_FILENAME: the filename String; is going to be
	 * overwritten !
	 */
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/*
	 * The intent broadcast after the playlist has been loaded successfully The
	 * following extras are broadcast with the intent:
	 * PlaylistManager.EXTRA_FILENAME: the filename String; is going to be
	 * overwritten ! and PlaylistManager.EXTRA_PLAYLIST_ID: the id of the loaded
	 * playlist String
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/*
	 * The intent broadcast after the playlist has NOT been loaded successfully
	 * The following extras are broadcast with the intent:
	 * PlaylistManager.EXTRA_STATUS: the playlist status (e.g. NOT_FOUND,
	 * ERROR_LOADING or STALE) (PlaylistStatus) PlaylistManager.EXTRA_FILENAME:
	 * the filename String; is going to be overwritten !
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/*
	 * The intent broadcast after the playlist has been expanded successfully
	 * The following extras are broadcast with the intent:
	 * PlaylistManager.EXTRA_PLAYLIST_ID: the id of the expanded playlist String
	 */
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.broadcast.ERROR";

	/*
	 * ----------------------------------------------------------------------------------------------------
	 * ACTIONS
	 * ----------------------------------------------------------------------------------------------------
	 */

	/**
	 * Loads a playlist in the background
	 * 
	 * You should listen for one of the following broadcasts:
	 * <ul>
	 * <li>{@link Audioplayer_1592590857_0f2159763a_PlaylistManager#BROADCAST_PLAYLIST_LOADED}: if
	 * the playlist could be loaded successfully</li>
	 * <li>{@link Audioplayer_1592590857_0f2159763a_PlaylistManager#BROADCAST_PLAYLIST_NOT_LOADED}:
	 * if the playlist could not be loaded successfully (see {@link PlaylistStatus}
	 * for details)</li>
	 * <li>{@link Audioplayer_1592590857_0f2159763a_PlaylistManager#BROADCAST_ERROR}, if there was an
	 * error
	 * </ul>
	 * The following extras are broadcast along with the intents:
	 * <ul>
	 * <li>{@link Audioplayer_1592590857_0f2159763a_PlaylistManager#EXTRA_FILENAME}: the
	 * filename String; is going to be overwritten ! (with broadcast
	 * @link{Audioplayer_1592590857_0f2159763a_PlaylistManager#BROADCAST_PLAYLIST_SAVED} or
	 * @link{Audioplayer_1592590857_0f2159763a_PlaylistManager#BROADCAST_PLAYLIST_LOADED})</li>
	 * <li>{@link Audioplayer_1592590857_0f2159763a_PlaylistManager#EXTRA_PLAYLIST_ID}:
	 * the id of the loaded playlist String (with broadcast
	 * @link{Audioplayer_1592590857_0f2159763a_PlaylistManager#BROADCAST_PLAYLIST_LOADED})</li>
	 * <li>{@link Audioplayer_1592590857_0f2159763a_PlaylistManager#EXTRA_STATUS}: the
	 * playlist status (e.g. NOT_FOUND, ERROR_LOADING or STALE)
	 * (PlaylistStatus) (with broadcast @link{Audioplayer_1592590857_0f2159763a_PlaylistManager#
				* BROADCAST_PLAYLIST_NOT_LOADED})</li>
	 * </ul>
	 */
	private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.action.LOAD";

	/**
	 * Expands a loaded playlist in the background.
	 * 
	 * You should listen for one of the following broadcasts:
	 * <ul>
	 * <li>{@link Audioplayer_1592590857_0f2159763a_PlaylistManager#BROADCAST_PLAYLIST_EXPANDED}:
	 * if the playlist could be expanded successfully</li>
	 * <li>{@link Audioplayer_1592590857_0f2159763a_PlaylistManager#BROADCAST_ERROR}, if there was an
	 * error
	 * </ul>
	 * The following extras are broadcast along with the intents:
	 * <ul>
	 * <li>{@link Audioplayer_1592590857_0f2159763a_PlaylistManager#EXTRA_PLAYLIST_ID}:
	 * the id of the expanded playlist String (only with broadcast
	 * @link{Audioplayer_1592590857_0f2159763a_PlaylistManager#BROADCAST_PLAYLIST_EXPANDED})</li>
	 * </ul>
	 */
	private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.action.EXPAND";

	/**
	 * Saves a expanded playlist in the background
	 * 
	 * You should listen for one of the following broadcasts:
	 * <ul>
	 * <li>{@link Audioplayer_1592590857_0f2159763a_PlaylistManager#BROADCAST_PLAYLIST_SAVED}:
	 * if the playlist could be saved successfully</li>
	 * <li>{@link Audioplayer_1592590857_0f2159763a_PlaylistManager#BROADCAST_ERROR}, if there was an
	 * error
	 * </ul>
	 * The following extras are broadcast along with the intents:
	 * <ul>
	 * <li>{@link Audioplayer_1592590857_0f2159763a_PlaylistManager#EXTRA_FILENAME}: the
	 * filename String; is going to be overwritten ! (only with broadcast
	 * @link{Audioplayer_1592590857_0f2159763a_PlaylistManager#BROADCAST_PLAYLIST_SAVED})</li>
	 * </ul>
	 */
	private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.action.SAVE";

	/**
	 * Cancels the loader/expander of the simplePlaylist
	 */
	private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.action.CANCEL";

	/*
	 * ----------------------------------------------------------------------------------------------------
	 * EXTRAS
	 * ----------------------------------------------------------------------------------------------------
	 */

	private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";

	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * The maximum age of the playlist in milliseconds. If the playlist file is
	 * older than the given maximum age it is stale.
	 */
	private static final String EXTRA_MAX_AGE = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/*
	 * ----------------------------------------------------------------------------------------------------
	 * PREFERENCE KEYS
	 * ----------------------------------------------------------------------------------------------------
	 */

	private static final String KEY_STATUS = "STATUS";

	/*
	 * ----------------------------------------------------------------------------------------------------
	 * INTENT-CREATORS
	 * ----------------------------------------------------------------------------------------------------
	 */

	/**
	 * @return an {@link Intent} that loads the given simplePlaylist.
	 * 
	 * @see {@link #ACTION_LOAD}
	 */
	static Intent createLoadIntent(Context context, String playlistFileName) {
		Intent intent = new Intent(
				Audioplayer_1592590857_0f2159763a_PlaylistManager.ACTION_LOAD, null, context,
				Audioplayer_1592590857_0f2159763a_PlaylistManager.class);
		intent.putExtra(Audioplayer_1592590857_0f2159763a_PlaylistManager.EXTRA_FILENAME,
				playlistFileName);
		/*
		 * If MAX_AGE is 0 the maximum age of the playlist is not considered (the
		 * age of the playlist file does not matter).
		 */
		intent.putExtra(Audioplayer_1592590857_0f2159763a_PlaylistManager.EXTRA_MAX_AGE, 0L);
		return intent;
	}

	/*
	 * ----------------------------------------------------------------------------------------------------
	 * BROADCAST-SENDERS
	 * ----------------------------------------------------------------------------------------------------
	 */

	private void broadcastSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * An error has occurred
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell failure kinds apart by this status; it must be set before calling.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			broadcast.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * @return the action prefix to make the actions, broadcasts and extras
	 *         unique across apps.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.";
	}

}
