/*
 * Runs playlist jobs on the IntentService worker thread, one queued intent at a time. ACTION_LOAD
 * reads a stored playlist and checks its age, ACTION_EXPAND rebuilds the current playlist from
 * four string-array resources and may save it, and ACTION_SAVE writes the current playlist to a
 * file. The result is kept in the static current playlist and reported through local broadcasts.
 * Each status change is also written to shared preferences, so other components can check progress
 * through the static helpers. ACTION_CANCEL is handled on the main thread in onStartCommand, which
 * lets it reach a job that is already running.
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

public class Audioplayer_1592590857_c05b15d675_PlaylistManager extends IntentService {
	public Audioplayer_1592590857_c05b15d675_PlaylistManager() {
		super(Audioplayer_1592590857_c05b15d675_PlaylistManager.class.getSimpleName());
	}
	
	private LocalBroadcastManager localBroadcast;
	/**
	 * Static, so it outlives a single service instance: load and expand set it, and expand and
	 * save read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Also forms the name of the shared-preferences file that holds the stored status.
	 */
	private static final String packageName = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c05b15d675";
	private static final String ACTION_PREFIX = packageName + ".PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	/**
	 * A value of zero or less turns off the age check in loadPlaylist.
	 */
	public static final String EXTRA_MAX_PLAYLIST_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	
	// one day
	private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 86400000L;
	
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread; playlistStorage is replaced on every load and every save.
	 */
	private volatile Playlist.PlaylistLoader playlistStorage;
	private volatile Playlist.PlaylistExpander playlistBuilder;
	/**
	 * Only ever set to true here, so it stays set for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        localBroadcast = LocalBroadcastManager.getInstance(this);
	}

	@Override
    public void onDestroy() 
	{
		// A loader that is saving is left to finish. Any other pending or running loader is marked
		// cancelled by writing its state directly, while the expander is stopped through cancel().
		if (status != PlaylistStatus.SAVING && playlistStorage != null
				&& (playlistStorage.isPending()
						|| playlistStorage.isRunning())) {
			playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistBuilder != null
				&& (playlistBuilder.isPending()
						|| playlistBuilder.isRunning())) {
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}
        
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	if (intent != null)
    	{
        	final String action = intent.getAction();
        	// The worker thread may be busy with an earlier intent, so cancellation is applied
        	// here, where it can flag the running loader or expander at once.
        	if (ACTION_CANCEL.equals(action))
        	{
        		cancelled = true;
        		if (playlistStorage != null)
        		{
        			playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        		}
        		if (playlistBuilder != null)
        		{
        			playlistBuilder.cancel();
        		}
        		// Stopping the service leads to onDestroy, which repeats the cancellation for any
        		// job still pending or running.
        		this.stopSelf();
        	}
    	}
        // The cancel intent is still queued; when onHandleIntent reaches it, it simply returns.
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
				// Storing LOADING first makes isLoadingOrExpanding return true while the file is
				// being read.
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent, the age limit is one day; createLoadIntent sends 0,
				// which turns the check off.
				long maxPlaylistAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_PLAYLIST_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
				// A missing or empty name gives ERROR_LOADING, and the error broadcast then omits
				// the filename extra when the name is null.
				if (fileName == null || "".equals(fileName))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}

				Playlist playlist = loadPlaylist(fileName, maxPlaylistAgeMilliseconds);
		    	// This check runs after the load, so a cancelled job reports CANCELLED_LOADING
		    	// even if a playlist came back.
		    	if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled()))
		    	{
		    		setStatus(PlaylistStatus.CANCELLED_LOADING);
		    		broadcastError(fileName, null);
		    		return;
		    	}
		    	
				// In this case status holds the reason set by loadPlaylist, such as STALE,
				// NOT_FOUND or ERROR_LOADING, and EXTRA_STATUS carries it to receivers.
				if (playlist == null)
				{
		    		Intent localIntent = new Intent();
		    		localIntent.setAction(ACTION_NOT_LOADED);
		    		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    		localIntent.putExtra(EXTRA_STATUS, status.name());
		    		localIntent.putExtra(EXTRA_FILENAME, fileName);
		    		localBroadcast.sendBroadcast(localIntent);
		    		return;
				}
				else if (playlist != null)
				{
		    		Intent localIntent = new Intent();
		    		localIntent.setAction(ACTION_LOADED);
		    		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    		// The current playlist is set before the broadcast, so a receiver that calls
		    		// getCurrentPlaylist gets the new one.
		    		setCurrentPlaylist(playlist);
		    		localIntent.putExtra(EXTRA_FILENAME, fileName);
		    		localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		    		localBroadcast.sendBroadcast(localIntent);
		    		return;
				}
			}
			else if (ACTION_EXPAND.equals(action)) 
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works from whatever playlist the last load or expand stored.
				Playlist innerPlaylist = getCurrentPlaylist();
				
				String playlistId = null;
				if (innerPlaylist != null)
				{
					playlistId = innerPlaylist.id;
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				// All four array ids must be supplied, because the default 0 names no resource and
				// getStringArray would throw.
				int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				// A null filename passes this test; if the flag is set, savePlaylist then rejects
				// the null name with ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) 
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				Playlist newPlaylist = null;
				
		    	if (cancelled)
		    	{
		    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    		broadcastError(null, playlistId);
		    		return;
		    	}
		    	else if (innerPlaylist != null)
		    	{
		    		Resources res = getResources();
		    		if (res != null)
		    		{
		    			// The new expander copies the id and name, and the next lines copy the
		    			// artwork, category, author and only the "version" extra from the old
		    			// playlist.
		    			playlistBuilder = new Playlist.PlaylistExpander(innerPlaylist.id, innerPlaylist.name);
		    			if (playlistBuilder != null)
		    			{
				    		String[] files = res.getStringArray(filesId);
				    		String[] titles = res.getStringArray(titlesId);
				    		String[] descriptions = res.getStringArray(descriptionsId);
				    		String[] trackTypes = res.getStringArray(trackTypesId);
				    		playlistBuilder.artwork = innerPlaylist.artwork;
				    		playlistBuilder.category = innerPlaylist.category;
				    		playlistBuilder.author = innerPlaylist.author;
				    		playlistBuilder.extras.put("version", innerPlaylist.extras.get("version"));
							newPlaylist = playlistBuilder.expand(files, titles, descriptions, trackTypes).build();
		    			}
		    		}
		    	}

		    	// This catches a cancel that arrived through onStartCommand while expand() was
		    	// running.
		    	if (playlistBuilder != null && playlistBuilder.isCancelled())
		    	{
		    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    		broadcastError(null, playlistId);
		    		return;
		    	}

				if (newPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
		    		// Receives the new, expanded playlist.
		    		AudioService.onPlaylistExpanded(newPlaylist);
		    		if (newPlaylist != null)
		    		{
			    		Intent localIntent = new Intent();
			    		localIntent.setAction(ACTION_EXPANDED);
			    		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    		setCurrentPlaylist(newPlaylist);
			    		localIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
			    		localBroadcast.sendBroadcast(localIntent);
		    		}
		    		// savePlaylist sets its own SAVING, SAVED or ERROR_SAVING status and sends its
		    		// own broadcast after the expanded one.
		    		if (saveAfterExpanding)
		    			savePlaylist(newPlaylist, filename);
					return;
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, playlistId);
					return;
				}
			}
			else if (ACTION_SAVE.equals(action)) 
			{
				setStatus(PlaylistStatus.SAVING);
				// If no playlist is current, or the filename is missing, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
				return;
			}
			else if (ACTION_CANCEL.equals(action)) 
			{
				return;
			}
		}
	}

	/**
	 * Returns a playlist only when the load neither failed nor was cancelled and the data is
	 * fresh; otherwise it returns null, with status giving the reason. The age is the current time
	 * minus the stored timestamp. For example, with the one-day limit of 86400000 ms, a file saved
	 * 90000000 ms ago becomes STALE. A negative age, meaning a timestamp in the future, also
	 * counts as stale.
	 */
	private Playlist loadPlaylist(String fileName, long maxPlaylistAgeMilliseconds) 
	{
		playlistStorage = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		
		if (playlistStorage != null) {
			try {
				// The time is read before loading, so time spent reading the file does not count
				// toward the age.
				long systemTimestamp = System.currentTimeMillis();
				playlistStorage.load(this, fileName);
				if (!playlistStorage.isCancelled()
						&& !playlistStorage.hasFailed())
				{
					long playlistAge = systemTimestamp 
							- playlistStorage.timestamp;
					if (maxPlaylistAgeMilliseconds > 0 && (playlistAge < 0 || playlistAge > maxPlaylistAgeMilliseconds))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = playlistStorage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if (playlistStorage.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replacing playlistStorage while status is SAVING tells onDestroy to leave this write
		// running.
		playlistStorage = new Playlist.PlaylistLoader(
				playlist);
		if (playlistStorage == null)
			return;
		try {
			playlistStorage.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
	}
	
	/**
	 * The in-memory field answers this instance's broadcasts, and the stored copy answers the
	 * static helpers.
	 */
	private void setStatus(PlaylistStatus newStatus) 
	{
		status = newStatus;
		persistStatus("STATUS", status);
	}

	private void persistStatus(String settingKey, PlaylistStatus value)
	{
		SharedPreferences persistentSettings = getSharedPreferences(packageName + ".PlaylistManager", Context.MODE_PRIVATE);
		if (persistentSettings != null)
		{
			SharedPreferences.Editor editor = persistentSettings.edit();
			if (editor != null)
			{
				editor.putString(settingKey, value.name());
				// commit() writes synchronously, which is fine here because this runs on the
				// worker thread.
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet; it reads the preferences file, so any
	 * component with a context can call it.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences persistentSettings = ctx.getSharedPreferences(packageName + ".PlaylistManager", Context.MODE_PRIVATE);
		if (persistentSettings != null && persistentSettings.contains("STATUS"))
		{
			status = PlaylistStatus.valueOf(persistentSettings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper ctx)
	{
		return getStoredStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = getStoredStatus(ctx);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = getStoredStatus(ctx);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * The age limit is set to 0, so a load started from this intent never reports STALE.
	 */
	static Intent createLoadIntent(Context ctx, String playlistFilename)
	{
		Intent intent = new Intent(ACTION_LOAD, null,
				ctx, Audioplayer_1592590857_c05b15d675_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		intent.putExtra(EXTRA_MAX_PLAYLIST_AGE_MILLISECS, 
				0L);
		return intent;
	}
	
	private void broadcastSaved(String filename)
	{
		Intent localIntent = new Intent();
		localIntent.setAction(ACTION_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcast.sendBroadcast(localIntent);
	}
	
	/**
	 * The current status name is always attached, while the filename and playlist id are added
	 * only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent localIntent = new Intent();
		localIntent.setAction(ACTION_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcast.sendBroadcast(localIntent);
	}
}
