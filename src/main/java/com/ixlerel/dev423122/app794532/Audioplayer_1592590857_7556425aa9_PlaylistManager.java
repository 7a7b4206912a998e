/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the branch in onHandleIntent by the intent's action. Each step records a PlaylistStatus
 * both in a volatile field and in private shared preferences, so other code can poll it through
 * getStatus and the is... helpers without a service instance. Results go out as local broadcasts
 * that carry the filename, the playlist id or the status name. A loaded or expanded playlist is
 * kept in a static field, which later expand and save requests read. Cancel intents are handled in
 * onStartCommand on the main thread, which flags the running loader or expander and stops the
 * service.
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

public class Audioplayer_1592590857_7556425aa9_PlaylistManager extends IntentService {
	/**
	 * Shared prefix of every action string below; with its trailing dot removed it also names the
	 * preferences file.
	 */
	public static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7556425aa9.PlaylistManager.";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	/**
	 * Broadcast actions sent back through LocalBroadcastManager with CATEGORY_DEFAULT; the four
	 * request actions above are the ones sent to the service itself.
	 */
	public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * Drops only the last character, the trailing dot, so the preferences name ends in
	 * "PlaylistManager".
	 */
	public static final String PREF_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    public static final String PREF_KEY_STATUS = "STATUS";

