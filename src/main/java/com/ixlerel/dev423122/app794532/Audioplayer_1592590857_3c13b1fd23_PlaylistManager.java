/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent action. Each step records its progress through setStatus, which
 * keeps it in a field and writes it to shared preferences so the static query helpers can read it
 * from other components. Results go out as local broadcasts. The loaded or expanded playlist is
 * stored in the static currentPlaylist just before its broadcast, so EXPAND and SAVE act on
 * whatever LOAD or an earlier EXPAND left there. A CANCEL intent is handled in onStartCommand on
 * the main thread and reaches the worker through the volatile fields.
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

public class Audioplayer_1592590857_3c13b1fd23_PlaylistManager extends IntentService {

	/**
	 * Last status set by this instance; error and not-loaded broadcasts put it in their STATUS
	 * extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * The loader and expander now in use are volatile because onStartCommand and onDestroy run on
	 * the main thread and cancel them while onHandleIntent works with them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	/**
	 * Set by a CANCEL intent; LOAD and EXPAND check it so they report a cancelled result instead
	 * of a playlist.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Shared across instances: it is the base for EXPAND and the source for SAVE, and it is
	 * replaced when a load or expansion is broadcast.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * No-parameter constructor for the intent service - must be public
	 */
    public Audioplayer_1592590857_3c13b1fd23_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1592590857_3c13b1fd23_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist) {
    	Audioplayer_1592590857_3c13b1fd23_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
    
	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is still pending or running is marked cancelled when the service goes
		// away, except while status is SAVING, so a loader used for a save is not marked
		// cancelled.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (action != null && "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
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
			if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.action.LOAD".equals(action)) {

				// Status is set before validation, so isLoadingOrExpanding reports true for the
				// whole request.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
				// When the extra is absent the limit is one day (86400000 ms); createLoadIntent
				// passes 0, which turns off the staleness check in loadPlaylist.
				final long maxAge = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, maxAge);
				
				// Checked after loading because a CANCEL may arrive while the load runs. The
				// expander is checked too, since a CANCEL also cancels it, and a cancel wins over
				// any playlist that was returned.
				if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) { 
					broadcastPlaylistLoaded(filename, playlist);
				} else {
					// Reached when loadPlaylist returned null because the file was stale, missing,
					// failed or hit an I/O error; the STATUS extra says which.
					broadcastPlaylistNotLoaded(filename);
				}

			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.action.EXPAND".equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				// Read once into a local, so a later setCurrentPlaylist does not change the base
				// in the middle of an expansion.
				final Playlist basePlaylist = currentPlaylist;
				
				if (basePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final String basePlaylistId = basePlaylist.id;
				
				// Missing ids default to 0; all four string arrays are read from resources below,
				// so callers need to supply each one.
				final int filesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String saveFilename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
				// Saving needs the flag and a filename other than the empty string. A missing
				// filename passes this test, and savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				
				Playlist expandedPlaylist = null;

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylistId);
					return;
				} else if (basePlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						playlistExpander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
						if (playlistExpander != null) {
			    			String[] files = res.getStringArray(filesResId);
			    			String[] titles = res.getStringArray(titlesResId);
			    			String[] descriptions = res.getStringArray(descriptionsResId);
			    			String[] trackTypes = res.getStringArray(trackTypesResId);
			        		// Metadata that the expander constructor does not take is copied from
			        		// the base playlist; only the album entry of its extras is carried
			        		// over.
			        		playlistExpander.artwork = basePlaylist.artwork;
			        		playlistExpander.author = basePlaylist.author;
			        		playlistExpander.extras.put("album", basePlaylist.extras.get("album"));
			        		playlistExpander.description = basePlaylist.description;
			        		expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				
				// A CANCEL that arrives during expand makes the expander report cancelled, and
				// that is reported instead of the built playlist.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylistId);
					return;
				}

				if (expandedPlaylist != null) {
					
					// AudioService is told before the broadcast, and the save comes after it, so
					// listeners hear of the expansion even if saving fails. The save's SAVED or
					// ERROR_SAVING status then replaces EXPANDED.
					setStatus(PlaylistStatus.EXPANDED);

					// The service is told about the expanded playlist.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					broadcastPlaylistExpanded(expandedPlaylist);
					
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, saveFilename);
					}
					
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, basePlaylistId);
					return;
				}

			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				// SAVE writes whatever currentPlaylist holds at this moment; a null playlist or
				// filename ends in ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
				
			} else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.action.CANCEL".equals(action)) {
				// Nothing to do here, because onStartCommand already sets cancelled = true
			}
			
		}
	}

	/**
	 * Reads the file through a new PlaylistLoader that is kept in the field so cancellation can
	 * reach it, and returns the playlist only when it is fresh. A stale, missing or failed load
	 * returns null with status STALE, NOT_FOUND or ERROR_LOADING. A cancelled load also returns
	 * null but leaves the status for the caller to set.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		long startTime;
		
		Playlist playlist = null;
		
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				startTime = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				long timeDiff;
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					// Age runs from the loader's timestamp to the load start. For example, start
					// 100000 and timestamp 40000 give 60000, which is stale when maxAge is 50000.
					// A negative age, where the timestamp is after the start, also counts as
					// stale, and a maxAge of 0 or less skips the check.
					timeDiff = startTime - playlistLoader.timestamp;
					if (maxAge > 0 && (timeDiff < 0 || timeDiff > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist before onHandleIntent broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (playlistLoader.hasFailed()) {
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

	/**
	 * Wraps the playlist in a new loader kept in playlistLoader, which onDestroy then sees while
	 * status is SAVING. Success sends PLAYLIST_SAVED and returns early. A null playlist, a null or
	 * empty filename, or an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);

			playlistLoader = new Playlist.PlaylistLoader(playlist);

			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		return;
	}
	
	/**
	 * Each status change is written through to storage, so the static query methods see it without
	 * a service instance.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager", MODE_PRIVATE);
		if (prefs == null) return;
		final SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) return;
		
		editor.putString(key, status.name());
		
		// commit writes synchronously on the worker thread, so the stored status is in place
		// before the next step runs.
		editor.commit();
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored; otherwise the stored enum name is turned
	 * back into its constant.
	 */
	static PlaylistStatus loadStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return loadStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = loadStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = loadStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.action.LOAD", null, context, Audioplayer_1592590857_3c13b1fd23_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
		// A max age of 0 disables the staleness check, so a load started from this intent accepts
		// the file however old it is.
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist == null) {
			return;
		}
		
		final Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.broadcast.PLAYLIST_LOADED");

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// currentPlaylist is updated before sending, so receivers that call getCurrentPlaylist get
		// the new playlist.
		currentPlaylist = playlist;
		
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
	
		localBroadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		final Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Carries the status name so receivers can tell which failure case kept the playlist from
		// loading.
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);

		localBroadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
		if (expandedPlaylist == null) {
			return;
		}
		
		final Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		currentPlaylist = expandedPlaylist;
		
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);

		localBroadcastManager.sendBroadcast(intent);		
	}
	
	/**
	 * The status names the stage that failed, for example ERROR_SAVING or CANCELLED_EXPANDING.
	 * Filename and playlist id are added only when known, so receivers must allow either to be
	 * missing.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
	
		localBroadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);

		localBroadcastManager.sendBroadcast(intent);		
	}
	
	/**
	 * The action and broadcast names of this service begin with this string; the extra keys use a
	 * different prefix.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.";
	}
}
