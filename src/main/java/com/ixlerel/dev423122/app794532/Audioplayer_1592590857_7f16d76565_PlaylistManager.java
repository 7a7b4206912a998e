/*
 * Runs playlist work on the IntentService worker thread: loading a playlist from a file with an
 * age check, expanding the cached playlist with string-array resources, and saving a playlist to a
 * file. Requests arrive as intents carrying the ACTION_ strings, and results go out as local
 * broadcasts with the status name, file name or playlist id. The playlist passed between steps
 * lives in a static cache, so an expand or save request acts on whatever the last successful load
 * or expand stored there. Each setStatus call also writes the status to shared preferences, which
 * the static helpers read without binding to the service. A cancel is handled in onStartCommand,
 * outside the worker queue, by setting the flag and cancelling the current loader or expander.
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

public class Audioplayer_1592590857_7f16d76565_PlaylistManager extends IntentService {
	private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String PREFS_KEY = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager";
	private static final String PREFS_STATUS_KEY = "STATUS";
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread, hence volatile. It
	 * is never reset, so once set, later load and expand requests handled by this instance report
	 * a cancel when they reach the flag check.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the last value passed to setStatus. broadcastError and the not-loaded broadcast send
	 * its name, so it must be set before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * The loader of the current load or save, kept in a field so onStartCommand and onDestroy can
	 * cancel it from another thread. Each load or save replaces it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * The expander of the latest expansion, kept for cancelling from onStartCommand and onDestroy.
	 * Each expand replaces it.
	 */
	private volatile Playlist.PlaylistExpander builder;

	public Audioplayer_1592590857_7f16d76565_PlaylistManager() {
		super("Audioplayer_1592590857_7f16d76565_PlaylistManager");
	}

	/**
	 * Static, so it outlives a service instance and is shared with the setCachedPlaylist and
	 * getCachedPlaylist callers. LOAD and EXPAND replace it only on success, and EXPAND and SAVE
	 * read it.
	 */
	private static Playlist cachedPlaylist;
	static void setCachedPlaylist(Playlist cached) { cachedPlaylist = cached; }
	static Playlist getCachedPlaylist() { return cachedPlaylist; }

	/**
	 * Obtain the local broadcast manager used to report progress
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before onHandleIntent sends anything. Broadcasts through this manager stay
		// inside the app process.
		this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Cancel any running load (unless saving) or expansion
	 */
	@Override
	public void onDestroy() {
		// While the status is SAVING, the loader is left running. Otherwise it is marked cancelled
		// only if it is still loading or saving. The expander is cancelled whatever the status.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.loader != null && (this.loader.isLoading() || this.loader.isSaving()))
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (this.builder != null && (this.builder.isRunning() || this.builder.isPending()))
			this.builder.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, which is how a
		// cancel reaches an operation already running in onHandleIntent. The cancel intent is
		// still passed to super and queued, and onHandleIntent then ignores it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// cancel any running load or expansion
				this.cancelled = true;
				if (this.loader != null)
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (this.builder != null)
					this.builder.cancel();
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
				// Without the extra, the maximum age is 86400000 ms, which is 24 hours.
				// createLoadIntent sends 0, which turns the age check off in loadPlaylist.
				final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty name fails before any loader is made, with status ERROR_LOADING.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// load the playlist from file
				Playlist playlist = loadPlaylist(filename, maxAgeMs);
				// The flag is checked only after loadPlaylist returns. A cancel during loading
				// therefore still discards the result and no LOADED broadcast goes out, even
				// though AudioService may already have been told of the playlist.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// A cancelled loader at this point means loadPlaylist returned early because of
				// cancellation, so this is reported as a cancel and not as "not loaded".
				if ((loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// A null playlist covers NOT_FOUND, STALE, and ERROR_LOADING, all set inside
				// loadPlaylist. The broadcast carries that status so receivers can tell the cases
				// apart.
				if (playlist == null) {
					// broadcast not loaded
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcast);
				} else {
					if (playlist != null) {
						// broadcast loaded
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The cache is replaced only here, so a failed load leaves the previous
						// playlist in place for later EXPAND or SAVE requests.
						cachedPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// EXPAND works only on the cached playlist, so a successful LOAD or a
				// setCachedPlaylist call must come first. Otherwise the error broadcast carries
				// neither a file name nor an id.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist unexpanded = cachedPlaylist;
				if (unexpanded == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = unexpanded.id;
				// Missing ids default to 0 and are passed unchanged to
				// getResources().getStringArray.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Example: with a null filename, !"".equals(null) is true, so save follows the
				// flag alone. savePlaylist then reports ERROR_SAVING. With an empty filename, save
				// is false and nothing is written.
				final boolean save = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				Playlist expanded;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					expanded = null;
					return;
				} else
					expanded = expandPlaylist(unexpanded, filesResId, titlesResId, descriptionsResId, trackTypesResId);
				// The expander was cancelled from onStartCommand or onDestroy while expanding. The
				// result is dropped and the cache keeps the unexpanded playlist.
				if (this.builder != null && this.builder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// The expanded instance is passed here, before the cache is switched to it.
					AudioService.onPlaylistExpanded(expanded);
					if (expanded != null) {
						// broadcast expanded
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						cachedPlaylist = expanded;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
						broadcastManager.sendBroadcast(broadcast);
					}
					// The save runs after the EXPANDED broadcast. A failing save therefore moves
					// the status from EXPANDED to ERROR_SAVING and sends an error broadcast after
					// the expanded one.
					if (save)
						// save expanded list
						savePlaylist(expanded, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVE writes whatever the cache holds. A null cache or a missing name ends in
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(cachedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// nothing to do, the cancel is handled in onStartCommand()
			}
		}
	}

	/**
	 * Load a new playlist from file
	 * @param filename file name
	 * @param maxAgeMilliseconds maximum file age
	 * @return a new instance of the playlist
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		// A fresh loader is published in the field before load starts, so a cancel from another
		// thread can reach it.
		this.loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// now is taken before reading, so the time spent loading does not add to the age.
				// Example: with a maximum of 86400000, a timestamp 1000 ms before now gives age
				// 1000, so the playlist is fresh. A timestamp later than now gives a negative age,
				// which counts as STALE. A maximum of 0 or below skips the check.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// On cancel, the method returns null without changing the status, leaving LOADING.
				// onHandleIntent then reports the cancel. Only a failure sets ERROR_LOADING here.
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				// check the save date
				long age = now - loader.timestamp;
				if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				Playlist playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService receives the playlist before onHandleIntent runs its cancel checks
				// and broadcasts.
				AudioService.onPlaylistLoaded(playlist);
				return playlist;
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
		}
		return null;
	}

	/**
	 * Expand the playlist adding all files from the app resources.
	 * @param rawPlaylist the playlist to expand
	 * @param filesResId array of filenames
	 * @param titlesResId array of titles
	 * @param descriptionsResId array of descriptions
	 * @param trackTypesResId array of track types
	 * @return the expanded playlist, or null if not possible
	 */
	private Playlist expandPlaylist(
			Playlist rawPlaylist,
			int filesResId,
			int titlesResId,
			int descriptionsResId,
			int trackTypesResId) {
		Resources resources;
		if (rawPlaylist == null || (resources = getResources()) == null)
			return null;
		// The expander is stored in the field before the arrays are read, so a cancel can reach it
		// during expand.
		this.builder = new Playlist.PlaylistExpander(rawPlaylist.id, rawPlaylist.name);
		if (builder == null)
			return null;
		String[] files = resources.getStringArray(filesResId);
		String[] titles = resources.getStringArray(titlesResId);
		String[] descriptions = resources.getStringArray(descriptionsResId);
		String[] trackTypes = resources.getStringArray(trackTypesResId);
		// The host and the suffix, prefix, and extension extras carry over from the raw playlist.
		// The tracks come from the four arrays.
		builder.host = rawPlaylist.host;
		builder.extras.put("suffix", rawPlaylist.extras.get("suffix"));
		builder.extras.put("prefix", rawPlaylist.extras.get("prefix"));
		builder.extras.put("extension", rawPlaylist.extras.get("extension"));
		// The caller treats a null result as ERROR_EXPANDING.
		return builder.expand(files, titles, descriptions, trackTypes).build();
	}

	/**
	 * Save playlist to a file
	 * @param playlist new playlist instance
	 * @param filename file name
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// A new loader wrapping the playlist replaces the field. onDestroy leaves it running
		// because the status is SAVING at this point.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) return;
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

	private void setStatus(PlaylistStatus status) {
		// The field is set before the commit. Because commit() writes synchronously, readStatus
		// callers see the new status once this returns.
		this.status = status;
		persistStatus(PREFS_STATUS_KEY, status);
	}

	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Read the current status, persisted from the service
	 * @param context the context from which to obtain the shared preferences
	 * @return the persisted status, or UNKNOWN if none was stored
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS_KEY))
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	/**
	 * The playlist is being expanded.
	 * @param context the context from which to obtain the shared preferences
	 * @return true if the persisted status is EXPANDING
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * The playlist is either being loaded or being expanded
	 * @param context the context from which to obtain the shared preferences
	 * @return true if the persisted status is LOADING or EXPANDING
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}	
	/**
	 * True while the persisted status is SAVING or EXPANDING. It reads the same preference as
	 * readStatus.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}	

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_7f16d76565_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 disables the staleness check, so a saved file loads whatever its
		// timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Carries only the file name. Receivers get no status extra on success.
	 */
	private void broadcastSaved(String filename) {
		Intent broadcast;
		broadcast = new Intent();
		broadcast.setAction(BROADCAST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcast;
		broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name is always included. The file name and playlist id are added only when
		// non-null, so receivers must allow for either being absent.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * This is the common prefix of every ACTION_ and BROADCAST_ string, but not of the EXTRA_
	 * keys, so a receiver can match actions by prefix.
	 */
	public static String getActionPrefix() {
		return ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.");
	}
}
