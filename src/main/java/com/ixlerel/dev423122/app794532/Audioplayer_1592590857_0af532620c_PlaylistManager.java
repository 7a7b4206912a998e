/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a playlist file and checks its
 * age, EXPAND builds a new playlist from the stored one plus four string-array resources and can
 * save it afterwards, and SAVE writes the stored playlist to a file. Each outcome goes out as a
 * local broadcast that carries only a filename, an id or a status name, while the playlist itself
 * is handed over through the static playlist field. Every status change is kept in a volatile
 * field and also committed to shared preferences, where the static readStatus helpers read it.
 * CANCEL is caught in onStartCommand on the main thread and sets flags that the running job checks
 * once its loader or expander returns.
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

public class Audioplayer_1592590857_0af532620c_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0af532620c.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String BROADCAST_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0af532620c.PlaylistManager.broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Written on the worker thread and read in onDestroy on the main thread; broadcastError sends
	 * its current name, so the status must be set before an error is broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Shared by every instance: EXPAND reads its input here, SAVE writes it, and LOAD and EXPAND
	 * store their result here before broadcasting, so receivers fetch it with getPlaylist.
	 */
	private static Playlist playlist;
	private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and never reset inside this instance, so every later job on the same
	 * instance is treated as cancelled.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1592590857_0af532620c_PlaylistManager() {
		super(Audioplayer_1592590857_0af532620c_PlaylistManager.class.getSimpleName());
	}

	static void setPlaylist(Playlist playlist) {
		Audioplayer_1592590857_0af532620c_PlaylistManager.playlist = playlist;
	}

	static Playlist getPlaylist() {
		return playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader field is reused by savePlaylist, so while the status is SAVING it refers to a
		// save, and that save is left running rather than marked cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handled here because onStartCommand runs at once on the main thread, while
		// onHandleIntent would only see CANCEL after the current job ends; the intent is still
		// queued by super and does nothing there.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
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
				// The default of 86400000 ms is 24 h; loadIntent passes 0, and any value of 0 or
				// less turns the age check off.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist result = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked before the result, so a playlist that finished
					// loading just as CANCEL arrived is dropped and reported as CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					} else if (result != null) {
						if (result != null) {
							final Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setPlaylist(result); // Store result to broadcast it
							localIntent.putExtra(EXTRA_FILENAME, filename);
							localIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
							localBroadcastManager.sendBroadcast(localIntent);
						}
					} else {
						final Intent localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Status here is whatever loadPlaylist set: NOT_FOUND, STALE or
						// ERROR_LOADING.
						localIntent.putExtra(EXTRA_STATUS, status.name());
						localIntent.putExtra(EXTRA_FILENAME, filename);
						localBroadcastManager.sendBroadcast(localIntent);
					}
				} else {
					// A missing or empty filename never reaches the loader and is reported as
					// ERROR_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The static field is read once, so the rest of the job uses the same playlist
				// even if setPlaylist is called meanwhile.
				final Playlist inPlaylist = playlist;
				final String playlistId;
				final int filesResId;
				final int titlesResId;
				final int descriptionsResId;
				final int trackTypesResId;
				final String filename;
				final boolean saveAfterExpanding;
				if (inPlaylist != null) {
					playlistId = inPlaylist.id;
					// All four ids must name string-array resources; an absent extra falls back to
					// 0, and getStringArray throws Resources.NotFoundException for an id with no
					// resource.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns the save off; a null one passes this test, and
					// savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final Playlist result;
				// An earlier CANCEL stops the job here, before any resources are read or an
				// expander is built.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, inPlaylist.id);
					result = null;
					return;
				} else if (inPlaylist != null) {
					final Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(inPlaylist.id, inPlaylist.title);
						if (expander != null) {
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							// The description, the trackType and extra extras and the existing
							// files are copied onto the expander before expand receives the four
							// arrays.
							expander.description = inPlaylist.description;
							expander.extras.put("trackType", inPlaylist.extras.get("trackType"));
							expander.files = inPlaylist.files;
							expander.extras.put("extra", inPlaylist.extras.get("extra"));
							result = expander.expand(files, titles, descriptions, trackTypes).build();
						} else {
							result = null;
						}
					} else {
						result = null;
					}
				} else {
					result = null;
				}
				// Cancellation during expand wins over any result, so nothing is stored or
				// broadcast as expanded.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else if (result != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// The expanded playlist is passed here, and is also stored and broadcast below.
					AudioService.onPlaylistExpanded(result);
					if (result != null) {
						final Intent localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setPlaylist(result); // Store result to broadcast it
						localIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
						localBroadcastManager.sendBroadcast(localIntent);
					}
					// The save runs on the same thread after the broadcast, so the status moves
					// EXPANDED, SAVING, then SAVED or ERROR_SAVING, and the expanded playlist is
					// what gets written.
					if (saveAfterExpanding) {
						savePlaylist(result, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the static field holds; a null playlist or a null or empty
				// filename gives ERROR_SAVING and an error broadcast.
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// NOTE has already been handled by onStartCommand
			}
		}
	}

	/**
	 * @return The playlist loaded, or null if the file hasn't been found, or an error occurred
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Kept in the field so onStartCommand and onDestroy can mark this load cancelled while it
		// runs.
		loader = new Playlist.PlaylistLoader();
		Playlist result;
		if (loader != null) {
			try {
				final long thenMillis = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load leaves the status at LOADING; onHandleIntent sees
				// loader.isCancelled() and sets CANCELLED_LOADING itself.
				if (loader.isCancelled() || loader.hasFailed()) {
					result = null;
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Age is measured from just before the load began: with a max age of 86400000
					// and a timestamp two days older, ageMillis is 172800000, so the result is
					// null and STALE; a timestamp in the future gives a negative age, which is
					// also STALE unless the check is off.
					final long ageMillis = thenMillis - loader.timestamp;
					if (maxAgeMillisecs <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillisecs)) {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					} else {
						result = null;
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				result = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				result = null;
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);

			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * @param inPlaylist The playlist to store
	 */
	private void savePlaylist(Playlist inPlaylist, final String filename) {
		// A null playlist or a null or empty filename skips the save and falls through to the
		// error path below.
		if (inPlaylist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, which is why onDestroy does not cancel the loader while
			// the status is SAVING.
			loader = new Playlist.PlaylistLoader(inPlaylist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					// Returning here skips the error path; an IOException from save falls through
					// to ERROR_SAVING.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Every status change is committed at once, so another component calling readStatus sees
		// the new value.
		storeStatus("STATUS", this.status);
	}

	private void storeStatus(String key, PlaylistStatus status) {
		final SharedPreferences settings = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0af532620c.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the calling thread, which here is the worker
				// thread except when nothing calls setStatus from the main thread.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; the preference file name must match the
	 * one used in storeStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences settings = contextWrapper.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0af532620c.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
			// constant; storeStatus only ever writes status.name().
			result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Builds the intent a caller passes to startService; the outcome comes back as a
	 * PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcast.
	 */
	static Intent loadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_0af532620c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 or less is always fresh
		return intent;
	}

	/**
	 * Broadcast that the playlist has been saved
	 */
	private void broadcastSaved(String filename) {
		final Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * Broadcast an error loading, expanding or saving the playlist
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell a failed load, expand or save apart by this status name, since all three
		// share the ERROR action.
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * Exposes the prefix shared by the LOAD, EXPAND, SAVE and CANCEL action strings.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
