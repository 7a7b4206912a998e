/*
 * Runs as a queued background service that loads a saved playlist from a file, expands the current
 * playlist with string-array resources, and saves a playlist back to a file, reporting each
 * outcome through local broadcasts. Requests are handled one at a time by onHandleIntent on the
 * IntentService worker thread. A cancel request is also seen at once on the main thread by
 * onStartCommand, which flags the shared volatile loader, expander and cancelled fields. The
 * active playlist lives in a static field shared across the process, so an expand or save request
 * needs a successful load or set call first. Every status change is written to private shared
 * preferences so other components can poll it through the static status helpers.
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

public class Audioplayer_1592590857_89f64c95f6_PlaylistManager extends IntentService {
	private static final String PACKAGE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_89f64c95f6";

	private static final String ACTION_PREFIX = PACKAGE + ".PlaylistManager.";

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	private static final String ACTION_LOAD = PACKAGE + ".PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = PACKAGE + ".PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = PACKAGE +  ".PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = PACKAGE +  ".PlaylistManager.action.CANCEL";

	public static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";

	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	private static final String BROADCAST_PREFIX = PACKAGE +  ".PlaylistManager.broadcast.";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

	private static final String PLAYLIST_MANAGER_PREFERENCES = PACKAGE + ".PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	private android.support.v4.content.LocalBroadcastManager broadcaster;

	/**
	 * Held statically so it outlives each service instance; a successful load or expand replaces
	 * it, and a save request reads it.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Marks a pending or running load as cancelled on destroy, but not while saving, so the
		// loader that savePlaylist stores for a save is left untouched.
		if (status != PlaylistStatus.SAVING
				&& loader != null
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * These fields are volatile because onStartCommand and onDestroy touch them on the main thread
	 * while onHandleIntent reads and writes them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;

	public Audioplayer_1592590857_89f64c95f6_PlaylistManager() {
		super("Audioplayer_1592590857_89f64c95f6_PlaylistManager");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while an
		// earlier request is still being handled; the intent still goes to super, which queues it,
		// hence the empty cancel branch in onHandleIntent.
		if (intent != null) {
			final String action = intent.getAction();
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
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, when the extra is
				// absent; createLoadIntent passes 0, which accepts a saved playlist of any age.
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
				// Checked before the null test so that a cancelled load reports CANCELLED_LOADING
				// through the error broadcast instead of the not-loaded broadcast.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// A null result here means STALE, NOT_FOUND or ERROR_LOADING as set by
				// loadPlaylist, and the status extra tells receivers which; for example, a file
				// saved 90,000,000 ms ago under the one-day limit gives STALE.
				if (playlist == null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcastIntent);
					return;
				}
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local so the parent stays the same for the whole expansion even
				// if the static field changes.
				final Playlist parent = currentPlaylist;
				final String parentId;
				Playlist result;
				if (parent == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				else {
					parentId = parent.id;
					// Each resource id defaults to 0 when the extra is absent; all four are read
					// as string arrays below.
					final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving is requested only when the flag is set and the filename is not empty;
					// a null filename passes this test and savePlaylist then reports ERROR_SAVING.
					boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, parent.id);
						return;
					}
					else if (parent != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(parent.id, parent.folder);
							if (expander != null) {
								String[] files = resources.getStringArray(filesId);
								String[] titles = resources.getStringArray(titlesId);
								String[] descriptions = resources.getStringArray(descriptionsId);
								String[] trackTypes = resources.getStringArray(trackTypesId);
								// The expander starts from the parent's own arrays, and expand
								// then receives the resource arrays before build produces the new
								// playlist.
								expander.files = parent.files;
								expander.titles = parent.titles;
								expander.descriptions = parent.descriptions;
								expander.trackTypes = parent.trackTypes;
								result = expander.expand(files, titles, descriptions, trackTypes).build();
							}
							else {
								result = null;
							}
						}
						else {
							result = null;
						}
					}
					else {
						result = null;
					}
					// Cancellation wins over a built result, so an expansion cancelled through
					// onStartCommand or onDestroy is reported as CANCELLED_EXPANDING even if build
					// returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, parentId);
						return;
					}
					else if (result != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The listener is given the expanded result.
						AudioService.onPlaylistExpanded(result);
						if (result != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before broadcasting, so a receiver
							// that gets the id can read the expanded playlist through
							// getCurrentPlaylist.
							currentPlaylist = result;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						// Saving follows the expanded broadcast, so receivers first get
						// PLAYLIST_EXPANDED and then PLAYLIST_SAVED or an error.
						if (save) {
							savePlaylist(result, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, parentId);
					}
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whichever playlist is current; with none set, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Reads the file with a fresh loader kept in the shared field so a cancel can reach it, and
	 * returns the playlist only when the read succeeded and is fresh enough; every other outcome
	 * returns null and leaves the reason in the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			Playlist result = null;
			try {
				// Taken before the read, so the age is measured from the start of the load.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// With a one-day limit, a timestamp 3,600,000 ms before now gives age
					// 3,600,000 and counts as FRESH; a timestamp later than now gives a negative
					// age, which counts as STALE whenever a positive limit applies.
					long age = now - loader.timestamp;
					// A non-positive maximum age accepts a saved playlist of any age.
					if (maxAgeMillisecs <= 0L || (age >= 0L && age <= maxAgeMillisecs)) {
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
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			return result;
		}
		else {
			return null;
		}
	}

	/**
	 * Rejects a null playlist or a null or empty filename, then wraps the playlist in a new loader
	 * stored in the shared field and writes it; success broadcasts PLAYLIST_SAVED, and an
	 * IOException sets ERROR_SAVING and sends the error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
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
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the in-memory field and the persisted copy in step: the field feeds the status extra
	 * of broadcasts, and the persisted copy feeds getStatus.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(STATUS_KEY, newStatus);
	}

	private void saveStatus(final String key, final PlaylistStatus status) {
		SharedPreferences sharedPreferences = getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a getStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; otherwise the stored name is turned back
	 * into the enum constant.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains(STATUS_KEY)) {
				status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static boolean isExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * True for LOADING and also for EXPANDING.
	 */
	static boolean isLoading(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Builds an explicit load request with a maximum age of 0, which loadPlaylist treats as no age
	 * limit.
	 */
	static Intent createLoadIntent(final Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_89f64c95f6_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Carries the current status name so receivers can tell the cause; the filename and playlist
	 * id extras are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}
}
