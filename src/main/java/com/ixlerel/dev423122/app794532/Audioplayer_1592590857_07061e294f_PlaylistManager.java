/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests are caught in onStartCommand on the main thread so they can stop work
 * already in progress. A load sets the static current playlist, an expand reads it and replaces it
 * with a larger one, and a save writes it to a file. Each step records a status both in memory and
 * in SharedPreferences, so other components can ask through the static helpers whether loading,
 * expanding or saving is under way. Each outcome is announced by a local broadcast, and loaded or
 * expanded playlists are also handed to AudioService.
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

public class Audioplayer_1592590857_07061e294f_PlaylistManager extends IntentService {
	/**
	 * Volatile because onStartCommand and onDestroy touch these on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Sent as EXTRA_STATUS in broadcasts, and read by onDestroy to leave a running save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Only ever set to true, so after a cancel every later load or expand handled by this instance
	 * reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so it outlives the service instance: load sets it, expand reads and replaces it, save
	 * reads it.
	 */
	private static Playlist currentPlaylist;
	
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_07061e294f.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist current) {
		Audioplayer_1592590857_07061e294f_PlaylistManager.currentPlaylist = current;
	}

	public Audioplayer_1592590857_07061e294f_PlaylistManager() {
		// The name is used for the IntentService worker thread.
		super("Audioplayer_1592590857_07061e294f_PlaylistManager");
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        // Must be set before onHandleIntent runs, since every result path sends a broadcast
        // through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is not cancelled, so a file write is not cut off when the
		// service stops; the expander is always cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here, before the intent is queued, because onHandleIntent would only
		// see it after the current load or expand had finished.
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
		// The cancel intent is still queued, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// createLoadIntent passes 0 instead of the default, which turns the age check in
				// loadPlaylist off.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
					// Checked after the load even if a playlist came back, so a cancel that
					// arrives mid-load wins over the result.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent localIntent = new Intent();
					        localIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
					        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so that receivers calling
							// getCurrentPlaylist already see the new playlist.
							setCurrentPlaylist(playlist);
					        localIntent.putExtra(EXTRA_FILENAME, filename);
							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					        localBroadcastManager.sendBroadcast(localIntent);
						}
					} else {
						Intent localIntent = new Intent();
				        localIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
				        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
				        // The status here is whatever loadPlaylist left, such as STALE, NOT_FOUND
				        // or ERROR_LOADING, so receivers can tell why nothing was loaded.
				        localIntent.putExtra(EXTRA_STATUS, status.name());
				        localIntent.putExtra(EXTRA_FILENAME, filename);
				        localBroadcastManager.sendBroadcast(localIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				String playlistId = null;
				// Expansion builds on the playlist that is already loaded; with none, it ends in
				// ERROR_EXPANDING with no playlist id.
				playlist = getCurrentPlaylist();
				if (playlist != null) {
					playlistId = playlist.id;
					// The resource ids default to 0, which is not a valid resource, so callers
					// must supply all four ids.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, but savePlaylist then rejects it and
					// reports ERROR_SAVING.
					final boolean save = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,false));
					// Catches a cancel that arrived before expansion started; a cancel during
					// expansion is caught by isCancelled below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						playlist = null;
						return;
					} else {
						if (playlist != null) {
							Resources resources = this.getResources();
							if (resources != null) {
								playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
								if (playlistExpander != null) {
									final String[] files = resources.getStringArray(filesResId);
									final String[] titles = resources.getStringArray(titlesResId);
									final String[] descriptions = resources.getStringArray(descriptionsResId);
									final String[] trackTypes = resources.getStringArray(trackTypesResId);
									// Metadata is copied over so that the built playlist keeps the
									// current playlist's title, author, description and artwork.
									playlistExpander.title = playlist.title;
									playlistExpander.author = playlist.author;
									playlistExpander.description = playlist.description;
									playlistExpander.artwork = playlist.artwork;
									playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
								} else {
									playlist = null;
								}
							} else {
								playlist = null;
							}
						}
					}
					// A cancel during expand takes precedence over any playlist the expander
					// returned.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is handed the expanded playlist, which replaces the current
						// one a few lines below.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent localIntent = new Intent();
					        localIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
					        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
					        setCurrentPlaylist(playlist);
							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					        localBroadcastManager.sendBroadcast(localIntent);
						}
						// Saving comes after the EXPANDED broadcast, so listeners hear about the
						// expansion before SAVED or an error.
						if (save) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}					
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null current playlist makes savePlaylist report ERROR_SAVING.
				Playlist playlist = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns a playlist only when the load succeeded and the data is fresh enough; otherwise it
	 * returns null and leaves the reason in status. For example, with maxAgeInMillis 86400000 and
	 * a timestamp 90000000 ms before now, the age 90000000 exceeds the limit, so the status is
	 * STALE and null comes back. A timestamp in the future gives a negative age, which also counts
	 * as STALE, and a limit of 0 or less skips the check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
		Playlist playlist = null;
		// Kept in the field so that onStartCommand and onDestroy can cancel it.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Taken before load so that the time spent loading does not add to the age.
				final long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					long age = now - playlistLoader.timestamp;
					if (maxAgeInMillis > 0 && (age < 0 || age > maxAgeInMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (playlistLoader.hasFailed()) {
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
	 * Success returns early after the SAVED broadcast; a null playlist, a null or empty filename,
	 * or an IOException all fall through to ERROR_SAVING and an error broadcast. The loader is
	 * stored in the field while status is SAVING, which keeps onDestroy from cancelling it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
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

	/**
	 * Every status change is persisted so that readStatus can report it from other components.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the stored status is current before the next
				// broadcast goes out; this runs on the worker thread.
				editor.commit();
			}
		}
	}

	/**
	 * Gives UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if the
	 * stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * These flags are read from the stored status, not from a running instance, so they report the
	 * last step recorded even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_07061e294f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist accept the file however old its timestamp is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	private void broadcastSaved(String filename) {
		Intent localIntent = new Intent();
        localIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(localIntent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
        localIntent.setAction(ACTION_BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers which step failed; the filename and id are added only
        // when known.
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(localIntent);
	}

	private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_07061e294f.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	/**
	 * getActionPrefix is a static method, so these constants are ready when the class is
	 * initialized, even though they are declared last.
	 */
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	private static final String ACTION_BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
	/**
	 * The extras use a different key prefix from the actions; receivers must use these exact keys.
	 */
	private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
}
