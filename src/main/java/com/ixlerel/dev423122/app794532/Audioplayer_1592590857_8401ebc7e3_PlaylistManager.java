/*
 * Runs playlist loading, expansion and saving as queued background work and reports each outcome
 * through local broadcasts. onHandleIntent handles ACTION_LOAD, ACTION_EXPAND and ACTION_SAVE one
 * at a time on the service's worker thread, calling loadPlaylist or savePlaylist. ACTION_CANCEL is
 * acted on at once in onStartCommand, which sets volatile flags that the worker checks. Every step
 * records a PlaylistStatus through setStatus, which also persists it to shared preferences so the
 * static readStatus helpers can answer from any component. A loaded or expanded playlist is kept
 * in a static field that the expand and save actions later read, so a load or expand must have set
 * it first.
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

public class Audioplayer_1592590857_8401ebc7e3_PlaylistManager extends IntentService {
	/**
	 * Name of the shared-preferences file that holds the persisted status under the key "STATUS";
	 * storeStatus and readStatus must both use it.
	 */
	private static final String PREFS = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager";
	
	public static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.action.CANCEL";
	public static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.action.SAVE";

	public static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	
	/**
	 * These keys are private, so in the shown code only createLoadIntent and this class's
	 * broadcasts use them; EXTRA_STATUS carries a PlaylistStatus name on the error and not-loaded
	 * broadcasts.
	 */
	private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * Static, so it outlives individual service instances. Within this class it is set after a
	 * successful load or expand, and the expand and save actions fall to their error paths when it
	 * is null.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread assigns loader and expander while onStartCommand and
	 * onDestroy read them on the main thread to cancel; loader is reused for both loading and
	 * saving.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by ACTION_CANCEL; load and expand check it after their work and turn the outcome into a
	 * cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * sendErrorBroadcast and sendNotLoadedBroadcast put this value's name into the broadcast, and
	 * onDestroy reads it to leave a running save alone.
	 */
	private volatile PlaylistStatus status;
	
	
	public Audioplayer_1592590857_8401ebc7e3_PlaylistManager() {
		// IntentService uses this name for its worker thread; status starts as UNKNOWN in memory,
		// and the persisted value is unchanged until the first setStatus.
		super(Audioplayer_1592590857_8401ebc7e3_PlaylistManager.class.getSimpleName());
		status = PlaylistStatus.UNKNOWN;
	}
	
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained before any intent is handled because every send*Broadcast method uses it.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While status is SAVING the loader is not touched, so a save in progress can finish;
		// otherwise an active load or save is marked cancelled.
		if( status != PlaylistStatus.SAVING ) {
			if( loader != null ) {
				if( loader.isLoading() || loader.isSaving() ) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		if( expander != null ) {
			if( expander.isRunning() || expander.isPending() ) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if( intent != null ) {
			final String action = intent.getAction();
			
			// Cancel is handled here on the main thread because onHandleIntent runs intents one by
			// one and would reach a cancel only after the work it should stop. The intent is still
			// passed to super, so it is queued and later reaches the empty branch in
			// onHandleIntent.
			if( ACTION_CANCEL.equals(action) ) {
				cancelled = true;
				
				if( loader != null ) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if( expander != null ) {
					expander.cancel();
				}
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if( intent != null ) {
			final String action = intent.getAction();
			
			if( ACTION_LOAD.equals(action) ) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is missing, the maximum age is one day (86,400,000 ms);
				// createLoadIntent passes 0, which loadPlaylist treats as no limit.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // 1 day
				
				if( filename != null && !"".equals(filename) ) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
	
					// The load counts only if neither the cancel flag nor a cancelled loader or
					// expander is seen, so a cancel that arrives during loadPlaylist overrides its
					// result with CANCELLED_LOADING.
					if( !cancelled && ( loader == null || !loader.isCancelled() ) && ( expander == null || !expander.isCancelled() ) ) {
						if( playlist != null ) {
							sendLoadedBroadcast(playlist, filename);
						}
						else {
							// Here playlist is null because the file was stale, missing or failed
							// to load; status already names which, and the broadcast carries it.
							sendNotLoadedBroadcast(filename);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					}
				}
				else {
					// A null or empty filename is rejected before any loader is created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			}
			else if( ACTION_EXPAND.equals(action) ) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist expandedPlaylist = null;
				
				// get the current playlist we want to expand
				final Playlist currentPlaylist = Audioplayer_1592590857_8401ebc7e3_PlaylistManager.getCurrentPlaylist();
				
				if( currentPlaylist != null ) {
					final String playlistId = currentPlaylist.id;
					
					// All four array ids must be supplied, because 0 is not a valid resource id
					// and Resources.getStringArray would throw NotFoundException for it.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Needs the flag plus a filename that is not empty; a null filename passes
					// this test, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// A cancel seen before the expander exists ends the action early, before any
					// resources are read.
					if( cancelled ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, currentPlaylist.id);
						return;
					}
					else if( currentPlaylist != null ) {
						final Resources resources = getResources();
						if( resources != null ) {
							// Stored in the field before expanding so onStartCommand or onDestroy
							// can cancel it mid-run.
							expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
							
							if( expander != null ) {
								final String[] allFiles = resources.getStringArray(filesResId);
								final String[] allHumanReadableTitles = resources.getStringArray(titlesResId);
								final String[] allDescriptions = resources.getStringArray(descriptionsResId);
								final String[] allTrackTypes = resources.getStringArray(trackTypesResId);
			
								// copy the current playlist's entries into the expander
								expander.files = currentPlaylist.files;
								expander.titles = currentPlaylist.titles;
								expander.descriptions = currentPlaylist.descriptions;
								expander.trackTypes = currentPlaylist.trackTypes;

								expandedPlaylist = expander.expand(allFiles, allHumanReadableTitles, allDescriptions, allTrackTypes).build();
							}
						}
					}
					
					// A cancel during expand yields CANCELLED_EXPANDING even if a playlist was
					// built, so nothing is published or saved.
					if( expander == null || !expander.isCancelled() ) {
						if( expandedPlaylist != null ) {
							setStatus(PlaylistStatus.EXPANDED);
							
							// AudioService, the broadcast and the stored current playlist all get
							// the expanded one.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							
							sendExpandedBroadcast(expandedPlaylist);
							
							if( saveAfterExpanding ) {
								// Runs after the expanded broadcast and sends its own SAVED or
								// error broadcast.
								savePlaylist(expandedPlaylist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							sendErrorBroadcast(null, playlistId);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			}
			else if( ACTION_SAVE.equals(action) ) {
				// Set before reading the playlist so onDestroy already leaves the loader alone;
				// savePlaylist deals with a null playlist or filename.
				setStatus(PlaylistStatus.SAVING);

				// get the current playlist for saving
				final Playlist currentPlaylist = Audioplayer_1592590857_8401ebc7e3_PlaylistManager.getCurrentPlaylist();
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if( ACTION_CANCEL.equals(action) ) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	
	/**
	 * Returns a playlist only for a fresh load and null otherwise, with status naming STALE,
	 * NOT_FOUND or ERROR_LOADING. On cancel, status stays LOADING for onHandleIntent to replace.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		// Stored in the field before load starts so a cancel on the main thread can mark it
		// CANCELLED while it runs.
		loader = new Playlist.PlaylistLoader();
		
		
		if( loader != null ) {
			try {
				// store "current millis"
				final long now = System.currentTimeMillis();
				
				loader.load(this, filename);
				
				if( !loader.isCancelled() && !loader.hasFailed() ) {
					// compute the age of the loaded file
					final long ageMillisecs = now - loader.timestamp;

					// A positive limit rejects a file older than the limit or one with a future
					// timestamp. For example, with a limit of 86,400,000 and a timestamp
					// 90,000,000 ms before now, the age exceeds the limit and the status is STALE.
					// A limit of 0 or less skips the check.
					if( maxAgeMillisecs > 0 && ( ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs ) ) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = loader.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						
						// AudioService is notified here, before onHandleIntent stores
						// currentPlaylist and sends the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if( loader.hasFailed() ) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
	
		return playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException from save all end in
	 * ERROR_SAVING plus an error broadcast carrying the filename; only IOException is caught.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		
		if( playlist != null && filename != null && !"".equals(filename) ) {
			setStatus(PlaylistStatus.SAVING);
			
			// The loader field now holds the save, which is why onDestroy checks for SAVING before
			// cancelling it.
			loader = new Playlist.PlaylistLoader(playlist);
			
			if( loader != null ) {
				try {
					loader.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					
					sendSavedBroadcast(filename);
					
					saved = true;
					
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	
		if( !saved ) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
	}
	

	/**
	 * Each change is written straight to preferences so readStatus in another component sees it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		storeStatus("STATUS", status);
	}
	
	private void storeStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if( prefs != null ) {
			final SharedPreferences.Editor editor = prefs.edit();
			
			if( editor != null ) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the value is stored before the worker goes on to
				// its next step.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when the key is absent; valueOf throws IllegalArgumentException if the
	 * stored name is not a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		
		if( prefs != null ) {
			if( prefs.contains("STATUS") ) {
				final String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());

				status = PlaylistStatus.valueOf(statusName);
			}
		}

		return status;
	}
	
	
	/**
	 * Reads the persisted status rather than a service instance, so it can be called when no
	 * service is running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = Audioplayer_1592590857_8401ebc7e3_PlaylistManager.readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = Audioplayer_1592590857_8401ebc7e3_PlaylistManager.readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = Audioplayer_1592590857_8401ebc7e3_PlaylistManager.readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	
	/**
	 * Sets the max age to 0, so a load started through this intent accepts a file of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_8401ebc7e3_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // 0 disables the age check
		
		return intent;
	}
	
	private void sendLoadedBroadcast(Playlist playlist, String filename) {
		if( playlist != null ) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
	
			// Set before sending so receivers that call getCurrentPlaylist get this playlist.
			Audioplayer_1592590857_8401ebc7e3_PlaylistManager.setCurrentPlaylist(playlist);
			
			intent.putExtra(EXTRA_FILENAME, filename);
			
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void sendNotLoadedBroadcast(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// add status
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if( filename != null ) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		broadcastManager.sendBroadcast(intent);
	}
	
	private void sendExpandedBroadcast(Playlist playlist) {
		if( playlist != null ) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			Audioplayer_1592590857_8401ebc7e3_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void sendSavedBroadcast(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		if( filename != null ) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Both arguments may be null; load and save paths pass a filename, and expand paths pass a
	 * playlist id when one is known.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// add status
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if( filename != null ) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if( playlistId != null ) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Every ACTION_ and BROADCAST_ constant begins with this string, while the EXTRA_ keys use a
	 * different prefix.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_8401ebc7e3.PlaylistManager.";
	}
	
	
}
