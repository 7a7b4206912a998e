/*
 * Runs playlist work on a background queue. Each start intent selects one of three jobs: loading a
 * saved playlist file, expanding the current playlist with tracks from string-array resources, or
 * saving it. Each outcome is reported as a local broadcast that carries a status name plus a
 * filename or playlist id. The playlist is held in a static field shared across service instances,
 * so a load or expand must come before any expand or save that relies on it. Every status change
 * is also written to private preferences, which lets the static query methods report progress
 * without a running instance. A cancel intent is acted on as soon as it arrives, through volatile
 * flags the worker checks after each step.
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

public class Audioplayer_1592590857_2c5adc78f2_PlaylistManager extends IntentService
{
	/**
	 * Start-intent actions and outgoing broadcast actions share this prefix, while extras use
	 * their own separate prefix.
	 */
	private static final String ACTION_PREFIX =
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2c5adc78f2.PlaylistManager.";
	
	private static final String PREFS_NAME =
			"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2c5adc78f2.PlaylistManager";
	
	private static final String ACTION_LOAD =
			ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND =
			ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE =
			ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL =
			ACTION_PREFIX + "action.CANCEL";
	
	public static final String BROADCAST_PREFIX =
			ACTION_PREFIX + "broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED =
			BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED =
			BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR =
			BROADCAST_PREFIX + "ERROR";
	
	public static final String EXTRA_PREFIX =
			"com.ixlerel.dev423122.app794532.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME =
			EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_FILES_RES_ID =
			EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = 
			EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	/**
	 * Extras placed on outgoing broadcasts: the status enum name and the id of the playlist
	 * involved.
	 */
	public static final String EXTRA_STATUS = 
			EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_PLAYLIST_ID = 
			EXTRA_PREFIX + "PLAYLIST_ID";
	
	
	/**
	 * Set after a successful load or expand and read by expand and save; because it is static, it
	 * outlives this service being destroyed and recreated between intents.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcaster;

	/**
	 * The volatile fields below are written by onStartCommand and onDestroy on the main thread and
	 * read by onHandleIntent on the worker thread.
	 */
	private volatile boolean cancelled = false;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	

	/**
	 * Loader and expander of the step in progress, kept so that a cancel or destroy can reach them
	 * while they run; each new load or save replaces the loader.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	public Audioplayer_1592590857_2c5adc78f2_PlaylistManager()
	{
		super("Audioplayer_1592590857_2c5adc78f2_PlaylistManager");
	}
	
    @Override
    public void onCreate()
    {
      super.onCreate();
      // Created here because every outcome in onHandleIntent is reported through it.
      broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
	public void onDestroy()
	{
    	// A loader is only marked cancelled when no save is under way, so destroying the service
    	// does not interrupt a write already in progress.
    	if (status != PlaylistStatus.SAVING
    			&& playlistFile != null
    			&& 	(playlistFile.isLoading() || playlistFile.isSaving())
    			)
    	{
    		playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
    	if (expander != null
    			&& (expander.isPending() || expander.isRunning()))
    	{
    		expander.cancel();
    	}
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Runs on the main thread as the intent arrives, rather than waiting behind queued work,
		// so the flags and the running loader or expander are cancelled at once; the intent is
		// still passed to super and later reaches the empty cancel branch.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			if (playlistFile != null) playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null) expander.cancel();
			stopSelf();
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
				// defaults to one day
				final long maxAgeMilliSecs = intent.getLongExtra
						(EXTRA_MAX_AGE_MILLISECS, 
								86400000L);
				if (
						(filename != null && ! "".equals(filename))
						)
				{
					// Cancellation is checked before the result, since a cancelled load returns
					// null and would otherwise be reported as not loaded.
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					if (cancelled
							|| (playlistFile != null && playlistFile.isCancelled())
							|| (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// A null playlist with no cancellation covers stale, missing and failed
						// files; the status set by loadPlaylist, for example STALE, tells
						// receivers which one.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					// A null or empty filename never reaches the loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				String originalPlaylistId = null;
				Playlist expandedPlaylist = null;
				if (playlist != null)
				{
					originalPlaylistId = playlist.id;
					// Each extra is a string-array resource id, and the four arrays are handed to
					// the expander together.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving afterwards needs the flag to be set and a filename that is not empty.
					final boolean saveAfterExpanding = ( 
							! "".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
					)
							;

					// A cancel seen before expanding ends the intent early with an error broadcast
					// carrying the playlist id.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						expandedPlaylist = null;
						return;
					}
					else if (playlist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null)
							{
								String[] filesArr = 
										resources.getStringArray(filesResId);
								String[] titlesArr = 
										resources.getStringArray(titlesResId);
								String[] descriptionsArr = 
										resources.getStringArray(descriptionsResId);
								String[] trackTypesArr = 
										resources.getStringArray(trackTypesResId);
								// The expander is given the original's id, title, author,
								// description, artwork and info extra.
								expander.author = playlist.author;
								expander.description = playlist.description;
								expander.artwork = playlist.artwork;
								expander.extras.put("info", playlist.extras.get("info"));
								expandedPlaylist = expander.expand(
										filesArr, titlesArr, descriptionsArr, trackTypesArr)
										.build();
							}
						}
					}
					// The expander's cancellation is checked ahead of its result, so a cancelled
					// expansion reports CANCELLED_EXPANDING rather than EXPANDED.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
					}
					else if (expandedPlaylist != null)
					{
						// AudioService hears of the new playlist before the broadcast, and the
						// shared playlist is replaced after that, so a later save writes the
						// expanded version.
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is notified with the expanded playlist.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						
						// The save step sends its own saved or error broadcast after the expanded
						// one.
						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originalPlaylistId);
					}
				}
				else
				{
					// There is nothing to expand when no playlist has been loaded or expanded yet.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Saves whatever the shared playlist is now; savePlaylist reports an error if it
				// is null.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
			}
		}
	}
	
	/**
	 * Returns the playlist only when the file is read, not cancelled, not failed and not stale;
	 * every other path returns null and leaves the reason in the status. A max age of zero or less
	 * turns off the age check, which is what createLoadIntent asks for.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{
		playlistFile = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (playlistFile != null)
		{
			try
			{
				// Taken before loading, so the time spent reading does not count toward the file's
				// age.
				final long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (! (playlistFile.isCancelled() || playlistFile.hasFailed()) )
				{
					final long fileAge = now - playlistFile.timestamp;
					// Example: with the one-day limit of 86400000 ms, a file saved 90000000 ms
					// before now gives a fileAge above the limit and is STALE; a timestamp later
					// than now gives a negative age and is also treated as stale.
					if (maxAgeMilliSecs > 0
							&& (
									fileAge < 0
									|| fileAge > maxAgeMilliSecs
							)
					)
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService receives the playlist here, before onHandleIntent sends its
						// loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (playlistFile.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// Caught ahead of IOException, its superclass, so a missing file reports NOT_FOUND
				// rather than a loading error.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Succeeds only with a playlist and a non-empty filename. A completed save broadcasts
	 * PLAYLIST_SAVED and returns, while a missing argument or an IOException falls through to
	 * ERROR_SAVING and an error broadcast naming the file.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && ! "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// A fresh loader wraps the playlist for writing and replaces any loader kept from a
			// load, so a cancel now targets this save.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void setStatus(PlaylistStatus status)
	{
		// The field, used for broadcast extras, and the preference, read by the static queries,
		// are updated together.
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences
				(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString(key, status.name());
				// commit writes synchronously, so the stored status is current before the next
				// step starts.
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN until a status has been stored; otherwise the stored name is turned back
	 * into its enum constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences
				(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
		{
			String statusName = prefs.getString
					("STATUS", PlaylistStatus.UNKNOWN.name());
			playlistStatus = PlaylistStatus.valueOf(statusName);
		}
		return playlistStatus;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		// Expanding counts as loading here.
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isBusy(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		// Busy means saving or expanding; plain loading is not included.
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}
	
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_2c5adc78f2_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist skip the staleness check, so intents built here load a
		// file of any age.
		intent.putExtra
		(EXTRA_MAX_AGE_MILLISECS, 
				0L
				);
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
	
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR); 
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is always attached; the filename and playlist id are attached only when
		// given.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	 * Lets other code build or match action strings with the same prefix.
	 */
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

}
