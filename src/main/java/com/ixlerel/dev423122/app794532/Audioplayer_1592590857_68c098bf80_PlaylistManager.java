/*
 * Background service that loads, expands and saves one shared playlist, handling one request at a
 * time on its worker thread and reporting each outcome as a local broadcast. onHandleIntent picks
 * a branch by intent action: load goes through loadPlaylist, save goes through savePlaylist, and
 * expand is done inline. Every status change goes through setStatus, which keeps the field and a
 * SharedPreferences copy in step, so other components can query progress through readStatus and
 * its helpers with only a context. The static currentPlaylist passes the playlist between steps: a
 * successful load or expand replaces it, and expand and save read it. Cancel requests arrive in
 * onStartCommand on the main thread, and the worker sees them through the volatile fields.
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

public class Audioplayer_1592590857_68c098bf80_PlaylistManager extends IntentService {
	private final static String PREFIX = "com.ixlerel.dev423122.app794532" + ".Audioplayer_1592590857_68c098bf80." + "PlaylistManager" + ".";
	/**
	 * PREFIX without its trailing dot, used as the name of the preferences file that holds the
	 * status.
	 */
	private final static String PREF_NAME = PREFIX.substring(0, PREFIX.lastIndexOf('.'));
	private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";
	/**
	 * Bare key inside that preferences file, unlike EXTRA_STATUS, which is the name of the extra
	 * on outgoing broadcasts.
	 */
	private static final String KEY_STATUS = "STATUS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String KEY_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String KEY_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String KEY_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String KEY_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String KEY_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String KEY_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String KEY_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String KEY_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String ACTION_LOAD = PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR_PLAYING_PLAYLIST = PREFIX + "broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * These four are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read or cancel them on the main thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * Static so the playlist outlives each service instance, which stops once its queue is empty.
	 */
	private static Playlist currentPlaylist;

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1592590857_68c098bf80_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Audioplayer_1592590857_68c098bf80_PlaylistManager() {
		super(Audioplayer_1592590857_68c098bf80_PlaylistManager.class.getSimpleName());
	}

		
	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, the loader field holds the save wrapper from savePlaylist, so it is left
		// alone and the write can finish.
		if (status != PlaylistStatus.SAVING) {
			if ((loader != null) &&  (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}		
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here, not in onHandleIntent, because queued intents only run after the
		// current job ends; this lets it interrupt a running load or expand.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			this.cancelled = true;
			if ((loader != null)) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra(KEY_FILENAME);
			// The default is 1000*60*60*24 = 86,400,000 ms (24 hours); a value of 0 or less turns
			// off the age check in loadPlaylist.
			long maxAgeAllowedInMilliSecs = intent.getLongExtra(KEY_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
			if ((filename == null) || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			Playlist playlist = loadPlaylist(filename, maxAgeAllowedInMilliSecs);			
			// Cancellation is checked before the result, so a cancelled load is reported as
			// CANCELLED_LOADING even if a playlist came back.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			}
			else if (playlist == null) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Carries the reason loadPlaylist recorded, such as STALE, NOT_FOUND or
				// ERROR_LOADING.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(KEY_FILENAME, filename);
				localBroadcastManager.sendBroadcast(broadcastIntent);
			}
			else {
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);			
					
					currentPlaylist = playlist;
					
					broadcastIntent.putExtra(KEY_FILENAME, filename);
					broadcastIntent.putExtra(KEY_PLAYLIST_ID, playlist.id);
					
					localBroadcastManager.sendBroadcast(broadcastIntent);
				}
			}
		}
		
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist result = null;
			// The expand step works on whatever playlist the last load, expand or
			// setCurrentPlaylist left.
			Playlist playlist = currentPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistIdOrig = playlist.id;
			
			int filesResId = intent.getIntExtra(KEY_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(KEY_TITLES_RES_ID, 0);
			int descResId = intent.getIntExtra(KEY_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(KEY_TRACK_TYPES_RES_ID, 0);			
			String filename = intent.getStringExtra(KEY_FILENAME);
			// An empty filename turns off the save; a null filename still reaches savePlaylist,
			// which rejects it with ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(KEY_SAVE_AFTER_EXPANDING, false);
			
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			}
			
			else if (playlist != null) {
				Resources res = getResources();
				if (res != null) {
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (expander != null) {
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);
						
						expander.description = playlist.description;
						expander.author = playlist.author;
						expander.extras.put("copyright", playlist.extras.get("copyright"));
						expander.host = playlist.host;
						result = expander.expand(files, titles, descriptions, trackTypes).build();
					}					
				}
			}
			
			// Cancellation takes priority over a result, as in the load branch.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistIdOrig);
			}			
			else if (result != null) {
				setStatus(PlaylistStatus.EXPANDED);
				if (result != null) {
					// AudioService is told first, and currentPlaylist is replaced before the
					// broadcast, so receivers that read getCurrentPlaylist see the expanded one.
					AudioService.onPlaylistExpanded(result);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					
					currentPlaylist = result;		
					
					broadcastIntent.putExtra(KEY_PLAYLIST_ID, result.id);
					
					localBroadcastManager.sendBroadcast(broadcastIntent);
				}
				
				// Saving runs after the EXPANDED broadcast, so the status then moves on to SAVING
				// and SAVED or ERROR_SAVING.
				if (saveAfterExpanding) {
					savePlaylist(result, filename);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);			
				broadcastError(null, playlistIdOrig);
			}
		}
		
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			
			String filename = intent.getStringExtra(KEY_FILENAME);
			savePlaylist(currentPlaylist, filename);			
		}
		
		else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand.
		}
	}

	/**
	 * Returns the loaded playlist only if the load was neither cancelled nor failed and the data
	 * is young enough; in every other case it returns null and leaves the reason in status.
	 * Example: if the loader timestamp is 2 hours old and the limit is 24 hours, the status is
	 * FRESH; at 25 hours it is STALE and null is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeAllowedInMilliSecs) {
		Playlist result = null;
		
		this.loader = new Playlist.PlaylistLoader();
		try {
			if (loader != null) {
				// Taken before load runs, so the time spent loading does not count toward the age.
				long currentTimeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long ageInMilliSecs = (currentTimeMillis - loader.timestamp);
					// A negative age, meaning a timestamp later than now, counts as STALE unless
					// the check is turned off.
					if (maxAgeAllowedInMilliSecs <= 0 || (ageInMilliSecs >= 0 && ageInMilliSecs <= maxAgeAllowedInMilliSecs)) {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(result); 						
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}					
				}
				else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return result;
	}
	
	/**
	 * Wraps the playlist in a new loader to use its save routine; that loader replaces the field,
	 * and onDestroy leaves it alone while the status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
			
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
	
	/**
	 * The field is set first so broadcasts built after this call carry the new status; commit
	 * writes synchronously, so readStatus in another component sees the value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(KEY_STATUS, status);
	}

	private void writeStatus(String key, PlaylistStatus value) {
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
	 * Returns UNKNOWN when nothing has been stored yet; the stored value survives across service
	 * instances.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			String name = prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			return PlaylistStatus.valueOf(name);
		}
		
		return result;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * A max age of 0 accepts saved data of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_68c098bf80_PlaylistManager.class);
		intent.putExtra(KEY_FILENAME, filename);
		intent.putExtra(KEY_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(KEY_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}	
	
	/**
	 * The status extra is whatever setStatus last recorded; filename and playlist id are added
	 * only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR_PLAYING_PLAYLIST);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(KEY_FILENAME, filename);
		}		
		if (playlistId != null) {
			broadcastIntent.putExtra(KEY_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcastIntent);					
	}

	/**
	 * Includes the trailing dot, so callers can add "action.X" or "broadcast.X" to match the
	 * constants above.
	 */
	public static String getActionPrefix() {
		return PREFIX;
	}
}
