/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread. A
 * cancel request is caught earlier, in onStartCommand on the main thread, so it can reach a job
 * that is already running. Load and expand replace the static currentPlaylist, and expand and save
 * read it, so those two act on whatever an earlier load, expand or setCurrentPlaylist left there.
 * Every status change goes through setStatus, which keeps it in the status field and in shared
 * preferences, where the static readStatus helpers let other components query it without a service
 * instance. Outcomes leave as local broadcasts carrying the status, file name or playlist id.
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

/**
 * An {@link IntentService} subclass that loads, expands and saves playlists on a
 * separate handler thread and reports the results through local broadcasts.
 */
public class Audioplayer_1592590857_f9c7ba387d_PlaylistManager extends IntentService {

	/**
	 * Volatile because onStartCommand and onDestroy, on the main thread, mark these cancelled
	 * while onHandleIntent uses them on the worker thread; each job assigns a new instance.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel intent on the main thread; the load path checks it after loading and the
	 * expand path checks it before expanding.
	 */
	private volatile boolean cancelled;
	/**
	 * Last value passed to setStatus; error and not-loaded broadcasts send its name as
	 * EXTRA_STATUS, and onDestroy reads it to decide whether to leave the loader alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	
	/**
	 * Static, so a playlist loaded by one service instance is still there for an expand or save
	 * handled by a later instance in the same process.
	 */
	private static Playlist currentPlaylist;	
	
	/**
	 * Shared prefix of every action and broadcast name declared at the end of the class.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9c7ba387d.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	public Audioplayer_1592590857_f9c7ba387d_PlaylistManager() {
		// The name is given to the IntentService worker thread.
		super("Audioplayer_1592590857_f9c7ba387d_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Needs a context, so it is set here rather than at field initialization; every result
		// broadcast goes through it and stays within the app's process.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		
		// While the status is SAVING the loader is left alone, so a save in progress is not
		// flagged cancelled; under any other status a loading or saving loader is.
		if (status != PlaylistStatus.SAVING) {
			
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
			
		// The expander is cancelled whatever the status.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
		
			// Handled here because IntentService hands intents to onHandleIntent one at a time, so
			// a cancel queued behind a long load or expand would only be seen after that job
			// finished.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;					
				}
				if (expander != null) {
					expander.cancel();
				}
				this.stopSelf();
			}
		}
		
		// The cancel intent is still passed on and queued, and onHandleIntent then ignores it.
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
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// A missing or empty file name skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					
					// loadPlaylist leaves the status at FRESH, STALE, NOT_FOUND or ERROR_LOADING,
					// or at LOADING if the loader was cancelled.
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);					
					
					// Checked after loading returns, so a cancel that arrives mid-load discards
					// even a successfully loaded playlist and reports CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled() || (expander != null && expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					// The status set by loadPlaylist travels in EXTRA_STATUS so receivers can tell
					// a missing file from a stale or unreadable one.
					if (loadedPlaylist == null) {						
						
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcastIntent);
						return;
					}
					
					if (loadedPlaylist != null) {
						
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before sending so a receiver calling getCurrentPlaylist sees
						// the new playlist.
						currentPlaylist = loadedPlaylist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
						broadcaster.sendBroadcast(broadcastIntent);										
					}
				} else {
					
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			} else if (ACTION_EXPAND.equals(action)) {					
				
				setStatus(PlaylistStatus.EXPANDING);
				
				// Read once into a local so a later change of the static field does not affect
				// this job.
				final Playlist playlistToExpand = currentPlaylist;
				if (playlistToExpand != null) {
					String id = playlistToExpand.id;
					// All four ids must name string-array resources; the default 0 names none, and
					// Resources.getStringArray throws NotFoundException for an id it cannot find.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Example: the flag set with an empty name gives false; the flag set with a
					// null name gives true, and savePlaylist then reports ERROR_SAVING.
					boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist expandedPlaylist;
					// Checked before any work, so a cancel received while an earlier job ran stops
					// this one at once.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;

					} else if (playlistToExpand == null) {
						expandedPlaylist = null;
					} else {
						Resources res = this.getResources();
						if (res == null) {
							expandedPlaylist = null;
						} else {
							// Stored in the field, not a local, so a cancel or onDestroy on the
							// main thread can reach it during expand.
							expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
							if (expander != null) {
								// expand playlist
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] types = res.getStringArray(typesResId);
								// Metadata comes from the current playlist because expand only
								// receives the four arrays.
								expander.description = playlistToExpand.description;
								expander.author = playlistToExpand.author;
								expander.artwork = playlistToExpand.artwork;
								expander.category = playlistToExpand.category;
								expandedPlaylist = 
										expander.expand(files, titles, descriptions, types)
										.build();
								
							} else {
								expandedPlaylist = null;
							}
						}
					}

					// A cancel during expand discards the result even when one was built.
					if ((expander != null && expander.isCancelled())) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
						return;
					}
					
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						// The listener is given expandedPlaylist.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null) {
	
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replacing currentPlaylist means a later SAVE action writes the
							// expanded playlist.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(broadcastIntent);										
						}
						// Saving follows the broadcast, so receivers get EXPANDED first and then
						// SAVED or an error; the status ends as SAVED or ERROR_SAVING.
						if (save)
							savePlaylist(expandedPlaylist, filename);
						
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// With no current playlist the error carries neither file name nor id.
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds; a null playlist or a null or empty name
				// ends in ERROR_SAVING.
				final Playlist playlistToSave = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlistToSave, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns the playlist only when the loader neither failed nor was cancelled and the file is
	 * fresh enough, otherwise null. With maxAgeMillis 86400000, a stamp 172800000 ms before utcNow
	 * is STALE, one 3600000 ms before is FRESH, and a stamp later than utcNow gives a negative age
	 * and is STALE; with maxAgeMillis 0 any age passes.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		Playlist loadedPlaylist = null;
		
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load so the time spent loading does not add to the age.
				long utcNow = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled loader passes neither this test nor the hasFailed one, so the status
				// stays LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = utcNow - loader.timestamp;
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						
						loadedPlaylist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// Notified on the worker thread, before the LOADED broadcast in
						// onHandleIntent.
						AudioService.onPlaylistLoaded(loadedPlaylist);
						
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException e) {
				// Caught before IOException, which it extends, so a missing file gets its own
				// NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Each path that does not return after a successful save ends with ERROR_SAVING and an error
	 * broadcast: a null playlist, a null or empty name, or an IOException from save.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {

		if (playlistToSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field so onDestroy can see it; with the status at SAVING, onDestroy
			// does not flag it cancelled.
			loader = new Playlist.PlaylistLoader(playlistToSave);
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

	/**
	 * All status changes go through here, so the field and the stored copy match.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	private void saveStatus(String key, PlaylistStatus newStatus) {
		final SharedPreferences prefs = getSharedPreferences(
				"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9c7ba387d.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, newStatus.name());
				// commit writes synchronously, so a readStatus call made after it returns sees the
				// new value.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status was stored. Stored values come only from name(), so valueOf
	 * finds a constant; any other string would make it throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9c7ba387d.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * These helpers read the stored status, not the field, so any component with a context can
	 * call them without a running service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

    /**
     * Creates an intent that starts this service to load the given playlist file.
     * If the service is already performing a task this action will be queued.
     *
     * @see IntentService 
     */
    static Intent createLoadIntent(Context context, String filename) {
        // An explicit component intent, so it starts this service only.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_f9c7ba387d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // a 0 indicates that stale playlists are accepted
        return intent;
    }

