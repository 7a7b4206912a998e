/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and answers each request with a local broadcast that carries the filename, playlist id or
 * status. A finished load or expansion is kept in the static sharedPlaylist, which expand and save
 * read back, so an expand or save needs an earlier load or expansion. Each status change is
 * written to private SharedPreferences, so other components can poll it through readStatus and the
 * is… helpers. AudioService is told of each loaded or expanded playlist. A cancel intent is caught
 * in onStartCommand on the main thread, where it can flag the loader or expander while the worker
 * is still busy.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_7f59909fb5_PlaylistManager extends IntentService {
	static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f59909fb5.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f59909fb5.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f59909fb5.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f59909fb5.PlaylistManager.action.CANCEL";

	static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f59909fb5.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f59909fb5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f59909fb5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f59909fb5.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String ACTION_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f59909fb5.PlaylistManager.broadcast.ERROR";

	static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * SharedPreferences file that holds only the status, under PREFS_KEY_STATUS.
	 */
	static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f59909fb5.PlaylistManager";
	static final String PREFS_KEY_STATUS = "STATUS";

	/**
	 * Written on the worker thread and read from the main thread in onDestroy, so it is volatile.
	 * It always matches the value that setStatus last persisted.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives the service instance, which IntentService stops once its queue is
	 * empty; this keeps the playlist for the next expand or save request and for getSharedPlaylist
	 * callers.
	 */
	private static Playlist sharedPlaylist;
	/**
	 * loader and expander are volatile because onStartCommand and onDestroy run on the main thread
	 * and mark them cancelled while the worker thread is using them.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1592590857_7f59909fb5_PlaylistManager() {
		super("Audioplayer_1592590857_7f59909fb5_PlaylistManager");
	}

	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}

	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING, the loader is left alone so that destroying the service does
		// not cancel a save in progress; a pending or running expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// handle incoming "cancel" action right away
			if (ACTION_CANCEL.equals(action)) {
				// Sets the flag and cancels the loader or expander here because onHandleIntent is
				// busy with the current request and would only see this intent after that request
				// finishes.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		// The cancel intent still goes to super and is queued, so it reaches onHandleIntent after
		// the earlier work, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent, the maximum age defaults to one day; createLoadIntent
				// passes 0, which turns the age check in loadPlaylist off.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				// filename is missing
				if (filename == null || "".equals(filename)) {
					// A null or empty filename fails at once with ERROR_LOADING, and the error
					// broadcast carries no filename when it is null.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// load playlist
				final Playlist playlist;
				playlist = loadPlaylist(filename, maxAgeMillis);

				// cancelled or interrupted
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					// Checked before the null test, so a cancelled load reports CANCELLED_LOADING
					// through the error broadcast rather than PLAYLIST_NOT_LOADED. An expander
					// still held from an earlier expand on this instance also counts.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// set shared playlist and broadcast message
						sharedPlaylist = playlist;

						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						// broadcast message
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					return;
				} else {
					// No playlist and no cancel: the status extra carries the reason that
					// loadPlaylist set, such as STALE, NOT_FOUND or ERROR_LOADING.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// expand playlist
				final Playlist playlist;
				// The static field is read once, so the whole expansion works on one playlist even
				// if sharedPlaylist is replaced meanwhile.
				final Playlist originPlaylist = sharedPlaylist;
				if (originPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = originPlaylist.id;

				// resource ids of the string-arrays to expand with
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				// optionally have playlist manager save expanded playlist
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test; savePlaylist then rejects it with
				// ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// The flag is only set by a cancel intent already handled in onStartCommand.
				if (cancelled) {
					playlist = null;
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originPlaylist.id);
					return;
				} else {
					if (originPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The expander is stored in the field before expand runs, so a cancel
							// from the main thread can reach it mid-expansion. It is seeded with
							// the origin playlist's id, title and arrays, expand then applies the
							// four resource arrays, and build yields the new playlist.
							expander = new Playlist.PlaylistExpander(originPlaylist.id, originPlaylist.title);
							if (expander != null) {
								// Each resource id defaults to 0 when its extra is missing, and
								// Resources.getStringArray throws NotFoundException for an id that
								// does not exist, so callers must supply all four.
								final String[] expandedFileNames = resources.getStringArray(filesResId);
								final String[] expandedFileTitles = resources.getStringArray(titlesResId);
								final String[] expandedFileDescriptions = resources.getStringArray(descResId);
								final String[] expandedTrackTypes = resources.getStringArray(typesResId);
								expander.files = originPlaylist.files;
								expander.titles = originPlaylist.titles;
								expander.descriptions = originPlaylist.descriptions;
								expander.trackTypes = originPlaylist.trackTypes;
								playlist = expander.expand(expandedFileNames, expandedFileTitles, expandedFileDescriptions, expandedTrackTypes).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
				}

				// cancelled or interrupted
				if (expander != null && expander.isCancelled()) {
					// A cancel during expansion wins over any result; the error broadcast carries
					// the origin playlist's id.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				if (playlist != null) {
					// EXPANDED is set before AudioService and the receivers are told; a save that
					// follows moves the status on to SAVING and then SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);

					// let the audio service know that this playlist has been expanded
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// set shared playlist and broadcast message
						sharedPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						// broadcast message
						broadcastManager.sendBroadcast(broadcastIntent);
					}

					// optionally save playlist
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever sharedPlaylist holds at this moment; if that is null,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final Playlist playlist = sharedPlaylist;
				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// cancel is handled in onStartCommand
			}
		}
	}

	/**
	 * Reads the file through a fresh PlaylistLoader and returns the playlist only if it is neither
	 * cancelled, failed nor too old; every other path returns null with the status set to the
	 * reason, except a cancel, which leaves the status as LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		Playlist playlist = null;
		try {
			// The time is taken before loading, so the age counts from when the request started.
			final long nowMillis = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.hasFailed()) {
				playlist = null;
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} else {
				final long ageMillis = nowMillis - loader.timestamp;
				// With maxAgeMillis equal to one day (86,400,000) and a timestamp 25 hours old,
				// ageMillis is 90,000,000, which is greater, so the result is STALE. A timestamp
				// in the future gives a negative age and is also STALE. A maxAgeMillis of 0 or
				// less accepts any age.
				if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					playlist = null;
				} else {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);

					// set fresh playlist in the audioservice
					AudioService.onPlaylistLoaded(playlist);
				}
			}
		} catch (FileNotFoundException e) {
			// This catch must come before IOException, because FileNotFoundException is a subclass
			// of it and would otherwise be reported as ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Rejects a null playlist or a null or empty filename, then writes the playlist through a
	 * PlaylistLoader and broadcasts either saved or an error with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		// Set again here because this method is also called after expanding, when the status is
		// still EXPANDED.
		setStatus(PlaylistStatus.SAVING);

		// The saving loader replaces the field, so onStartCommand's cancel would mark it, while
		// onDestroy skips it because the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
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
	 * Every status change goes through here, so the field and the persisted copy stay in step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(PREFS_KEY_STATUS, status);
	}

	private void persistStatus(String key, PlaylistStatus value) {
		SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. Otherwise it maps the stored string back
	 * with valueOf, which matches the name() that persistStatus writes.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(PREFS_KEY_STATUS)) {
			result = PlaylistStatus.valueOf(sharedPreferences.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.LOADING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.SAVING
				|| playlistStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * A max age of 0 makes loadPlaylist accept a saved playlist of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_7f59909fb5_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);

		// broadcast message
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The current status name is always included, so receivers can tell an error, cancel or save
	 * failure apart; the filename and id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		// broadcast message
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Each ACTION_ constant begins with this string followed by "action." or "broadcast.".
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f59909fb5.PlaylistManager.";
	}
	
}
