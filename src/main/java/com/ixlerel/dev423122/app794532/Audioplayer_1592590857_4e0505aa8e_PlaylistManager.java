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

/**
 * Loads, expands and saves Playlists in a background thread.
 * 
 * <ol>
 * <li>LOAD: loads a Playlist file and broadcasts PLAYLIST_LOADED if no errors,
 * PLAYLIST_NOT_LOADED or ERROR respectively.</li>
 * <li>EXPAND: Loads a Playlist content (filenames, titles, descriptions,
 * tracktypes) from resources and broadcasts PLAYLIST_EXPANDED on success.</li>
 * <li>SAVE: Saves a Playlist to file and broadcasts PLAYLIST_SAVED on success.
 * Or ERROR otherwise.</li>
 * </ol>
 */
public class Audioplayer_1592590857_4e0505aa8e_PlaylistManager extends IntentService {

	/**
	 * Action strings must stay in step with the intent filter and with callers; a change here
	 * stops this service from matching queued intents.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4e0505aa8e"
			+ ".PlaylistManager.";

	/**
	 * Extra keys live under a separate, shorter prefix than actions, so changing one prefix does
	 * not alter the other.
	 */
	private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";

	/**
	 * Prefix of the broadcasts sent by this service.
	 */
	static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

	/**
	 * Is broadcast upon successfully loading the current playlist.
	 */
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";
	/**
	 * Is broadcast upon successfully saving the current playlist.
	 */
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX
			+ "PLAYLIST_SAVED";
	/**
	 * Is broadcast upon successfully expanding the current playlist.
	 */
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";
	/**
	 * Is broadcast after loading a playlist that is not fresh enough (no file
	 * or too old file).
	 */
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";

	/**
	 * Is broadcast if an error occurred while handling the playlist (load/save
	 * errors).
	 */
	static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Load playlist from filename.
	 * 
	 * @param String
	 *            filename: The playlist file (internal storage)
	 * @param long
	 *            maxage: The max age in milliseconds how old file can be to be
	 *            still valid
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE = EXTRA_PREFIX
			+ "MAX_AGE_MILLISECS";

	/**
	 * Update track information by getting file, title and description from an
	 * array resource. MUST only be called on an already loaded/fresh playlist.
	 * 
	 * @param int filesResId: The resource identifier of the array of filenames.
	 * @param int titlesResId: The resource identifier of the array of titles.
	 * @param int descsResId: The resource identifier of the array of
	 *        descriptions.
	 */
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ "TITLES_RES_ID";
	private static final String EXTRA_DESCS_RES_ID = EXTRA_PREFIX
			+ "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";

	/**
	 * Save current playlist to filename.
	 * 
	 * @param String
	 *            filename: The playlist file (internal storage)
	 */
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	/**
	 * Cancel current action that is in progress.
	 */
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ "PLAYLIST_ID";

	// PRIVATE FIELDS
	private static final String SP_NAME = ACTION_PREFIX.substring(0,
			ACTION_PREFIX.length() - 1);
	private static final String SP_KEY_STATUS = "STATUS";

	private LocalBroadcastManager broadcastManager;

	/**
	 * Instance of PlaylistLoader for this instance.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;

	/**
	 * Instance of PlaylistExpander for this instance.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Written by the worker thread and read by onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set from onStartCommand on the main thread and never reset, so once cancelled, later queued
	 * intents of this instance also see it.
	 */
	private volatile boolean cancelled;

	/**
	 * Static so that other components read the same playlist after this service is destroyed; set
	 * only by the loaded and expanded broadcasts or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1592590857_4e0505aa8e_PlaylistManager() {
		super("Audioplayer_1592590857_4e0505aa8e_PlaylistManager");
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
		// Get the local broadcast manager (for performing broadcasts).
		broadcastManager = LocalBroadcastManager.getInstance( this );
	}

	/**
	 * Runs on the main thread, possibly while onHandleIntent is still working on the worker
	 * thread.
	 */
	@Override
	public void onDestroy() {
		// Cancel the loader if destroyed, except while saving (must complete).
		// Cancel also the expander.
		if ( status != PlaylistStatus.SAVING && playlistLoader != null
				&& (playlistLoader.isPending() || playlistLoader
						.isRunning()) ) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ( playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander
						.isRunning()) ) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect at once
	 * instead of waiting behind earlier work.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Keep track of a cancel request by listening to our cancel action,
		// since the queued intents are only handled one after another.
		if ( intent != null && ACTION_CANCEL.equals( intent.getAction() ) ) {
			cancelled = true;

			// If cancel, then cancel anything running.
			if ( playlistLoader != null ) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			if ( playlistExpander != null ) {
				playlistExpander.cancel();
			}

			// The cancel intent is still passed to super and queued, where onHandleIntent ignores
			// it.
			stopSelf();
		}

