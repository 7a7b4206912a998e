/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. onHandleIntent picks a branch by intent action.
 * Loading goes through loadPlaylist. Expanding builds a new playlist from four string-array
 * resources plus the current playlist. Saving goes through savePlaylist. The static
 * currentPlaylist is the shared state: a successful load or expand replaces it, and expand and
 * save read it, so one of those must succeed first. Each status change is also written to shared
 * preferences, where the static getStatus helpers read it without needing a service instance.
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

public class Audioplayer_1592590857_74456415ad_PlaylistManager extends IntentService {
	// Constants
	private static final String ACTION_BASE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_74456415ad.PlaylistManager.";
	
	// Service Intent Actions
	public static final String  ACTION_LOAD   = ACTION_BASE + "action.LOAD";
	public static final String  ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
	public static final String  ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
	public static final String  ACTION_SAVE   = ACTION_BASE + "action.SAVE";
	
	// Broadcast Intent Actions
	public static final String ACTION_BROADCAST_LOADED  = ACTION_BASE + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_BROADCAST_EXPANDED = ACTION_BASE + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_BROADCAST_NOT_LOADED    = ACTION_BASE + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_BROADCAST_SAVED   = ACTION_BASE + "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_BROADCAST_ERROR   = ACTION_BASE + "broadcast.ERROR";

	// Extra data
	public static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID  = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID  = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Preference keys
	public static final String PREF_STATUS = "STATUS";

	// Default values
	public static final long LONGMAX_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	// Cancellation state
	private volatile boolean cancelled = false;

	// Current playlist & status
	private static Playlist currentPlaylist = null;
	/**
	 * Mirrors the last value passed to setStatus; volatile because onDestroy reads it on the main
	 * thread while onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// Loader and Expander
	private volatile Playlist.PlaylistLoader loader = null;
	/**
	 * Volatile because onStartCommand and onDestroy cancel these on the main thread while the
	 * worker thread is still using them.
	 */
	private volatile Playlist.PlaylistExpander expander = null;

	// Broadcast manager
	private LocalBroadcastManager broadcastManager = null;

	// Default constructor

	public Audioplayer_1592590857_74456415ad_PlaylistManager() {
		// The name passed here is used for the IntentService worker thread.
		super("Audioplayer_1592590857_74456415ad_PlaylistManager");
	}

