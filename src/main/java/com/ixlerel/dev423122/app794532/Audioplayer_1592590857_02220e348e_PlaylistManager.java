/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. A cancel request is handled in onStartCommand on
 * the main thread, so it can reach work that is already running through the volatile loader,
 * expander and cancelled flag. Every step writes a PlaylistStatus to both a field and
 * SharedPreferences, so the static status queries work even when the service is not running. The
 * static currentPlaylist is shared with callers: save and expand read it, and a successful load or
 * expand replaces it.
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

public class Audioplayer_1592590857_02220e348e_PlaylistManager extends IntentService {
	/**
	 * Prefix for the incoming intent actions and, with "broadcast." added, for every outgoing
	 * broadcast action; getActionPrefix exposes it to receivers.
	 */
	private static final String ACTION_PREFIX = 
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_02220e348e.PlaylistManager.";

	// Intent actions.
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

	/**
	 * Extra keys use a prefix different from ACTION_PREFIX, so senders and receivers must build
	 * keys from these constants.
	 */
	private static final String EXTRA_PREFIX = 
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.";

	// Intent extra keys.
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	// SharedPreferences file.
	private static final String  PREFS_NAME = 
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_02220e348e.PlaylistManager";

	// SharedPrefs keys.
	private static final String PREF_STATUS = "STATUS";

