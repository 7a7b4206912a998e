/*
 * Runs playlist work on a background worker. Each LOAD, EXPAND or SAVE intent is handled one at a
 * time in onHandleIntent, while a CANCEL intent is caught earlier in onStartCommand and sets
 * volatile flags that the worker checks after each step. Loading reads a file through a
 * PlaylistLoader and keeps it only if it is young enough. Expanding builds a new playlist from the
 * current one plus four string-array resources, and saving writes the current or just-expanded
 * playlist. Each result becomes the static current playlist and is announced by a local broadcast,
 * and each status change is also written to private shared preferences so the static query methods
 * can read it from other components.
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

public class Audioplayer_1592590857_4a4f48cd65_PlaylistManager extends IntentService {
	/**
	 * Every BROADCAST_* action below is this prefix plus a suffix, so a receiver has to match the
	 * full joined string.
	 */
	public static String getBroadcastPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.";
	}

	private static final String BROADCAST_PREFIX = getBroadcastPrefix();
	private static final String PRIVATE_PREF_FILE_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	/**
	 * Static, so it outlives any one service instance. It is replaced on each successful load or
	 * expansion, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * The volatile fields are written by the worker thread and read by onStartCommand and
	 * onDestroy on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager localBroadcastManager;

	private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.action.CANCEL";

	private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "broadcast.ERROR";

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, used only when a LOAD intent carries no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60 * 60 * 24 * 1; // 1 day

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1592590857_4a4f48cd65_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Audioplayer_1592590857_4a4f48cd65_PlaylistManager() {
		super("Audioplayer_1592590857_4a4f48cd65_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish. Otherwise a loader that is loading or saving is
		// marked cancelled, so the worker sees it at its next check.
		if (status != PlaylistStatus.SAVING) {
			if (this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
				// mark the running loader as cancelled
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel takes effect while
		// an earlier intent is still being handled on the worker.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (this.loader != null) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			stopSelf();
		}

		// The cancel intent is still passed on and queued, and onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before the file name is checked, so a status reader sees
				// the request at once.
				setStatus(PlaylistStatus.LOADING);

				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				// A missing or empty name never reaches the loader and is reported as
				// ERROR_LOADING.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					final Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillisecs);

					// This is checked after loading returns. The cancel flag, a cancelled loader
					// or a cancelled expander left from an earlier expansion each turn the result
					// into a CANCELLED_LOADING error, even when a playlist was read.
					if (cancelled || (loader != null && loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);

					} else if (loadedPlaylist == null) {
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, fileName);
						localBroadcastManager.sendBroadcast(broadcast);

					} else if (loadedPlaylist != null) {
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The current playlist is set before the broadcast goes out, so receivers
						// that call getCurrentPlaylist see the new one.
						setCurrentPlaylist(loadedPlaylist);
						broadcast.putExtra(EXTRA_FILENAME, fileName);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
						localBroadcastManager.sendBroadcast(broadcast);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// The static field is read once, so the rest of this branch works on one snapshot.
				final Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// The id is kept apart so the error broadcasts below can name the playlist that
				// failed to expand.
				final String basePlaylistId = playlist.id;

				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// A missing name is not equal to an empty string, so it passes this check;
				// savePlaylist later rejects it with ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				Playlist expandedPlaylist = null;
				// Cancellation is checked once before any work starts. After that, only the
				// expander's own cancel state is consulted.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					Resources resources = getResources();
					if (resources != null) {
						this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.host);

						if (this.expander != null) {
							// All four ids come from the intent with a default of 0. The caller
							// has to supply valid array ids, because getStringArray throws
							// Resources.NotFoundException for an id that does not resolve.
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);

							// The expander starts from the current playlist's arrays, and the
							// resource arrays are handed to expand separately.
							expander.files = playlist.files;
							expander.titles = playlist.titles;
							expander.descriptions = playlist.descriptions;
							expander.trackTypes = playlist.trackTypes;

							expandedPlaylist = this.expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// Cancel is tested first, so a cancelled expansion is reported as
				// CANCELLED_EXPANDING rather than as an error or a success.
				if (this.expander != null && this.expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylistId);

				} else if (expandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, basePlaylistId);

				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// The service is told about the expanded playlist before it becomes current.
					AudioService.onPlaylistExpanded(expandedPlaylist);

					final Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					setCurrentPlaylist(expandedPlaylist);
					broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					localBroadcastManager.sendBroadcast(broadcast);

					// The save runs only after the expanded playlist is current and announced, and
					// it sends its own SAVED or error broadcast.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, fileName);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// This saves whatever playlist is current at this moment, which may have been set
				// by an earlier LOAD or EXPAND. A null playlist gives ERROR_SAVING.
				savePlaylist(currentPlaylist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns a playlist only when the load succeeded and passes the age check. On every other
	 * path it returns null and leaves a status explaining why, except on cancel, where the status
	 * stays LOADING for the caller to replace.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist playlist = null;
		// The new loader replaces the field, so onDestroy and a cancel act on this load.
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader == null) {
			return playlist;
		}
		try {
			// The time is taken before the load, so the time spent loading is not counted toward
			// the age.
			long now = System.currentTimeMillis();
			this.loader.load(this, fileName);
			if (loader.isCancelled() || loader.hasFailed()) {
				// loading canceled or failed
				if (!loader.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}
			long age = now - this.loader.timestamp;
			// A max age of 0 or less skips the check. Example: with the one-day default, a file
			// stamped two hours ago has an age of 7,200,000 ms, which is within 86,400,000, so it
			// is FRESH. A stamp in the future gives a negative age and is STALE.
			if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
				playlist = this.loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);

				// AudioService is told only about fresh playlists, and only after the status is
				// FRESH.
				AudioService.onPlaylistLoaded(playlist);
			} else {
				setStatus(PlaylistStatus.STALE);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Saves only a non-null playlist under a non-empty name. Any other input, or an IOException
	 * from the write, ends in ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			// The new loader wraps the playlist and replaces the field, so onDestroy and a cancel
			// now see this save.
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader == null) {
				return;
			}
			try {
				this.loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * The status is kept both in memory, for broadcasts, and in preferences, for other components.
	 * commit writes synchronously, so a read right after this call sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		final SharedPreferences sharedPref = getSharedPreferences(PRIVATE_PREF_FILE_NAME, Context.MODE_PRIVATE);
		if (sharedPref != null) {
			final SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Only setStatus writes this key, always from name(), so valueOf gets back the same constant.
	 * UNKNOWN is returned when nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREF_FILE_NAME, Context.MODE_PRIVATE);
		if (sharedPref != null && sharedPref.contains(KEY_STATUS)) {
			status = PlaylistStatus.valueOf(sharedPref.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING counts as loading here, and isBusy below also counts it, alongside SAVING.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isBusy(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so any readable file is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_4a4f48cd65_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastSaved(String fileName) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, fileName);
		localBroadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * The current status always goes with the error. The file name and playlist id are added only
	 * when given, so receivers have to expect either or both to be missing.
	 */
	private void broadcastError(String fileName, String playlistId) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			broadcast.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcast);
	}
}