	/**
	 * Extra keys use a different prefix from the actions, so senders must use these constants
	 * rather than building keys from ACTION_PREFIX.
	 */
	public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * onHandleIntent reads this with a default of 86400000 ms (24 hours); a value of zero or less
	 * turns off the age check in loadPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Static, so it outlives each service instance: it is set after a successful load or
	 * expansion, or through setCurrentPlaylist, and it is read as the source for expand and the
	 * playlist to save.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
	 * the main thread; its name is also put into error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the job in progress so onStartCommand and onDestroy can cancel it from the main
	 * thread; every load and every save puts a new loader here.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Only a cancel intent sets this, and nothing resets it, so every later request on this
	 * instance sees it as true.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Audioplayer_1592590857_7556425aa9_PlaylistManager() {
		// The simple class name becomes the name of the IntentService worker thread.
		super(Audioplayer_1592590857_7556425aa9_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the loader is the save job, so it is not cancelled; otherwise a
		// pending or running load is marked CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status, even during a save that follows
		// expansion.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// This runs on the main thread before the intent is queued, so a cancel takes effect while
		// onHandleIntent is still busy. Unlike onDestroy, it also marks the loader cancelled
		// during a save.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null)
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		// Passing to super queues every intent, cancel intents included; onHandleIntent then
		// ignores a cancel.
		return super.onStartCommand(intent, flags, startId);    // don't make sticky
	}

	@SuppressWarnings("nls")
    @Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// A missing or empty filename skips loading and reports ERROR_LOADING with no
				// playlist id.
				if (filename != null && !"".equals(filename)) { //$NON-NLS-1$
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation wins over a result: a loaded playlist is dropped and an error
					// with CANCELLED_LOADING is sent. An expander left over from an earlier expand
					// request on this instance is checked as well.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so receivers that call
                            // getCurrentPlaylist already see the new playlist.
                            Audioplayer_1592590857_7556425aa9_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
						//TODO: still informative?
						final Intent broadcastIntent = new Intent();
						// Reached when loadPlaylist returned null without a cancel; status then
						// holds the reason it set, such as NOT_FOUND, STALE or ERROR_LOADING.
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Reads the static playlist once; expansion needs an earlier load or
				// setCurrentPlaylist, otherwise it ends with ERROR_EXPANDING and no ids.
				final Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist != null) {
					final String playlistId = sourcePlaylist.id;
					// array resource ids containing the file names, titles, descriptions and track types:
					final int filenamesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving after expansion needs the flag and a filename that is not empty; a
					// null filename passes this test, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					Playlist expandedPlaylist = null;
					
					// A cancel that arrived before this request stops it here; expandedPlaylist is
					// still null, so the source id is reported.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandedPlaylist != null ? expandedPlaylist.id : sourcePlaylist.id);
						return;
					} else if (sourcePlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
							if (expander != null) {
								final String[] filenames = res.getStringArray(filenamesResID);
								final String[] titles = res.getStringArray(titlesResID);
								final String[] descriptions = res.getStringArray(descriptionsResID);
								final String[] trackTypes = res.getStringArray(trackTypesResID);
								// The expanded playlist is built from the source's id, title,
								// description, artwork, author and language extra together with
								// the four arrays.
								expander.description = sourcePlaylist.description;
								expander.artwork = sourcePlaylist.artwork;
								expander.author = sourcePlaylist.author;
								expander.extras.put("language", sourcePlaylist.extras.get("language"));
								expandedPlaylist = expander.expand(filenames, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Checked after expand returns, so a cancel during expansion throws away any
					// result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The expanded playlist is handed to AudioService, not the
						// pre-expansion source one.
						AudioService.onPlaylistExpanded(expandedPlaylist);
	                    if (expandedPlaylist != null) {
	                        final Intent broadcastIntent = new Intent();
	                        broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
	                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        // Replaces the source as the current playlist, so a later save or
	                        // expand uses the expanded one.
	                        Audioplayer_1592590857_7556425aa9_PlaylistManager.currentPlaylist = expandedPlaylist;
	                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
	                        broadcastManager.sendBroadcast(broadcastIntent);
	                    }
						// Runs after the EXPANDED broadcast; savePlaylist then moves status
						// through SAVING to SAVED or ERROR_SAVING and sends its own broadcast.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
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
				// Saves whatever playlist is current; with none, savePlaylist reports
				// ERROR_SAVING.
				final Playlist playlist = Audioplayer_1592590857_7556425aa9_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// all cancellation is handled by
				// onStartCommand() and
				// onDestroy()
			}
		}
	}
	
	/**
	 * Loads synchronously on the worker thread and returns a playlist only when the load succeeded
	 * and its age is within maxAge; otherwise it returns null and status tells why.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		loader = new Playlist.PlaylistLoader();
		Playlist result = null;
		if (loader != null) {
			try {
				// The time is taken before load, so the age is measured from when loading began.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// don't proceed in case, with or without success, the loading has already been cancelled:
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					final long playlistAge = now - loader.timestamp;
					// With maxAge 86400000 and a timestamp 90000000 ms old, the age exceeds maxAge
					// and the result is STALE; a future timestamp gives a negative age, also
					// STALE; a maxAge of 0 or less accepts any age.
					if (maxAge <= 0l || !(playlistAge < 0 || playlistAge > maxAge)) {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
                        // AudioService is told only about fresh playlists, before the caller sends
                        // the LOADED broadcast.
                        AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
						result = null;
					}
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	/**
	 * Each save wraps the playlist in a new loader; success sends the SAVED broadcast and returns,
	 * while rejected input or an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) { //$NON-NLS-1$
			// SAVING is set again because the expand path calls this directly while status is
			// EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Each change is also written to preferences, so getStatus sees it from other components and
	 * after the service has stopped.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		storeStatus(PREF_KEY_STATUS, status);
	}
	
	private void storeStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the stored status is current before the next
				// step or broadcast.
				editor.commit();
			}
		}
	}
    
    /**
     * Reads only the stored copy, not the field, so no service instance is needed; a missing key
     * yields UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    	if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
    		status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    	}
    	return status;
    }
    
    static boolean isExpanding(ContextWrapper context) {
    	return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	// Each helper reads the stored status once, so both comparisons test the same value.
    	PlaylistStatus status = getStatus(context);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

	static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
	    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_7556425aa9_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loads started this way skip the staleness check and accept a
		// playlist of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
    
    private void broadcastSaved(final String filename) {
    	final Intent intent = new Intent();
    	intent.setAction(ACTION_PLAYLIST_SAVED);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	broadcastManager.sendBroadcast(intent);
    }
    
    /**
     * The current status name lets receivers tell a cancel from a failure; filename and playlist
     * id are added only when non-null, so receivers must allow either to be missing.
     */
    private void broadcastError(final String filename, String playlistId) {
    	final Intent intent = new Intent();
    	intent.setAction(ACTION_ERROR);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(EXTRA_STATUS, status.name());
    	if (filename != null)
    		intent.putExtra(EXTRA_FILENAME, filename);
    	if (playlistId != null)
    		intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	broadcastManager.sendBroadcast(intent);
    }
    
    public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
