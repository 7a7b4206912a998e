/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. The current playlist lives in a static field
 * shared by every instance: a successful load or expansion replaces it, and EXPAND and SAVE read
 * it, so one of those must come first or setPlaylist must have been called. Each status change is
 * also written to SharedPreferences, which lets other components poll progress through readStatus
 * and its helpers. A CANCEL request is caught on the main thread in onStartCommand, which sets
 * flags that the worker's loader and expander are checked against.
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

public class Audioplayer_1592590857_0d3b2edf72_PlaylistManager extends IntentService {

	/**
	 * Every action and broadcast name is this prefix plus a suffix, so receivers must filter on
	 * the same full strings.
	 */
	static final String ACTION_PREFIX =
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0d3b2edf72.PlaylistManager" + ".";
	/**
	 * Static, so it outlives a single service instance; broadcastLoaded and broadcastExpanded set
	 * it before sending, and EXPAND and SAVE read it.
	 */
	private static Playlist playlist;

	@SuppressWarnings("WeakerAccess")
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	private static final String SHARED_PREF_FILE =
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0d3b2edf72.PlaylistManager";

	/**
	 * Volatile because the worker thread writes it in setStatus while onDestroy reads it on the
	 * main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private static final String ACTION_LOAD =
			ACTION_PREFIX + "action.LOAD";

	private static final String ACTION_EXPAND =
			ACTION_PREFIX + "action.EXPAND";

	private static final String ACTION_SAVE =
			ACTION_PREFIX + "action.SAVE";

	private static final String ACTION_CANCEL =
			ACTION_PREFIX + "action.CANCEL";

	private static final String EXTRA_FILENAME =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";

	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TITLES_RES_ID =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_FILES_RES_ID =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";

	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

	private static final String EXTRA_PLAYLIST_ID =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";

	private static final String STORAGE_STATUS = "STATUS";

	private static final String BROADCAST_PLAYLIST_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_EXPANDED =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	private static final String BROADCAST_PLAYLIST_SAVED =
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

	private static final String BROADCAST_ERROR =
			ACTION_PREFIX + "broadcast.ERROR";

	@SuppressWarnings("CanBeFinal")
	private LocalBroadcastManager broadcaster;

	/**
	 * Each request replaces these, and they are volatile so that the main-thread cancel paths see
	 * the loader or expander the worker is using now.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL request; the worker checks it after a load and before an expansion
	 * starts.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1592590857_0d3b2edf72_PlaylistManager() {
		// The name is passed to IntentService for its worker thread.
		super(Audioplayer_1592590857_0d3b2edf72_PlaylistManager.class.getSimpleName());
	}

	static void setPlaylist(Playlist playlist) {
		Audioplayer_1592590857_0d3b2edf72_PlaylistManager.playlist = playlist;
	}

	static Playlist getPlaylist() {
		return Audioplayer_1592590857_0d3b2edf72_PlaylistManager.playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Unless saving, stop loading
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// Unlike the loader, a pending or running expander is cancelled whatever the status is.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// CANCEL is acted on here because onHandleIntent only runs queued intents one after
			// another, so a cancel queued there could not reach the request already running. super
			// still queues it, and onHandleIntent then ignores it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra means a 24-hour limit (86400000 ms); createLoadIntent always
				// passes 0, which turns the age check in loadPlaylist off.
				final long maxAgeMillisecs =
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename fails at once with ERROR_LOADING, and no loader is
				// created.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// A cancel may have marked either the flag, the loader or an expander, so all
					// three are checked before a result is reported; any one of them turns the
					// outcome into CANCELLED_LOADING.
					if (!cancelled && (playlistStore == null ||
							!playlistStore.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							broadcastLoaded(filename, playlist);
						} else {
							// A null playlist here means STALE, NOT_FOUND or ERROR_LOADING, and
							// the broadcast carries that status so receivers can tell which.
							broadcastNotLoaded(filename);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy, so the whole expansion works on one playlist even if setPlaylist
				// replaces the static field meanwhile.
				final Playlist playlist = Audioplayer_1592590857_0d3b2edf72_PlaylistManager.playlist;
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.id;
					// All four must be valid string-array ids, because each is passed to
					// getStringArray below; a missing extra gives 0.
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// The flag is honoured only if filename is not ""; a null filename still
					// passes here, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding =
							!("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					final Playlist expandedPlaylist;

					// A cancel before expansion starts broadcasts an error here and ends the
					// request.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						expandedPlaylist = null;
						return;
					} else if (playlist == null) {
						expandedPlaylist = null;
					} else {
						final Resources resources = getResources();
						if (resources == null) {
							expandedPlaylist = null;
						} else {
							// Stored in the field before it runs, so that onStartCommand or
							// onDestroy can cancel it while expand is in progress.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] fileUris = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.artwork = playlist.artwork;
								expander.category = playlist.category;

								// The arrays go in this order (files, titles, descriptions, track
								// types), and the playlist is built with the metadata copied
								// above.
								expandedPlaylist = expander.expand(fileUris, titles, descriptions, trackTypes).build();
							} else {
								expandedPlaylist = null;
							}
						}
					}

					// Cancellation is checked first, so a cancelled expander reports
					// CANCELLED_EXPANDING even if build still returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// This passes the expanded playlist; the broadcast below also publishes
						// it as the shared playlist.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						// keep local playlist up to date
						broadcastExpanded(expandedPlaylist);

						// This save runs after the expanded broadcast, so the status goes
						// EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No shared playlist exists yet, so the error carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves the shared playlist as it is; if it is null, or filename is null or empty,
				// this ends in ERROR_SAVING.
				savePlaylist(Audioplayer_1592590857_0d3b2edf72_PlaylistManager.playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// has been handled in onStartCommand()
			}
		}
	}

	/**
	 * Loads the file through a new loader that is stored in playlistStore so it can be cancelled.
	 * It returns the playlist only when it is fresh. On that path the status is set to FRESH and
	 * AudioService is notified; every other path returns null with the status explaining why.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		playlistStore = new Playlist.PlaylistLoader();

		Playlist playlist = null;
		if (playlistStore != null) {
			try {
				// Taken before load, so the time spent loading does not count toward the age.
				final long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled load leaves the status at LOADING and a failed one sets
				// ERROR_LOADING; both return null.
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					// Example: with a limit of 86400000 and a timestamp 90000000 ms before now,
					// age exceeds the limit and the result is STALE. A negative age, meaning a
					// timestamp in the future, is also stale. A limit of 0 or less skips this
					// check.
					long age = now - playlistStore.timestamp;
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (playlistStore.hasFailed()) {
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
	 * Writes the playlist to filename and reports SAVED or ERROR_SAVING through a broadcast. The
	 * new loader goes into playlistStore; because the status is SAVING, onDestroy does not mark it
	 * cancelled.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * The persisted copy is what readStatus and the is… helpers see, even after this service has
	 * stopped.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(STORAGE_STATUS, status);
	}

	// ////////////////////////////////////////////////////////////
	// Storage

	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so a status is stored before
				// the broadcast that follows it.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status was ever stored; otherwise it parses the enum name that
	 * storeStatus wrote.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = contextWrapper.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(STORAGE_STATUS)) {
			status = PlaylistStatus.valueOf(preferences.getString(STORAGE_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}


	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * These helpers report the last stored status, so a request that ended without writing a final
	 * status still looks active.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	// ////////////////////////////////////////////////////////////
	// Intents

	static Intent createLoadIntent(Context context, String filename) {
		// The age of 0 means a load started from this intent is never judged stale.
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_0d3b2edf72_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	// ////////////////////////////////////////////////////////////
	// Broadcasts

	private void broadcastLoaded(String filename, Playlist playlist) {
		// The shared playlist is set before sending, so receivers that call getPlaylist get the
		// one this broadcast names.
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Audioplayer_1592590857_0d3b2edf72_PlaylistManager.playlist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastNotLoaded(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// A loader cancelled inside loadPlaylist leaves LOADING here, but that case is routed to
		// broadcastError instead.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Audioplayer_1592590857_0d3b2edf72_PlaylistManager.playlist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {

		// The status name is always attached; filename and playlist id are added only when they
		// are non-null.
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

}
