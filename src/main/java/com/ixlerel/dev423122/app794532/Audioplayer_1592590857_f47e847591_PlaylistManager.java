/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, and reports each outcome
 * to in-process receivers through local broadcasts. onHandleIntent picks a path by action. LOAD
 * goes through loadPlaylist and its age check. EXPAND builds a larger playlist from four
 * string-array resources. SAVE writes the current playlist to a file. The result is kept in the
 * static currentPlaylist, so EXPAND and SAVE need an earlier successful LOAD or a call to
 * setCurrentPlaylist. Every status change goes through setStatus, which also stores it in
 * SharedPreferences, so other components can read it with getStatus. CANCEL is handled on the main
 * thread and sets volatile flags that the worker checks after each long step.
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

public class Audioplayer_1592590857_f47e847591_PlaylistManager extends IntentService {
	/**
	 * Request actions for startService. onHandleIntent processes LOAD, EXPAND and SAVE one at a
	 * time. CANCEL acts in onStartCommand, because a queued intent would wait until the current
	 * job finished.
	 */
	public static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.action.CANCEL";
	
	/**
	 * Result actions, sent only through LocalBroadcastManager, so they reach receivers in this app
	 * process only.
	 */
	public static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Extra keys use a shorter prefix than the action constants, so getActionPrefix does not match
	 * them.
	 */
	public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	
	/**
	 * Preferences file where setStatus keeps the latest status under KEY_STATUS, readable without
	 * a reference to the service.
	 */
	private static final String SHARED_PREFERENCES_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	
	/**
	 * Written on the worker thread and read or cancelled from the main thread in onStartCommand
	 * and onDestroy, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by CANCEL and never cleared. It stays true for the rest of this instance's life, so
	 * a later LOAD or EXPAND in the same instance reports cancellation.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Shared by every instance in the process. LOAD and EXPAND set it on success, and EXPAND and
	 * SAVE read it. It is set before the matching broadcast goes out.
	 */
	private static Playlist currentPlaylist;
	
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f47e847591.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * The string passed to IntentService names its worker thread.
	 */
	public Audioplayer_1592590857_f47e847591_PlaylistManager() {
		super("Audioplayer_1592590857_f47e847591_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any intent is handled, since every broadcast goes through it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, the loader is left to finish, so a save in progress is not marked
		// cancelled. A pending or running expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isLoading() || loader.isSaving()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so CANCEL reaches the flags while
		// the worker is busy. The CANCEL intent is still passed to super and queued, and
		// onHandleIntent ignores it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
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
				// If the extra is missing, the default age limit is 86400000 ms, that is 24 hours.
				// createLoadIntent passes 0 instead, which turns the check off.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename skips loading and broadcasts ERROR with status
				// ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					// Load the playlist.					
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Check for cancellation.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					
					if (playlist != null) {
						// Broadcast the loaded Playlist.
						if (playlist != null) {
							final Intent loadedIntent = new Intent();
				            loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
				            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				            // Stored before the broadcast, so receivers can call
				            // getCurrentPlaylist as soon as they get the id.
				            setCurrentPlaylist(playlist);
				            loadedIntent.putExtra(EXTRA_FILENAME, filename);
				            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				            broadcaster.sendBroadcast(loadedIntent);
						}
					}
					else {
						// EXTRA_STATUS gives the reason loadPlaylist set, such as STALE, NOT_FOUND
						// or ERROR_LOADING.
						final Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
			            broadcaster.sendBroadcast(notLoadedIntent);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion works on whatever LOAD or EXPAND last stored. With none stored, it
				// reports ERROR_EXPANDING with no id.
				final Playlist playlist = getCurrentPlaylist();
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// Captured now so error broadcasts name the source playlist even after the field
				// changes.
				final String playlistId = playlist.id;
						
				// All four ids must be supplied. The default 0 is not a valid resource id, so
				// getStringArray would throw Resources.NotFoundException.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
								
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Needs the boolean extra set to true and a filename that is not empty. A null
				// filename passes this test, but savePlaylist then rejects it and broadcasts
				// ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				// Expand the playlist.
				Playlist expandedPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else {
					final Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							
							expander.artwork = playlist.artwork;
							expander.author = playlist.author;
							expander.description = playlist.description;
							expander.extras.put("copyright", playlist.extras.get("copyright"));
							
							// The four arrays are passed together; how they line up is decided in
							// PlaylistExpander.expand.
							expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				
				// Check for cancellation.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				if (expandedPlaylist != null) {
					// Steps happen in this order: status EXPANDED, then AudioService is notified
					// while currentPlaylist still holds the source, then the field is replaced and
					// the broadcast sent, then the optional save changes the status to SAVING and
					// then SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);

					// Notified with the expanded playlist, before it replaces currentPlaylist.
					AudioService.onPlaylistExpanded(expandedPlaylist);

					// Broadcast the expanded Playlist.					
					if (expandedPlaylist != null) {
						final Intent expandedIntent = new Intent();
			            expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
			            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			            setCurrentPlaylist(expandedPlaylist);
			            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			            broadcaster.sendBroadcast(expandedIntent);
					}
					
					// Check if the Playlist should be saved.
					if (saveAfterExpanding)
						savePlaylist(expandedPlaylist, filename);
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// A null current playlist or a missing filename makes savePlaylist report
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
				final Playlist playlist = getCurrentPlaylist();
								
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Save the playlist.
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}

	/**
	 * Loads the specified previously saved Playlist.
	 * @param filename Name of the file from which to load the Playlist.
	 * @param maxAgeMillis Maximum age in milliseconds of a Playlist that may be loaded. Zero or less disables the age check; an older Playlist is reported as stale and not loaded.
	 * @return The Playlist that was loaded, or null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// now is read before load, so the age counts from the request time. Example: maxAgeMillis
		// 86400000 and a timestamp from 2 hours earlier give an age of 7200000, which is FRESH. A
		// timestamp later than now gives a negative age, which counts as STALE unless the check is
		// off. A cancelled loader leaves the status at LOADING and returns null.
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			final Context context = this;
			try {
				final long now = System.currentTimeMillis();
				loader.load(context, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long age = now - loader.timestamp;
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						playlist = loader.getPlaylist(context);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Saves the specified Playlist, using the specified filename.
	 *
	 * @param playlist Playlist to be saved.
	 * @param filename Name of the file to save to.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, falls through to ERROR_SAVING. On success
		// the method returns early after the SAVED broadcast. An IOException falls through to the
		// error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// Replaces the loader field, so onDestroy sees it as saving and does not cancel it
			// while status is SAVING.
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

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit writes synchronously, so the stored status is visible to getStatus callers once
		// setStatus returns.
		storeStatus(KEY_STATUS, status);
	}
	
	private void storeStatus(String key, PlaylistStatus status) {
		final SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet. valueOf throws if the stored text is not
	 * a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(KEY_STATUS))
			status = PlaylistStatus.valueOf(sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper); 
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper); 
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper); 
		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		// An explicit intent aimed at this service, with the age check turned off by passing 0.
		final Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_f47e847591_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return loadIntent;
	}

	private void broadcastSaved(String filename) {
		final Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the current field, so setStatus must run before this call for the
        // broadcast to carry the right reason. Filename and playlist id are added only when they
        // are not null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        	intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
	}
}
