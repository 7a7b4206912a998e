/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast carrying a status name, a filename or a playlist
 * id. Callers start it with intents using the ACTION_ strings, for example from createLoadIntent.
 * A cancel intent is caught on the main thread in onStartCommand and flags the running loader or
 * expander through volatile fields. The loaded or expanded playlist is kept in a static field
 * shared with other package code, and each status change is also written to shared preferences so
 * the static status queries work without a service instance.
 */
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
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1592590857_335d8bc07b_PlaylistManager extends IntentService
	{

	private static final String ACTION_PREFIX =
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_335d8bc07b.PlaylistManager.";
	private static final String EXTRA_PREFIX =
			"com.ixlerel.dev423122.app794532.PlaylistManager.";
	private static final String PREFS_KEY =
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_335d8bc07b.PlaylistManager";
	private static final String ACTION_CANCEL =
			ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_LOAD =
			ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND =
			ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE =
			ACTION_PREFIX + "action.SAVE";
	private static final String BROADCAST_ERROR =
			ACTION_PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String EXTRA_FILENAME =
			EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID =
			EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS =
			EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_FILES_RES_ID =
			EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	/**
	 * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms, small enough that the int arithmetic does not
	 * overflow before it is widened to long.
	 */
	private static final long DEFAULT_MAX_CACHE_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	/**
	 * Written on the main thread by a cancel intent and read on the worker thread, hence volatile;
	 * once set, it stays set for this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Last value given to setStatus; broadcastError and the NOT_LOADED broadcast send its name, so
	 * it must be updated before they are called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by each load and each save; onStartCommand and onDestroy reach it from the main
	 * thread to cancel it.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Static, so it outlives a service instance and is shared with package code through the
	 * accessors; replaced after a successful load or expansion.
	 */
	private static Playlist currentPlaylist;

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	/**
	 * Returns a reference to the current playlist, if any. This is <em>not</em>
	 * a copy, and the reference should not be kept around for a long time as
	 * it could be outdated if the user loads a new playlist.
	 * @return a reference to the current playlist, or null if none is available
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Audioplayer_1592590857_335d8bc07b_PlaylistManager() {
		super("Audioplayer_1592590857_335d8bc07b_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper needs this, and onCreate runs before any intent reaches
		// onHandleIntent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader wraps the playlist being written, so it is left running; an
		// active expander is cancelled in any status.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so a cancel can reach the loader or expander while the worker
		// thread is still inside load or expand.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}

		// A cancel intent is also passed on and queued; onHandleIntent has no branch for
		// ACTION_CANCEL, so it does nothing there.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra falls back to one day; createLoadIntent always sends 0, which
				// turns off the age check.
				final long maxCacheAge =
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_CACHE_AGE_MILLISECS);
				if (filename != null && "".equals(filename) == false) {
					final Playlist loaded = loadPlaylist(filename, maxCacheAge);
					// Checked only after loading returns; a cancel overrides any result and is
					// reported as an error with CANCELLED_LOADING.
					if (cancelled ||
							(loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					// Null here leaves status at NOT_FOUND, STALE or ERROR_LOADING, and the status
					// extra tells the receiver which.
					if (loaded == null) {
						final Intent bcastMsg = new Intent();
						bcastMsg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						bcastMsg.addCategory(Intent.CATEGORY_DEFAULT);
						bcastMsg.putExtra(EXTRA_STATUS, status.name());
						bcastMsg.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(bcastMsg);
						return;
					}
					if (loaded != null) {
						final Intent bcastMsg = new Intent();
						bcastMsg.setAction(BROADCAST_PLAYLIST_LOADED);
						bcastMsg.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = loaded;
						bcastMsg.putExtra(EXTRA_FILENAME, filename);
						bcastMsg.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
						broadcastManager.sendBroadcast(bcastMsg);
					}
				}
				else {
					// Reached for a null or empty filename.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local so the rest of the expansion works on one playlist even
				// if the static field is replaced.
				final Playlist playlist = currentPlaylist;
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.id;
					final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a filename other than the empty string; a null
					// filename passes this test and savePlaylist then reports ERROR_SAVING.
					final boolean save = "".equals(filename) == false &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expanded = null;
					// Cancel that arrived before expansion starts.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null) {
						final Resources res = getResources();
						if (res != null) {
							// The expander is seeded with the current playlist's files, titles,
							// descriptions and track types, then expand is given the four resource
							// arrays and build yields the new playlist.
							expander = new PlaylistExpander(playlist.id, playlist.folder);
							if (expander != null) {
								final String[] files = res.getStringArray(filesResourceId);
								final String[] titles = res.getStringArray(titlesResourceId);
								final String[] descs = res.getStringArray(descsResourceId);
								final String[] types = res.getStringArray(typesResourceId);
								expander.files = playlist.files;
								expander.titles = playlist.titles;
								expander.descriptions = playlist.descriptions;
								expander.trackTypes = playlist.trackTypes;
								expanded = expander.
										expand(files, titles, descs, types).
										build();
							}
						}
					}
					// Checked after expand returns, so a cancel during expansion discards the
					// result even if build produced one.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (expanded != null) {
						// AudioService receives the expanded playlist before currentPlaylist is
						// replaced and the broadcast goes out.
						setStatus(PlaylistStatus.EXPANDED);
						// Passes the expanded playlist to the audio service.
						AudioService.onPlaylistExpanded(expanded);
						if (expanded != null) {
							final Intent bcastMsg = new Intent();
							bcastMsg.setAction(BROADCAST_PLAYLIST_EXPANDED);
							bcastMsg.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expanded;
							bcastMsg.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							broadcastManager.sendBroadcast(bcastMsg);
						}
						// Runs after the broadcast, so the final status is SAVED or ERROR_SAVING
						// rather than EXPANDED.
						if (save) {
							savePlaylist(expanded, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// No current playlist: the error carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			}
		}
	}

	/**
	 * Returns the playlist only when it loads and is fresh; on cancel, failure, a missing file, an
	 * IOException or a stale file it returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxCacheAge) {
		loader = new PlaylistLoader();
		Playlist playlist = null;
		if (loader != null) {
			try {
				// Taken before load, so the age is measured from when the request began.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				final long ageMillis = now - loader.timestamp;
				// A maxCacheAge of 0 or less accepts any age; with the one-day default, a
				// timestamp 3,600,000 ms old is FRESH, while one 90,000,000 ms old, or one in the
				// future giving a negative age, is STALE.
				if (maxCacheAge <= 0 || (ageMillis >= 0 && ageMillis <= maxCacheAge)) {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
				else {
					setStatus(PlaylistStatus.STALE);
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

	/**
	 * Any path that misses the successful return falls through to ERROR_SAVING: a null playlist, a
	 * null or empty filename, or an IOException from save.
	 */
	private void savePlaylist(Playlist playlistToBeSaved, String filename) {
		if (playlistToBeSaved != null) {

			if (filename != null && "".equals(filename) == false) {
				setStatus(PlaylistStatus.SAVING);
				// Stored in the shared loader field while status is SAVING, which keeps onDestroy
				// from cancelling it.
				loader = new PlaylistLoader(playlistToBeSaved);
				if (loader != null) {
					try {
						loader.save(this, filename);
						setStatus(PlaylistStatus.SAVED);
						broadcastSaved(filename);
						return;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Each change is written through with commit, which is synchronous, so readStatus in another
	 * component sees it once setStatus returns.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		persistStatus("STATUS", status);
	}

	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status was ever written; a stored name matching no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Reads the last persisted status, which stays at its final value after a run ends, so these
	 * queries then return false.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		final PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		final PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		final PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so this load accepts a saved
	 * file of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent =
				new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_335d8bc07b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastSaved(String filename) {
		final Intent bcastMsg = new Intent();
		bcastMsg.setAction(BROADCAST_PLAYLIST_SAVED);
		bcastMsg.addCategory(Intent.CATEGORY_DEFAULT);
		bcastMsg.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(bcastMsg);
	}

	/**
	 * Sends the current status name, so callers set the status first; a null filename or id is
	 * left out of the extras.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent bcastMsg = new Intent();
		bcastMsg.setAction(BROADCAST_ERROR);
		bcastMsg.addCategory(Intent.CATEGORY_DEFAULT);
		bcastMsg.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bcastMsg.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			bcastMsg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(bcastMsg);
	}

	/**
	 * Prefix shared by all action and broadcast strings; extras use the shorter EXTRA_PREFIX.
	 */
	public static String getActionPrefix()
		{
		return ACTION_PREFIX;
		}

}
