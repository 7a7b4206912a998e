/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a saved playlist,
 * expanding the current playlist from string-array resources, and saving it. The current playlist
 * lives in a static field that load and expand write and that expand and save read, so a save or
 * expand only has a playlist to work on after an earlier load or expand in the same process. Each
 * step writes a status to SharedPreferences, which other components read through getStatus.
 * Results go out as local broadcasts. Cancel is handled in onStartCommand because that runs on the
 * main thread while a job is still busy on the worker thread.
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
 * This is a service managing playlists: loading, expanding and saving them.
 */
public class Audioplayer_1592590857_0b40493e16_PlaylistManager extends IntentService {

	/**
	 * Every action and broadcast name is the shared prefix plus a suffix, so receivers can match
	 * them by getActionPrefix().
	 */
	private static final String ACTION_SAVE        = getActionPrefix() + "action.SAVE";
	private static final String ACTION_LOAD        = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND      = getActionPrefix() + "action.EXPAND";
	public  static final String ACTION_CANCEL      = getActionPrefix() + "action.CANCEL";

	private static final String EXTRA_FILENAME                  = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID              = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID             = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID       = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID        = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_MAX_AGE_MILLISECS         = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, used when a load intent has no max-age extra;
	 * intents from createLoadIntent always carry 0 instead.
	 */
	public  static final long DEFAULT_MAX_AGE_MILLISECS         = 24 * 60 * 60 * 1000;

	public  static final String EXTRA_PLAYLIST_ID               = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	public  static final String EXTRA_STATUS                    = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING      = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public  static final String BROADCAST_NOT_LOADED            = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public  static final String BROADCAST_LOADED                = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	public  static final String BROADCAST_SAVED                 = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	public  static final String BROADCAST_EXPANDED              = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public  static final String BROADCAST_ERROR                 = getActionPrefix() + "broadcast.ERROR";

	private static final String SHARED_PREF_NAME                = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0b40493e16.PlaylistManager";
	private static final String SHARED_PREF_KEY_STATUS          = "STATUS";