	// Only available while the service is running.
	private volatile Playlist.PlaylistLoader playlistLoader;
	/**
	 * Loader and expander are replaced on each request and read from the main thread by
	 * onStartCommand and onDestroy, which is why they are volatile.
	 */
	private volatile Playlist.PlaylistExpander playlistBuilder;
	/**
	 * Set by a cancel intent on the main thread; the load and expand handlers check it on the
	 * worker thread.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	// Status saved in a SharedPrefs file so that it can be obtained even
	// when the service is not running.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives service instances; the load and expand broadcasts assign it just
	 * before sending.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1592590857_02220e348e_PlaylistManager() {
		super("Audioplayer_1592590857_02220e348e_PlaylistManager");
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
		// While status is SAVING the loader is left running; otherwise an active load or save is
		// marked cancelled. A pending or running expander is cancelled in every case.
		if ((status != PlaylistStatus.SAVING)
				&& (playlistLoader != null)
				&& (playlistLoader.isLoading() || playlistLoader.isSaving())) {
			// Stop file writes, etc..

			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
			playlistBuilder.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// Cancel acts here, before the intent is queued, so running work sees it at once; the
			// intent still goes to super and later reaches onHandleIntent, where it does nothing.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (playlistBuilder != null) {
					playlistBuilder.cancel();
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
				handleActionLoad(intent);
			} else if (ACTION_SAVE.equals(action)) {
				handleActionSave(intent);
			} else if (ACTION_EXPAND.equals(action)) {
				handleActionExpand(intent);
			} else if (ACTION_CANCEL.equals(action)) {
				// Nothing to do here - see onStartCommand().
			}
		}
	}

	private void handleActionLoad(Intent intent) {
		// LOADING is stored before the filename check, so an empty name moves LOADING to
		// ERROR_LOADING.
		setStatus(PlaylistStatus.LOADING);

		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		// Without the extra, the maximum age is 86400000 ms, which is 24 hours; createLoadIntent
		// passes 0, which accepts any age.
		final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
				86400000L);

		if (filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
			return;
		}

		Playlist pl = loadPlaylist(filename, maxAgeMillis);

		// Cancellation is checked before the result, so a load that finished but raced a cancel is
		// reported as CANCELLED_LOADING, not as loaded.
		if (cancelled
				|| (playlistLoader != null && playlistLoader.isCancelled())
				|| (playlistBuilder != null && playlistBuilder.isCancelled())) {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);

		} else if (pl != null) {
			sendPlaylistLoadedBroadcast(filename, pl);

		} else {
			// Send broadcast saying we did not load the Playlist.
			Intent broadcast = new Intent();
			// A null result carries the status set by loadPlaylist (STALE, NOT_FOUND or
			// ERROR_LOADING), so receivers can tell why.
			broadcast.setAction(ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra(EXTRA_STATUS, status.name());
			broadcast.putExtra(EXTRA_FILENAME, filename);
			broadcastManager.sendBroadcast(broadcast);
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist pl = null;

		playlistLoader = new Playlist.PlaylistLoader();

		if (playlistLoader != null) {
			try {
				// The time is taken before the load, so load duration does not add to the computed
				// age.
				long now = System.currentTimeMillis();

				playlistLoader.load(this, filename);

				if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
					// A cancelled load is reported by handleActionLoad.
					if (!playlistLoader.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Example: now 100000000 and timestamp 20000000 give an age of 80000000, under
					// 86400000, so the playlist is FRESH; a timestamp later than now gives a
					// negative age, which is STALE whenever maxAgeMillis is positive.
					long ageMillis = now - playlistLoader.timestamp;

					// A max age of 0 or less means any age is accepted.
					if ((maxAgeMillis > 0) && ((ageMillis < 0)
							|| (ageMillis > maxAgeMillis))) {
						setStatus(PlaylistStatus.STALE);

					} else {
						// Only a fresh load builds the playlist and notifies AudioService; a stale
						// one returns null.
						pl = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(pl);
					}
				}

			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return pl;
	}

	/**
	 * Saves the static currentPlaylist, not a playlist from the intent, so a prior load, expand or
	 * setCurrentPlaylist must have set it.
	 */
	private void handleActionSave(Intent intent) {
		setStatus(PlaylistStatus.SAVING);

		final String filename = intent.getStringExtra(EXTRA_FILENAME);

		savePlaylist(currentPlaylist, filename);
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all fall through to
	 * ERROR_SAVING and an error broadcast; success returns early after the SAVED broadcast.
	 */
	private void savePlaylist(Playlist pl, String filename) {
		if (pl != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The new loader replaces the field, so onDestroy and cancel act on this save.
			playlistLoader = new Playlist.PlaylistLoader(pl);

			if (playlistLoader == null) {
				return;
			}

			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Builds an expanded playlist from the current raw playlist and four string-array resources
	 * whose IDs come from the intent, then optionally saves it.
	 */
	private void handleActionExpand(Intent intent) {
		setStatus(PlaylistStatus.EXPANDING);

		Playlist pl = null;
		Playlist rawPlaylist = currentPlaylist;

		if (rawPlaylist != null) {
			final String rawPlaylistId = rawPlaylist.id;
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String destFilename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving needs the flag set and a filename other than the empty string; a null
			// filename passes this test, but savePlaylist then reports ERROR_SAVING.
			final boolean saveExpandedPlaylistAfterExpansion =
					(!"".equals(destFilename))
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			// Cancel is checked before any resources are read, so a cancelled expand does no work.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, rawPlaylistId);
				return;

			} else {
				Resources resources = getResources();

				if ((rawPlaylist != null)
						&& (resources != null)) {
					playlistBuilder = new Playlist.PlaylistExpander(rawPlaylistId, rawPlaylist.name);

					if (playlistBuilder != null) {
						final String [] files = resources.getStringArray(filesResId);
						final String [] titles = resources.getStringArray(titlesResId);
						final String [] descriptions = resources.getStringArray(descriptionsResId);
						final String [] trackTypes = resources.getStringArray(trackTypesResId);
						// Category and the sourceId, sourceType and version extras are copied so
						// the expanded playlist keeps them.
						playlistBuilder.category = rawPlaylist.category;
						playlistBuilder.extras.put("sourceId", rawPlaylist.extras.get("sourceId"));
						playlistBuilder.extras.put("sourceType", rawPlaylist.extras.get("sourceType"));
						playlistBuilder.extras.put("version", rawPlaylist.extras.get("version"));
						pl = playlistBuilder.expand(files, titles, descriptions, trackTypes)
								.build();
					}
				}
			}

			// A cancelled expander wins over a built playlist, matching the load handler.
			if ((playlistBuilder != null) && playlistBuilder.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, rawPlaylistId);

			} else if (pl != null) {
				setStatus(PlaylistStatus.EXPANDED);

				// Given the expanded playlist, which also becomes current in the broadcast below.
				AudioService.onPlaylistExpanded(pl);

				sendPlaylistExpandedBroadcast(pl);

				// Saving runs in the same worker call after the expanded broadcast, so status
				// moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
				if (saveExpandedPlaylistAfterExpansion) {
					savePlaylist(pl, destFilename);
				}

			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, rawPlaylistId);
			}

		} else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
		}
	}

	/**
	 * The field feeds the broadcasts and the stored copy feeds the static queries; both must be
	 * updated together.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs =
				getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before the handler
				// continues.
				editor.commit();
			}	
		}
	}

	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		// With no stored key the result is UNKNOWN, for example before any request has run.
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status  = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}	

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Max age 0 makes loadPlaylist accept a stored playlist of any age.
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1592590857_02220e348e_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void sendPlaylistLoadedBroadcast(String filename, Playlist pl) {
		if (pl != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Assigned before sending, so a receiver calling getCurrentPlaylist gets the playlist
			// named by this broadcast.
			currentPlaylist = pl;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void sendPlaylistExpandedBroadcast(Playlist pl) {
		if (pl != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = pl;
			intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Carries the current status name so receivers can tell which step failed; filename and
	 * playlist ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_PREFIX + "ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
