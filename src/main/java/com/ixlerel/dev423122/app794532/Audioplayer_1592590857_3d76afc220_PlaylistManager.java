/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one queued intent at a
 * time. The result is kept in a static field that other code reads through getPlaylist and
 * setPlaylist. Each step records a PlaylistStatus both in memory and in private SharedPreferences,
 * so the static helpers can query it from any ContextWrapper. Outcomes go out as local broadcasts
 * carrying the status name, the filename or the playlist id. Cancel intents are acted on in
 * onStartCommand on the main thread, while the worker may still be busy. Expanding works on the
 * playlist already held, so a load or setPlaylist must come first.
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

public class Audioplayer_1592590857_3d76afc220_PlaylistManager
	extends IntentService {
	/**
	 * Volatile because the worker thread replaces it on each load and save, while onStartCommand
	 * and onDestroy read it on the main thread to mark it cancelled.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Last status set; error and not-loaded broadcasts send its name().
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set to true only by ACTION_CANCEL; later load and expand handling sees it and takes the
	 * cancelled branch.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives each service instance; it is replaced after a successful load or
	 * expand and read by expand and save.
	 */
	private static Playlist loadedPlaylist;
	private static final String ACTION_PREFIX =
		"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3d76afc220.PlaylistManager.";
	private static final String PREFS_NAME =
		"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3d76afc220.PlaylistManager";
	private static final String PREFS_KEY = "STATUS";
	// Intent actions:
	private static final String ACTION_LOAD =
		ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND =
		ACTION_PREFIX + "action.EXPAND";
	// Param: A file name to save the current playlist as.
	private static final String ACTION_SAVE =
		ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL =
		ACTION_PREFIX + "action.CANCEL";
	// Intent extras:
	private static final String EXTRA_PREFIX =
		"com.ixlerel.dev423122.app794532.PlaylistManager.";
	private static final String EXTRA_FILENAME =
		EXTRA_PREFIX + "extra.FILENAME";
	// Param: Maximum age of the saved playlist; 0 or less disables the check.
	private static final String EXTRA_MAX_AGE_MILLISECS =
		EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID =
		EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
		EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
		EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
		EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	// Param: Triggers saving after expanding when true
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
		EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS =
		EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
		EXTRA_PREFIX + "extra.PLAYLIST_ID";
	// Constants:
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
	// Intent broadcasts
	private static final String BROADCAST_PREFIX =
		ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_ERROR =
		BROADCAST_PREFIX + "ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED =
		BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
		BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
		BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
		BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String CATEGORY_DEFAULT =
		"android.intent.category.DEFAULT";
	
	static void setPlaylist(Playlist pl) {
		loadedPlaylist = pl;
	}
	
	static Playlist getPlaylist() {
		return loadedPlaylist;
	}
	
	public Audioplayer_1592590857_3d76afc220_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1592590857_3d76afc220_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this LocalBroadcastManager, so receivers must be registered
		// in the same process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A save that is under way is left running; otherwise a loader that is still loading or
		// saving is marked cancelled, and a pending or running expander is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if(loader != null) {
				if (loader.isLoading() || loader.isSaving()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
		if (intent != null) {
			String action = intent.getAction();
			// Handled here because onHandleIntent runs intents one after another, so a cancel
			// queued there would only run after the current job. The intent is still passed to
			// super below and queued, but onHandleIntent does nothing with it.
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
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day when the extra is absent; createLoadIntent passes 0, which
				// turns the age check off.
				final long maxAgeMillis = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS
				);
				// A null or empty name gives ERROR_LOADING; broadcastError then leaves out the
				// null filename.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist newPlaylist = loadPlaylist(
						filename, maxAgeMillis
					);
					// Checked after loadPlaylist returns, so a cancel replaces whatever status it
					// set, even when a playlist did load.
					if (cancelled || (loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (newPlaylist != null) {
						if (newPlaylist != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(CATEGORY_DEFAULT);
							// Stored before the broadcast goes out, so a receiver that calls
							// getPlaylist finds the new playlist.
							loadedPlaylist = newPlaylist;
							i.putExtra(EXTRA_FILENAME, filename);
							i.putExtra(
								EXTRA_PLAYLIST_ID, newPlaylist.id
							);
							broadcastManager.sendBroadcast(i);
						}
					} else {
						// No playlist and no cancel: the status from loadPlaylist, such as STALE,
						// NOT_FOUND or ERROR_LOADING, travels with the broadcast.
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(CATEGORY_DEFAULT);
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(i);
					}
				}
			} 
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = Audioplayer_1592590857_3d76afc220_PlaylistManager.loadedPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					Playlist newPlaylist = null;
					// Each resource id defaults to 0 when its extra is absent.
					final int filesResId = intent.getIntExtra (
						EXTRA_FILES_RES_ID, 0
					);
					final int titlesResId = intent.getIntExtra (
						EXTRA_TITLES_RES_ID, 0
					);
					final int descriptionsResId = intent.getIntExtra (
						EXTRA_DESCRIPTIONS_RES_ID, 0
					);
					final int trackTypesResId = intent.getIntExtra (
						EXTRA_TRACK_TYPES_RES_ID, 0
					);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off saving whatever the extra says; savePlaylist
					// itself rejects a null name.
					final boolean saveAfterExpanding =
						"".equals(filename)
							? false
							: intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false
							);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander takes the id, name, host and the filter, sortOrder and
							// flags extras from the current playlist, then expands four string
							// arrays read from resources into a new playlist.
							expander = new Playlist.PlaylistExpander(
								playlist.id, playlist.name
							);
							if (expander != null) {
								String[] rawFiles = resources.getStringArray(
									filesResId
								);
								String[] rawTitles = resources.getStringArray(
									titlesResId
								);
								String[] rawDescriptions = resources.getStringArray(
									descriptionsResId
								);
								String[] rawTrackTypes = resources.getStringArray(
									trackTypesResId
								);
								expander.host = playlist.host;
								expander.extras.put("filter", playlist.extras.get("filter"));
								expander.extras.put("sortOrder", playlist.extras.get("sortOrder"));
								expander.extras.put("flags", playlist.extras.get("flags"));
								newPlaylist = expander.expand(
									rawFiles, rawTitles, rawDescriptions, rawTrackTypes
								).build();
							}
						}
					}
					// Uses the id captured before expansion, since a cancelled expander may leave
					// newPlaylist null.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (newPlaylist != null) {
						// Order on success: status, AudioService notified, static playlist
						// replaced and broadcast, then the optional save of the new playlist.
						setStatus(PlaylistStatus.EXPANDED);
						// The listener receives the expanded playlist, and the broadcast carries
						// the same new one.
						AudioService.onPlaylistExpanded(newPlaylist);
						if (newPlaylist != null) {
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(CATEGORY_DEFAULT);
							loadedPlaylist = newPlaylist;
							i.putExtra(
								EXTRA_PLAYLIST_ID, newPlaylist.id
							);
							broadcastManager.sendBroadcast(i);
						}
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No playlist is held, so the error broadcast carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} 
			// Save: writes to the specified location
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist the static field holds at this moment; null is rejected
				// inside savePlaylist.
				savePlaylist(
					Audioplayer_1592590857_3d76afc220_PlaylistManager.loadedPlaylist, filename
				);
			}
			// Cancel: handled in onStartCommand
			else if (ACTION_CANCEL.equals(action)) {
				
			}
		}
	}
	
	/**
	 * Only returns a playlist if the data loaded successfully
	 * and was fresh enough.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Each load replaces the loader, so a cancel from onStartCommand or onDestroy reaches the
		// current one.
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// The time is taken before loading, so age counts from the start of the load.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: timestamp = now - 90000000 gives age 90000000 > 86400000, so STALE
					// with the default. A negative age (timestamp after now) is also stale, and
					// maxAgeMillis <= 0 skips the check.
					long age = now - loader.timestamp;
					if (maxAgeMillis > 0 && (
						age < 0 || age > maxAgeMillis
					)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Only this branch returns a playlist. A cancelled loader that has not
						// failed leaves the status at LOADING and returns null.
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// Null playlist, null name or empty name fail at once, with ERROR_SAVING and an error
		// broadcast.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replacing the loader lets onDestroy see the SAVING status and leave this write alone.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// commit() writes synchronously, so readStatus in another context sees the new value once
		// setStatus returns.
		persistStatus(PREFS_KEY, status);
	}
	
	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(
			PREFS_NAME, Context.MODE_PRIVATE
		);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	static PlaylistStatus readStatus(ContextWrapper cw) {
		// UNKNOWN when nothing has been stored yet; stored values are always enum names written by
		// persistStatus.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = cw.getSharedPreferences(
			PREFS_NAME, Context.MODE_PRIVATE
		);
		if (sharedPrefs != null && sharedPrefs.contains(PREFS_KEY)) {
			status = PlaylistStatus.valueOf(
				sharedPrefs.getString(
					PREFS_KEY,
					PlaylistStatus.UNKNOWN.name()
				)
			);
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}

	static Intent createLoadIntent (
		Context context, String filename
	) {
		// Explicit intent aimed at this service; the zero max age lets a saved playlist of any age
		// load.
		Intent intent = new Intent(
			ACTION_LOAD, null, context,
			Audioplayer_1592590857_3d76afc220_PlaylistManager.class
		);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(
			EXTRA_MAX_AGE_MILLISECS, 0L
		);
		return intent;
	}
	
	private void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		// Carries the current status name; filename and playlist id are added only when non-null.
		i.setAction(BROADCAST_ERROR);
		i.addCategory(CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}

	/**
	 * The prefix that every action and broadcast name above starts with.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