		// must pass to super.
		return super.onStartCommand( intent, flags, startId );
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if ( intent != null ) {
			final String action = intent.getAction();
			if ( ACTION_LOAD.equals( action ) ) {
				setStatus( PlaylistStatus.LOADING );
				final String filename = intent
						.getStringExtra( EXTRA_FILENAME );
				// Default max age is one day, 1000*60*60*24 = 86400000 ms; createLoadIntent always
				// passes 0, which disables the age check.
				final long maxage = intent.getLongExtra( EXTRA_MAX_AGE, 1000 * 60 * 60 * 24 );
				if ( filename != null && !"".equals( filename ) ) {
					// cancellation available during loading.
					final Playlist playlist = loadPlaylist( filename, maxage );
					// A cancel can arrive while load runs, so the flags are checked after it
					// returns and override any result.
					if ( cancelled
							|| (playlistLoader != null && playlistLoader
									.isCancelled())
							|| (playlistExpander != null && playlistExpander
									.isCancelled()) ) {
						// Show cancelled state.
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						sendErrorBroadcast( filename, null );
					} else if ( playlist == null ) {
						// A null playlist without cancellation means stale, not found or failed;
						// the status set inside loadPlaylist tells which, and it travels in
						// EXTRA_STATUS.
						sendPlaylistNotLoadedBroadcast( filename );
					} else {
						sendPlaylistLoadedBroadcast( playlist, filename );
					}
				} else {
					setStatus( PlaylistStatus.ERROR_LOADING );
					sendErrorBroadcast( filename, null );
				}
			} else if ( ACTION_EXPAND.equals( action ) ) {
				setStatus( PlaylistStatus.EXPANDING );
				final Playlist playlist = getCurrentPlaylist();
				if ( playlist != null ) {
					// The id is captured before expanding so error broadcasts can name the
					// playlist even if expansion yields nothing.
					final String playlistId = playlist.id;
					final int filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0 );
					final int titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0 );
					final int descsResId = intent.getIntExtra(
							EXTRA_DESCS_RES_ID, 0 );
					final int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0 );
					final String filename = intent
							.getStringExtra( EXTRA_FILENAME );
					// A missing filename gives null, which is not "", so the save flag may stay
					// true; savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals( filename ) && intent
							.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING,
									false ));
					Playlist expandedPlaylist;
					// Update the PlaylistExpander to the current Playlist.
					if ( cancelled ) {
						// Show cancelled state.
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						sendErrorBroadcast( null, playlist.id );
						expandedPlaylist = null;
						return;
					} else if ( playlist != null ) {
						final Resources res = getResources();
						if ( res != null ) {
							playlistExpander = new Playlist.PlaylistExpander(
									playlist.id, playlist.name );
							if ( playlistExpander != null ) {
								final String[] filesArray = res
										.getStringArray( filesResId );
								final String[] titlesArray = res
										.getStringArray( titlesResId );
								final String[] descsArray = res
										.getStringArray( descsResId );
								final String[] trackTypesArray = res
										.getStringArray( trackTypesResId );
								// Playback state is copied onto the expander so the expanded
								// playlist keeps the current track, position, repeat and shuffle.
								playlistExpander.setCurrentIndex(playlist.getCurrentIndex());
								playlistExpander.extras.put("position", playlist.extras.get("position"));
								playlistExpander.repeatMode = playlist.repeatMode;
								playlistExpander.shuffleMode = playlist.shuffleMode;
								expandedPlaylist = playlistExpander.expand( filesArray,
										titlesArray, descsArray, trackTypesArray )
										.build();
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}
					// Cancellation available during expanding.
					if ( playlistExpander != null && playlistExpander.isCancelled() ) {
						// Show cancelled state.
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						sendErrorBroadcast( null, playlistId );
					} else if ( expandedPlaylist != null ) {
						setStatus( PlaylistStatus.EXPANDED );
						// AudioService, the broadcast and the current playlist all get the
						// expanded one.
						AudioService.onPlaylistExpanded( expandedPlaylist );
						sendPlaylistExpandedBroadcast( expandedPlaylist );
						if ( saveAfterExpanding ) {
							// Saving happens after the expanded broadcast, so listeners see
							// EXPANDED before SAVING and then SAVED or ERROR_SAVING.
							savePlaylist( expandedPlaylist, filename );
						}
					} else {
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						sendErrorBroadcast( null, playlistId );
					}
				} else {
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					sendErrorBroadcast( null, null );
				}
			} else if ( ACTION_SAVE.equals( action ) ) {
				// Saves whatever is current at the time this intent is handled, not at the time it
				// was sent; a null current playlist ends in ERROR_SAVING.
				setStatus( PlaylistStatus.SAVING );
				final Playlist playlist = getCurrentPlaylist();
				final String filename = intent
						.getStringExtra( EXTRA_FILENAME );
				savePlaylist( playlist, filename );
			} else if ( ACTION_CANCEL.equals( action ) ) {
				// Nothing to do, cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * Returns a playlist only when the file loaded, was not cancelled and passed the age check;
	 * every other outcome returns null with status set to explain why.
	 */
	private Playlist loadPlaylist(String filename, long maxage) {
		playlistLoader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if ( playlistLoader != null ) {
			try {
				// Record the time before loading, to compare it with the
				// file timestamp.
				long nowtimestamp = System.currentTimeMillis();
				playlistLoader.load( this, filename );
				if ( !(playlistLoader.isCancelled() || playlistLoader.hasFailed()) ) {
					// Check to see if the file is still valid.
					long fileage = nowtimestamp - playlistLoader.timestamp;
					// If a max age is set, then it must be <= max age.
					if ( maxage > 0 && (fileage < 0 || fileage > maxage) ) {
						setStatus( PlaylistStatus.STALE );
					} else {
						playlist = playlistLoader.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
						// AudioService is told only for fresh playlists; stale ones are dropped.
						AudioService.onPlaylistLoaded( playlist );
					}
				} else if ( playlistLoader.hasFailed() ) {
					setStatus( PlaylistStatus.ERROR_LOADING );
				}
			} catch ( FileNotFoundException e ) {
				setStatus( PlaylistStatus.NOT_FOUND );
			} catch ( IOException e ) {
				// Any IOException other than a missing file ends as ERROR_LOADING with no
				// broadcast here; the caller sends not-loaded.
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if ( playlist == null || filename == null || "".equals( filename ) ) {
			setStatus( PlaylistStatus.ERROR_SAVING );
			sendErrorBroadcast( filename, null );
		} else {
			setStatus( PlaylistStatus.SAVING );
			// Replaces the loader field, so a later onDestroy or cancel targets this save loader
			// rather than an earlier load.
			playlistLoader = new Playlist.PlaylistLoader(
					playlist );
			if ( playlistLoader == null )
				return;
			// The loader is configured with the playlist, so the save is
			// done on the loader.
			try {
				playlistLoader.save( this,
						filename );
				// At this point we can signal success.
				setStatus( PlaylistStatus.SAVED );
				sendPlaylistSavedBroadcast( filename );
				return;
			} catch ( IOException e ) {
				e.printStackTrace();
			}
			setStatus( PlaylistStatus.ERROR_SAVING );
			sendErrorBroadcast( filename, null );
		}
	}

	/**
	 * Status is persisted on every change so other components can query it through readStatus
	 * without binding to this service.
	 */
	private void setStatus(PlaylistStatus status) {
		// set it on this instance and in persistent storage.
		this.status = status;
		persistStatus( SP_KEY_STATUS, status );
	}

	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences( SP_NAME, Context.MODE_PRIVATE );
		if ( preferences != null ) {
			SharedPreferences.Editor editor = preferences.edit();
			if ( editor != null ) {
				editor.putString( key, status.name() );
				// commit writes synchronously, so a reader right after this call sees the new
				// status.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing was stored yet; a stored name not in PlaylistStatus makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(
				SP_NAME, Context.MODE_PRIVATE );
		if ( preferences != null ) {
			if ( preferences.contains( SP_KEY_STATUS ) ) {
				status = PlaylistStatus.valueOf( preferences.getString( SP_KEY_STATUS,
						PlaylistStatus.UNKNOWN.name() ) );
			}
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus( contextWrapper );
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus( contextWrapper );
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus( contextWrapper );
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Creates an Intent to load a Playlist from file.
	 * 
	 * @param Context
	 *            context: The context.
	 * @param String
	 *            filename: The filename.
	 * @return Intent: The Intent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent( ACTION_LOAD, null, context,
				Audioplayer_1592590857_4e0505aa8e_PlaylistManager.class );
		intent.putExtra( EXTRA_FILENAME, filename );
		// Max age 0 disables the staleness check, so a file of any age is accepted.
		intent.putExtra( EXTRA_MAX_AGE, 0L );
		return intent;
	}

	/**
	 * Broadcast that a Playlist has been loaded.
	 * 
	 * @param Playlist
	 *            playlist: The loaded Playlist.
	 * @param String
	 *            filename: The filename the Playlist was loaded from.
	 */
	private void sendPlaylistLoadedBroadcast(Playlist playlist, String filename) {
		Intent intent = new Intent();
		intent.setAction( BROADCAST_PLAYLIST_LOADED );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		// The current playlist is set before sending so receivers can read it through
		// getCurrentPlaylist straight away.
		setCurrentPlaylist( playlist );
		intent.putExtra( EXTRA_FILENAME, filename );
		intent.putExtra( EXTRA_PLAYLIST_ID, playlist.id );
		broadcastManager.sendBroadcast( intent );
	}

	/**
	 * Broadcast that the previous Playlist was not loaded because it was stale
	 * or non existent.
	 * 
	 * @param String
	 *            filename: The filename that was not loaded.
	 */
	private void sendPlaylistNotLoadedBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		// Carries the status set during loading, STALE, NOT_FOUND or ERROR_LOADING, so receivers
		// can tell why.
		intent.putExtra( EXTRA_STATUS, status.name() );
		intent.putExtra( EXTRA_FILENAME, filename );
		broadcastManager.sendBroadcast( intent );
	}

	/**
	 * Broadcast that the Playlist has been expanded with file data.
	 * 
	 * @param Playlist
	 *            playlist: The expanded Playlist.
	 */
	private void sendPlaylistExpandedBroadcast(Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction( BROADCAST_PLAYLIST_EXPANDED );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		setCurrentPlaylist( playlist );
		intent.putExtra( EXTRA_PLAYLIST_ID, playlist.id );
		broadcastManager.sendBroadcast( intent );
	}

	/**
	 * Broadcast that a Playlist was successfully saved.
	 * 
	 * @param String
	 *            name: The filename that a Playlist was saved to.
	 */
	private void sendPlaylistSavedBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction( BROADCAST_PLAYLIST_SAVED );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		intent.putExtra( EXTRA_FILENAME, filename );
		broadcastManager.sendBroadcast( intent );
	}

	/**
	 * Broadcast that an error has occurred while loading, saving or expanding a
	 * Playlist.
	 * 
	 * @param String
	 *            filename: The filename that a Playlist was not loaded from or
	 *            saved to.
	 * @param String
	 *            playlistId: The ID of the Playlist at the time of calling.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction( BROADCAST_ERROR );
		intent.addCategory( Intent.CATEGORY_DEFAULT );
		// Filename and playlist id are optional; receivers must expect either extra to be absent.
		intent.putExtra( EXTRA_STATUS, status.name() );
		if ( filename != null )
			intent.putExtra( EXTRA_FILENAME, filename );
		if ( playlistId != null )
			intent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		broadcastManager.sendBroadcast( intent );
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

}
