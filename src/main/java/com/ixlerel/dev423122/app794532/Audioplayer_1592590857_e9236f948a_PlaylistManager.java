/*
 * Background service that loads, expands and saves a playlist, handling one queued intent at a
 * time on the IntentService worker thread. onHandleIntent dispatches on the action. loadPlaylist
 * and savePlaylist drive a Playlist.PlaylistLoader, and expansion merges string-array resources
 * into the current playlist through a Playlist.PlaylistExpander. Each status change goes through
 * setStatus, which stores it in shared preferences so the static getStatus helpers can read it
 * from any context, and outcomes are reported as local broadcasts. A cancel intent is caught on
 * the main thread in onStartCommand before it is queued, and it sets flags that the worker checks.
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

public class Audioplayer_1592590857_e9236f948a_PlaylistManager
extends IntentService
{
	public static final String ACTION_LOAD = Audioplayer_1592590857_e9236f948a_PlaylistManager.getActionPrefix() + "action.LOAD";
	public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String ACTION_EXPAND = Audioplayer_1592590857_e9236f948a_PlaylistManager.getActionPrefix() + "action.EXPAND";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String ACTION_SAVE = Audioplayer_1592590857_e9236f948a_PlaylistManager.getActionPrefix() + "action.SAVE";
	public static final String ACTION_CANCEL = Audioplayer_1592590857_e9236f948a_PlaylistManager.getActionPrefix() + "action.CANCEL";
	private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_e9236f948a.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	public static final String BROADCAST = Audioplayer_1592590857_e9236f948a_PlaylistManager.getActionPrefix() + "broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = Audioplayer_1592590857_e9236f948a_PlaylistManager.BROADCAST + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = Audioplayer_1592590857_e9236f948a_PlaylistManager.BROADCAST + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = Audioplayer_1592590857_e9236f948a_PlaylistManager.BROADCAST + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = Audioplayer_1592590857_e9236f948a_PlaylistManager.BROADCAST + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = Audioplayer_1592590857_e9236f948a_PlaylistManager.BROADCAST + "ERROR";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
	/**
	 * Playlist shared by every instance of the service and by callers of getPlaylist and
	 * setPlaylist; a successful load or expansion replaces it, and expand and save read from it.
	 */
	private static Playlist playlist = (null);
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	/**
	 * Volatile because onStartCommand and onDestroy write these on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Set when a cancel intent arrives and never cleared, so it stays true for every later intent
	 * this instance handles.
	 */
	private volatile boolean cancelled;

	/**
	 * Last status set; broadcastError and the not-loaded broadcast send its name, so setStatus
	 * must run before them.
	 */
	private volatile PlaylistStatus status;
	
	static void setPlaylist(Playlist playlist)
	{
		Audioplayer_1592590857_e9236f948a_PlaylistManager.playlist = playlist;
	}

	static Playlist getPlaylist()
	{
		return playlist;
	}

	public Audioplayer_1592590857_e9236f948a_PlaylistManager()
	{
		super("Audioplayer_1592590857_e9236f948a_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	}

	public void onCreate()
	{
		super.onCreate();
		this.broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	public void onDestroy()
	{
		// The loader is left alone while saving, since savePlaylist reuses the loader field for
		// the write; otherwise a pending or running load is marked cancelled, and a pending or
		// running expansion is cancelled.
		if (this.status != PlaylistStatus.SAVING)
			if (this.loader != null)
				if ((this.loader.isRunning()) || (this.loader.isPending()))
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (this.expander != null)
			if ((this.expander.isRunning()) || (this.expander.isPending()))
				this.expander.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the main thread when an intent arrives, before it is queued, so a cancel can reach a
	 * load or expansion already running on the worker thread; other actions pass straight through
	 * to the queue.
	 */
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
			if (ACTION_CANCEL.equals(intent.getAction()))
			{
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		return super.onStartCommand(intent, flags, startId);
	}

	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to 86,400,000 ms (24 hours) when the extra is absent; createLoadIntent
				// passes 0, which loadPlaylist treats as no age limit.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
				if ((filename != null) && (!"".equals(filename)))
				{
					Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// A cancel that arrived during the load wins over its result: the flag or a
					// cancelled loader or expander leads to CANCELLED_LOADING and an error
					// broadcast, even if a playlist was read.
					if ((!cancelled) && ((loader == null) || (!loader.isCancelled())) && ((expander == null) || (!expander.isCancelled())))
					{
						if (loadedPlaylist != null)
						{
							if (loadedPlaylist != null)
							{
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								playlist = loadedPlaylist;
								broadcast.putExtra(EXTRA_FILENAME, filename);
								broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
								broadcaster.sendBroadcast(broadcast);
							}
						}
						else
						{
							// A null result means the load did not yield a playlist, and the
							// status set by loadPlaylist, such as STALE, NOT_FOUND or
							// ERROR_LOADING, goes in the broadcast so receivers can tell which.
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory("android.intent.category.DEFAULT");
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(broadcast);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					// A null or empty filename fails at once with ERROR_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Local copy of the shared playlist, so the whole expansion works on one object.
				Playlist sourcePlaylist = playlist;
				if (sourcePlaylist != null)
				{
					String playlistId = sourcePlaylist.id;
					Playlist expandedPlaylist = (null);
					// Ids of the string-array resources passed to the expander; each is 0 when its
					// extra is missing.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					int saveAfterExpanding;
					// Saving needs the extra set to true and a filename other than the empty
					// string; a null filename still yields 1 here, and savePlaylist then ends in
					// ERROR_SAVING.
					if (("".equals(filename)) || (!intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)))
						saveAfterExpanding = 0;
					else
						saveAfterExpanding = 1;
					// A cancel received before this intent was dequeued stops the expansion before
					// any resources are read.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					}
					else
					{
						if (sourcePlaylist != null)
						{
							Resources res = getResources();
							if (res != null)
							{
								expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
								if (expander != null)
								{
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									// The expander starts from the source playlist's current
									// lists, and expand combines them with the resource arrays
									// before build creates the new playlist.
									expander.files = sourcePlaylist.files;
									expander.titles = sourcePlaylist.titles;
									expander.descriptions = sourcePlaylist.descriptions;
									expander.trackTypes = sourcePlaylist.trackTypes;
									expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// A cancel from onStartCommand during expand gives CANCELLED_EXPANDING; a null
					// result without a cancel gives ERROR_EXPANDING.
					if ((expander == null) || (!expander.isCancelled()))
					{
						if (expandedPlaylist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							// Passes the expanded playlist.
							AudioService.onPlaylistExpanded(expandedPlaylist);
							if (expandedPlaylist != null)
							{
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								playlist = expandedPlaylist;
								broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcaster.sendBroadcast(broadcast);
							}
							// The save runs after the expanded broadcast, so receivers get
							// PLAYLIST_EXPANDED before PLAYLIST_SAVED or ERROR.
							if (saveAfterExpanding != 0)
								savePlaylist(expandedPlaylist, filename);
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// No playlist is held, so there is nothing to expand and the error carries
					// neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the shared playlist holds; savePlaylist reports an error if it is
				// null or the filename is null or empty.
				savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Loads through a new loader kept in the loader field so a cancel can reach it, and returns
	 * the playlist only if the load was not cancelled, did not fail and passes the age check;
	 * otherwise it returns null with the reason left in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist loadedPlaylist = (null);
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
			try
			{
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if ((!loader.isCancelled()) && (!loader.hasFailed()))
				{
					Playlist.PlaylistLoader currentLoader = loader;
					long savedAt = currentLoader.timestamp;
					// A maxAge of 0 or less accepts any age; otherwise the save time must lie
					// within maxAge before now. With maxAge 1000 and now 5000, savedAt 4500 gives
					// 500 and passes, while savedAt 6000 gives -500, a save time in the future,
					// and the playlist is STALE.
					if ((maxAge <= 0L) || ((now - savedAt >= 0L) && (now - savedAt <= maxAge)))
					{
						loadedPlaylist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (IOException e)
			{
				// A missing file gets its own NOT_FOUND status and no stack trace.
				if ((e instanceof FileNotFoundException))
					setStatus(PlaylistStatus.NOT_FOUND);
				else
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		return loadedPlaylist;
	}

	/**
	 * Writes the playlist through a loader built around it and broadcasts PLAYLIST_SAVED on
	 * success; a null playlist, a null or empty filename or an IOException falls through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename)
	{
		int canSave = 0;
		if (playlistToSave != null)
			if (filename != null)
				if (!"".equals(filename))
					canSave = 1;
		if (canSave != 0)
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlistToSave);
			if (loader == null)
				return;
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Returning here keeps the error steps below for failures only.
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Keeps the field and the stored copy in step, so other components see each change through
	 * getStatus.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		saveStatus(PREF_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus value)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, value.name());
				// commit writes synchronously, so the status is stored before any broadcast that
				// follows.
				editor.commit();
			}
		}
	}

	/**
	 * Reads the status last stored by any service instance, or UNKNOWN if none is stored; the
	 * stored string must be a PlaylistStatus constant name, as valueOf requires.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains(PREF_STATUS))
			{
				status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, status.name()));
			}
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		boolean expanding = false;
		if (getStatus(contextWrapper) == PlaylistStatus.EXPANDING)
			expanding = true;
		return expanding;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		boolean loadingOrExpanding = true;
		PlaylistStatus status = getStatus(contextWrapper);
		if ((status != PlaylistStatus.LOADING) && (status != PlaylistStatus.EXPANDING))
		{
			loadingOrExpanding = false;
		}
		return loadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		boolean savingOrExpanding = true;
		PlaylistStatus status = getStatus(contextWrapper);
		if ((status != PlaylistStatus.SAVING) && (status != PlaylistStatus.EXPANDING))
		{
			savingOrExpanding = false;
			return savingOrExpanding;
		}
		return savingOrExpanding;
	}

	static Intent createLoadIntent(Context context, String filename)
	{
		// Max age 0 makes loadPlaylist accept the file however old it is.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_e9236f948a_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastSaved(String filename)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory("android.intent.category.DEFAULT");
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcast);
	}

	/**
	 * Reports a failure with the current status name; filename and playlist id are added only when
	 * not null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory("android.intent.category.DEFAULT");
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(broadcast);
	}

	/**
	 * Prefix of the action and broadcast names; the static constants call it during class
	 * initialisation.
	 */
	public static String getActionPrefix()
	{
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_e9236f948a.PlaylistManager.";
	}
}
