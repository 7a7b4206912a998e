/*
 * Runs playlist work on the IntentService worker thread, handling each LOAD, EXPAND or SAVE intent
 * in turn and reporting results as local broadcasts that carry a filename, a playlist id or a
 * status name. The playlist itself never travels in an intent: it lives in the static
 * loadedPlaylist, which a successful load or expand replaces and which EXPAND and SAVE read, so a
 * LOAD (or setLoadedPlaylist) has to come first. Every status change is also written to shared
 * preferences, so the static helpers can report progress from any context. CANCEL is acted on in
 * onStartCommand on the main thread, and it reaches the running loader and expander through
 * volatile fields.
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

public class Audioplayer_1592590857_921d116eb7_PlaylistManager extends IntentService {
	/**
	 * Shared across instances and threads; ACTION_EXPAND and ACTION_SAVE read it, and only a
	 * successful load or expand, or setLoadedPlaylist, overwrites it.
	 */
	static private Playlist loadedPlaylist;

	private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager.";

	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String BC_ACTION_PREFIX = ACTION_PREFIX + "broadcast.";

	public static final String BC_ACTION_PLAYLIST_LOADED = BC_ACTION_PREFIX + "PLAYLIST_LOADED";
	public static final String BC_ACTION_PLAYLIST_NOT_LOADED = BC_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BC_ACTION_PLAYLIST_EXPANDED = BC_ACTION_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BC_ACTION_PLAYLIST_SAVED = BC_ACTION_PREFIX + "PLAYLIST_SAVED";

	public static final String BC_ACTION_ERROR = BC_ACTION_PREFIX + "ERROR";

	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Set by CANCEL on the main thread and checked by the worker after loading or before
	 * expanding; it is never reset, so it lasts for the life of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast send its name, and onDestroy reads it to spare a save in progress.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The loader and expander in use are kept in fields so onStartCommand and onDestroy can cancel
	 * them from the main thread; savePlaylist also replaces loader with one that saves.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	private LocalBroadcastManager broadcaster;

	public Audioplayer_1592590857_921d116eb7_PlaylistManager() {
		super(Audioplayer_1592590857_921d116eb7_PlaylistManager.class.getSimpleName());
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {

		// Cancel loading process. Not when saving because we need to make sure the file gets saved.
		if(status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// Cancel expanding process.
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			final String action = intent.getAction();

			// CANCEL is handled here on the main thread so it takes effect while the worker may
			// still be busy with an earlier intent; the intent still goes on to super and reaches
			// onHandleIntent, which ignores it.
			if(ACTION_CANCEL.equals(action)) {
				// Cancel the manager process.
				cancelled = true;

				// Cancel loading process.
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

				// Cancel expanding process.
				if (expander != null)
					expander.cancel();

				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Handle the passed intent (on the worker thread).
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();

			if(ACTION_LOAD.equals(action)) {
				// Load a file (playlist).
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 86,400,000 ms, i.e. 24 hours; zero or a negative value turns off
				// the age check in loadFile, which is what createLoadIntent asks for.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// A null or empty filename is an error and no loader is created; when the name was
				// null, the error broadcast carries no filename.
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

				} else {
					// A file to load was specified.
					Playlist playlist = loadFile(filename, maxAgeMillis);

					// Cancellation wins over a result: a playlist that loaded before CANCEL
					// arrived is dropped, and loadedPlaylist keeps its old value.
					if(cancelled || (loader != null && loader.isCancelled() || (expander != null && expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);

					} else if(playlist != null) {
						// Broadcast PLAYLIST_LOADED.
						if(playlist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction(BC_ACTION_PLAYLIST_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Receivers fetch the playlist itself through getLoadedPlaylist,
							// because the broadcast carries only its id and filename.
							loadedPlaylist = playlist;
							localIntent.putExtra(EXTRA_FILENAME, filename);
							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(localIntent);
						}
					} else {
						// Broadcast PLAYLIST_NOT_LOADED.
						Intent localIntent = new Intent();
						// Reached when loadFile returns null, normally with status STALE,
						// NOT_FOUND or ERROR_LOADING, which receivers tell apart by the status
						// name.
						localIntent.setAction(BC_ACTION_PLAYLIST_NOT_LOADED);
						localIntent.addCategory((Intent.CATEGORY_DEFAULT));
						localIntent.putExtra(EXTRA_STATUS, status.name());
						localIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(localIntent);
					}
				}

			} else if(ACTION_EXPAND.equals(action)) {
				// Expand the loaded playlist.
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works from the playlist already loaded; without one there is nothing
				// to expand, and the error carries neither a filename nor an id.
				Playlist source = loadedPlaylist;

				if(source == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// Captured up front so the error broadcasts below name the source playlist even
				// when expansion produced nothing.
				String playlistId = source.id;
				// Each of the four resource ids must name a string array, because getStringArray
				// throws Resources.NotFoundException for an id that does not exist, such as the
				// default 0.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving after expansion needs the boolean extra set and is skipped for an empty
				// filename.
				boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist playlist = null;

				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, source.id);
					return;

				} else {
					Resources resources = getResources();

					if(resources != null) {
						// Stored in the field so a CANCEL arriving mid-expansion can stop it; the
						// new playlist takes the source's id and title, plus its description,
						// artwork, author and category set just below.
						expander = new Playlist.PlaylistExpander(source.id, source.title);

						if(expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							Playlist.PlaylistExpander internalExpander = expander;
							internalExpander.description = source.description;
							internalExpander.artwork = source.artwork;
							internalExpander.author = source.author;
							internalExpander.category = source.category;
							playlist = internalExpander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// A cancelled expansion is reported even if a playlist was built, and
				// loadedPlaylist keeps the source.
				if(expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);

				} else if(playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// Broadcast.
					AudioService.onPlaylistExpanded(playlist);
					if(playlist != null) {
						Intent localIntent = new Intent();
						localIntent.setAction(BC_ACTION_PLAYLIST_EXPANDED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Only the id is broadcast; the playlist itself is kept in a static field.
						loadedPlaylist = playlist;
						localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(localIntent);
					}

					// Save.
					if(saveAfterExpanding) {
						// Runs after the EXPANDED broadcast, so receivers see the expansion before
						// any save result; status then moves on to SAVED or ERROR_SAVING.
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}

			} else if(ACTION_SAVE.equals(action)) {
				// Store the current playlist in a file.
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever loadedPlaylist holds at this moment; a null playlist or a missing
				// filename ends in ERROR_SAVING.
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));

			} else if(ACTION_CANCEL.equals(action)) {
				// see onStartCommand().
			}
		}
	}

	/**
	 * Load and parse a file.
	 */
	private Playlist loadFile(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// Stored in the field before loading starts, so CANCEL can reach it while load runs.
		loader = new Playlist.PlaylistLoader();

		if(loader != null) {
			try {
				// The clock is read before loading, so the time the load takes does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load leaves status at LOADING here; onHandleIntent then sets
				// CANCELLED_LOADING.
				if(!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;

					// Example: with maxAgeMillis at 86,400,000 and a timestamp 25 hours old, age
					// is 90,000,000, so the file is STALE and no playlist is returned; a timestamp
					// in the future gives a negative age and is stale too.
					if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						// Stale.
						setStatus(PlaylistStatus.STALE);
					} else {
						// Fresh.
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService receives the fresh playlist here, even if onHandleIntent
						// later treats the load as cancelled.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if(loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException ignored) {
				// A missing file gets its own status, so receivers of PLAYLIST_NOT_LOADED can tell
				// it apart from a read error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Broadcast 'save complete' when done.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Only a completed save returns early; a null playlist, a null or empty filename, or an
		// IOException falls through to the error path at the end.
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field with one wrapping the playlist; while status is SAVING,
			// onDestroy leaves it uncancelled.
			loader = new Playlist.PlaylistLoader(playlist);

			if(loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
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
	 * The field is updated before the value is persisted, so a broadcast sent right after carries
	 * the new status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus("STATUS", status);
	}

	private void storeStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager", MODE_PRIVATE);

		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if(editor != null) {
				editor.putString(key, value.name());
				// commit finishes the write before returning, rather than queuing it in the
				// background as apply would.
				editor.commit();
			}
		}
	}

	// Static methods for getting/setting status.

	static PlaylistStatus getStatus(ContextWrapper context) {
		// UNKNOWN is returned when nothing has been stored yet; a stored name that is not a
		// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager", MODE_PRIVATE);

		if(prefs != null && prefs.contains("STATUS")) {
			String statusname = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusname);
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * These helpers read the persisted status, so they reflect the last setStatus call of any
	 * instance, even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_921d116eb7_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Zero turns off the age check, so the file is loaded however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastSaved(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(BC_ACTION_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(localIntent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(BC_ACTION_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status current at call time, so each caller sets its error status before
		// calling this.
		localIntent.putExtra(EXTRA_STATUS, status.name());

		if(filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcaster.sendBroadcast(localIntent);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
