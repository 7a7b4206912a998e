/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. onHandleIntent dispatches on the intent action to
 * loadPlaylist, to the inline expansion code, or to savePlaylist. Each step records its progress
 * through setStatus, both in memory and in shared preferences, so the static getStatus helpers can
 * report it to other components. The static lastPlaylist is set after a successful load or
 * expansion and is the input to later expand and save requests. Cancel requests are handled in
 * onStartCommand on the main thread and act through the volatile cancelled flag, loader and
 * expander.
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

public class Audioplayer_1592590857_c372e373de_PlaylistManager extends IntentService {
	/**
	 * Written by the worker thread and read by onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by every loadPlaylist and savePlaylist call. onStartCommand and onDestroy set its
	 * state to CANCELLED from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Assigned during an expand request so that cancel requests and onDestroy can reach the
	 * running expansion.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a cancel intent. It is checked after a load returns and before an expansion starts.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it is shared across service instances and readable through getLastPlaylist.
	 * broadcastLoaded and broadcastExpanded set it; expand and save requests read it.
	 */
	private static Playlist lastPlaylist;
	
	private LocalBroadcastManager localBroadcast;
	
	public Audioplayer_1592590857_c372e373de_PlaylistManager() {
		// IntentService needs this no-argument constructor, and the string names its worker
		// thread.
		super("Audioplayer_1592590857_c372e373de_PlaylistManager");
	}
	
	static void setLastPlaylist(Playlist p) {
		lastPlaylist = p;
	}
	
