package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev423122.app794532.Playlist.PlaylistExpander;
import com.ixlerel.dev423122.app794532.Playlist.PlaylistLoader;
import com.ixlerel.dev423122.app794532.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves playlists on its worker thread, one intent at a
 * time, and reports each outcome as a local broadcast. Only cancel is acted on immediately, in
 * onStartCommand.
 */
public class Audioplayer_1592590857_a88e365c2e_PlaylistManager extends IntentService {
	public Audioplayer_1592590857_a88e365c2e_PlaylistManager() {
		// The simple class name becomes the worker thread's name.
		super(Audioplayer_1592590857_a88e365c2e_PlaylistManager.class.getSimpleName());
	}

	// actions
	private static final String ACTION_PREFIX =
		"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager.";
	
	private static final String ACTION_LOAD = 
		ACTION_PREFIX + "action.LOAD";

	private static final String ACTION_EXPAND =
		ACTION_PREFIX + "action.EXPAND";
	
	private static final String ACTION_SAVE = 
		ACTION_PREFIX + "action.SAVE";

	private static final String ACTION_CANCEL = 
		ACTION_PREFIX + "action.CANCEL";
	
	// broadcasts
	public static final String BROADCAST_PREFIX = 
		ACTION_PREFIX + "broadcast.";
	
    public static final String BROADCAST_PLAYLIST_LOADED =
		BROADCAST_PREFIX + "PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
		BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_EXPANDED =
		BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_SAVED =
		BROADCAST_PREFIX + "PLAYLIST_SAVED";

    public static final String BROADCAST_ERROR =
		BROADCAST_PREFIX + "ERROR";

    // extras
	public static final String EXTRA_PREFIX = 
		"com.ixlerel.dev423122.app794532.PlaylistManager.extra.";

	public static final String EXTRA_FILENAME =
		EXTRA_PREFIX + "FILENAME";
	
	public static final String EXTRA_MAX_AGE_MILLISECS =
		EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	public static final String EXTRA_FILES_RES_ID = 
		EXTRA_PREFIX + "FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID =
		EXTRA_PREFIX + "TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID =
		EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	public static final String EXTRA_PLAYLIST_ID =
		EXTRA_PREFIX + "PLAYLIST_ID";

	public static final String EXTRA_STATUS = 
		EXTRA_PREFIX + "STATUS";

