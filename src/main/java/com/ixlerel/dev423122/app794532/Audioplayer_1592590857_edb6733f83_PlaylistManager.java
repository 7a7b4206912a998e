/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, handling one
 * queued request at a time. Results go to the static shared playlist and are announced through
 * local broadcasts, while each status change is written to shared preferences so other components
 * can query it through readStatus and the is* helpers. Cancel requests are caught in
 * onStartCommand, which runs on the main thread before queuing, so they can flag the current
 * loader or expander while onHandleIntent is busy. Expand and save work on the shared playlist, so
 * a load, or a call to setSharedPlaylist, must come first.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Audioplayer_1592590857_edb6733f83_PlaylistManager extends IntentService {
	/**
	 * Preferences file in which setStatus keeps the latest status under KEY_STATUS.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_edb6733f83.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_edb6733f83";

	/**
	 * Request actions handled by onHandleIntent; CANCEL is acted on in onStartCommand instead.
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + ".PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + ".PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + ".PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + ".PlaylistManager.action.CANCEL";

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this process get them.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + ".PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys used both in request intents and in outgoing broadcasts; FILENAME and PLAYLIST_ID
	 * appear in both.
	 */
	private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Default maximum age of a loaded playlist file: one day.
	 */
	private static final long MAX_AGE_MILLISECS_DEFAULT = 86400000L;

	/**
	 * The latest loaded or expanded playlist.
	 */
	private static Playlist sharedPlaylist;

	/**
	 * Package-level accessors let other classes seed or read the playlist that expand and save
	 * work on.
	 */
	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}

	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}


	/**
	 * Loader or saver currently being used.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * Expander currently being used.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Written by a cancel request on the main thread and read on the worker thread, hence
	 * volatile; nothing here resets it, so it stays set for the life of this instance.
	 */
	private volatile boolean cancelled;

	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * Holds the same value as the last one persisted; broadcasts report it by name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1592590857_edb6733f83_PlaylistManager() {
		super("Audioplayer_1592590857_edb6733f83_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Needs a context, so it is created here and not in a field initializer; every broadcast
		// helper depends on it.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}


	@Override
	public void onDestroy() {
		// Unless the status is SAVING, a loader that is still loading or saving is marked
		// CANCELLED; a pending or running expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING)
			if (loader != null && (loader.isLoading() || loader.isSaving()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs before the intent is queued, so a cancel takes effect while an earlier request
		// is still running; the super call still queues the cancel intent, which onHandleIntent
		// then ignores.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Handles playlist-actions: load, expand and save.
	 *
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// Status is stored before the filename is checked, so a missing or empty name
				// moves LOADING straight to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default age is one day, but createLoadIntent passes 0, which turns off the
				// age check in loadPlaylist.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						MAX_AGE_MILLISECS_DEFAULT);

				if (filename != null && !"".equals(filename)) {
					Playlist loaded = loadPlaylist(filename, maxAge);
					// Any of the three cancel signals discards the result, even a successfully
					// loaded playlist, and ends in CANCELLED_LOADING plus an error broadcast.
					if (!cancelled && (loader == null || !loader.isCancelled()) && !(expander != null && expander.isCancelled())) {
						if(loaded != null) {
							if ((loaded != null)) {

								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The shared playlist is replaced before the broadcast, so
								// receivers that call getSharedPlaylist see the new one.
								sharedPlaylist = loaded;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							// A null result without cancellation carries its reason in status, set
							// by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Read once, so every later step uses the same playlist even if the static field
				// is reassigned meanwhile.
				final Playlist globalPlaylist = sharedPlaylist;
				String playlistId = null;
				String filename = null;

				// All four resource ids must name string-array resources, because getStringArray
				// throws on the default 0 and nothing here catches it.
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int typesResId  = 0;
				boolean saveAfterExpanding = false;

				Playlist expanded = null;
				if (globalPlaylist != null) {
					playlistId = globalPlaylist.id;

					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					typesResId  = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename still counts as not empty here; with the flag set,
					// savePlaylist then rejects the null name and broadcasts ERROR_SAVING.
					saveAfterExpanding = !"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived before expansion starts reports CANCELLED_EXPANDING
					// with the playlist id and builds nothing.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, globalPlaylist.id);
						return;
					} else if (globalPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The expander starts from the current playlist's four track lists and
							// is then given the resource arrays; build yields the new playlist.
							expander = new Playlist.PlaylistExpander(globalPlaylist.id, globalPlaylist.folder);
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] types = resources.getStringArray(typesResId);
								expander.files = globalPlaylist.files;
								expander.titles = globalPlaylist.titles;
								expander.descriptions = globalPlaylist.descriptions;
								expander.trackTypes = globalPlaylist.trackTypes;
								expanded = expander.expand(files, titles, descriptions, types).build();
							}
						}
					}

					// A cancel during expansion discards the built result, so nothing is announced
					// or saved.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
				}
				// If there was no shared playlist, expanded stays null, and the error broadcast
				// carries a null id, which broadcastError leaves out.
				if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// The service is told about the expanded playlist.
					AudioService.onPlaylistExpanded(expanded);
					if (expanded != null) {

						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						sharedPlaylist = expanded;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					// Saving runs after the expanded broadcast, so the final status is SAVED or
					// ERROR_SAVING, not EXPANDED.
					if (saveAfterExpanding)
						savePlaylist(expanded, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Saves whatever shared playlist is set; a null playlist or a null or empty name
				// ends in ERROR_SAVING.
				savePlaylist(sharedPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}


	/**
	 * Loads an existing playlist file.
	 *
	 * @param filename
	 *            Name of the playlist file which should be loaded.
	 * @param maxAge
	 *            Maximum age of the file in milliseconds; 0 or less disables the check.
	 * @return Loaded playlist or null.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		// Age is measured from a time taken before load, compared with the file timestamp read by
		// the loader. With maxAge 86400000 and a timestamp 90000000 ms old, ageMs is larger, so
		// the status becomes STALE and null is returned. A timestamp in the future gives a
		// negative age, which also counts as stale.
		Playlist loaded = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				// If the loader was cancelled but did not fail, no status is set here and null
				// comes back; the caller's cancel check then reports it.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long ageMs = now - loader.timestamp;
					if (maxAge > 0 && (ageMs < 0 || ageMs > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						loaded = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears about the playlist before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(loaded);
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

		return loaded;
	}

	/**
	 * Pass a playlist to be written to the specified file.
	 *
	 * @param toSave
	 *            The playlist which should be saved.
	 * @param filename
	 *            Name of the file to store the playlist to.
	 */
	private void savePlaylist(Playlist toSave, String filename) {
		if (toSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the shared loader field so that a cancel request can reach the save as well.
			loader = new Playlist.PlaylistLoader(toSave);
			if (loader == null)
				return;
			try {
				loader.save(this, filename);
				// Success returns early, so only rejected input or an IOException reaches the
				// error status below.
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
	 * Each change is persisted with commit, which writes synchronously on the worker thread, so
	 * readStatus in other components sees it.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(KEY_STATUS, newStatus);
	}

	private void saveStatus(String key, PlaylistStatus val) {
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, val.name());
				editor.commit();
			}
		}
	}

	/**
	 * Gives UNKNOWN when no status was ever stored; valueOf throws if the stored text is not a
	 * constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences settings = ctx
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains(KEY_STATUS)) {
				result = PlaylistStatus.valueOf(settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * These helpers reflect the last persisted status, not whether the worker thread is actually
	 * running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING  ||
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING  ||
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Max age 0 makes the load accept a playlist file of any age.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, ctx,
				Audioplayer_1592590857_edb6733f83_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;

	}

	private void broadcastSaved(String filename) {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * The current status name is always included; filename and playlist id only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Every action and broadcast name in this class starts with this string, so receivers can
	 * match on it; the extra keys use a different prefix.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX + ".PlaylistManager.";
	}
}
