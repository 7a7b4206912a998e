/*
 * Loads, expands and saves a playlist on a worker thread, and reports each outcome to the rest of
 * the app through local broadcasts. LOAD reads a stored playlist through a loader and rejects it
 * if it is too old. EXPAND builds a full playlist from the static current playlist plus four
 * string-array resources, and can then save it. SAVE writes the current playlist to a file. Each
 * step records its status both in a volatile field and in private SharedPreferences, which the
 * static helpers read back from other components. CANCEL is acted on in onStartCommand on the main
 * thread, so it can flag a loader or expander while another intent is still being handled.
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

/*
 * This class handles loading, expanding, and saving to the app's local storage of playlists.
 */
public class Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager extends IntentService
{
	/**
	 * Replaced on every load and save, and read on the main thread by onDestroy and the cancel
	 * path, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by CANCEL and never reset here, so for the rest of this instance's life later LOAD and
	 * EXPAND intents report cancellation.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so it outlives the service instance; LOAD and EXPAND replace it, and EXPAND and SAVE
	 * read it.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcaster;
	
	public Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager() 
	{
		// IntentService uses this name for its worker thread.
		super(Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager.class.getSimpleName());
	}

	static void setCurrentPlaylist(Playlist list)
	{
		currentPlaylist = list;
	}
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Created here because onCreate runs before any intent is handled, and every broadcast
		// below needs it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// A loader that is saving is left running so that a write in progress is not cut off;
		// loads and expansions are marked cancelled instead.
		if(status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending()))
		{
			playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if(expander != null && (expander.isRunning() || expander.isPending()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null)
		{
			// This runs on the main thread before the intent is queued, so it can interrupt work
			// already running in onHandleIntent. The intent is still passed to super and later
			// reaches onHandleIntent, where CANCEL does nothing.
			if(("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.action.CANCEL").equals(intent.getAction()))
			{
				cancelled = true;
				if(playlistStore != null)
				{
					playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null)
				{
					expander.cancel();
				}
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
			if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.action.LOAD".equals(action))
			{
				updateStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
				// The default of 86400000 ms is 24 hours; createLoadIntent passes 0, which turns
				// the staleness check off.
				long staleAgeMillis = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if(fileName != null && !"".equals(fileName))
				{
					Playlist playlist = loadPlaylist(fileName, staleAgeMillis);
					// A cancel from any of the three sources discards even a successful result and
					// turns the outcome into CANCELLED_LOADING.
					if(!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (expander == null || !expander.isCancelled()))
					{
						if(playlist != null)
						{
							// notify main thread that a playlist has been loaded
							if(playlist != null)
							{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before the broadcast is sent, so
								// a receiver calling getCurrentPlaylist sees the new one.
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", fileName);
								broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
								broadcaster.sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							// failed or missing: tell the main activity that there is no prepared playlist
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status normally says why no playlist came back: STALE, NOT_FOUND
							// or ERROR_LOADING, as set in loadPlaylist.
							broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", fileName);
							broadcaster.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
				} 
				else 
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} 
			else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.action.EXPAND".equals(action)) 
			{
				updateStatus(PlaylistStatus.EXPANDING);
				// Takes a snapshot of the static field so that a change made elsewhere during
				// expansion does not affect this run.
				Playlist playlist = currentPlaylist;
				if(playlist != null)
				{
					Playlist expandedPlaylist = null;
					String playlistId = playlist.id;
					
					// Callers must supply all four ids, because a missing one leaves 0, and
					// getStringArray rejects 0 by throwing Resources.NotFoundException.
					int filesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
					// A null filename passes this check, but savePlaylist then rejects it and
					// reports ERROR_SAVING.
					boolean save = !"".equals(fileName) && intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A CANCEL that arrived earlier stops the work here, before any resources are
					// read.
					if(cancelled)
					{
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else
					{
						if(playlist != null)
						{
						    Resources res = getResources();
						    if(res != null)
						    {
						        // Stored in the field so that onStartCommand and onDestroy can
						        // cancel it while expand runs.
						        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
						        if(expander != null)
						        {
						            String[] files = res.getStringArray(filesResId); // do it in background
						            String[] titles = res.getStringArray(titlesResId); // do it in background
						            String[] descriptions = res.getStringArray(descriptionsResId); // do it in background
						            String[] trackTypes = res.getStringArray(trackTypesResId); // do it in background
						            
						            expander.host = playlist.host;
						            expander.name = playlist.name;
						            expander.folder = playlist.folder;
						            // Of the playlist's extras, only defaultTrackType is carried
						            // over to the expanded playlist.
						            expander.extras.put("defaultTrackType", playlist.extras.get("defaultTrackType"));
						            expandedPlaylist = expander.expand(files, titles, 
						                    descriptions, trackTypes).build();
						        }
						    }
						}
					}
					// Cancellation is checked first, so it wins even when expand returned a built
					// playlist.
					if(expander != null && expander.isCancelled())
					{
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);					
					} 
					else if(expandedPlaylist != null)
					{
						updateStatus(PlaylistStatus.EXPANDED);
						// Receives the expanded playlist object, the same one currentPlaylist is
						// then set to.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						// notify main thread that the playlist has been expanded
						if(expandedPlaylist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
							broadcaster.sendBroadcast(broadcastIntent);
						}
						// Saving happens after the EXPANDED broadcast, so status moves on to
						// SAVING and then SAVED or ERROR_SAVING.
						if(save)
						{
							savePlaylist(expandedPlaylist, fileName);
						}
					} else
					{
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);					
					}
				}
				else
				{
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);					
				}
			}
			else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.action.SAVE".equals(action)) 
			{
				updateStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				// Status is set to SAVING even when no current playlist exists; savePlaylist then
				// reports ERROR_SAVING.
				savePlaylist(playlist, intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.action.CANCEL".equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/*
	 * Load the locally stored playlist, unless it is older than staleAgeMillis.
	 */
	private Playlist loadPlaylist(final String fileName, long staleAgeMillis)
	{
		Playlist playlist = null;
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore != null)
		{
			try
			{
				long now = System.currentTimeMillis();
				playlistStore.load(this, fileName);
				// A loader that was cancelled without failing matches neither branch, which leaves
				// status at LOADING and returns null.
				if(!playlistStore.isCancelled() && !playlistStore.hasFailed())
				{
					long lastModified = playlistStore.timestamp;
					// now was captured before the load, so the time the load takes does not count
					// toward the age.
					long age = now - lastModified;
					// For example, with a limit of 86400000 and a file written 25 hours ago, age
					// is 90000000, which is over the limit, so the result is STALE and null is
					// returned. A future timestamp gives a negative age and is also stale, while a
					// limit of 0 or less skips the check.
					if(staleAgeMillis > 0 && (age < 0 || age > staleAgeMillis))
					{
						updateStatus(PlaylistStatus.STALE);
					} 
					else
					{
						playlist = playlistStore.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
						// AudioService is told here, before the caller's cancellation check, so it
						// gets the playlist even if the load is then reported as cancelled.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				else if(playlistStore.hasFailed())
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e)
			{
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e)
			{
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String fileName)
	{
		if(playlist != null && fileName != null && !"".equals(fileName))
		{
			// save locally
			updateStatus(PlaylistStatus.SAVING);
			// Replacing playlistStore with a loader that wraps the playlist, together with the
			// SAVING status, keeps onDestroy from cancelling the write.
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if(playlistStore == null) return;
			try
			{
				// store the file locally
				playlistStore.save(this, fileName);
				updateStatus(PlaylistStatus.SAVED);
				broadcastSaved(fileName);
				// Only success returns early; invalid arguments and an IOException both fall
				// through to the ERROR_SAVING report below.
				return;
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/*
	 * Persist the updated status of the handler.
	 */
	private void updateStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		// The field serves broadcastError, and the preference serves readStatus in other
		// components.
		persistStatus("STATUS", newStatus);
	}
	
	/*
	 * Persist the status of the handler using Shared Preferences.
	 */
	private void persistStatus(String statusKey, PlaylistStatus status)
	{
		SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager", ContextWrapper.MODE_PRIVATE );
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null)
			{
				editor.putString(statusKey, status.name());
				// commit writes synchronously, which is acceptable because every caller here runs
				// on the worker thread from onHandleIntent, and it makes the new status visible to
				// readStatus at once.
				editor.commit();
			}
		}
	}
	
	/*
	 * Read the persisted status of the handler using Shared Preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus state = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager", ContextWrapper.MODE_PRIVATE );
		if (preferences != null && preferences.contains("STATUS"))
		{
			// valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
			// constant.
			state = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return state;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		// isLoading and isSaving both count EXPANDING, so both return true while an expansion
		// runs.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static Intent createLoadIntent(Context context, String unexpandedFileName)
	{
		Intent loadIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.action.LOAD", null, context, Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager.class);
		loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", unexpandedFileName);
		// A limit of 0 turns off the staleness check, so the stored playlist is accepted whatever
		// its age.
		loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return loadIntent;
	}
	
	/*
	 * Broadcast that the playlist has been saved.
	 */
	private void broadcastSaved(String fileName)
	{
		Intent resultIntent = new Intent();
		resultIntent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.broadcast.PLAYLIST_SAVED");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", fileName);
		broadcaster.sendBroadcast(resultIntent);
	}
	
	/*
	 * Broadcast status when there has been an error.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends whatever status was set last, so callers update status before calling this.
		errorIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
		if(fileName != null)
		{
			errorIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", fileName);
		}
		if(playlistId != null)
		{
			errorIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcaster.sendBroadcast(errorIntent);
	}
	
	public static String getActionPrefix()
	{
		// Shared prefix of the action and broadcast strings used in this class.
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.";
	}
}