	// status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    // members
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
	/**
	 * Set once by a cancel intent and never cleared, so every intent this instance handles
	 * afterwards reports as cancelled or skips its work.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	
	// The playlist loaded from disk
	private static Playlist loadedPlaylist;
	
	/**
	 * The static playlist is shared with other classes in the package; load and expand replace it,
	 * and save writes whatever it holds.
	 */
	static void setLoadedPlaylist(Playlist loadedPlaylist) {
		Audioplayer_1592590857_a88e365c2e_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	@Override public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * A running save is left alone so the file on disk is not cut short; loads and expansions are
	 * cancelled.
	 */
	@Override public void onDestroy() {
		// Prevent a loading action from continuing, unless saving is in progress
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = LoaderState.CANCELLED;
				}
			}
		}

		// Prevent an expanding action from continuing
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	/**
	 * Cancel runs here on the main thread, because onHandleIntent would only get it after the
	 * queued work finished.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		// Have we been told to cancel all actions
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Mark loading, expanding and saving as cancelled
				cancelled = true;
				if (loader != null) 
					loader.state = LoaderState.CANCELLED;
				if (expander != null) 
					expander.cancel();
				// Stop the service
				stopSelf();
			}
		}

		// Every intent, cancel included, is still queued, so onHandleIntent also receives cancel
		// and does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, when the extra is
				// missing.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 /*hrs*/ * 60 /*mins*/ * 60 /*secs*/ * 1000 /*millisecs*/);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					// Load the playlist
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// The cancel flags are checked after loading, so a cancel that arrives
					// mid-load makes the result be thrown away even if the file loaded.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						// Send a broadcast to signal that the file was loaded successfully
						broadcastLoaded(playlist, filename);
					}
					else {
						// Send a broadcast to signal that the file could not be found, or is not ready yet
						broadcastNotLoaded(filename);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expand the compressed playlist
				Playlist playlist = null;
				// Ensure we have a loaded playlist to expand
				final Playlist collapsedPlaylist = loadedPlaylist;
				if (collapsedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					// The id is kept so the error broadcasts can still name the playlist once
					// expanding has finished.
					final String playlistId = collapsedPlaylist.id;
					// Get the resources to use for expanding the empty tracks in the collapsed playlist
					final int files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// Where should the expanded playlist be stored 
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Check if an expanded playlist should be saved to disk on completion
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);				
						broadcastError(null, collapsedPlaylist.id);
						return;
					}
					else if (collapsedPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(collapsedPlaylist.id, collapsedPlaylist.name);
							if (expander != null) {
								// Use the resources to expand the empty tracks in the collapsed playlist
								final String[] files_array = resources.getStringArray(files);
								final String[] titles_array = resources.getStringArray(titles);	
								final String[] descriptions_array = resources.getStringArray(descriptions);	
								final String[] trackTypes_array = resources.getStringArray(trackTypes);
								// Copy the relevant information from the collapsed playlist into the expander
								expander.extras.put("selectedTrack", collapsedPlaylist.extras.get("selectedTrack"));
								expander.extras.put("playOrder", collapsedPlaylist.extras.get("playOrder"));
								expander.repeatMode = collapsedPlaylist.repeatMode;
								expander.extras.put("trackPosition", collapsedPlaylist.extras.get("trackPosition"));
								// The selected track, play order, repeat mode and position are
								// copied before expand runs, so the expanded playlist keeps the
								// playback state.
								playlist = expander.expand(files_array, titles_array, descriptions_array, trackTypes_array).build();
							}
						}
					}

					// Check if this playlist has been cancelled
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Pass the expanded playlist to the audio service
						AudioService.onPlaylistExpanded(playlist);
						// Send a broadcast to signal that the playlist has been expanded
						broadcastExpanded(playlist);
						// The save only runs after the expanded broadcast, so listeners get
						// EXPANDED first and then SAVED or ERROR.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist the last load or expand stored; if there is none, the
				// result is an ERROR_SAVING broadcast.
				savePlaylist(loadedPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// We should not ever get here as we should always be handled
				// in onStartCommand()
			}
		}
	}
	
	/**
	 * Will load a playlist from the file provided using a playlist loader
	 * 
	 * @return The loaded playlist or null
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				// Sanity check
				if (loader.isCancelled() || loader.hasFailed()) {
					// Report failure
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				else {
					// Age of the file, worked out from the loader timestamp. A negative age, from
					// a timestamp in the future, counts as stale.
					final long age = now - loader.timestamp;
					// A max age of 0 or less turns the staleness check off; loadIntent sends 0.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
					else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file returns null with status NOT_FOUND, and the caller then sends
				// NOT_LOADED with that status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * A null playlist, a null filename or an empty filename all end in ERROR_SAVING with no save
	 * attempted.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Don't even try to process a null playlist or an empty filename
		if (playlist != null && filename != null && !"".equals(filename)) {
			// Set the status to saving
			setStatus(PlaylistStatus.SAVING);
			// Create a loader for the playlist
			loader = new PlaylistLoader(playlist);
			if (loader != null) {
				try {
					// Save the playlist to the filesystem
					loader.save(this, filename);
					// Mark the playlist as saved
					setStatus(PlaylistStatus.SAVED);
					// Send a broadcast to say the playlist was successfully saved
					broadcastSaved(filename);
					// And exit successfully
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If we get here saving was unsuccessful, update the status and send an error broadcast
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The status is also saved to preferences so other components can read it through the static
	 * getStatus helpers.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		
		saveStatus("STATUS", status);
	}
	
	private void saveStatus(String key, PlaylistStatus value) {
		// Retrieve the preferences
		final SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Start an edit to the preferences
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// Commit the changes
				editor.commit();
			}
		}
	}

	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// valueOf throws if the stored name is not a PlaylistStatus constant, for example
				// after a constant is renamed.
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static Intent loadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_a88e365c2e_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Passing 0 turns off the staleness check, so a file of any age is loaded.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	private void broadcastLoaded(Playlist playlist, String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Store the loaded playlist
		loadedPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastNotLoaded(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastExpanded(Playlist playlist) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Store the expanded playlist
		loadedPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The current status tells receivers which step failed or was cancelled.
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