	/**
	 * Written on the main thread in onStartCommand and read on the worker thread in
	 * onHandleIntent, hence volatile; nothing here resets it for the life of the instance.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status set; it fills the EXTRA_STATUS of broadcasts and guides
	 * onDestroy, while other components read the persisted copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Shared across service instances and the package; broadcastLoaded and broadcastExpanded set
	 * it just before sending, so receivers fetch it with getPlaylist().
	 */
	private static Playlist playlist;
	/**
	 * The current loader and expander are kept in fields so onStartCommand and onDestroy can
	 * cancel them from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;


	/** @return The prefix of all actions and broadcasts of this service. */
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0b40493e16.PlaylistManager.";
	}


	/**
	 * Use {@link #createLoadIntent(android.content.Context, String)} instead, if possible.
	 */
	public Audioplayer_1592590857_0b40493e16_PlaylistManager() {
		// The name given to super names the worker thread.
		super("Audioplayer_1592590857_0b40493e16_PlaylistManager");
	}


	static void setPlaylist(final Playlist playlist) {
		Audioplayer_1592590857_0b40493e16_PlaylistManager.playlist = playlist;
	}


	static Playlist getPlaylist() {
		return playlist;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts stay inside the app process.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}


	@Override
	public void onDestroy() {
		// While status is SAVING the loader is left alone so the write can finish; in any other
		// state a loading or saving loader is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}


	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so it can flag a job already
		// running on the worker thread.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true; // Cancel loading or expanding any existing playlist.
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf(); // Calls onDestroy()
			}
		}
		// Every intent, a cancel included, is still queued by super and later reaches
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to one day; 0 or below turns the age check off in
				// loadPlaylist.
				final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				// A null or empty name skips loading; with null, broadcastError leaves out the
				// filename extra.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMs);
					// Any of the three cancel signals wins over a loaded playlist, so the result
					// is reported as CANCELLED_LOADING and broadcastLoaded never runs.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						broadcastLoaded(filename, playlist);
					}
					else {
						// A null result has its reason in status (STALE, NOT_FOUND or
						// ERROR_LOADING, set inside loadPlaylist), which goes out as EXTRA_STATUS.
						broadcastNotLoaded(filename);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local so that the static field changing during expansion does
				// not change the input.
				final Playlist playlist = Audioplayer_1592590857_0b40493e16_PlaylistManager.playlist;
				String newPlaylistId = null;
				if (playlist != null) {
					newPlaylistId = playlist.id;
					// The four array ids default to 0, which is not a valid resource id;
					// getStringArray throws Resources.NotFoundException for it, so callers must
					// supply all four.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Example: filename "" gives false whatever the flag says; a null filename
					// with the flag set gives true, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					final Playlist expandedPlaylist;
					// A cancel that arrived before expansion starts returns before any expander is
					// built.
					if (cancelled) {
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypeResId);
								expander.extras.put("options", playlist.extras.get("options"));
								expander.extras.put("metadata", playlist.extras.get("metadata"));
								expander.extras.put("attributes", playlist.extras.get("attributes"));
								expander.extras = playlist.extras;
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							} 
							else {
								expandedPlaylist = null;
							}
						} 
						else {
							expandedPlaylist = null;
						}
					} 
					else {
						expandedPlaylist = null;
					}
					// A cancel during expansion takes precedence over whatever expand produced.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, newPlaylistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The service is told with the expanded playlist, and receivers get the
						// same one through the static field.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastExpanded(expandedPlaylist);
						// Saving comes after the EXPANDED broadcast, so receivers see EXPANDED
						// before SAVING and SAVED.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} 
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, newPlaylistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, newPlaylistId);
				}
			} 
			else if (ACTION_SAVE.equals(action)) {
				// Saves the static playlist, so a load or expand has to come first; if it is null,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = Audioplayer_1592590857_0b40493e16_PlaylistManager.playlist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} 
			else if (ACTION_CANCEL.equals(action)) {
				// Nothing to do here. If a service was started with an intent, then the intent always causes onHandleIntent() execution.
				// So instead we have to check the action within onStartCommand() to interrupt the actually running thread and then stop the service.
			}
		}
	}


	/**
	 * @return The loaded playlist, or null if it is stale, missing or could not be loaded.
	 * @see #broadcastLoaded(String, Playlist)
	 * @see #broadcastNotLoaded(String)
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Time is read before load, so time spent loading does not count toward the
				// playlist's age.
				final long nowMs = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long diffMs = nowMs - loader.timestamp;
					// Example: maxAgeMs 86,400,000 and a timestamp 25 h old give diffMs 90,000,000
					// > 86,400,000, so STALE; a future timestamp gives diffMs < 0, also STALE;
					// maxAgeMs 0 accepts any age.
					if (maxAgeMs > 0 && (diffMs < 0 || diffMs > (maxAgeMs))) {
						// Playlist is older than the passed maximum age or has a timestamp in the future.
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// Only this fresh branch returns a playlist and tells AudioService; a
						// cancelled load returns null with status still LOADING, and
						// onHandleIntent then reports CANCELLED_LOADING.
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (final FileNotFoundException fe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}


	/**
	 * @see #broadcastSaved(String)
	 * @see #broadcastError(String, String)
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null playlist, a null or empty filename, or an IOException from save all end in the
		// ERROR_SAVING broadcast below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field lets a cancel intent reach this save too.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Return skips the error path below.
				return;
			}
			catch (final IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		putStatus(SHARED_PREF_KEY_STATUS, status);
	}


	/**
	 * commit() writes synchronously, so the status is stored before the next broadcast and a
	 * receiver calling getStatus sees the new value.
	 */
	private void putStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}


	/** Hint: This status could change at any time. Especially <b>{@link PlaylistStatus#EXPANDING}</b>. */
	static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
		// UNKNOWN is returned when no status has been written yet.
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(SHARED_PREF_KEY_STATUS)) {
				// A stored string that is not a PlaylistStatus constant name makes valueOf throw
				// IllegalArgumentException.
				playlistStatus = PlaylistStatus.valueOf(prefs.getString(SHARED_PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name())); 
			}
		}
		return playlistStatus;
	}


	/** @see #getStatus(android.content.ContextWrapper) */
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}


	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus playlistStatus = getStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}


	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus playlistStatus = getStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}


	/**
	 * @see #ACTION_LOAD for <code>action</code>.
	 * @see #EXTRA_FILENAME
	 * @see #EXTRA_MAX_AGE_MILLISECS
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_0b40493e16_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Max age 0 turns off the staleness check, so a saved playlist loads whatever its age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}


	/**
	 * @see #BROADCAST_LOADED
	 * @see #EXTRA_PLAYLIST_ID
	 * @see #EXTRA_FILENAME
	 */
	private void broadcastLoaded(final String filename, final Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlist = playlist; // This way, each BroadcastReceiver will have it.
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}


	/** @see #BROADCAST_NOT_LOADED */
	private void broadcastNotLoaded(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries why nothing was loaded, such as STALE or NOT_FOUND.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}


	/** @see #BROADCAST_EXPANDED */
	private void broadcastExpanded(final Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlist = playlist; // This way, each BroadcastReceiver will have it.
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}


	/** @see #BROADCAST_SAVED */
	private void broadcastSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}


	/**
	 * @see #BROADCAST_ERROR
	 * @see #EXTRA_STATUS
	 * @see #EXTRA_FILENAME
	 * @see #EXTRA_PLAYLIST_ID
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Status tells receivers which job failed or was cancelled; filename and playlist id are
		// added only when non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

}
