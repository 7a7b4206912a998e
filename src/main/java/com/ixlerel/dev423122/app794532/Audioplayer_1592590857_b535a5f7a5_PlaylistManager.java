/*
 * Runs playlist requests one at a time on an IntentService worker thread: loading a saved playlist
 * from a file, expanding the current playlist with tracks from string-array resources, and saving
 * the current playlist. Each step records a PlaylistStatus both in the volatile field and in
 * private SharedPreferences, so the static readStatus helpers can report progress to other
 * components. Results go out as local broadcasts carrying the filename, the playlist id or the
 * status name. The static currentPlaylist is read by expand and save, and is replaced when a load
 * or an expansion succeeds. A cancel request is acted on in onStartCommand on the main thread; it
 * sets flags that the worker checks after loading and around expanding.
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

public class Audioplayer_1592590857_b535a5f7a5_PlaylistManager extends IntentService {
	/**
	 * Request actions queued for onHandleIntent; CANCEL is also queued, but all of its work
	 * happens in onStartCommand before queuing, so it can interrupt a request that is already
	 * running.
	 */
	private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.action.CANCEL";

	/**
	 * Actions of the broadcasts sent back through LocalBroadcastManager; each carries
	 * CATEGORY_DEFAULT.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.broadcast.ERROR";

	/**
	 * Extras use a shorter prefix than the actions, so getActionPrefix does not match them.
	 */
	private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * One day: 24 * 60 * 60 * 1000 = 86400000 ms. It applies only when a load intent has no
	 * max-age extra; createLoadIntent always sets 0.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	private static final String STATUS_KEY = "STATUS";

	private static final String PREFERENCES_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager";

	/**
	 * Volatile because the worker thread writes it while onDestroy and the broadcast methods read
	 * it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set on the main thread and never cleared, so any request still queued on this instance sees
	 * the cancellation.
	 */
	private volatile boolean cancelled;

	// Broadcast manager.
	private LocalBroadcastManager broadcastManager;

	/**
	 * Replaced by every load and every save; cancellation works by setting its state to CANCELLED.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander builder;

	/**
	 * Static so it outlives each service instance and can be shared through the package-level
	 * getter and setter.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1592590857_b535a5f7a5_PlaylistManager() {
		super("Audioplayer_1592590857_b535a5f7a5_PlaylistManager");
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
        // A running save is left to finish; only a pending or running load has its loader
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning()))
            builder.cancel();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so the flags are set while the
        // worker may still be busy. stopSelf then leads to onDestroy, which cancels again.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (builder != null)
                    builder.cancel();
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
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				final Playlist loadedPlaylist;
				
				// An empty or missing filename fails at once; broadcastError omits a null
				// filename, so receivers see only the ERROR_LOADING status.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				loadedPlaylist = loadPlaylist(filename, maxAge);
				
				// Cancellation is checked only after loadPlaylist returns. The builder test can
				// also reflect an earlier expand on this same instance.
				if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (loadedPlaylist != null) {
					broadcastPlaylistLoaded(loadedPlaylist, filename);
                } else {
					// Reached when the load was stale, not found or failed. The broadcast's status
					// name tells receivers which of these happened.
					broadcastPlaylistNotLoaded(filename);
                }
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = currentPlaylist;
				Playlist result = null;
				
				if (playlist != null) {
					final String playlistId = playlist.id;

                    // Missing extras default to 0, and getStringArray rejects 0 with
                    // Resources.NotFoundException.
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off, but a null filename does not; in that
					// case savePlaylist reports ERROR_SAVING.
					final boolean saveAfterExpand =
						!"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// With cancellation already requested, nothing is expanded and the id of the
					// current playlist goes out with the error.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							builder = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							
							if (builder != null) {
								final String[] files = resources.getStringArray(filesId);
								final String[] titles = resources.getStringArray(titlesId);
								final String[] descriptions = resources.getStringArray(descriptionsId);
								final String[] trackTypes = resources.getStringArray(trackTypesId);
								
								// Host, logo, artwork and warning are copied so the expanded
								// playlist keeps the source playlist's presentation.
								builder.host = playlist.host;
								builder.extras.put("logoUri", playlist.extras.get("logoUri"));
								builder.artwork = playlist.artwork;
								builder.extras.put("warning", playlist.extras.get("warning"));
								result = builder.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
				
					// The builder can be cancelled during expand() by onStartCommand or onDestroy;
					// any partial result is then dropped.
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (result != null) {
						// The order matters: AudioService gets the result first, then the
						// broadcast sets currentPlaylist, and then an optional save overwrites
						// EXPANDED with SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						// This passes the expanded result.
						AudioService.onPlaylistExpanded(result);

						if (result != null)
							broadcastPlaylistExpanded(result);
						
						if (saveAfterExpand)
							savePlaylist(result, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// There is no current playlist to expand, so the error carries no id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the static current playlist is; savePlaylist turns a null
				// playlist into ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
 		}		
	}
	
	/**
	 * Returns null on cancel, failure, staleness, a missing file or an IOException, with the
	 * status set to match. On cancel, the status stays LOADING until the caller sets
	 * CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		// Captured before loading, so time spent reading the file does not count toward the age.
		final long now = System.currentTimeMillis();
		
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				loader.load(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    return result;
                }
                final long age = now - loader.timestamp;
		        // Example: now=100000 and timestamp=40000 give age 60000, which is within
		        // 86400000, so the playlist is FRESH. A timestamp in the future gives a negative
		        // age and counts as STALE. A maxAge of 0 or less skips the check, so any saved
		        // playlist is accepted.
		        if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					result = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
                    // AudioService is told only about fresh playlists; stale ones are not read at
                    // all.
                    AudioService.onPlaylistLoaded(result);
                }
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
			return;
		}

        // Set again because the expand path arrives here with status EXPANDED; SAVING keeps
        // onDestroy from cancelling this loader mid-save.
        setStatus(PlaylistStatus.SAVING);
		// The playlist is wrapped in a loader that becomes the field, so it is the object that
		// cancel and onDestroy reach.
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
	 * Every status change goes both to the field and to preferences, so other components that only
	 * have a Context can see it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(STATUS_KEY, status);
	}

	private void storeStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the stored status is in
                // place before the broadcast that follows.
                editor.commit();
			}
		}
	}

	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_KEY)) {
			// Returns UNKNOWN when the key is absent; a stored name that is not a PlaylistStatus
			// constant makes valueOf throw IllegalArgumentException.
			result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_b535a5f7a5_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
		// Max age 0 disables the freshness check, so a load started this way never yields STALE.
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}

	/**
	 * Sending broadcasts
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Setting current playlist, when it was really loaded.
		currentPlaylist = playlist;
		// currentPlaylist is set before this broadcast is sent, so receivers calling
		// getCurrentPlaylist already see the new playlist.
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Setting current playlist, when it was really created.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The filename and playlist id are included only when they are non-null; the status name is
	 * always included.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Matches the action and broadcast constants, so receivers can filter on it; the extras use a
	 * different prefix.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_b535a5f7a5.PlaylistManager.";
	}
}
