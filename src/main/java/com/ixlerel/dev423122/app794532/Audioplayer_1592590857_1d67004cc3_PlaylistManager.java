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
 * Background service that loads, expands and saves playlists one request at a time, and reports
 * each result as a local broadcast. Its status is kept in shared preferences so that other
 * components can read it.
 */
public class Audioplayer_1592590857_1d67004cc3_PlaylistManager extends IntentService {
	/**
	 * Returns the common prefix of the service's action and broadcast strings.
	 */
	public static String getActionPrefix() {
		return SERVICE_PREF;
	}

	/**
	 * Indicates whether playlist expansion is currently taking place.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		// Expansion counts as both loading and saving, so isLoading and isSaving also report true
		// while it runs.
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Indicates whether playlist file loading or expansion is currently taking place.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Indicates whether saving or expansion of a playlist is currently taking place.
	 */
	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns an intent that loads the specified playlist file into the service's
	 * pending playlist, regardless of the file's age.
	 */
	 static Intent createLoadIntent(
			final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1592590857_1d67004cc3_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);

		// a max age of 0 disables the staleness check
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Sets the pending playlist.
	 */
	static void setPendingPlaylist(Playlist playlist) {
		pendingPlaylist = playlist;
	}

	/**
	 * Returns the pending playlist, i. e. the one most recently loaded or expanded.
	 */
	static Playlist getPendingPlaylist() {
		return pendingPlaylist;
	}

