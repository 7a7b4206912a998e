/*
 * Runs playlist load, expand and save jobs one intent at a time on an IntentService worker thread,
 * and reports each outcome through local broadcasts. onHandleIntent dispatches on the action.
 * loadPlaylist and savePlaylist do the file work through Playlist.PlaylistLoader, while expansion
 * merges string arrays from resources into the current playlist through Playlist.PlaylistExpander.
 * The resulting playlist is kept in a static field that the package shares, and each status change
 * goes through setStatus, which also persists it so the static readStatus helpers can query it
 * from any ContextWrapper. CANCEL intents are handled on the main thread in onStartCommand, ahead
 * of the queue, by setting flags that the worker checks.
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

public class Audioplayer_1592590857_0aef2749e4_PlaylistManager extends IntentService {

	/*
	 * Static, so that it is shared by all instances of the service.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Set in onCreate, so it exists before any intent reaches onHandleIntent or a broadcast
	 * helper.
	 */
	private LocalBroadcastManager broadcaster;

	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 * broadcastError and the not-loaded broadcast copy its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Loader of the current load or save job. onStartCommand and onDestroy mark it CANCELLED from
	 * the main thread while the worker may still be using it.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	/**
	 * Expander of the last EXPAND job, cancelled the same way from the main thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and never reset in this class, so it stays true for the rest of this
	 * service instance.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1592590857_0aef2749e4_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1592590857_0aef2749e4_PlaylistManager");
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
		// Get a handle to the LocalBroadcastManager.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While a save is in progress the loader is left unmarked, so the write is not flagged as
		// cancelled. In any other state a running or pending load is marked CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/*
	 * Called when the IntentService is started using startService.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// This runs on the main thread as soon as the intent arrives, unlike onHandleIntent,
			// so a cancel takes effect even while an earlier job is still running on the worker.
			if (CANCEL_ACTION.equals(intent.getAction())) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// Passing the intent to super still queues it for onHandleIntent, which ignores CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService can pass a null intent when the service is restarted; such an intent is
		// skipped.
		if (intent == null) return;

		final String action = intent.getAction();
		if (LOAD_ACTION.equals(action)) {
			// Indicate that the loading operation is pending.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day.
			final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			// A missing or empty filename fails at once with ERROR_LOADING. For a null filename,
			// broadcastError adds no EXTRA_FILENAME.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
			// Cancellation is checked after loading and wins over the result, so even a playlist
			// that did load is dropped and reported as CANCELLED_LOADING.
			if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				if (playlist != null) {
					// Broadcasts the Intent to receivers.
					Intent localIntent = new Intent();
					localIntent.setAction(PLAYLISTMANAGER_BROADCAST_PLAYLIST_LOADED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The static playlist is replaced before the broadcast, so receivers that call
					// getCurrentPlaylist already see the new one.
					currentPlaylist = playlist;
					localIntent.putExtra(EXTRA_FILENAME, filename);
					localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(localIntent);
				}
			} else {
				// Broadcasts the Intent to receivers.
				Intent localIntent = new Intent();
				// Sent when loadPlaylist returned null without a cancel. EXTRA_STATUS tells
				// receivers why, for example STALE, NOT_FOUND or ERROR_LOADING as set inside
				// loadPlaylist.
				localIntent.setAction(PLAYLISTMANAGER_BROADCAST_PLAYLIST_NOT_LOADED);
				localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				localIntent.putExtra(EXTRA_STATUS, status.name());
				localIntent.putExtra(EXTRA_FILENAME, filename);
				broadcaster.sendBroadcast(localIntent);
			}
			return;
		}
		if (EXPAND_ACTION.equals(action)) {
			// Indicate that the expanding operation is pending.
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion works on the playlist held in the static field. With none loaded, it fails
			// with ERROR_EXPANDING and puts no filename or id in the broadcast.
			final Playlist playlist = getCurrentPlaylist();
			final String playlistId;
			if (playlist != null) {
				playlistId = playlist.id;
			} else {
				playlistId = null;
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			// A missing resource id defaults to 0, which Resources.getStringArray rejects with
			// Resources.NotFoundException, so callers must pass all four ids.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename turns saving off but a null one does not. With the flag set and a
			// null filename, savePlaylist rejects it after expansion and reports ERROR_SAVING.
			final boolean saveAfterExpanding =
				"".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			Playlist expanded = null;
			// A cancel that arrived before this point ends the job before any resources are read.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else {
				if (playlist != null) {
					final Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
						if (expander != null) {
							// Const file names from resources.
							final String[] fileNames = res.getStringArray(filesResId);
							// Const titles for the file names from resources.
							final String[] titles = res.getStringArray(titlesResId);
							// Descriptions to the index of the file names and titles from resources.
							final String[] descriptions = res.getStringArray(descriptionsResId);
							// Track types for the index of the file names and titles from resources.
							final String[] trackTypes = res.getStringArray(trackTypeResId);
							// The expander starts from the current playlist's file, description,
							// title and track type lists. expand is then given the four resource
							// arrays, and the result of build becomes the expanded playlist.
							expander.files = playlist.files;
							expander.descriptions = playlist.descriptions;
							expander.titles = playlist.titles;
							expander.trackTypes = playlist.trackTypes;
							expanded = expander.expand(fileNames, titles, descriptions, trackTypes).build();
						}
					}
				}
			}

			// A cancel during expansion wins over any result, so a built playlist is not used or
			// broadcast.
			if (expander != null && expander.isCancelled()) {
				// Expanding was cancelled.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (expanded != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// Once the playlist is expanded, update the AudioService playlist.
				AudioService.onPlaylistExpanded(expanded);
				if (expanded != null) {
					// Broadcasts the Intent after successful expanding to receivers
					Intent localIntent = new Intent();
					localIntent.setAction(PLAYLISTMANAGER_BROADCAST_PLAYLIST_EXPANDED);
					localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// As after loading, the static playlist is replaced before the broadcast so
					// receivers read the expanded one.
					currentPlaylist = expanded;
					localIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
					broadcaster.sendBroadcast(localIntent);
				}
				// Saving runs only after the EXPANDED broadcast, and it moves the status on to
				// SAVING and then to SAVED or ERROR_SAVING.
				if (saveAfterExpanding) {
					savePlaylist(expanded, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
			return;
		}
		if (SAVE_ACTION.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saves whichever playlist is current. If none is loaded, or the filename is null or
			// empty, savePlaylist reports ERROR_SAVING.
			final Playlist playlist = getCurrentPlaylist();
			savePlaylist(playlist, filename);
			return;
		}
		if (CANCEL_ACTION.equals(action)) {
			// Nothing to do here: the cancelled flag is already set in onStartCommand.
			return;
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		playlistFile = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (playlistFile != null) {
			try {
				// The time is read before loading, so the time the load takes does not count
				// toward the file's age.
				final long nowTimeStamp = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled load returns null with the status still LOADING and leaves the
				// caller to report the cancel. Only a failure sets ERROR_LOADING here.
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
					if (playlistFile.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				// Example: with the default maximum of 86400000 and a file stamped two hours ago,
				// the age is 7200000 and the file is fresh. For a file stamped 25 hours ago, the
				// age is 90000000, so the status becomes STALE and null is returned.
				final long ageMilliSecs = nowTimeStamp - playlistFile.timestamp;
				/*
				 * maxAgeMilliSecs <= 0 means always fresh.
				 * If 0 <= age <= maxAgeMilliSecs then the loaded file is considered fresh.
				 * If age > maxAgeMilliSecs, or age < 0 (the system date can't be trusted),
				 * it is considered stale.
				 */
				if (maxAgeMilliSecs <= 0L || (ageMilliSecs >= 0L && ageMilliSecs <= maxAgeMilliSecs)) {
					playlist = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told about the fresh playlist here, before the caller stores
					// it in the static field and broadcasts it.
					AudioService.onPlaylistLoaded(playlist);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException because FileNotFoundException is a subclass of it, so
				// a missing file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips straight to the error path below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The new loader replaces playlistFile, so onDestroy sees it while the status is
			// SAVING and leaves it unmarked.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) return;
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// This return keeps a successful save from reaching the error broadcast. An
				// IOException falls through to it.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Persisting the status lets other components read it through readStatus without a
		// reference to this service.
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0aef2749e4.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call right after setStatus sees the
				// new value.
				editor.commit();
			}
		}
	}

	// Gets the last saved status.
	static PlaylistStatus readStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = c.getSharedPreferences(
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0aef2749e4.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// Only saveStatus writes this key, and it stores enum names, so valueOf maps the
			// string back to the constant.
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper c) {
		return (readStatus(c) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper c) {
		boolean loadingOrExpanding = false;
		PlaylistStatus status = readStatus(c);
		loadingOrExpanding = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
		return loadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper c) {
		boolean savingOrExpanding = false;
		PlaylistStatus status = readStatus(c);
		savingOrExpanding = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
		return savingOrExpanding;
	}

	static Intent createLoadIntent(Context context, String filename) {
		final Intent playlistManagerIntent = new Intent(LOAD_ACTION, null,
			context, Audioplayer_1592590857_0aef2749e4_PlaylistManager.class);
		playlistManagerIntent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 makes loadPlaylist accept the file whatever its timestamp, so loads
		// started with this intent never report STALE.
		playlistManagerIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return playlistManagerIntent;
	}

	private void broadcastSaved(String filename) {
		// Broadcasts the Intent to receivers in this app.
		Intent localIntent = new Intent();
		localIntent.setAction(PLAYLISTMANAGER_BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(localIntent);
	}

	private void broadcastError(String filename, String playlistId) {
		// Broadcasts the Intent ERROR to receivers in this app.
		Intent localIntent = new Intent();
		localIntent.setAction(PLAYLISTMANAGER_BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name is read from the field, and every caller sets the status before calling
		// this method.
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(localIntent);
	}

	public static String getActionPrefix() {
		// Shared by the action and broadcast names. The EXTRA keys below use a different, fixed
		// prefix.
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0aef2749e4.PlaylistManager.";
	}

	/*
	 * Defines actions that can be passed here as an intent to start the service.
	 */
	public static final String LOAD_ACTION = getActionPrefix() + "action.LOAD";
	public static final String EXPAND_ACTION = getActionPrefix() + "action.EXPAND";
	public static final String SAVE_ACTION = getActionPrefix() + "action.SAVE";
	public static final String CANCEL_ACTION = getActionPrefix() + "action.CANCEL";

	// Defines initializers data
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

	// Defines the broadcast intent actions
	public static final String PLAYLISTMANAGER_BROADCAST_PLAYLIST_LOADED =
		getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	/**
	 * These actions are sent through LocalBroadcastManager, so receivers must register with it to
	 * get them.
	 */
	public static final String PLAYLISTMANAGER_BROADCAST_PLAYLIST_EXPANDED =
		getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLISTMANAGER_BROADCAST_PLAYLIST_SAVED =
		getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	public static final String PLAYLISTMANAGER_BROADCAST_PLAYLIST_NOT_LOADED =
		getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLISTMANAGER_BROADCAST_ERROR =
		getActionPrefix() + "broadcast.ERROR";
}
