/*
 * Runs playlist load, expand and save requests one at a time on a background worker, and reports
 * each outcome in two ways: local broadcasts, and a status value kept in private shared
 * preferences. Callers build request intents, for example with createLoadIntent, and
 * onHandleIntent chooses a branch by the intent's action. loadPlaylist and savePlaylist do the
 * file work through Playlist.PlaylistLoader, while expansion feeds four string-array resources to
 * Playlist.PlaylistExpander. The static currentPlaylist is shared across the app: EXPAND and SAVE
 * read it, and a successful load or expand replaces it inside the broadcast helpers. Cancel
 * requests arrive through onStartCommand on the main thread, and the worker sees them through the
 * volatile fields.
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

public class Audioplayer_1592590857_c0a6fdac4b_PlaylistManager extends IntentService {
	
	/**
	 * These action strings select the branch in onHandleIntent. A CANCEL intent is acted on in
	 * onStartCommand, before it reaches the queue.
	 */
	private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c0a6fdac4b.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c0a6fdac4b.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c0a6fdac4b.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c0a6fdac4b.PlaylistManager.action.CANCEL";
	
	/**
	 * Requests and outgoing broadcasts share these extra keys. EXTRA_FILENAME, EXTRA_STATUS and
	 * EXTRA_PLAYLIST_ID appear in broadcasts, and EXTRA_FILENAME also appears in requests.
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
	
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c0a6fdac4b.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c0a6fdac4b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c0a6fdac4b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c0a6fdac4b.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c0a6fdac4b.PlaylistManager.broadcast.ERROR";
	
	/**
	 * setStatus stores the status name under this key, and getStatus reads it back.
	 */
	private static final String PLAYLIST_STATUS = "STATUS";
	private static final String PREFERENCES_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c0a6fdac4b.PlaylistManager";
	
	/**
	 * Being static, this outlives each service instance. Only setCurrentPlaylist, broadcastLoaded
	 * and broadcastExpanded assign it.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1592590857_c0a6fdac4b_PlaylistManager() {
		super("Audioplayer_1592590857_c0a6fdac4b_PlaylistManager");
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	// Broadcast

	private LocalBroadcastManager broadcastManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcasts go through LocalBroadcastManager, so only receivers registered in this app's
		// process get them.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	// Loader/Expander

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent uses the same objects on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only ever set to true, in onStartCommand. The LOAD and EXPAND branches check it and report a
	 * cancellation instead of a result.
	 */
	private volatile boolean cancelled;
	
	@Override
	public void onDestroy() {
		// During a save the loader is left alone, so destroying the service does not cancel a save
		// in progress. A load in progress is cancelled by setting its state directly.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	// Actions
	
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c0a6fdac4b.PlaylistManager.";
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		// This runs on the main thread as each intent arrives, so a CANCEL takes effect while an
		// earlier intent is still being handled on the worker thread.
		if (intent != null) {
			String action = intent.getAction();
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
		// The CANCEL intent is still passed to super and so is queued as well. When it reaches
		// onHandleIntent, the CANCEL branch there does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// LOAD
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
								86400000L);
				// A missing or empty filename ends the request with ERROR_LOADING and an error
				// broadcast that carries no playlist id.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAge);
				// Cancellation is checked only after loadPlaylist returns, so a cancelled request
				// reports CANCELLED_LOADING even if a playlist was read.
				if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// A null playlist covers stale, missing and failed loads. The NOT_LOADED broadcast
				// carries the status that loadPlaylist left, such as STALE or NOT_FOUND.
				if (playlist != null) {
					broadcastLoaded(playlist, filename);
				} else {
					broadcastNotLoaded(filename);
				}
			}
			
			// EXPAND
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The shared playlist is copied into a local first, so a reassignment elsewhere
				// does not change the base used in this request.
				Playlist basePlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (basePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String baseId = basePlaylist.id;
				// When an extra is absent, its resource id defaults to 0.
				int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String expandedFilename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving needs the SAVE_AFTER_EXPANDING flag and a filename that is not empty. A
				// null filename passes this test, but savePlaylist then rejects it with
				// ERROR_SAVING.
				boolean saveExpanded = !"".equals(expandedFilename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylist.id);
					return;
				} else if (basePlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						this.expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
						if (expander != null) {
							String[] files = res.getStringArray(filesId);
							String[] titles = res.getStringArray(titlesId);
							String[] descriptions = res.getStringArray(descriptionsId);
							String[] trackTypes = res.getStringArray(trackTypesId);
							// Four named entries are copied from the base playlist's extras, so
							// the expanded playlist keeps them.
							expander.extras.put("settings", basePlaylist.extras.get("settings"));
							expander.extras.put("properties", basePlaylist.extras.get("properties"));
							expander.extras.put("metadata", basePlaylist.extras.get("metadata"));
							expander.extras.put("options", basePlaylist.extras.get("options"));
							expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// onStartCommand may cancel the expander while expand is running, so its state is
				// checked again afterwards.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, baseId);
					return;
				}
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// The expanded playlist is passed here, before the broadcast sets
					// currentPlaylist to the expanded list.
					AudioService.onPlaylistExpanded(expandedPlaylist);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, baseId);
					return;
				}
				if (expandedPlaylist != null) {
					broadcastExpanded(expandedPlaylist);
				}
				// The save runs after the EXPANDED broadcast, so receivers hear about the
				// expansion before they hear SAVED or an error.
				if (saveExpanded) {
					savePlaylist(expandedPlaylist, expandedFilename);
				}
			}
			
			// SAVE
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// This saves whatever playlist is current at this moment. A null playlist leads to
				// ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				savePlaylist(playlist, filename);
			}
			
			// CANCEL
			else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns a playlist only when the load succeeded and the file is fresh enough. Otherwise it
	 * returns null, with the status set to STALE, ERROR_LOADING or NOT_FOUND. A cancelled load
	 * returns null and leaves the status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		try {
			// The current time is taken before the load, so time spent loading does not add to the
			// computed age.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (!loader.isCancelled() && !loader.hasFailed()) {
				long age = now - loader.timestamp;
				// Example: with the default maxAge of 86,400,000 and a timestamp 90,000,000 ms
				// old, the age exceeds maxAge and the result is STALE. A negative age, meaning a
				// timestamp ahead of the clock, is also stale. A maxAge of 0 skips this check
				// entirely.
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told before broadcastLoaded assigns currentPlaylist.
					AudioService.onPlaylistLoaded(playlist);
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
		return playlist;
	}
	
	/**
	 * Every path ends with a broadcast. Success sends SAVED. A null playlist, a null or empty
	 * filename, or an IOException sends ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// This replaces the shared loader field, so onDestroy and onStartCommand act on this
			// save's loader.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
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
	
	// Status

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PLAYLIST_STATUS, status);
	}
	
	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getPreferences();
		if (prefs == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) return;
		editor.putString(key, value.name());
		// commit writes synchronously, so a getStatus call made after setStatus returns sees the
		// new value.
		editor.commit();
	}
	
	/**
	 * Returns UNKNOWN when no status is stored. Enum.valueOf throws IllegalArgumentException if
	 * the stored string is not the name of a constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = getPreferences(contextWrapper);
		if (prefs == null) return status;
		if (prefs.contains(PLAYLIST_STATUS)) {
			status = Enum.valueOf(PlaylistStatus.class, prefs.getString(PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	private SharedPreferences getPreferences() {
		return getPreferences(this);
	}
	
	private static SharedPreferences getPreferences(ContextWrapper contextWrapper) {
		// The service and the static readers use the same preferences name, so they share one
		// store, which MODE_PRIVATE limits to this app.
		return contextWrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
	}

	// Queries
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		// EXPANDING also counts as loading here.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	// Intents

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD);
		intent.setClass(context, Audioplayer_1592590857_c0a6fdac4b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so a load started through
		// this intent accepts a file of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}
	
	// Broadcasts

	private void broadcastLoaded(Playlist playlist, String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// currentPlaylist is replaced before the broadcast is sent, so receivers that call
		// getCurrentPlaylist get the new playlist.
		currentPlaylist = playlist; // Set currentPlaylist
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This is the status loadPlaylist left, for example STALE or NOT_FOUND.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastExpanded(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist; // Set currentPlaylist
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name is always included. The filename and playlist id are added only when
		// they are not null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
}