	// helper
	/**
	 * Sets the current status information and stores it in the shared preferences.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// Every change is written to preferences at once, so readStatus in other components sees
		// the new state.
		storeStatus("STATUS", status);
	}

	/**
	 * Stores the status under the given key in the service's shared preferences.
	 */
	private void storeStatus(String key, PlaylistStatus status) {
		// This preferences file name and the "STATUS" key must match readStatus, or the status
		// can't be read back.
		SharedPreferences sp = getSharedPreferences("com.ixlerel.dev423122.app794532" +
				".Audioplayer_1592590857_1d67004cc3.PlaylistManager",
				Context.MODE_PRIVATE);

		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();

			if (spe != null) {
				spe.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the next step runs.
				spe.commit();
			}
		}
	}

	private static final String EXTRA_STATUS =
			"com.ixlerel.dev423122.app794532" + ".PlaylistManager" + ".extra.STATUS";

	/**
	 * Returns the status last stored by the service.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		// If nothing has been stored yet, the status stays UNKNOWN.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences("com.ixlerel.dev423122.app794532"
				+ ".Audioplayer_1592590857_1d67004cc3.PlaylistManager", Context.MODE_PRIVATE);

		if ((sp != null) && sp.contains("STATUS"))
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	/**
	 * Broadcasts that the playlist has been saved to the given file.
	 */
	private void broadcastSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(i);
	}
	
	/**
	 * Broadcasts an error together with the current status.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers can tell the kind of failure from the status sent with the error.
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			i.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcastManager.sendBroadcast(i);
	}
	/**
	 * Creates the service, naming its worker thread after the class.
	 */
	public Audioplayer_1592590857_1d67004cc3_PlaylistManager() {
		super("Audioplayer_1592590857_1d67004cc3_PlaylistManager");
	}

	/**
	 * Playlist handed over between the service and its clients.
	 */
	private static Playlist pendingPlaylist = null;
	/**
	 * Current status indicator used to synchronize playlist operations in the
	 * activity and the service.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * A file reference that can be used for loading or saving a playlist file.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	/**
	 * The expander used for the most recent playlist expansion.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * A flag that indicates that the pending request has been aborted by the user.
	 */
	private volatile boolean cancelled;
	/**
	 * Local broadcast manager used to report the results of the operations.
	 */
	private LocalBroadcastManager broadcastManager;

	// ----- android service method overrides -----
	@Override
	public void onCreate() {
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Cancels running operations, except for a playlist being saved.
	 */
	@Override
	public void onDestroy() {
		// A save in progress is left to finish so the file is not left half written. Loads and
		// expansions are cancelled.
		if ((status != PlaylistStatus.SAVING) &&
			(playlistFile != null) &&
			(playlistFile.isRunning() || playlistFile.isPending()))
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if ((expander != null) &&
			(expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	/**
	 * Handles the cancel action immediately on the calling thread, as it has to
	 * interrupt the operation running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// IntentService runs its queued intents one after another, so a cancel queued behind a
		// running job would arrive too late. It is acted on here, before the intent is queued.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			if (playlistFile != null)
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null)
				expander.cancel();

			// The cancel intent still goes to super below, and onHandleIntent ignores it.
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Performs the requested load, expand or save operation on the worker thread and
	 * reports the result by a local broadcast.
	 *
	 * @param  intent the request holding the action and its extras
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				// An empty or missing file name fails at once, without creating a loader.
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist newPlaylist = loadPlaylist(filename, maxAgeMilliSecs);

				// Cancellation is checked after loading, so a playlist read before the cancel
				// arrived is thrown away rather than announced.
				if (cancelled || ((playlistFile != null) && playlistFile.isCancelled())
				|| ((expander != null) && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (newPlaylist != null) {
					if (newPlaylist != null) {
						final Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The pending playlist is set before the broadcast, so receivers can fetch
						// it with getPendingPlaylist.
						setPendingPlaylist(newPlaylist);
				
						i.putExtra(EXTRA_FILENAME, filename);
						i.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
				
						broadcastManager.sendBroadcast(i);
					}
				}
				else {
					final Intent i = new Intent();
					i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells receivers why nothing was loaded, e.g. STALE or NOT_FOUND.
					i.putExtra(EXTRA_STATUS, status.name());
					i.putExtra(EXTRA_FILENAME, filename);
			
					broadcastManager.sendBroadcast(i);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlistToExpand = getPendingPlaylist();

				if (playlistToExpand == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);

					return;
				}

				Playlist newPlaylist = null;
				
				// A missing resource id defaults to 0.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty file name turns off saving after expansion, whatever the flag says.
				boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				String playlistId = playlistToExpand.id;

				// A cancel that came before this request started skips the expansion.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistToExpand.id);

					return;
				}
				else {
					Resources res = getResources();

					if (res != null) {
						expander = new Playlist.PlaylistExpander(playlistToExpand.id,
								playlistToExpand.title);

						if (expander != null) {
							// parallel string arrays describing the tracks to add
							String[] saFilePathNames = res.getStringArray(filesResId);
							String[] saTrackTitles = res.getStringArray(titlesResId);
							String[] saTrackDescriptions = res.getStringArray(descriptionsResId);
							String[] saTrackTypes = res.getStringArray(trackTypesResId);

							// The new playlist takes its folder, extension, subfolder and filter
							// from the source playlist.
							expander.folder = playlistToExpand.folder;
							expander.extras.put("extension", playlistToExpand.extras.get("extension"));
							expander.extras.put("subFolder", playlistToExpand.extras.get("subFolder"));
							expander.extras.put("filter", playlistToExpand.extras.get("filter"));

							newPlaylist = expander.expand(saFilePathNames, saTrackTitles, 
									saTrackDescriptions, saTrackTypes).build();
						}
					}
				}

				// A cancel during expand() overrides any result it returned.
				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);

					return;
				}

				if (newPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// The service is told about the new playlist.
					AudioService.onPlaylistExpanded(newPlaylist);

					if (newPlaylist != null) {
						final Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
					
						setPendingPlaylist(newPlaylist);
					
						i.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					
						broadcastManager.sendBroadcast(i);
					}

					// Saving happens after the expanded broadcast, so receivers get the playlist
					// before the file is written.
					if (saveAfterExpanding)
						savePlaylist(newPlaylist, filename);
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// savePlaylist reports an error itself when there is no pending playlist or no
				// file name.
				savePlaylist(getPendingPlaylist(), filename);
			}
			else if (ACTION_CANCEL.equals(action))
				;
		}
	}

    // ----- playlist loading and saving methods -----
    /**
	 * Loads the playlist file with the specified file name. A playlist whose file is
	 * older than the given maximum age is not read and marked as stale.
     *
     * @param  filename the name of the playlist file to be loaded
     * @param  maxAgeMilliSecs the maximum accepted age of the file; 0 or less accepts any age
     * @return the loaded playlist, or null if none was read
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMilliSecs) {
		playlistFile = new Playlist.PlaylistLoader();
		Playlist newPlaylist = null;

		if (playlistFile != null) {
			try {
				// The time is taken before the load starts, so the age is measured from the start
				// of the request.
				long filetimeMilliSecs = System.currentTimeMillis();
				playlistFile.load(this, filename);

				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					// Age = start time minus the file's lastModified. Example: a file modified 2
					// days ago gives 172800000 ms, which is more than the one-day default of
					// 86400000, so it is STALE and is not read.
					filetimeMilliSecs = filetimeMilliSecs - playlistFile.timestamp;
			
					// A negative age (a file time in the future) also counts as stale. A max age
					// of 0 or less turns the check off.
					if ((maxAgeMilliSecs > 0) && ((filetimeMilliSecs < 0) ||
							(filetimeMilliSecs > maxAgeMilliSecs))) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// The file is read only after it passes the age check.
						newPlaylist = playlistFile.getPlaylist(this);
					
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(newPlaylist);
					}
				}
				else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return newPlaylist;
	}

	/**
	 * Saves the specified playlist into the playlist file with the given name, where a
	 * relative or absolute path can be part of the filename.
	 *
	 * @param playlist the playlist to save
	 * @param filename the name of the playlist file to be written
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null file name or an empty file name skips the write and falls
		// through to ERROR_SAVING.
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			playlistFile = new Playlist.PlaylistLoader(playlist);

			if (playlistFile == null)
				return;

			try {
				playlistFile.save(this, filename);

				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);

				// This return is the only way to skip the error report below.
				return;
			} catch(IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * These prefixes make up the action, broadcast and extra names. Senders and receivers must
	 * build the same strings.
	 */
	private static final String PACKAGE_PREF = ".PlaylistManager" + ".";

	private static final String SERVICE_PREF = "com.ixlerel.dev423122.app794532" +
		".Audioplayer_1592590857_1d67004cc3" + PACKAGE_PREF;

	private static final String ACTION_PREF = SERVICE_PREF + "action.";
	private static final String ACTION_LOAD = ACTION_PREF + "LOAD";
	private static final String ACTION_EXPAND = ACTION_PREF + "EXPAND";
	private static final String ACTION_SAVE = ACTION_PREF + "SAVE";
	private static final String ACTION_CANCEL = ACTION_PREF + "CANCEL";

	private static final String BROADCAST_PREF = SERVICE_PREF + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREF + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREF + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREF + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREF + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREF + "ERROR";

	/**
	 * Name of the playlist file to load or save.
	 */
	private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532" + PACKAGE_PREF + "extra.FILENAME";
	/**
	 * Id of the most recently loaded or expanded playlist.
	 */
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532" + PACKAGE_PREF + "extra.PLAYLIST_ID";
	/**
	 * Maximum accepted age of a playlist file in milliseconds.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532" + PACKAGE_PREF + "extra.MAX_AGE_MILLISECS";
	/**
	 * Flag to indicate that the expanded playlist is to be saved to file right after
	 * expansion.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532" + PACKAGE_PREF + "extra.SAVE_AFTER_EXPANDING";
	/**
	 * Resource id of the string array holding the track files used for expansion.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532" + PACKAGE_PREF + "extra.FILES_RES_ID";
	/**
	 * Resource id of the string array holding the track titles used for expansion.
	 */
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532" + PACKAGE_PREF + "extra.TITLES_RES_ID";
	/**
	 * Resource id of the string array holding the track descriptions used for
	 * expansion.
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532" + PACKAGE_PREF + "extra.DESCRIPTIONS_RES_ID";
	/**
	 * Resource id of the string array holding the track types used for expansion.
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532" + PACKAGE_PREF + "extra.TRACK_TYPES_RES_ID";
}
