/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome through local broadcasts. onHandleIntent dispatches on the
 * action. Loading reads a file through Playlist.PlaylistLoader and applies an age check. Expanding
 * builds a new playlist from four string-array resources on top of the in-memory current playlist,
 * and saving writes a playlist through a loader. The static current playlist links these steps:
 * expand and save need it to be set, which a successful load or expand does. Each setStatus call
 * also stores the status in shared preferences so other components can poll it through readStatus,
 * and ACTION_CANCEL is acted on at once in onStartCommand.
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

public class Audioplayer_1592590857_86c020aab6_PlaylistManager extends IntentService {

	// Action values
	private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86c020aab6.PlaylistManager.";
	public static String getActionPrefix() {return ACTION_PREFIX;}

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	/**
	 * Handled in onStartCommand on the calling thread, so it takes effect while the worker thread
	 * is still busy with an earlier intent.
	 */
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// Intent responses
	/**
	 * This response is sent from any place where the error occurs, i.e. desired PlaylistStatus is not reached,
	 * or playlist manager was cancelled at some point.
	 */
	private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";
	/**
	 * This response is sent after the playlist has been completely expanded.
	 */
	public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	/**
	 * This response is sent after the playlist has been loaded (the status is FRESH)
	 */
	public static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	/**
	 * This response is sent when the playlist could not be loaded.
	 */
	public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	/**
	 * This response is sent after the playlist has been saved.
	 */
	public static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";

	// Extra values
	public static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	/**
	 * Read as a long; when absent the default is 1000 * 60 * 60 * 24 = 86,400,000 ms (one day).
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	/**
	 * These four ids default to 0 when missing. Resources.getStringArray throws for an id that
	 * names no resource, so expand intents must supply all four.
	 */
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	/**
	 * Ignored when the filename extra is the empty string; see the expand branch.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	public Audioplayer_1592590857_86c020aab6_PlaylistManager() {
		super("Audioplayer_1592590857_86c020aab6_PlaylistManager");
	}

	/**
	 * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
	 * read them and cancel through them. savePlaylist also reuses the loader field.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set only to true, and only by ACTION_CANCEL. Once set, every later load reports
	 * CANCELLED_LOADING and every expand reports CANCELLED_EXPANDING for the life of this service
	 * instance.
	 */
	private volatile boolean cancelled;

	// Notifications
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Here we keep track of the current status.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Here we keep track of the current playlist, used for expanding and saving.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Static, so the playlist is shared by all instances of the service and stays in memory after
	 * the service is destroyed.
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

