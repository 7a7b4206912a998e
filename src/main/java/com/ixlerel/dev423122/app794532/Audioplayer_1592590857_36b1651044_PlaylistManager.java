/*
 * Handles LOAD, EXPAND and SAVE intents one at a time on the IntentService worker thread, keeps
 * the resulting playlist in the static currentPlaylist and reports each outcome as a local
 * broadcast. LOAD reads a playlist file and accepts it only if it is recent enough. EXPAND builds
 * a new playlist from four string-array resources using the current playlist's id, name and
 * metadata, and can save it afterwards. SAVE writes currentPlaylist to a file. Each status change
 * is also written to private SharedPreferences, so getStatus and the is... helpers work without a
 * running instance. CANCEL is acted on in onStartCommand, so it can stop work that is already in
 * progress.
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

/**
 * An {@link android.app.IntentService} subclass that loads, expands and saves playlists
 * on a separate handler thread and reports the results through local broadcasts.
 */
public class Audioplayer_1592590857_36b1651044_PlaylistManager extends IntentService {
	/**
	 * Both the command actions and the broadcast actions are built from this prefix, and
	 * getActionPrefix returns it.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_36b1651044.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	
	public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * These extras are read only by EXPAND and carry the resource ids of the files, titles,
	 * descriptions and track-type string arrays.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Carries PlaylistStatus.name() in PLAYLIST_NOT_LOADED and ERROR broadcasts, so receivers can
	 * tell why an action did not succeed.
	 */
	private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

	private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String ACTION_BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED =  ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String ACTION_BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";
	
