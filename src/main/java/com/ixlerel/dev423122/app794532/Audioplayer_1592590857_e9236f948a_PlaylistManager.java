package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves the shared playlist on its worker thread, persists
 * each status step to shared preferences and reports results through local broadcasts.
 */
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
	 * Static so the playlist outlives each service instance; only successful load or expand
	 * replaces it.
	 */
	private static Playlist playlist = (null);
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Set once by a cancel intent and never reset, so later intents handled by this same instance
	 * also see themselves as cancelled.
	 */
	private volatile boolean cancelled;

	private volatile PlaylistStatus status;
	
	static void setPlaylist(Playlist paramPlaylist)
	{
		Audioplayer_1592590857_e9236f948a_PlaylistManager.playlist = paramPlaylist;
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
		// A save in progress is left to finish; only a running or finishing load is marked
		// cancelled on shutdown.
		if (this.status != PlaylistStatus.SAVING)
			if (this.loader != null)
				if ((this.loader.isRunning()) || (this.loader.isPending()))
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (this.expander != null)
			if ((this.expander.isRunning()) || (this.expander.isPending()))
				this.expander.cancel();
		super.onDestroy();
	}

	public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
	{
		// Cancel is acted on here, before queuing, because queued intents run one at a time and a
		// cancel would otherwise wait behind the work it should stop.
		if (paramIntent != null)
			if (ACTION_CANCEL.equals(paramIntent.getAction()))
			{
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		return super.onStartCommand(paramIntent, paramInt1, paramInt2);
	}

	protected void onHandleIntent(Intent paramIntent)
	{
		if (paramIntent != null)
		{
			String action = paramIntent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String str = paramIntent.getStringExtra(EXTRA_FILENAME);
				// Default limit is one day, 86400000 ms; zero or below accepts any age.
				long l = paramIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
				if ((str != null) && (!"".equals(str)))
				{
					Playlist localPlaylist = loadPlaylist(str, l);
					// A result produced after any cancellation is dropped instead of being
					// published.
					if ((!cancelled) && ((loader == null) || (!loader.isCancelled())) && ((expander == null) || (!expander.isCancelled())))
					{
						if (localPlaylist != null)
						{
							if (localPlaylist != null)
							{
								Intent localIntent = new Intent();
								localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								playlist = localPlaylist;
								localIntent.putExtra(EXTRA_FILENAME, str);
								localIntent.putExtra(EXTRA_PLAYLIST_ID, localPlaylist.id);
								broadcaster.sendBroadcast(localIntent);
							}
						}
						else
						{
							Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							localIntent.addCategory("android.intent.category.DEFAULT");
							// Carries the status set in loadPlaylist, such as STALE or NOT_FOUND,
							// so receivers can tell why nothing loaded.
							localIntent.putExtra(EXTRA_STATUS, status.name());
							localIntent.putExtra(EXTRA_FILENAME, str);
							broadcaster.sendBroadcast(localIntent);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(str, (String) null);
					}
				}
				else
				{
					// A null or empty filename is reported as a load error without touching
					// storage.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(str, (String) null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist localPlaylist1 = playlist;
				if (localPlaylist1 != null)
				{
					String str1 = localPlaylist1.id;
					Playlist localPlaylist2 = (null);
					int i = paramIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int j = paramIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int k = paramIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int m = paramIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String str2 = paramIntent.getStringExtra(EXTRA_FILENAME);
					int n;
					// Saving only happens when the flag is set and the filename is not empty; a
					// null filename passes this test and savePlaylist then rejects it.
					if (("".equals(str2)) || (!paramIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)))
						n = 0;
					else
						n = 1;
					// The expand step works from the current static playlist; with none loaded it
					// fails at once.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, localPlaylist1.id);
						return;
					}
					else
					{
						if (localPlaylist1 != null)
						{
							Resources localResources = getResources();
							if (localResources != null)
							{
								expander = new Playlist.PlaylistExpander(localPlaylist1.id, localPlaylist1.name);
								if (expander != null)
								{
									// Resource ids default to 0 when the extra is missing;
									// getStringArray then throws Resources.NotFoundException,
									// which is not caught here.
									String[] arrayOfString1 = localResources.getStringArray(i);
									String[] arrayOfString2 = localResources.getStringArray(j);
									String[] arrayOfString3 = localResources.getStringArray(k);
									String[] arrayOfString4 = localResources.getStringArray(m);
									// The expander starts from the current track lists so the
									// resource entries are merged on top of them.
									expander.files = localPlaylist1.files;
									expander.titles = localPlaylist1.titles;
									expander.descriptions = localPlaylist1.descriptions;
									expander.trackTypes = localPlaylist1.trackTypes;
									Playlist localPlaylist3 = expander.expand(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
									localPlaylist2 = localPlaylist3;
								}
							}
						}
					}
					if ((expander == null) || (!expander.isCancelled()))
					{
						if (localPlaylist2 != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							// Passes the expanded playlist.
							AudioService.onPlaylistExpanded(localPlaylist2);
							if (localPlaylist2 != null)
							{
								Intent localIntent = new Intent();
								localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								playlist = localPlaylist2;
								localIntent.putExtra(EXTRA_PLAYLIST_ID, localPlaylist2.id);
								broadcaster.sendBroadcast(localIntent);
							}
							if (n != 0)
								savePlaylist(localPlaylist2, str2);
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError((String) null, str1);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, str1);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, (String) null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(playlist, paramIntent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// cancellation is handled in onStartCommand
			}
		}
	}

	private Playlist loadPlaylist(String paramString, long paramLong)
	{
		Playlist localPlaylist = (null);
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
			try
			{
				long l = System.currentTimeMillis();
				loader.load(this, paramString);
				if ((!loader.isCancelled()) && (!loader.hasFailed()))
				{
					Playlist.PlaylistLoader localPlaylistLoader2 = loader;
					long l2 = localPlaylistLoader2.timestamp;
					// Fresh means saved no longer than the limit ago and not in the future; for a
					// 1000 ms limit, saved 1000 ms ago is fresh and 1001 ms ago is stale.
					if ((paramLong <= 0L) || ((l - l2 >= 0L) && (l - l2 <= paramLong)))
					{
						localPlaylist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(localPlaylist);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (IOException localIOException)
			{
				// A missing file is a normal NOT_FOUND outcome and is not logged.
				if ((localIOException instanceof FileNotFoundException))
					setStatus(PlaylistStatus.NOT_FOUND);
				else
				{
					localIOException.printStackTrace();
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		return localPlaylist;
	}

	/**
	 * Requires a playlist and a non-empty filename; anything else, or an IOException while
	 * writing, ends as ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist paramPlaylist, String paramString)
	{
		int i = 0;
		if (paramPlaylist != null)
			if (paramString != null)
				if (!"".equals(paramString))
					i = 1;
		if (i != 0)
		{
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so a later cancel or onDestroy targets this save's
			// loader.
			loader = new Playlist.PlaylistLoader(paramPlaylist);
			if (loader == null)
				return;
			try
			{
				loader.save(this, paramString);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(paramString);
				return;
			}
			catch (IOException localIOException)
			{
				localIOException.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(paramString, (String) null);
	}

	/**
	 * Every status change is written straight to preferences so other components can read it
	 * through getStatus.
	 */
	private void setStatus(PlaylistStatus paramPlaylistStatus)
	{
		status = paramPlaylistStatus;
		saveStatus(PREF_STATUS, status);
	}

	private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
	{
		SharedPreferences localSharedPreferences = getSharedPreferences(PREFS_NAME, 0);
		if (localSharedPreferences != null)
		{
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			if (localEditor != null)
			{
				localEditor.putString(paramString, paramPlaylistStatus.name());
				// commit writes synchronously, so a reader right after sees the new value.
				localEditor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing was stored yet; an unrecognised stored name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper paramContextWrapper)
	{
		PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences(PREFS_NAME, 0);
		if (localSharedPreferences != null)
		{
			boolean bool = localSharedPreferences.contains(PREF_STATUS);
			if (bool)
			{
				String str = localSharedPreferences.getString(PREF_STATUS, localPlaylistStatus.name());
				localPlaylistStatus = PlaylistStatus.valueOf(str);
			}
		}
		return localPlaylistStatus;
	}

	static boolean isExpanding(ContextWrapper paramContextWrapper)
	{
		boolean bool = false;
		if (getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING)
			bool = true;
		return bool;
	}

	static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
	{
		boolean bool = true;
		PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
		if ((localPlaylistStatus != PlaylistStatus.LOADING) && (localPlaylistStatus != PlaylistStatus.EXPANDING))
		{
			bool = false;
		}
		return bool;
	}

	static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
	{
		boolean bool = true;
		PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
		if ((localPlaylistStatus != PlaylistStatus.SAVING) && (localPlaylistStatus != PlaylistStatus.EXPANDING))
		{
			bool = false;
			return bool;
		}
		return bool;
	}

	static Intent createLoadIntent(Context paramContext, String paramString)
	{
		Intent localIntent = new Intent(ACTION_LOAD, (Uri) null, paramContext, Audioplayer_1592590857_e9236f948a_PlaylistManager.class);
		localIntent.putExtra(EXTRA_FILENAME, paramString);
		// A max age of 0 disables the freshness check, so any saved playlist loads.
		localIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return localIntent;
	}

	private void broadcastSaved(String paramString)
	{
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory("android.intent.category.DEFAULT");
		localIntent.putExtra(EXTRA_FILENAME, paramString);
		broadcaster.sendBroadcast(localIntent);
	}

	private void broadcastError(String paramString1, String paramString2)
	{
		Intent localIntent = new Intent();
		localIntent.setAction(BROADCAST_ERROR);
		localIntent.addCategory("android.intent.category.DEFAULT");
		// Status is read at send time, so callers set the failure status before calling this.
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (paramString1 != null)
			localIntent.putExtra(EXTRA_FILENAME, paramString1);
		if (paramString2 != null)
			localIntent.putExtra(EXTRA_PLAYLIST_ID, paramString2);
		broadcaster.sendBroadcast(localIntent);
	}

	public static String getActionPrefix()
	{
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_e9236f948a.PlaylistManager.";
	}
}