		// Broadcasts go through LocalBroadcastManager, so only receivers registered in this app's
		// process get them.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// We prevent to stop the saving routine
		// Instead we stop loading or expanding loops if possible
		if (status != PlaylistStatus.SAVING) {
			// The loader is left alone while a save is running so the file write can finish.
			// Otherwise it is cancelled by setting its state, but only if it is pending or
			// running.
			if (loader != null) if (loader.isPending() || loader.isRunning()) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// The expander is cancelled whatever the status, saving included.
		if (expander != null) if (expander.isPending() || expander.isRunning()) expander.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, before the intent reaches the worker queue.
		if (intent != null) if (ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null) expander.cancel();
			// super.onStartCommand still queues the CANCEL intent, and onHandleIntent does nothing
			// with it.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * A one worker thread serves all requests.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Persisted immediately, so readStatus callers see LOADING while the file is still
				// being read.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A max age of zero or less disables the age check
				long maxStaleness = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				// Both null and "" are rejected before any loader is created.
				if (filename == null || "".equals(filename)) {
					// The filename is mandatory.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxStaleness);
					// If the loading or expanding was cancelled meanwhile, the result is dropped and
					// the cancellation is reported instead.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						// Cancellation wins over a result: even a loaded playlist is dropped and
						// not made current.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent onPlaylistLoaded = new Intent();
							onPlaylistLoaded.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
							onPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is made current before the broadcast goes out, so a
							// receiver that calls getCurrentPlaylist gets the new one.
							setCurrentPlaylist(playlist);
							onPlaylistLoaded.putExtra(EXTRA_FILENAME, filename);
							onPlaylistLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(onPlaylistLoaded);
						}
					} else {
						// Reached when no playlist came back. EXTRA_STATUS then carries the reason
						// loadPlaylist set: STALE, NOT_FOUND or ERROR_LOADING.
						Intent onPlaylistNotLoaded = new Intent();
						onPlaylistNotLoaded.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
						onPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						onPlaylistNotLoaded.putExtra(EXTRA_STATUS, status.name());
						onPlaylistNotLoaded.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(onPlaylistNotLoaded);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The expanding is possible only when the current playlist exists in memory.
				String playlistId = null;
				Playlist playlist = null;
				Playlist currentPlaylist = Audioplayer_1592590857_86c020aab6_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off. A null filename leaves the extra in
					// charge, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else if (currentPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Stored in the field before expand runs, so a cancel from
							// onStartCommand or onDestroy can reach the running expander.
							expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.description);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The new playlist inherits host, folder, the "format" extra and
								// artwork from the current one. Only the track lists come from the
								// resources.
								expander.host = currentPlaylist.host;
								expander.folder = currentPlaylist.folder;
								expander.extras.put("format", currentPlaylist.extras.get("format"));
								expander.artwork = currentPlaylist.artwork;
								playlist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked before the result, so a cancelled expansion is reported as
					// CANCELLED_EXPANDING even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// The audio service is handed the playlist before it becomes current and
						// before the broadcast is sent. Saving comes last.
						setStatus(PlaylistStatus.EXPANDED);
						// Pass the playlist that was expanded to the audio service
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent onPlaylistExpanded = new Intent();
							onPlaylistExpanded.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
							onPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							onPlaylistExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(onPlaylistExpanded);
						}
						// Save the expanded playlist if requested
						if (saveAfterExpanding) savePlaylist(playlist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No current playlist in memory, so there is nothing to expand, and playlistId
					// is still null in the error broadcast.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// A null current playlist or a missing filename ends in ERROR_SAVING inside
				// savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				// The saving is possible only when the current playlist exists in memory.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// We do nothing, because this is just a pseudo-action which is used only from onStartCommand
			}
		}
	}

	/**
	 * Returns a playlist only when loading succeeded and passed the age check. Every other path
	 * returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxStaleness) {
		Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
		this.loader = loader;
		Playlist playlist = null;
		if (loader != null) {
			try {
				// The time is taken before load, so the time spent reading does not count toward
				// the age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// With the one-day default, a file stamped two days ago has age 172,800,000,
					// which exceeds 86,400,000, so it is STALE. A timestamp in the future gives a
					// negative age and is also STALE. A maxStaleness of 0 skips the check.
					if (maxStaleness > 0 && (age < 0 || age > maxStaleness)) { // AGE CHECK!!!
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to yield NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Every path either broadcasts SAVED or broadcasts an error carrying the status.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so a later onStartCommand cancel targets this saving
			// loader.
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			} else {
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
		}
	}

	/**
	 * Always sets the field and writes the preference in the same call, so the two do not drift
	 * apart.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus("STATUS", status);
	}

	private void persistStatus(String key, PlaylistStatus value) {
		// The preferences file is named after ACTION_PREFIX without its trailing dot. readStatus
		// builds the same name and must stay in step with this line.
		SharedPreferences prefs = getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, which is acceptable here because this runs on the
				// worker thread.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status was ever stored. PlaylistStatus.valueOf throws if the stored
	 * name is not a current constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * These checks each read the persisted status once, so they reflect the last setStatus of any
	 * instance, even one that has since stopped.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Puts 0 as the max age, which turns the age check off, so intents from this method load files
	 * of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_86c020aab6_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastSaved(String filename) {
		Intent onPlaylistSaved = new Intent();
		onPlaylistSaved.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		onPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
		onPlaylistSaved.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(onPlaylistSaved);
	}

	/**
	 * Reads the status field for EXTRA_STATUS, so callers set the status before calling it.
	 * Filename and playlist id are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent onError = new Intent();
		onError.setAction(ACTION_BROADCAST_ERROR);
		onError.addCategory(Intent.CATEGORY_DEFAULT);
		onError.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) onError.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) onError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		localBroadcastManager.sendBroadcast(onError);
	}

}