	/**
	 * Names the private SharedPreferences file; the status is stored under the PM_STATUS key.
	 */
	private static final String PM_PREFS = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_36b1651044.PlaylistManager";
	private static final String PM_STATUS = "STATUS";
	/**
	 * Static, so the playlist outlives each service instance. A successful LOAD or EXPAND replaces
	 * it; EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read them on the main thread to cancel work.
	 */
	private volatile Playlist.PlaylistLoader playlistFile = null;
	private volatile Playlist.PlaylistExpander expander = null;
	private volatile boolean cancelled = false;
	private LocalBroadcastManager broadcastManager = null;
	/**
	 * Holds the last status passed to setStatus, which is also the value in preferences. Error
	 * broadcasts report it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1592590857_36b1651044_PlaylistManager() {
		// The name given to IntentService is used for its worker thread.
		super("Audioplayer_1592590857_36b1651044_PlaylistManager");
	}

	/**
	 * Sets the current playlist
	 *
	 * @param playlist the playlist to make current.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1592590857_36b1651044_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * 
	 * @return the current playlist or null if there isn't a current playlist.
	 */
	static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this manager. onCreate runs before any intent is handled,
		// so it is set by then.
		this.broadcastManager = LocalBroadcastManager
				.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the loader is not marked CANCELLED, so a save in progress is not
		// stopped this way. The expander below is cancelled regardless of status.
		if(this.status != PlaylistStatus.SAVING) {
			if (this.playlistFile != null) {
				if (this.playlistFile.isLoading() || this.playlistFile.isSaving()) {
					this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		
		if(this.expander != null) {
			if(this.expander.isRunning() || this.expander.isPending()) {
				this.expander.cancel();
			}
		}
		
		super.onDestroy();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			// CANCEL has to be seen here because onHandleIntent handles intents one after another;
			// a CANCEL queued behind a running LOAD would only arrive after that LOAD had
			// finished.
			if(ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
	
				if(this.playlistFile != null) {
					this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if(this.expander != null) {
					this.expander.cancel();
				}
				
				// The intent still passes to super.onStartCommand below and so reaches
				// onHandleIntent, which ignores CANCEL.
				this.stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is 24 h = 86,400,000 ms; createLoadIntent passes 0,
				// which turns the age check off in loadPlaylist.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60 * 60 * 1000);
				
				// A null or empty filename skips loading and reports ERROR_LOADING through an
				// error broadcast.
				if(filename != null && !"".equals(filename)) {

					final Playlist playlist = this.loadPlaylist(filename, maxAgeMillisecs);

					// Cancellation is checked after loadPlaylist returns, so a cancel wins over a
					// loaded playlist and currentPlaylist keeps its old value.
					if (cancelled || (this.playlistFile != null && this.playlistFile.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								final Intent localIntent = new Intent();
								localIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced only on this success path, before
                                // the broadcast, so receivers calling getCurrentPlaylist get the
                                // new playlist.
                                Audioplayer_1592590857_36b1651044_PlaylistManager.currentPlaylist = playlist;
								localIntent.putExtra(EXTRA_FILENAME, filename);
								localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								this.broadcastManager.sendBroadcast(localIntent);
							}
						} else {
							// EXTRA_STATUS gives the reason left by loadPlaylist, for example
							// STALE for an old file or NOT_FOUND for a missing one.
							final Intent localIntent = new Intent();
							localIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							localIntent.putExtra(EXTRA_STATUS, this.status.name());
							localIntent.putExtra(EXTRA_FILENAME, filename);
							this.broadcastManager.sendBroadcast(localIntent);
						}
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// Reading the static field once means the whole expansion works on one playlist,
				// even if setCurrentPlaylist is called meanwhile.
				final Playlist masterPlaylist = currentPlaylist;

				Playlist expandedList = null;

				if(masterPlaylist != null) {
					final String playlistId = masterPlaylist.id;
					// All four ids must be supplied. The default 0 is not a valid resource id, and
					// getStringArray throws Resources.NotFoundException for it.
					final int fileRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titleRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typeRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check when the flag is set; savePlaylist then
					// rejects it and reports ERROR_SAVING.
					final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived before expansion starts reports CANCELLED_EXPANDING
					// with the master id and leaves the expander untouched.
					if(this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, masterPlaylist.id);
						return;
					} else if(masterPlaylist != null) {
						final Resources res = this.getResources();
						
						if(res != null) {
							// The new expander is stored in the field so that CANCEL and onDestroy
							// can reach it while expand is running.
							this.expander = new Playlist.PlaylistExpander(masterPlaylist.id, masterPlaylist.name);

							if(this.expander != null) {
								final String[] files = res.getStringArray(fileRes);
								final String[] titles = res.getStringArray(titleRes);
								final String[] descriptions = res.getStringArray(descRes);
								final String[] types = res.getStringArray(typeRes);
								// Copying host, author, category and artwork from the master keeps
								// this metadata on the expanded playlist.
								this.expander.host = masterPlaylist.host;
								this.expander.author = masterPlaylist.author;
								this.expander.category = masterPlaylist.category;
								this.expander.artwork = masterPlaylist.artwork;
								expandedList = this.expander
										.expand(files, titles, descriptions, types)
										.build();
							}
						}
					}

					// A null expander means getResources returned null. expandedList is then null
					// too, so this case ends in ERROR_EXPANDING.
					if(this.expander == null || !this.expander.isCancelled()) {
						if(expandedList != null) {
							this.setStatus(PlaylistStatus.EXPANDED);

							// Hand the expanded playlist over to the audio service
							AudioService.onPlaylistExpanded(expandedList);

							if(expandedList != null) {
								final Intent localIntent = new Intent();
								localIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                Audioplayer_1592590857_36b1651044_PlaylistManager.currentPlaylist = expandedList;
								localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedList.id);
								this.broadcastManager.sendBroadcast(localIntent);
							}

							// Saving starts only after the EXPANDED broadcast. savePlaylist then
							// moves the status on to SAVING and then SAVED or ERROR_SAVING.
							if(save) {
								this.savePlaylist(expandedList, filename);
							}
						} else {
							this.setStatus(PlaylistStatus.ERROR_EXPANDING);
							this.broadcastError(null, playlistId);
						}
					} else {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				// SAVE writes whatever currentPlaylist holds; a null playlist or filename gives
				// ERROR_SAVING and an error broadcast.
				this.savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(intent.getAction()))  {
				// Do nothing: this action is handled in the onStartCommand
			}
		}
	}

	/**
	 * Returns a playlist only when the file loaded without cancel or failure and is fresh.
	 * Otherwise it returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		// Stored in the field, not a local, so CANCEL and onDestroy can set its state while load
		// is running.
		this.playlistFile = new Playlist.PlaylistLoader();

		if (this.playlistFile != null) {
			try {
				// The time is taken before the read, so the time spent reading does not count
				// toward the file's age.
				final long now = System.currentTimeMillis();

				// Read the playlist file.
				this.playlistFile.load(this, filename);

				if (!this.playlistFile.isCancelled() && !this.playlistFile.hasFailed()) {
					// With the 86,400,000 ms default, a file written 2 h earlier has age 7,200,000
					// and is FRESH, while one written 25 h earlier is STALE. A negative age,
					// meaning a timestamp in the future, is also STALE. A maxAge of 0 or less
					// accepts any age.
					final long age = now - this.playlistFile.timestamp;

					// If the caller specified a max age time for playlist caching, then
					// set status to stale and don't create the playlist.
					if(maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						this.setStatus(PlaylistStatus.STALE);
					} else {
						// Create the playlist from the loaded file
						playlist = this.playlistFile.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						// Pass the playlist to the audio service
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (this.playlistFile.hasFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);
			// The playlist is wrapped in a new loader kept in playlistFile, so onDestroy can see
			// that a save is in progress.
			this.playlistFile = new Playlist.PlaylistLoader(playlist);

			if (this.playlistFile != null) {
				try {
					// Write the playlist to the playlist file.
					this.playlistFile.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					this.broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					this.setStatus(PlaylistStatus.ERROR_SAVING);
					this.broadcastError(filename, null);
				}
			}
		} else {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}
	
	/**
	 * The field and the stored preference change together. commit writes synchronously, so
	 * getStatus elsewhere sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		this.saveStatus(PM_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = this.getSharedPreferences(PM_PREFS,
				Context.MODE_PRIVATE);

		if(prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();

			if(editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. valueOf throws IllegalArgumentException
	 * if the stored name matches no PlaylistStatus.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = ctx.getSharedPreferences(PM_PREFS,
				Context.MODE_PRIVATE);
		
		if(prefs != null) {
			if(prefs.contains(PM_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(PM_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		
		return status;
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		return getStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * These helpers read only the stored status, so they need no running service. After a finished
	 * save, for example, the status is SAVED and isSavingOrExpanding returns false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = getStatus(ctx);
	
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = getStatus(ctx);
	
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Helper method to return the intent for loading a playlist
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1592590857_36b1651044_PlaylistManager.class);
		intent.putExtra(Audioplayer_1592590857_36b1651044_PlaylistManager.EXTRA_FILENAME, filename);
		// A max age of 0 disables the staleness check, so this intent accepts any playlist file
		// that loads without error.
		intent.putExtra(Audioplayer_1592590857_36b1651044_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}

	private void broadcastSaved(String filename) {
		final Intent localIntent = new Intent();
		localIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(localIntent);
	}

	private void broadcastError(String filename, String playlistId) {
		final Intent localIntent = new Intent();
		localIntent.setAction(ACTION_BROADCAST_ERROR);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Every error broadcast carries the current status. The filename and playlist id are added
		// only when they are non-null.
		localIntent.putExtra(EXTRA_STATUS, this.status.name());
		
		if(filename != null) {
			localIntent.putExtra(EXTRA_FILENAME, filename);
		}

		if(playlistId != null) {
			localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		this.broadcastManager.sendBroadcast(localIntent);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	
}
