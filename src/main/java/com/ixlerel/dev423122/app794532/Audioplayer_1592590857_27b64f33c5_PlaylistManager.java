/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to in-process receivers through LocalBroadcastManager. Each step
 * records a PlaylistStatus both in the volatile status field and in private SharedPreferences, so
 * readStatus and the isX helpers can report progress from any component. The last loaded or
 * expanded playlist is kept in the static currentPlaylist, which expand and save read as their
 * input. Cancel is handled on the main thread in onStartCommand, which flags the loader and
 * expander that onHandleIntent is using.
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

public class Audioplayer_1592590857_27b64f33c5_PlaylistManager extends IntentService {

	/**
	 * Preferences file that holds the last status under PREF_KEY_STATUS; it is written by
	 * setStatus and read by the static readers.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_27b64f33c5.PlaylistManager";
	private static final String PREF_KEY_STATUS = "STATUS";

	static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_27b64f33c5.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.";
	// actions
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	// broadcasts
	private static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	// extra params
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLIS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * Volatile because onStartCommand cancels these from the main thread while onHandleIntent uses
	 * them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Starts as UNKNOWN; broadcastError and broadcastNotLoaded send its name, so setStatus has to
	 * run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by ACTION_CANCEL and never cleared in this class, so any request this instance handles
	 * afterwards sees it as true.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Static, so it outlives the service instance and is shared with callers through the
	 * accessors; broadcastLoaded and broadcastExpanded replace it.
	 */
	private static Playlist currentPlaylist;

	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Audioplayer_1592590857_27b64f33c5_PlaylistManager() {
		super(Audioplayer_1592590857_27b64f33c5_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the loader is left untouched, so a save in progress is not
		// flagged; otherwise a pending or running load is marked CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null) {
				if (playlistLoader.isPending() || playlistLoader.isRunning()) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while an
		// earlier request is still being handled on the worker thread.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued, and onHandleIntent then does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 86400000L);
				// A null or empty name fails before any loader is created; the error broadcast has
				// no filename extra when the name was null.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				Playlist resultPlaylist = loadPlaylist(fileName, maxAgeMillis);
				// Cancellation is checked first, so a playlist that finished loading just before a
				// cancel is reported as cancelled and not broadcast as loaded.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
						|| (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				} else if (resultPlaylist != null) {
					broadcastLoaded(resultPlaylist, fileName);
				} else {
					// A null result here means STALE, NOT_FOUND or ERROR_LOADING; receivers tell
					// them apart by the status name in the broadcast.
					broadcastNotLoaded(fileName);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding works on the shared currentPlaylist, so a load or earlier expand must
				// have set it first.
				final Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = playlist.id;
				// A missing resource id defaults to 0, which is not a valid id, so getStringArray
				// would throw Resources.NotFoundException for it.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// A null filename passes this test, so saving can be requested without a name;
				// savePlaylist then ends in ERROR_SAVING.
				if (!"".equals(fileName)) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
				Playlist resultPlaylist = null;
				// Only the cancel flag is checked before work starts; a cancel during expand is
				// caught by the expander's isCancelled check below.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					final Resources res = getResources();
					if (res != null) {
						playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (playlistExpander != null) {
							final String[] filesArray = res.getStringArray(filesResId);
							final String[] titlesArray = res.getStringArray(titlesResId);
							final String[] descriptionsArray = res.getStringArray(descriptionsResId);
							final String[] typesArray = res.getStringArray(typesResId);
							playlistExpander.description = playlist.description;
							playlistExpander.category = playlist.category;
							// Of the source playlist's extras, only playlistIcon is carried over.
							playlistExpander.extras.put("playlistIcon", playlist.extras.get("playlistIcon"));
							playlistExpander.artwork = playlist.artwork;
							resultPlaylist = playlistExpander.expand(filesArray, titlesArray, descriptionsArray,
									typesArray).build();
						}
					}
				}
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (resultPlaylist != null) {
					// Status becomes EXPANDED even when a save follows; savePlaylist then moves it
					// on to SAVING and then SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					// The service and the broadcast both carry the expanded playlist.
					AudioService.onPlaylistExpanded(resultPlaylist);
					broadcastExpanded(resultPlaylist);
					if (saveAfterExpanding) {
						savePlaylist(resultPlaylist, fileName);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds at this moment; a null playlist or an empty
				// name ends as ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		// The new loader is stored in the field before load runs, so a cancel from onStartCommand
		// can reach it mid-load.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				final long startTimeMillis = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				// A loader that was cancelled without failing leaves the status at LOADING;
				// onHandleIntent then sets CANCELLED_LOADING.
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
					// cancelled or error
					if (playlistLoader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Age is measured from just before loading began. Example: a file stamped
					// 90,000,000 ms earlier with maxAgeMillis 86,400,000 is STALE; a timestamp
					// after the start gives a negative age and is STALE too; maxAgeMillis of 0 or
					// less accepts any age.
					final long ageMillis = startTimeMillis - playlistLoader.timestamp;
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// The audio service is told about the playlist here, before onHandleIntent
						// broadcasts it.
						AudioService.onPlaylistLoaded(result);
					}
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
		setStatus(PlaylistStatus.SAVING);
		// Saving replaces playlistLoader, so a later cancel or onDestroy acts on this saving
		// loader.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader != null) {
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The field feeds this service's broadcasts, and the preference is what other components
		// read through readStatus.
		persistStatus(PREF_KEY_STATUS, status);
	}

	private void persistStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows.
				editor.commit();
			}
		}
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			// With no stored value the result stays UNKNOWN; a stored name that is not a
			// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
			if (settings.contains(PREF_KEY_STATUS)) {
				final String statusName = settings.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(statusName);
			}
		}
		return result;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_27b64f33c5_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		// Sends a max age of 0, so loads started through this intent are never rejected as STALE.
		result.putExtra(EXTRA_MAX_AGE_MILLIS, 0L);
		return result;
	}

	private void broadcastLoaded(Playlist playlist, String fileName) {
		if (playlist == null) {
			return;
		}
		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// currentPlaylist is set before sending, so receivers reading getCurrentPlaylist get the
		// new playlist; only its id travels in the intent.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastNotLoaded(String fileName) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers why nothing was loaded, for example STALE or NOT_FOUND.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastExpanded(Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String fileName, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		// Filename and id are added only when non-null, so receivers must treat both extras as
		// optional.
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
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