	static Playlist getLastPlaylist() {
		return lastPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained before any intent is handled, because every broadcast method sends through it.
		localBroadcast = LocalBroadcastManager.getInstance(this);
		
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is left alone, so a save in progress is not marked
		// cancelled. The expander is cancelled in either case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, so a cancel takes effect while
		// onHandleIntent is still busy with an earlier request rather than waiting in the queue.
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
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
		// The superclass queues every intent, cancel intents included, for onHandleIntent.
		// onHandleIntent does nothing with a cancel intent.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is missing, the maximum age is 24 hours, which is 86,400,000 ms.
				// createLoadIntent passes 0 instead, which turns the age check off.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (filename != null && !"".equals(filename)) {
					Playlist p = null;
					p = loadPlaylist(filename, maxAge);
					// Cancellation is checked only after loadPlaylist returns, and any of the
					// three signals turns the result into CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					} 
					// A null result means the playlist was stale, not found or failed to load. The
					// NOT_LOADED broadcast carries the status name, for example STALE, so
					// receivers can tell which.
					if (p != null) {
						broadcastLoaded(filename, p);
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						localBroadcast.sendBroadcast(broadcastIntent);
					}
				} else {
					// A null or empty filename is reported as ERROR_LOADING. A null filename is
					// left out of the error extras.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				// Taken as a snapshot so that the whole expansion works on one playlist even if
				// lastPlaylist is replaced meanwhile.
				final Playlist beforePlaylist = lastPlaylist;
				
				if (beforePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = beforePlaylist.id;
				
				// Callers must supply all four ids. The default of 0 names no resource, and
				// getStringArray then throws Resources.NotFoundException.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// Saving happens only when the extra is true and the filename is not "". A null
				// filename passes this test, but savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = (!"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

				
				Playlist afterPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, beforePlaylist.id);
					return;
				} else if (beforePlaylist != null) {
					final Resources res = this.getResources();
					if (res != null) {
						// The expander is seeded with the source playlist's id, title, author,
						// artwork, "album" extra and description before the track arrays are
						// added.
						expander = new Playlist.PlaylistExpander(beforePlaylist.id, beforePlaylist.title);
						if (expander != null) {
							expander.author = beforePlaylist.author;
							expander.artwork = beforePlaylist.artwork;
							expander.extras.put("album", beforePlaylist.extras.get("album"));
							expander.description = beforePlaylist.description;

							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descriptions = res.getStringArray(descriptionsResId);
							final String[] trackTypes = res.getStringArray(trackTypesResId);
							// The four arrays are passed in the order files, titles, descriptions,
							// track types.
							afterPlaylist = expander
									.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// A cancellation during expansion takes precedence over any playlist that was
				// built.
				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (afterPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Called with the expanded playlist, before broadcastExpanded replaces
					// lastPlaylist with it.
					AudioService.onPlaylistExpanded(afterPlaylist);
					// The broadcast goes out before the optional save, so receivers learn of the
					// expansion even if the save then sends an ERROR broadcast.
					broadcastExpanded(filename, beforePlaylist, afterPlaylist);
					if (saveAfterExpanding) {
						savePlaylist(afterPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}

				
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist was last loaded or expanded. If there is none,
				// savePlaylist reports ERROR_SAVING.
				final Playlist p = lastPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(p, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns the playlist only when the load succeeds and passes the age check. Otherwise it
	 * returns null, and the status shows why: STALE, NOT_FOUND or ERROR_LOADING. A cancelled load
	 * sets no status here.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist p = null;
		loader = new Playlist.PlaylistLoader();

		if (loader != null) {
			try {
				// The time is read before loading, so the time the load itself takes does not
				// count toward the playlist's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);

				if (!(loader.isCancelled() || loader.hasFailed())) {
					final long timestamp = loader.timestamp;
					// For example, with maxAge 86,400,000 and a timestamp 25 hours before now, age
					// is 90,000,000, which exceeds maxAge, so the status is STALE. A negative age,
					// from a timestamp in the future, is also stale.
					final long age = (now - timestamp);
					// a maximum age of 0 or less accepts a playlist of any age
					if (maxAge > 0
							&& ((age < 0) || (age > maxAge))) {
						setStatus(PlaylistStatus.STALE);
						p = null;
					} else {
						p = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told only about a fresh playlist, never about a stale
						// one.
						AudioService.onPlaylistLoaded(p);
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
		}

		return p;
	}

	/**
	 * The success path returns right after the SAVED broadcast. A null playlist, a null or empty
	 * filename, or an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(final Playlist p, final String filename) {
		if (p != null) {
			if (filename != null && !"".equals(filename)) {
				setStatus(PlaylistStatus.SAVING);
				// Stored in the field so that a cancel request or onDestroy can reach the loader
				// while it saves.
				loader = new Playlist.PlaylistLoader(p);
				if (loader != null) {
					try {
						loader.save(this, filename);
						setStatus(PlaylistStatus.SAVED);
						broadcastSaved(filename);
						return;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastLoaded(final String filename, final Playlist p) {
		if (p != null) {
			final Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// lastPlaylist is set before sending, so receivers that call getLastPlaylist see the
			// newly loaded playlist.
			setLastPlaylist(p);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, p.id);
			localBroadcast.sendBroadcast(intent);
		}
	}

	private void broadcastExpanded(final String filename, final Playlist before, final Playlist after) {
		if (after != null) {
			final Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The expanded playlist replaces lastPlaylist before receivers hear of it. Only its id
			// is sent.
			setLastPlaylist(after);
			intent.putExtra(EXTRA_PLAYLIST_ID, after.id);
			localBroadcast.sendBroadcast(intent);
		}
	}

	private void broadcastSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcast.sendBroadcast(intent);
	}

	/**
	 * Carries the current status as an enum name. Filename and id are added only when non-null, so
	 * receivers must allow for either extra to be missing.
	 */
	private void broadcastError(final String filename, final String id) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		localBroadcast.sendBroadcast(intent);
	}
	
	static Intent createLoadIntent(final Context context, final String filename) {
		// Builds an explicit intent aimed at this service.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_c372e373de_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// a maximum age of 0 accepts a playlist of any age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private static final String TAG_STATUS = "STATUS";

	/**
	 * Keeps the in-memory field for this instance and the preference copy for the static getStatus
	 * readers.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		saveStatus(TAG_STATUS, newStatus);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(
				"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c372e373de.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the status is stored before setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored. Stored values are enum names written by
	 * saveStatus, so valueOf maps them back.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context
				.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c372e373de.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(TAG_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(TAG_STATUS,
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads the stored status, so it reflects the last step recorded even after the service has
	 * stopped.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Action and broadcast names share this prefix, while the extra keys below use a different
	 * one.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c372e373de.PlaylistManager.";
	}
	

	public static final String ACTION_LOAD = getActionPrefix()
			+ "action.LOAD";
	public static final String ACTION_CANCEL = getActionPrefix()
			+ "action.CANCEL";
	public static final String ACTION_EXPAND = getActionPrefix()
			+ "action.EXPAND";
	public static final String ACTION_SAVE = getActionPrefix()
			+ "action.SAVE";
	public static final String EXTRA_FILENAME =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * These are sent only through LocalBroadcastManager, so only receivers registered with it in
	 * this process get them.
	 */
	public static final String ACTION_PLAYLIST_LOADED = getActionPrefix()
			+ "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix()
			+ "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix()
			+ "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = getActionPrefix()
			+ "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = getActionPrefix()
			+ "broadcast.ERROR";

}
