/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome to in-process receivers through LocalBroadcastManager. Every step
 * records a PlaylistStatus in the volatile status field and in private shared preferences, so
 * static helpers such as readStatus and isLoading can answer from any component. A static
 * cachedPlaylist links the actions: a fresh load or an expansion stores its result there, EXPAND
 * reads it as its source and SAVE writes it out, so a load, an expansion or setCachedPlaylist must
 * come first. Cancel requests act on the calling thread in onStartCommand, so they reach a request
 * that is already running.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_ac6ab9b723_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ac6ab9b723.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";

	// Name of the shared preferences holding the status
	private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ac6ab9b723.PlaylistManager";

	// Intent actions
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// Broadcast actions
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX
			+ "broadcast.ERROR";

	// Intent extra data keys
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";

	// Some status values for read/write
	private static final String ST_STATUS = "STATUS";

	// interface to shared preferences
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returns UNKNOWN when no status was ever written; otherwise the stored name is turned
		// back into the enum, so the stored value must be the name of a current PlaylistStatus
		// constant.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences pref = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (pref != null) {
			if (pref.contains(ST_STATUS)) {
				status = PlaylistStatus.valueOf(pref.getString(ST_STATUS,
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Static, so it outlives each service instance; broadcastLoadedFresh and broadcastExpanded set
	 * it on the worker thread, setCachedPlaylist sets it from callers, and EXPAND and SAVE read
	 * it.
	 */
	private static Playlist cachedPlaylist = null;
	
	static void setCachedPlaylist(Playlist playlist) {
		cachedPlaylist = playlist;
	}
	
	static Playlist getCachedPlaylist() {
		return cachedPlaylist;
	}

	// running status helper functions
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING also counts as saving, so while an expansion runs, both isLoading and isSaving
	 * return true.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	// Builds an intent that loads the given playlist file without an age limit
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1592590857_ac6ab9b723_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Holds the loader of the current load or save; onDestroy and onStartCommand read it on the
	 * main thread while the worker uses it, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader store;
	/**
	 * Holds the expander of the current expansion so that a cancel request or onDestroy can stop
	 * it.
	 */
	private volatile Playlist.PlaylistExpander builder;

	/**
	 * Holds the last value given to setStatus; onDestroy reads it, and the not-loaded and error
	 * broadcasts copy its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Set by a cancel request on the main thread; onHandleIntent checks it after a load finishes
	 * and before an expansion starts.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1592590857_ac6ab9b723_PlaylistManager() {
		super("Audioplayer_1592590857_ac6ab9b723_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper sends through this manager, so it must be set before any intent
		// is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running load is stopped unless a save is in progress;
		// a running expansion is always cancelled
		if (status != PlaylistStatus.SAVING && store != null
				&& (store.isPending() || store.isRunning())) {
			// A running save is left alone because savePlaylist reuses the store field for its
			// writer.
			store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (builder != null
				&& (builder.isPending() || builder.isRunning()))
			builder.cancel();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getAction();
			// IntentService hands intents to onHandleIntent one at a time, so a cancel must act
			// here to reach the work already running; it still passes to super and later reaches
			// onHandleIntent, where it does nothing.
			if (ACTION_CANCEL.equals(action)) {
				// interrupt our processes and stop service
				cancelled = true;
				if (store != null) {
					store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				// stopSelf() with no start id stops the service even if other requests are still
				// queued.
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
				// Intents not built by createLoadIntent get a one-day limit of 86,400,000 ms.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DateUtils.DAY_IN_MILLIS);
				// A null or empty filename fails at once with ERROR_LOADING, before any loader is
				// created.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Returns null for stale, missing, failed or cancelled loads, after the matching
				// status has been set.
				Playlist playlist = loadPlaylist(filename, maxAge);

				// the operation may have been cancelled while loading
				if (cancelled || (store != null && store.isCancelled())
						|| (builder != null && builder.isCancelled())) {
					// Cancellation takes priority over any result, so a playlist loaded just
					// before the cancel is neither cached nor announced.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist != null) {
					broadcastLoadedFresh(playlist, filename);
				} else {
					// The receiver learns the reason from EXTRA_STATUS, for example STALE or
					// NOT_FOUND as set in loadPlaylist.
					broadcastNotLoaded(filename);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// The expansion works on whatever the last load, the last expansion or
				// setCachedPlaylist left in the static cache.
				Playlist sourcePlaylist = cachedPlaylist;
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Kept so that error broadcasts can name the playlist.
				final String playlistId = sourcePlaylist.id;

				// The four string-array resource ids are required; a missing extra reads as 0.
				final int filesResId = intent.getIntExtra(
						EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0);
				final int descriptionResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int typesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns doSave off whatever the flag says; a null filename does
				// not, and savePlaylist then rejects it with ERROR_SAVING.
				final boolean doSave = ("".equals(filename) ? false
						: intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false));

				Playlist playlist = null;
				// A cancel that arrived before this request started stops it here, before any
				// resources are read.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.id);
					return;
				} else if (sourcePlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						// Assigned to the field before expanding, so a cancel from onStartCommand
						// or onDestroy can reach it.
						builder = new Playlist.PlaylistExpander(sourcePlaylist.id,
								sourcePlaylist.title);
						if (builder != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res
									.getStringArray(descriptionResId);
							String[] trackTypes = res.getStringArray(typesResId);

							// Playlist-level metadata comes from the source playlist, while the
							// track data comes from the four arrays passed to expand.
							builder.description = sourcePlaylist.description;
							builder.artwork = sourcePlaylist.artwork;
							builder.author = sourcePlaylist.author;
							builder.category = sourcePlaylist.category;

							playlist = builder.expand(files, titles, descriptions,
									trackTypes).build();
						}
					}
				}

				// Cancellation is checked before the result, so an expansion cancelled midway is
				// reported as CANCELLED_EXPANDING even if build returned a playlist.
				if (builder != null && builder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Passes the expanded playlist, which broadcastExpanded then caches.
					AudioService.onPlaylistExpanded(playlist);

					broadcastExpanded(playlist);
					
					// The save runs within the same request and moves the status from EXPANDED to
					// SAVING, then to SAVED or ERROR_SAVING.
					if (doSave)
						savePlaylist(playlist, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the cached playlist; a null cache or a null or empty filename ends in
				// ERROR_SAVING and an error broadcast.
				savePlaylist(cachedPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
	
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	/**
	 * Loads the file through a new PlaylistLoader kept in store so it can be cancelled, and
	 * returns the playlist only when it is fresh; otherwise it returns null after setting STALE,
	 * ERROR_LOADING or NOT_FOUND, or leaves LOADING in place when the loader was cancelled without
	 * failing.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;

		store = new Playlist.PlaylistLoader();
		if (store != null) {
			try {
				// Load and check loaded age
				final long now = System.currentTimeMillis();
				// now is taken before the load, so time spent reading the file does not count
				// toward the age.
				store.load(this, filename);
				if (!store.isCancelled() && !store.hasFailed()) {
					// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
					// age exceeds maxAge and the result is STALE; a timestamp later than now gives
					// a negative age, which is also STALE.
					final long age = now - store.timestamp;
					// Note: only a positive maxAge enables the staleness check
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService receives the playlist here, before onHandleIntent checks
						// for cancellation and caches it.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (store.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report a missing file as NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;

	}

	/**
	 * Writes the playlist through a PlaylistLoader built from it, then broadcasts and returns on
	 * success; invalid input and an IOException both fall through to ERROR_SAVING and an error
	 * broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename))
			;
		else {
			setStatus(PlaylistStatus.SAVING);

			// Replaces the loader in store, which is why onDestroy skips cancelling while the
			// status is SAVING; a cancel request from onStartCommand still marks it CANCELLED.
			store = new Playlist.PlaylistLoader(playlist);
			if (store == null)
				return;
			try {
				store.save(this, filename);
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

	// interface to shared preferences
	private void setStatus(PlaylistStatus value) {
		// The field serves this instance's broadcasts and onDestroy; the preference serves
		// readStatus callers elsewhere.
		status = value;
		writeStatus(ST_STATUS, value);
	}

	private void writeStatus(String key, PlaylistStatus value) {

		SharedPreferences pref = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit blocks until the value is stored; the callers run on the worker thread in
				// onHandleIntent.
				editor.commit();
			}
		}
	}
		
	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		// LocalBroadcastManager delivers only to receivers registered in this process.
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastLoadedFresh(Playlist playlist, String filename) {
		if (playlist == null)
			return;
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The cache is updated before sending, so receivers reacting to the broadcast find the new
		// playlist.
		cachedPlaylist = playlist;
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastExpanded(Playlist playlist) {
		if (playlist == null)
			return;
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		cachedPlaylist = playlist;
		// Only the id travels in the intent; the playlist itself is available through
		// getCachedPlaylist.
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastNotLoaded(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is always included, while filename and playlist id are added only when
		// non-null, so expansion errors carry an id and load and save errors carry a filename.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
}