    private void broadcastSaved(String filename) {
		
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * EXTRA_STATUS is always added, but file name and playlist id only when non-null, so receivers
	 * must handle either being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}

    //
    // Interface
    //
    
    static final String ACTION_LOAD = 
    		Audioplayer_1592590857_f9c7ba387d_PlaylistManager.getActionPrefix()
    		+ "action.LOAD";
	static final String ACTION_EXPAND = 
			Audioplayer_1592590857_f9c7ba387d_PlaylistManager.getActionPrefix()
			+ "action.EXPAND";		
	static final String ACTION_SAVE = 
			Audioplayer_1592590857_f9c7ba387d_PlaylistManager.getActionPrefix()
			+ "action.SAVE";
	static final String ACTION_CANCEL = 
			Audioplayer_1592590857_f9c7ba387d_PlaylistManager.getActionPrefix()
			+ "action.CANCEL";
	/**
	 * Extra keys use their own fixed prefix, not getActionPrefix.
	 */
	static final String EXTRA_FILES_RES_ID = 
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = 
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = 
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = 
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_FILENAME = 
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = 
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	static final String EXTRA_PLAYLIST_ID = 
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = 
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * broadcasted when the playlist could not be loaded (non-existent, stale or unreadable file)
	 */
	static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			Audioplayer_1592590857_f9c7ba387d_PlaylistManager.getActionPrefix()
			+ "broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * broadcasted when the file was loaded
	 */
	static final String BROADCAST_PLAYLIST_LOADED = 
			Audioplayer_1592590857_f9c7ba387d_PlaylistManager.getActionPrefix()
			+ "broadcast.PLAYLIST_LOADED";
	/**
	 * broadcasted when the file was expanded
	 */
	static final String BROADCAST_PLAYLIST_EXPANDED = 
			Audioplayer_1592590857_f9c7ba387d_PlaylistManager.getActionPrefix()
			+ "broadcast.PLAYLIST_EXPANDED";
	/**
	 * broadcasted when the playlist is saved
	 */
	static final String BROADCAST_PLAYLIST_SAVED = 
			Audioplayer_1592590857_f9c7ba387d_PlaylistManager.getActionPrefix()
			+ "broadcast.PLAYLIST_SAVED";
	/**
	 * broadcasted when there is an error while loading, expanding or saving
	 */
	static final String BROADCAST_ERROR = 
			Audioplayer_1592590857_f9c7ba387d_PlaylistManager.getActionPrefix()
			+ "broadcast.ERROR";	
}
