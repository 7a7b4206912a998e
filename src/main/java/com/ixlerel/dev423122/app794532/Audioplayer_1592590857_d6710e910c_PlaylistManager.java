/*
 * Runs playlist requests one at a time on the IntentService worker thread: loading a playlist from
 * a file, expanding the current playlist with track data from four string-array resources, and
 * saving it. Each step records a PlaylistStatus both in the volatile status field and in private
 * shared preferences under STATUS, so other components can poll it through the static getStatus
 * helpers. Results go out as local broadcasts carrying the filename, playlist id or status name.
 * Load and expand store their result in the static currentPlaylist, which expand and save read, so
 * a load or setCurrentPlaylist must come before them. Cancel requests are handled in
 * onStartCommand on the main thread, which sets the cancelled flag and marks the running loader or
 * expander so the worker's checks can stop.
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

public class Audioplayer_1592590857_d6710e910c_PlaylistManager extends IntentService
{
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and write to these
	 * objects while onHandleIntent uses them on the worker; loader is replaced by each load and
	 * each save.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Set by a cancel request and not reset afterwards, so it stays true for the rest of this
	 * service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * The last status set; error and not-loaded broadcasts send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Static, so it is shared by every instance in the process: load and expand write it, expand
	 * and save read it.
	 */
	private static Playlist currentPlaylist;
	
	static void setCurrentPlaylist(Playlist theList)
	{
		currentPlaylist = theList;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	public Audioplayer_1592590857_d6710e910c_PlaylistManager()
	{
		super("Audioplayer_1592590857_d6710e910c_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		broadcaster = LocalBroadcastManager.getInstance(this);
	}


	@Override
	public void onDestroy()
	{
		// A save in progress is left to finish, but a load is marked CANCELLED; a running or
		// pending expander is cancelled in either case.
		if ( status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()) )
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if ( expander != null && (expander.isRunning() || expander.isPending()) )
			expander.cancel();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs before the intent is queued, so a cancel takes effect while onHandleIntent is still
		// busy with an earlier request; the cancel intent is still passed on and queued, where
		// onHandleIntent ignores it.
		if ( intent != null )
		{
			final String action = intent.getAction();
			if ( ACTION_CANCEL.equals(action) )
			{
				cancelled = true;
				if ( loader != null )
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if ( expander != null )
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 24 * 3600 * 1000 = 86,400,000 ms, one day; createLoadIntent
				// passes 0, which turns the age check in loadPlaylist off.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000L);
				Playlist theList = null;
				if ( filename != null && !"".equals(filename) )
				{
					theList = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked only after loadPlaylist returns, because a cancel
					// from the main thread can arrive at any point during the load.
					if ( cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()) )
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// A null list here means loadPlaylist left the status at NOT_FOUND, STALE or
				// ERROR_LOADING, and that name goes out in the not-loaded broadcast.
				if ( theList != null )
				{
					if ( theList != null )
					{
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is set before the broadcast, so receivers can read it
						// through getCurrentPlaylist.
						Audioplayer_1592590857_d6710e910c_PlaylistManager.currentPlaylist = theList;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, theList.id);
						broadcaster.sendBroadcast(broadcast);
					}
					return;
				}
				else
				{
					final Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcast);
					return;
				}
			}
			else if ( ACTION_EXPAND.equals(action) )
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expanding works on the static currentPlaylist; with no prior load or
				// setCurrentPlaylist it ends in ERROR_EXPANDING.
				final Playlist theList = Audioplayer_1592590857_d6710e910c_PlaylistManager.currentPlaylist;
				if ( theList == null )
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = (theList != null ? theList.id : null);
				Playlist result = null;
				// Callers must supply all four array ids, since each defaults to 0 and
				// getStringArray throws Resources.NotFoundException for an id that does not exist.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// True only when the extra is set and the filename is not empty; a missing
				// filename still gives true here, and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) && !"".equals(filename) ? true : false;
				
				if ( cancelled )
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, (theList != null ? theList.id : null));
					return;
				}
				else if ( theList != null )
				{
					final Resources res = getResources();
					
					if ( res != null )
					{
						// The new expander takes the id and name, and artwork, host and the
						// sortOrder and options extras are copied over so the expanded list keeps
						// them.
						expander = new Playlist.PlaylistExpander(theList.id, theList.name);
						if ( expander != null )
						{
							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descs = res.getStringArray(descsResId);
							final String[] types = res.getStringArray(typesResId);
							expander.artwork = theList.artwork;
							expander.host = theList.host;
							expander.extras.put("sortOrder", theList.extras.get("sortOrder"));
							expander.extras.put("options", theList.extras.get("options"));
							// The four arrays are passed to expand together, and build turns the
							// expander's state into the new Playlist.
							result = expander.expand(files, titles, descs, types).build();
						}
					}
				}
				// Catches a cancel that onStartCommand delivered while expand was running.
				if ( (expander != null && expander.isCancelled()) )
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if ( result != null )
				{
					// AudioService is told first, then the broadcast goes out, and only then does
					// the optional save run, which sends its own saved or error broadcast.
					setStatus(PlaylistStatus.EXPANDED);

					// Receives the expanded result, which then also replaces currentPlaylist.
					AudioService.onPlaylistExpanded(result);
					
					if ( result != null )
					{
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						Audioplayer_1592590857_d6710e910c_PlaylistManager.currentPlaylist = result;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
						broadcaster.sendBroadcast(broadcast);
					}
					
					if ( saveAfterExpanding )
						savePlaylist(result, filename);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// A null currentPlaylist or an empty filename ends in ERROR_SAVING and an error
				// broadcast.
				setStatus(PlaylistStatus.SAVING);
				
				final Playlist playlist = Audioplayer_1592590857_d6710e910c_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
			}
		}
	}
	
	/**
	 * Returns the loaded playlist or null, leaving the reason in status. For example, with
	 * maxAgeMillis 86,400,000 and a file timestamp 90,000,000 ms before now, the age exceeds the
	 * limit, the status becomes STALE and null is returned; a timestamp in the future gives a
	 * negative age and is also STALE, while maxAgeMillis of 0 or less accepts any age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if ( loader == null )
			return null;
		long nowMillis = 0;
		try
		{
			// The time is read before load, so the time the load takes does not count toward the
			// playlist's age.
			nowMillis = System.currentTimeMillis();
			loader.load(this, filename);
			if ( !loader.isCancelled() && !loader.hasFailed() )
			{
				// limit maximum age
				final long ageMillis = nowMillis - loader.timestamp;
				if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis))
				{
					setStatus(PlaylistStatus.STALE);
				}
				else
				{
					result = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(result);
				}
			}
			else if ( !loader.isCancelled() )
				setStatus(PlaylistStatus.ERROR_LOADING);
		}
		catch(FileNotFoundException fnfe)
		{
			// Caught before IOException because FileNotFoundException is a subclass of it and
			// would otherwise be reported as ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return result;
	}

	/**
	 * The new loader replaces the field, so onDestroy sees it, and because the status is then
	 * SAVING it is not cancelled. Success returns after the saved broadcast; any other path falls
	 * through to ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ( playlist != null && filename != null && !"".equals(filename) )
		{
			setStatus(PlaylistStatus.SAVING);
			
			loader = new Playlist.PlaylistLoader(playlist);
			if ( loader == null )
				return;
			
			try
			{
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The status is written to shared preferences as well as the field, so other components can
	 * read it through getStatus even when this service is not running.
	 */
	private void setStatus(PlaylistStatus stat)
	{
		status = stat;
		saveStatus(STATUS, stat);
	}

	private void saveStatus(final String name, final PlaylistStatus value)
	{
		final SharedPreferences sPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sPrefs == null)
			return;
		final SharedPreferences.Editor editor = sPrefs.edit();
		if (editor == null)
			return;
		editor.putString(name, value.name());
		// commit writes synchronously, which is acceptable here since setStatus is called on the
		// worker thread.
		editor.commit();
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
	 * if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus value = PlaylistStatus.UNKNOWN;

		final SharedPreferences sPrefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sPrefs != null && sPrefs.contains(STATUS))
			value = PlaylistStatus.valueOf(sPrefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));

		return value;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING ? true : false;
	}
	
	/**
	 * Reads the stored status, which can be left over from an earlier run of the service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * The max age of 0 makes the load accept the file whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_d6710e910c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * The status name is always included; the filename and playlist id are added only when they
	 * are not null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if ( filename != null )
			intent.putExtra(EXTRA_FILENAME, filename);
		if ( playlistId != null )
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(intent);
	}
	
	private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d6710e910c.PlaylistManager";
	
	private static final String STATUS = "STATUS";
	
	// extras use a shorter prefix than actions and broadcasts
	private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.";
	
	/**
	 * Built by calling getPrefix rather than reading a field, so the value does not depend on
	 * where these lines sit among the other static fields.
	 */
	private static final String ACTION_LOAD = getPrefix() + "action.LOAD";
	private static final String ACTION_SAVE = getPrefix() + "action.SAVE";
	private static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
	private static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	
	/**
	 * These three are package-visible so other classes can register for them; the saved and error
	 * actions are private.
	 */
	static final String BROADCAST_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = getPrefix() + "broadcast.ERROR";
	
	public static String getPrefix()
	{
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d6710e910c.PlaylistManager.";
	}
}