	/**
	 * Static so the playlist outlives this service instance, which IntentService stops once its
	 * queue is empty.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public static String getActionPrefix() {
		return ACTION_BASE;
	}

	// Service lifecycle

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, so the broadcast helpers below can use it without
		// a null check.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Marks any running loader as CANCELLED and cancels any running expander, so the checks after
	 * load or expand in onHandleIntent take their cancelled branches.
	 */
	@Override
	public void onDestroy() {
		// Don't cancel the loader while saving
		if (status != PlaylistStatus.SAVING) {
			// Cancel loader
			if (loader != null && (loader.isLoading() || loader.isSaving()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// Cancel expander
		if (expander != null && (expander.isRunning() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the main thread as soon as an intent arrives, before it is queued for
	 * onHandleIntent, so a CANCEL can reach work the worker is in the middle of; the cancel intent
	 * itself is still queued by the super call and lands in the empty branch of onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				
				if( expander != null )
					expander.cancel();

				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		String playlistId = null;
		
		if( intent == null )
			return;
		
		final String action = intent.getAction();

		if (null == action )
			return;
		
		String filename = null;
		
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			filename = intent.getStringExtra(EXTRA_FILENAME);
			
			// With no extra, the limit is 24*60*60*1000 = 86,400,000 ms, one day.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, LONGMAX_MAX_AGE_MILLISECS);
			
			Playlist loadedPlaylist = null;
			
			// A null or empty filename is rejected before any loader is created, ending with
			// ERROR_LOADING.
			if (null != filename && !"".equals(filename)) {
				loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			// Checked after loading because a cancel can arrive while load runs; any of the three
			// flags turns the outcome into CANCELLED_LOADING even if a playlist came back.
			if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			// Sends LOADED and replaces currentPlaylist only when a playlist was returned; a null
			// result falls through to the NOT_LOADED broadcast below.
			broadcastPlaylistLoaded(filename, loadedPlaylist);

			if (null == loadedPlaylist) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(ACTION_BROADCAST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// By this point the status left by loadPlaylist is STALE, NOT_FOUND or
				// ERROR_LOADING, and receivers read it to tell these cases apart.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcastIntent);
				return;
			}
			
			return;
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			// Read once into a local so the whole expansion works on one playlist even if the
			// static field is replaced meanwhile.
			Playlist theCurrentPlaylist = currentPlaylist;

			if (null != theCurrentPlaylist) {
				playlistId = theCurrentPlaylist.id;
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

			filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving happens only if the flag is set and the filename is not ""; a null filename
			// passes this test, and savePlaylist then reports ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(filename)
					&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			Playlist playlist = null;
			
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, theCurrentPlaylist.id);
				return;
			} else if (theCurrentPlaylist != null) {
				Resources resources = getResources();
				
				if( resources != null ) {
					// The expander takes the current playlist's id and name, so the expanded
					// playlist is identified like the one it came from.
					expander = new Playlist.PlaylistExpander(theCurrentPlaylist.id, theCurrentPlaylist.name);

					if( expander != null ) {
						String[] files = resources.getStringArray(filesResourceId);
						String[] titles = resources.getStringArray(titlesResourceId);
						String[] descriptions = resources.getStringArray(descriptionsResourceId);
						String[] trackTypes = resources.getStringArray(trackTypesResourceId);
						
						// Carries these four settings from the current playlist's extras over to
						// the expander.
						expander.extras.put("fileCacheEnabled", theCurrentPlaylist.extras.get("fileCacheEnabled"));
						expander.extras.put("repetitionCount", theCurrentPlaylist.extras.get("repetitionCount"));
						expander.extras.put("blockSize", theCurrentPlaylist.extras.get("blockSize"));
						expander.extras.put("zipExtractionEnabled", theCurrentPlaylist.extras.get("zipExtractionEnabled"));
						
						playlist = expander.expand(files, titles, descriptions, trackTypes).build();
					}
				}
			}

			// Cancellation is checked before the result, so a cancelled expansion reports
			// CANCELLED_EXPANDING even if build returned a playlist.
			if (expander != null && expander.isCancelled()) {
				// cancelled
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			} else if (null != playlist) {
				setStatus(PlaylistStatus.EXPANDED);
				// The newly expanded playlist is passed here, and the broadcast below carries it.
				AudioService.onPlaylistExpanded(playlist);
				// Also replaces currentPlaylist, so a later SAVE writes the expanded playlist.
				broadcastPlaylistExpanded(playlist);
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}

			// Runs after the EXPANDED broadcast, so listeners see EXPANDED first, then SAVED or
			// ERROR.
			if (saveAfterExpanding)
				savePlaylist(playlist, filename);
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);

			filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
			// ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Handled in onStartCommand
		}
	}

	/**
	 * Returns the playlist only if the load was not cancelled, did not fail, and the data is
	 * fresh; otherwise returns null after setting STALE, ERROR_LOADING or NOT_FOUND. A cancelled
	 * load leaves the status unchanged. The loader is kept in the field so the cancel paths can
	 * reach it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {

			try {
				final long timestampNow = System.currentTimeMillis();

				loader.load(this, filename);

				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: now 10,000, loader timestamp 4,000, max 5,000 gives an age of
					// 6,000, which exceeds the limit, so STALE. A timestamp later than now gives a
					// negative age and is also not fresh. A max of 0 or less accepts any age.
					final boolean fresh = 
							(maxAgeMillis <= 0)
							|| ((timestampNow - loader.timestamp >= 0) && ((timestampNow
									- loader.timestamp <= maxAgeMillis)));

					if (fresh) {
						Playlist playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService hears of the playlist here; the LOADED broadcast is sent
						// later by onHandleIntent.
						AudioService.onPlaylistLoaded(playlist);

						return playlist;
					} else
						setStatus(PlaylistStatus.STALE);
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

		return null;
	}

	/**
	 * Needs a non-null playlist and a non-empty filename; a missing input or an IOException ends
	 * in ERROR_SAVING plus an error broadcast. The new loader replaces the loader field, and
	 * onDestroy leaves it running while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && null != filename && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader == null)
				return;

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

	/**
	 * Updates the field and the stored preference together, so in-process checks and the static
	 * getStatus readers agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(PREF_STATUS, status);
	}

	private void putStatus(String key, PlaylistStatus value) {
		// This preferences name must match the one in getStatus, or status readers see only
		// UNKNOWN.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_74456415ad.PlaylistManager", MODE_PRIVATE);

		if( sharedPreferences != null ) {
			SharedPreferences.Editor editor = sharedPreferences.edit();

			if( editor != null ) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored; stored values come from name() in putStatus,
	 * so valueOf maps them back to the enum.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_74456415ad.PlaylistManager", MODE_PRIVATE);

		if( sharedPreferences != null && sharedPreferences.contains(PREF_STATUS) )
			status = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return getStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Counts LOADING and EXPANDING as busy, but not SAVING, unlike isSavingOrExpanding.
	 */
	static boolean isBusy(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1592590857_74456415ad_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the freshness check, so any successful load is accepted
		// whatever its timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	// Broadcast sender

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_BROADCAST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// currentPlaylist is set before sending, so receivers that call getCurrentPlaylist get
			// the new playlist.
			Audioplayer_1592590857_74456415ad_PlaylistManager.currentPlaylist = playlist;
			
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);

			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_BROADCAST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
			Audioplayer_1592590857_74456415ad_PlaylistManager.currentPlaylist = playlist;
			
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastSaved(final String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_BROADCAST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra carries the reason, such as CANCELLED_LOADING or ERROR_SAVING; filename
		// and playlist id are added only when non-null, so receivers must check that they are
		// present.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if( filename != null )
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if( playlistId != null )
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
}
