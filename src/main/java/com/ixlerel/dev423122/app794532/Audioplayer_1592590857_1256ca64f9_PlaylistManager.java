/*
 * Background worker that loads, expands and saves playlists one request at a time on the
 * IntentService worker thread, and reports each outcome as a local broadcast. Every step records a
 * PlaylistStatus in a volatile field and in shared preferences, so other components can poll it
 * through readStatus and the is* helpers without binding. Loaded and expanded playlists are kept
 * in a static field, so a later expand or save works on what an earlier request produced. A cancel
 * intent is caught in onStartCommand on the main thread, which flags the running job and cancels
 * its loader or expander.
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

public class Audioplayer_1592590857_1256ca64f9_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1256ca64f9.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String STATUS_KEY = "STATUS";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String PREF_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1256ca64f9.PlaylistManager";
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread;
	 * broadcastError and the not-loaded broadcast send its current name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by a cancel intent; the worker checks it after loading and before
	 * expanding.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives this service instance and is reachable through the package-level
	 * getter and setter; holds the last loaded or expanded playlist.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Kept in a field so onStartCommand and onDestroy can mark it cancelled; savePlaylist also
	 * replaces it with a saving loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	public Audioplayer_1592590857_1256ca64f9_PlaylistManager() {
		super(Audioplayer_1592590857_1256ca64f9_PlaylistManager.class.getSimpleName());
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
		// The SAVING check leaves the save loader alone, so a save in progress is not marked
		// cancelled when the service is destroyed.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Handled here because queued intents only reach onHandleIntent after the current job
			// ends; setting the flag now lets the running load or expand see it.
			if (ACTION_CANCEL.equals(action)) {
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

		// Every intent, cancel included, still goes to the queue; onHandleIntent ignores the
		// cancel action.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to 86400000 ms (24 × 60 × 60 × 1000, one day) when the extra is
				// absent; createLoadIntent sends 0, which turns the age check off.
				final long playlistMaxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				Playlist playlist = null;

				// A null filename gives an error broadcast with no filename extra, while an empty
				// one is sent back as "".
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, playlistMaxAge);

					// Cancellation is checked only after loadPlaylist returns, and it wins over
					// any playlist that was loaded.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// For a null result the status was already set by loadPlaylist (STALE,
						// NOT_FOUND or ERROR_LOADING), and that status goes out as EXTRA_STATUS.
						if (playlist != null) {
							if (playlist != null) {
								final Intent broadcastIntent = new Intent(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before sending, so receivers that call getCurrentPlaylist
								// see the new playlist.
								Audioplayer_1592590857_1256ca64f9_PlaylistManager.setCurrentPlaylist(playlist);
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							final Intent broadcastIntent = new Intent(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String newPlaylistId = null;
				// Expansion needs a current playlist left by an earlier load or expand; without
				// one the result is ERROR_EXPANDING.
				final Playlist playlistToExpand = Audioplayer_1592590857_1256ca64f9_PlaylistManager.getCurrentPlaylist();
				Playlist playlist = null;

				if (playlistToExpand == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					if (playlistToExpand != null) {
						newPlaylistId = playlistToExpand.id;
					}
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs a non-empty filename and the flag; a null filename still passes
					// here but savePlaylist turns it away with ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that came in before this point stops the job at once and reports
					// the id of the playlist that was to be expanded.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					} else if (playlistToExpand != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);

							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);

								expander.description = playlistToExpand.description;
								expander.artwork = playlistToExpand.artwork;
								expander.author = playlistToExpand.author;
								expander.extras.put("copyright", playlistToExpand.extras.get("copyright"));

								// The four string arrays come from the resource ids in the intent
								// and are handed to expand together; build yields the new
								// playlist.
								playlist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancel during expand takes priority over a finished result; the error
					// carries the source playlist id.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, newPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The expanded playlist is passed here, and it becomes current just
						// below.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							final Intent broadcastIntent = new Intent(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audioplayer_1592590857_1256ca64f9_PlaylistManager.setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}

						// Runs after the EXPANDED broadcast, so the save result comes as its own
						// SAVED or ERROR broadcast.
						if (saveAfterExpanding) {
							savePlaylist(playlist, playlistFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, newPlaylistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is current; if none is set, or the filename is null or
				// empty, savePlaylist reports ERROR_SAVING.
				savePlaylist(Audioplayer_1592590857_1256ca64f9_PlaylistManager.getCurrentPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	private Playlist loadPlaylist(String filename, long playlistMaxAge) {
		// Each load gets a new loader, so a cancel marks only this request.
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// Taken before load so the time spent loading is not counted in the age.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);

				// A cancelled load that did not fail keeps status LOADING and returns null; the
				// caller then reports CANCELLED_LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					// no playlist to return
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Example: maxAge 86400000 and a timestamp 90000000 ms old gives age 90000000
					// > maxAge, so STALE and null; a future timestamp (negative age) is stale too,
					// and maxAge 0 skips the check.
					final long age = now - loader.timestamp;

					if (playlistMaxAge > 0 && (age < 0 || age > playlistMaxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						final Playlist playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// The audio service is told before the caller stores the playlist as
						// current and broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
						return playlist;
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return null;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, which is why onDestroy skips cancelling while status is
			// SAVING.
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader == null) {
				return;
			}

			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Success returns here; bad input or an IOException falls through to the shared
				// ERROR_SAVING broadcast below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		// The field is for this instance; the preference is for callers of readStatus, and commit
		// writes synchronously so they see the new value at once.
		this.status = status;
		writePreference(STATUS_KEY, status);
	}

	private void writePreference(String key, PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has ever been stored; otherwise it maps the stored name back
	 * to its enum constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		final PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_KEY)) {
				return PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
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
		final Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_1256ca64f9_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the staleness check, so a saved playlist loads whatever its age.
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	private void broadcastSaved(String filename) {
		final Intent broadcastIntent = new Intent(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Sends the current status name so receivers can tell the cause; filename and playlist id are
	 * added only when non-null.
	 */
	private void broadcastError(String filename, String newPlaylistId) {
		final Intent broadcastIntent = new Intent(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}

		if (newPlaylistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylistId);
		}

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
