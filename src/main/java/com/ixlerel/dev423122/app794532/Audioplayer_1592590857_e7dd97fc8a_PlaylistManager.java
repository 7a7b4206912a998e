/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread: loading a saved
 * playlist from a file, expanding the current playlist with tracks from string-array resources,
 * and saving a playlist to a file. Each job moves a status value that is kept both in a field and
 * in shared preferences, so other components can query it through the static read helpers even
 * after the service has stopped. Results go out as local broadcasts carrying the filename,
 * playlist id or status name. The last loaded or expanded playlist sits in a static field and is
 * the input for the expand and save jobs. A cancel intent is seen in onStartCommand, on the main
 * thread, so it can flag a job that is already running.
 */
package com.ixlerel.dev423122.app794532;

import static com.ixlerel.dev423122.app794532.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev423122.app794532.Playlist.PlaylistExpander;
import com.ixlerel.dev423122.app794532.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_e7dd97fc8a_PlaylistManager extends IntentService {

	private static final String PACKAGE_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_e7dd97fc8a";
	private static final String LOG_TAG = Audioplayer_1592590857_e7dd97fc8a_PlaylistManager.class.getSimpleName();
	/**
	 * Actions and broadcasts use this prefix, which is built from PACKAGE_NAME, while extras use
	 * the shorter EXTRA_PREFIX, so senders and receivers must use these constants rather than
	 * rebuilding the strings.
	 */
	public static final String ACTION_PREFIX = PACKAGE_NAME + ".PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.";
	/**
	 * The status is written to this preferences file under STATUS_KEY as an enum name, and
	 * readStatus reads it back from the same place.
	 */
	private static final String SHARED_PREFS_NAME = PACKAGE_NAME + ".PlaylistManager";
	private static final String STATUS_KEY = "STATUS";

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	/**
	 * A value of zero or less accepts a file of any age; when the extra is absent, onHandleIntent
	 * uses 24 hours.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * Set by broadcastLoaded and broadcastExpanded and read by the expand and save jobs; being
	 * static, it outlives the service instance, which IntentService stops once its queue is empty.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcaster;
	/**
	 * Volatile because the worker thread writes it in onHandleIntent while onDestroy reads it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by onStartCommand and read on the worker thread after a load or
	 * before an expansion.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds the current job's loader and expander so that onStartCommand and onDestroy can mark
	 * them cancelled from the main thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;

	public Audioplayer_1592590857_e7dd97fc8a_PlaylistManager() {
		super(LOG_TAG);
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper uses this, and onCreate runs before any intent is handled.
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader is left alone.
		if (status != SAVING) {
			if (loader != null) {
				// Only a loader that is still loading or saving is marked cancelled; a finished
				// loader keeps its state.
				if (loader.isLoading() || loader.isSaving()) {
					loader.state = PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handled here because onStartCommand runs as soon as the intent arrives, while
		// onHandleIntent would only see it after the current job finishes.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still queued, but onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(LOADING);
				Playlist loadedPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 86,400,000 ms; createLoadIntent passes 0, which loadPlaylist
				// treats as no age limit.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24/* 24 hours */);
				// A null or empty filename skips loading and reports ERROR_LOADING; for null,
				// broadcastError leaves the filename extra out.
				if (filename != null && !"".equals(filename)) {
					loadedPlaylist = loadPlaylist(filename, maxAge);
					// Checked after the load returns, and any of the three sources counts,
					// including an expander kept from an earlier expand job; a cancelled load is
					// reported as an error even if a playlist came back.
					if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
						setStatus(CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// A null result without cancellation sends NOT_LOADED with whatever status
						// loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING or still LOADING.
						if (loadedPlaylist != null) {
							broadcastLoaded(loadedPlaylist, filename);
						} else {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							this.broadcaster.sendBroadcast(broadcast);
						}
					}
				} else {
					setStatus(ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(EXPANDING);
				final Playlist templatePlaylist = getCurrentPlaylist();
				if (templatePlaylist != null) {
					final String playlistId = templatePlaylist.id;
					// Each missing extra yields 0, and every id is passed straight to
					// getStringArray, so callers must supply all four.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					final boolean saveAfterExpanding;
					// A null filename passes this test, because "".equals(null) is false, so with
					// the flag set savePlaylist receives null and reports ERROR_SAVING.
					saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist;
					// Cancellation is checked before any resources are read, and the method
					// returns straight after reporting it.
					if (cancelled) {
						setStatus(CANCELLED_EXPANDING);
						broadcastError(null, templatePlaylist.id);
						return;
					} else if (templatePlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							// A new expander replaces the field on every job, so a later cancel
							// reaches this one; the template's metadata is copied onto it before
							// expanding.
							expander = new PlaylistExpander(templatePlaylist.id, templatePlaylist.title);
							if (expander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								expander.author = templatePlaylist.author;
								expander.artwork = templatePlaylist.artwork;
								expander.description = templatePlaylist.description;
								expander.category = templatePlaylist.category;
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}
					// Checked after expansion, so a cancel that arrives during expand discards a
					// playlist that was already built.
					if (expander != null && expander.isCancelled()) {
						setStatus(CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(EXPANDED);
							// The expanded playlist is passed to AudioService.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							broadcastExpanded(expandedPlaylist);
							if (saveAfterExpanding) {
								// The save runs on the same worker after the EXPANDED broadcast,
								// so the status then moves on to SAVING and then to SAVED or
								// ERROR_SAVING.
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(SAVING);
				// Saves the static current playlist; if it is null, savePlaylist reports
				// ERROR_SAVING.
				final Playlist playlist = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist result = null;
		// Stored in the field before load so that a cancel arriving during the load can mark it.
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before loading, so the age is measured from the start of the load.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// For example, now = 100,000,000 and timestamp = 90,000,000 give an age of
					// 10,000,000 ms, inside the 86,400,000 ms default, so the result is FRESH; a
					// timestamp later than now gives a negative age, which counts as STALE unless
					// maxAge is 0 or less.
					final long age = now - loader.timestamp;
					if (maxAge <= 0 || age >= 0 && age <= maxAge) {
						result = loader.getPlaylist(this);
						// Status is left as LOADING if the loader was cancelled without throwing.
						setStatus(FRESH);
						// AudioService receives the playlist before onHandleIntent broadcasts it.
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ERROR_LOADING);
			}
		}
		return result;
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		boolean saved = false;
		// A null playlist or a null or empty filename skips the save and falls through to
		// ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(SAVING);
			// This replaces any loader left from a load job; onDestroy does not cancel it while
			// the status is SAVING.
			loader = new PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					// Counts as saved only if save returns without throwing.
					saved = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (saved) {
			setStatus(SAVED);
			broadcastSaved(filename);
		} else {
			setStatus(ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastLoaded(final Playlist playlist, final String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The current playlist is set before sending, so receivers that call
			// getCurrentPlaylist see the new one.
			setCurrentPlaylist(playlist);

			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastExpanded(final Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);

			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell which stage failed; the filename and id are added
		// only when they are non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	private void setStatus(final PlaylistStatus newStatus) {
		// The field and the preferences are updated together, so the static helpers see the same
		// status as this instance.
		status = newStatus;
		storeStatus(STATUS_KEY, newStatus);
	}

	private void storeStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the stored status is in
				// place before any broadcast that follows setStatus.
				editor.commit();
			}
		}
	}

	/**
	 * @param context Your {@link android.content.Context}.
	 * @return Either read value or {@link PlaylistStatus#UNKNOWN}.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			// Stored values come only from name() in storeStatus, so valueOf gets a constant name.
			result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return readStatus(context) == EXPANDING;
	}

	/**
	 * Reads the persisted status, so this reflects the last job even when no service instance is
	 * running.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == LOADING || status == EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == SAVING || status == EXPANDING;
	}

	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent(Audioplayer_1592590857_e7dd97fc8a_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1592590857_e7dd97fc8a_PlaylistManager.class);
		intent.putExtra(Audioplayer_1592590857_e7dd97fc8a_PlaylistManager.EXTRA_FILENAME, filename);
		// A max age of 0 loads the file regardless of how old it is.
		intent.putExtra(Audioplayer_1592590857_e7dd97fc8a_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
