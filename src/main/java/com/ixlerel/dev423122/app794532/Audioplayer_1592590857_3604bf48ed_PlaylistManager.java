/*
 * Loads, expands and saves a playlist on the worker thread of an IntentService, and reports each
 * outcome as a local broadcast whose action starts with ACTION_PREFIX. onHandleIntent dispatches
 * on the intent action to loadPlaylist, to an expansion built from four string-array resources, or
 * to savePlaylist. Each step records its progress through setStatus, which sets the volatile field
 * and also writes it to shared preferences, so the static readStoredStatus and is* helpers can
 * query it from other components. The static currentPlaylist holds the last loaded or expanded
 * playlist and is the input for expand and save. Cancel intents are caught in onStartCommand on
 * the main thread, which sets flags that the worker checks after each long step.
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

public class Audioplayer_1592590857_3604bf48ed_PlaylistManager extends IntentService {

	/**
	 * The trailing dot matters: the preference file name is this prefix with its last character
	 * cut off.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3604bf48ed.PlaylistManager.";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Last value given to setStatus; broadcastError copies its name into the STATUS extra, and
	 * onDestroy reads it to leave a running save alone.
	 */
	private volatile PlaylistStatus status;

	/**
	 * Written by onStartCommand on the main thread and read on the worker thread, so it is
	 * volatile for visibility.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds the loader for both loading and saving, since savePlaylist replaces it with a loader
	 * built around the playlist.
	 */
	private volatile Playlist.PlaylistLoader fileTask;
	private volatile Playlist.PlaylistExpander expandTask;
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	/**
	 * Static, so it outlives each service instance; successful LOAD and EXPAND replace it, and so
	 * can setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1592590857_3604bf48ed_PlaylistManager() {
		super("Audioplayer_1592590857_3604bf48ed_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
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

		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is not marked cancelled, so a write in progress is allowed to
		// finish.
		if (status != PlaylistStatus.SAVING && fileTask != null) {
			if (fileTask.isRunning() || fileTask.isPending()) {
				fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (expandTask != null) {
			if (expandTask.isRunning() || expandTask.isPending()) {
				expandTask.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel requests are handled here at once instead of waiting in the work queue
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (fileTask != null) {
					fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expandTask != null) {
					expandTask.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent still goes to the work queue, where onHandleIntent matches none of its
		// branches and ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
				// The default is 1000*60*60*24 = 86,400,000 ms, one day; createLoadIntent passes 0
				// instead, which turns the age check off.
				final long max_age_millisecs = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

				} else {
					final Playlist newPlaylist = loadPlaylist(filename, max_age_millisecs);

					// Cancellation is checked after the load returns and wins over a loaded
					// result, so PLAYLIST_LOADED is not sent.
					if (cancelled || (fileTask != null && fileTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError(filename, null);

					} else if (newPlaylist == null) {
						final Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
						broadcaster.sendBroadcast(broadcast);

					} else if (newPlaylist != null) {

						final Intent broadcast = new Intent();
						final String playlistId = newPlaylist.id;

						broadcast.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The static is set before the broadcast, so receivers that call
						// getCurrentPlaylist see the new playlist.
						currentPlaylist = newPlaylist;
						broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
						broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
						broadcaster.sendBroadcast(broadcast);
					}
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// A local copy keeps the input fixed even if setCurrentPlaylist runs during
				// expansion.
				final Playlist expandingPlaylist = currentPlaylist;
				String playlistId = null;

				if (expandingPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);

				} else {
					playlistId = expandingPlaylist.id;

					// The four ids default to 0 when an extra is missing; getStringArray throws
					// Resources.NotFoundException for an id that names no resource.
					final int files_res_id = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titles_res_id = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptions_res_id = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int track_types_res_id = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");

					// A null filename passes the empty check; savePlaylist then rejects it and
					// reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					final Playlist expandedPlaylist;

					// Checked before any work, so a cancel that arrived earlier skips the
					// expansion entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, expandingPlaylist.id);
						expandedPlaylist = null;
						return;

					} else if (expandingPlaylist == null) {
						expandedPlaylist = null;

					} else {

						final Resources res = getResources();
						if (res == null) {
							expandedPlaylist = null;

						} else {
							expandTask = new Playlist.PlaylistExpander(expandingPlaylist.id, expandingPlaylist.name);

							if (expandTask != null) {

								final String[] files = res.getStringArray(files_res_id);
								final String[] titles = res.getStringArray(titles_res_id);
								final String[] descriptions = res.getStringArray(descriptions_res_id);
								final String[] track_types = res.getStringArray(track_types_res_id);

								// Copies these four entries from the source playlist's extras into
								// the expander before expand runs.
								expandTask.extras.put("currentTrack", expandingPlaylist.extras.get("currentTrack"));
								expandTask.extras.put("playbackMode", expandingPlaylist.extras.get("playbackMode"));
								expandTask.extras.put("selectedTrackId", expandingPlaylist.extras.get("selectedTrackId"));
								expandTask.extras.put("playbackPosition", expandingPlaylist.extras.get("playbackPosition"));

								expandedPlaylist = expandTask.expand(files, titles, descriptions, track_types).build();

							} else {
								expandedPlaylist = null;
							}
						}
					}

					// A cancel that arrives during expand wins over any result it produced.
					if (expandTask != null && expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);

					} else if (expandedPlaylist != null) {
						// Order: AudioService gets the playlist first, then currentPlaylist is
						// replaced and broadcast, then the optional save writes the expanded
						// playlist.
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService is given the expanded playlist.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null) {
							final Intent broadcast = new Intent();
							broadcast.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
							broadcaster.sendBroadcast(broadcast);
						}

						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}

					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds at this moment; if it is null, the result
				// is ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			}
		}
	}

	/**
	 * Returns a playlist only if the load was not cancelled, did not fail, and is fresh. Example:
	 * with max age 86,400,000 and a timestamp two days old, the age is 172,800,000, which is over
	 * the limit, so the status is STALE and the method returns null. A negative age (timestamp in
	 * the future) also counts as stale, and a max age of 0 or less accepts any age.
	 */
	private Playlist loadPlaylist(String filename, long max_age_millisecs) {
		Playlist playlist = null;

		fileTask = new Playlist.PlaylistLoader();
		if (fileTask != null) {
			try {
				// Taken before the load, so the time spent reading does not count toward the age.
				final long now = System.currentTimeMillis();
				fileTask.load(this, filename);

				if (!fileTask.isCancelled() && !fileTask.hasFailed()) {
					final long age_millisecs = now - fileTask.timestamp;
					if (max_age_millisecs > 0 && (age_millisecs < 0 || age_millisecs > max_age_millisecs)) {
						setStatus(PlaylistStatus.STALE);

					} else {
						playlist = fileTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (fileTask.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException fnf) {
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * saved becomes true only after save returns without an exception. A null playlist, a null or
	 * empty filename, or an IOException all end in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;

		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			fileTask = new Playlist.PlaylistLoader(playlist);

			if (fileTask != null) {
				try {
					fileTask.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					saved = true;

				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit writes to disk synchronously, so each status change costs a disk write on the calling
	 * thread before other components can read it.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		persistStatus("STATUS", newStatus);
	}

	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences storage = getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
		if (storage != null) {
			SharedPreferences.Editor edit = storage.edit();
			if (edit != null) {
				edit.putString(key, status.name());
				edit.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; it reads the same preference file that
	 * persistStatus writes.
	 */
	static PlaylistStatus readStoredStatus(ContextWrapper cw) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences storage = cw.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
		if (storage != null) {
			String key = "STATUS";
			if (storage.contains(key)) {
				result = PlaylistStatus.valueOf(storage.getString(key, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return PlaylistStatus.EXPANDING == readStoredStatus(cw);
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		final PlaylistStatus status = readStoredStatus(cw);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		final PlaylistStatus status = readStoredStatus(cw);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}


	/**
	 * Sets max age to 0, so a playlist of any age is accepted when this intent is handled.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent loadPlaylistIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_3604bf48ed_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
		loadPlaylistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return loadPlaylistIntent;
	}

	private void broadcastSaved(String filename) {
		// Signals that the playlist has been saved
		final Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(broadcast);
	}

	/**
	 * STATUS is always attached; filename and playlist id are added only when non-null, so
	 * receivers must allow for them to be missing.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PREFIX + "broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcaster.sendBroadcast(broadcast);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
}
