/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread. A load reads a
 * playlist file through a PlaylistLoader and keeps it only if its timestamp is within an allowed
 * age. An expand builds a new playlist from four string-array resources on top of the held
 * playlist, and a save writes the held playlist through a loader. Each step is recorded in a
 * status field that is also committed to shared preferences, so other components can query it
 * through the static read helpers, and results go out as local broadcasts. The static
 * loadedPlaylist passes a playlist from one job to the next, while a cancel is caught in
 * onStartCommand so it can reach a job already running.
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

public class Audioplayer_1592590857_5aad1b11d4_PlaylistManager extends IntentService {
	/**
	 * Actions queued for onHandleIntent; CANCEL is acted on in onStartCommand instead, since a
	 * queued cancel would only run after the job it should stop.
	 */
	public static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.action.CANCEL";
	
	public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Resource ids of the four string arrays read by an expand; each falls back to 0 when the
	 * extra is absent.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Only read when the expand intent's filename extra is not the empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process get them.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.broadcast.ERROR";
	
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * writes these from the worker thread.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Set only by a cancel action; nothing in this class clears it, so it stays set for the life
	 * of this service instance.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Hold the current job's loader and expander so a cancel or onDestroy on the main thread can
	 * flag them mid-run.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private static final String PREF_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * Static so the playlist outlives the service, which stops once its queue drains; set by
	 * broadcastSuccess, broadcastExpanded and setLoadedPlaylist, read by expand and save.
	 */
	private static Playlist loadedPlaylist;
	
	static void setLoadedPlaylist(final Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	public Audioplayer_1592590857_5aad1b11d4_PlaylistManager() {
        super("Audioplayer_1592590857_5aad1b11d4_PlaylistManager");
		// UNKNOWN is held only in memory here; preferences keep the last value stored until the
		// first setStatus call.
		status = PlaylistStatus.UNKNOWN;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While SAVING, the loader is left untouched so a write in progress is not flagged;
		// otherwise a loader that is still loading or saving is marked CANCELLED, and a pending or
		// running expander is cancelled either way.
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, so only a non-null intent
        // is checked for a cancel.
        if (intent != null) {
            String action = intent.getAction();
			// Runs on the main thread while the worker may be mid-job, so it flags the live loader
			// and expander directly; onHandleIntent checks these flags once its job returns.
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
		// The cancel intent is still queued by super, where it reaches the empty ACTION_CANCEL
		// branch of onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the extra is absent.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				// A null or empty filename never reaches the loader; the error broadcast carries
				// ERROR_LOADING.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after loading returns, so a cancel that arrives mid-load drops the
					// result even if a playlist was read; an expander left by an earlier expand in
					// this instance counts too.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// A null playlist means stale, not found or failed; loadPlaylist has
						// already set the matching status, which the NOT_LOADED broadcast carries.
						if (playlist != null) {
							broadcastSuccess(filename, playlist);
						} else {
							broadcastFailure(filename);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
				int fileArrResId = 0, titleArrResId = 0, descArrResId = 0, typeArrResId = 0;
                String filename = "";
                boolean saveAfterExpanding = false;
				// An expand works only on a playlist already held, from an earlier load, expand or
				// setLoadedPlaylist.
				final Playlist loadedPlaylist = getLoadedPlaylist();
				if (loadedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = loadedPlaylist.id;
				Playlist playlist = null;
                fileArrResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titleArrResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descArrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                typeArrResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String targetFilename = intent.getStringExtra(EXTRA_FILENAME);
                // A non-empty filename enables the optional save after expanding; an empty one
                // leaves filename as "" and saveAfterExpanding false.
                if (!"".equals(targetFilename)) {
                    filename = targetFilename;
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                // A cancel seen before any work starts sends the held playlist's id with the error
                // and ends the job.
                if (cancelled) {
                    playlist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedPlaylist.id);
                    return;
                } else if (loadedPlaylist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // The new expander takes the held playlist's id and title and copies its
                        // description, category, author and artwork, so the built playlist keeps
                        // that metadata.
                        expander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
						if (expander != null) {
							String[] files = res.getStringArray(fileArrResId);
							String[] titles = res.getStringArray(titleArrResId);
							String[] descriptions = res.getStringArray(descArrResId);
							String[] types = res.getStringArray(typeArrResId);
							expander.description = loadedPlaylist.description;
							expander.category = loadedPlaylist.category;
							expander.author = loadedPlaylist.author;
							expander.artwork = loadedPlaylist.artwork;
							playlist = expander.expand(files, titles, descriptions, types).build();
						}
					}
				}
				// A cancelled expander wins over a built playlist, so a late cancel still discards
				// the result.
				if ((expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
					// Passes the newly built playlist.
					AudioService.onPlaylistExpanded(playlist);
					// broadcastExpanded also replaces loadedPlaylist with the new playlist, so a
					// later save writes the expanded version.
					broadcastExpanded(playlist);
                    if (saveAfterExpanding) {
                        // Saving in the same job moves the status from EXPANDED to SAVING, then to
                        // SAVED or ERROR_SAVING.
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
                }
			} else if (ACTION_SAVE.equals(action)) {
				// Writes whatever playlist is held at this moment; savePlaylist turns a null
				// playlist or empty filename into ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final Playlist loadedPlaylist = getLoadedPlaylist();
				savePlaylist(loadedPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
        }
    }
	
    /**
     * Creates a new loader in the field so a cancel can reach it, loads the file, then accepts the
     * playlist only when not cancelled, not failed and fresh enough, setting a status on every
     * path except a cancel.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so age is measured from when the read began.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// A maxAge of 0 or less skips the check, as with createLoadIntent. With the
					// one-day default, a timestamp two hours old gives age 7,200,000, which is
					// within 86,400,000, so the result is FRESH; a timestamp in the future gives a
					// negative age and STALE.
					if (maxAge <= 0 || (age >= 0L && age <= maxAge)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * The playlist is wrapped in a fresh loader stored in the field, so a cancel can reach the
	 * write. A null playlist, an empty or null filename, or an IOException all end in ERROR_SAVING
	 * plus an error broadcast; only a save that completes sends BROADCAST_PLAYLIST_SAVED.
	 */
	private void savePlaylist(final Playlist loadedPlaylist, final String filename) {
		boolean ok = true;
		if (loadedPlaylist == null || filename == null || "".equals(filename)) {
			ok = false;
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(loadedPlaylist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					ok = false;
				}
			}
		}
		if (!ok) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Every status change is stored right away; commit writes synchronously before returning, so
	 * readStatus sees the new value.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		storeStatus(PREF_STATUS, status);
	}

	private void storeStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet; otherwise it maps the stored name back
	 * to its enum constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(final ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Counts EXPANDING as loading too, so callers wait during either job.
	 */
	static boolean isLoading(final ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	
	static boolean isSavingOrExpanding(final ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * A max age of 0 makes the load accept the file whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, final String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_5aad1b11d4_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Besides broadcasting, stores the playlist as the held one for later expand and save jobs; a
	 * null playlist sends nothing.
	 */
	private void broadcastSuccess(final String filename, final Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastFailure(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name, such as STALE or NOT_FOUND, tells the receiver why nothing was loaded.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastExpanded(final Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the current status field, so callers set the error status first, as every call
		// site here does; filename and id are added only when non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Matches the start of every ACTION_ and BROADCAST_ constant, but not the EXTRA_ keys, which
	 * use a shorter prefix.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5aad1b11d4.PlaylistManager.";
	}
	
}
