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
 * @brief App Play List Manager
 * <br/><p>Description:</p>
 * <p>An {@link android.app.IntentService} subclass that loads, expands and saves
 * playlists on a separate handler thread and reports the results through
 * local broadcasts.</p>
 * <br/><p>Intent extras:</p><ul>
 * <li><em>FILENAME</em>: filename of playlist</li>
 * <li><em>MAX_AGE_MILLISECS</em>: (optional) maximum age of a fresh playlist in
 * milliseconds; defaults to one day; 0 means always accept a fresh playlist;
 * if an existing playlist is stale, it's ignored, and a broadcast tells the application</li>
 * </ul>
 * <br/>
 * @see android.app.IntentService
 */
public class Audioplayer_1592590857_297265faae_PlaylistManager extends IntentService {
	// ==================== Static members
    // ========== Fields
	private static Playlist s_currentPlaylist = null;
	
    // ========== Methods
    /**
     * Set the currently active playlist
     * @param playlist
     */
    /* package */ static void setCurrentPlaylist(Playlist playlist) {
    	// Plain static field with no synchronization; the worker thread writes it after a load or
    	// expansion, so readers on other threads may briefly see the previous playlist.
    	s_currentPlaylist = playlist;
    }
    
    /**
     * Get the currently active playlist
     * @return the currently active playlist
     */
    /* package */ static Playlist getCurrentPlaylist() {
    	return s_currentPlaylist;
    }
    
	/**
	 * Key under which setStatus persists the status name, letting loadStatus read it from another
	 * component or after the service has stopped.
	 */
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Name of the shared preferences holding the status
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_297265faae.PlaylistManager";
	
    /**
     * Get the prefix for the playlist manager's actions
     */
    public static String getActionPrefix() {
    	// Must stay consistent with the prefixes of the action and broadcast strings below, which
    	// begin with this same text.
    	return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_297265faae.PlaylistManager.";
    }
    
/* ============== Broadcasts ============== */
    /**
     * PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED, ERROR
     */
    private static final String BROADCAST_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_297265faae.PlaylistManager.broadcast."; 
    /**
     * Assigned in onCreate, so broadcasting before onCreate has run would throw a
     * NullPointerException.
     */
    private LocalBroadcastManager m_broadcaster;

/* ============== Intent main actions ============== */
    // ========== Loading
    private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_297265faae.PlaylistManager.action.LOAD"; 
    // ========== Expanding
    private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_297265faae.PlaylistManager.action.EXPAND"; 
    // ========== Saving
    private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_297265faae.PlaylistManager.action.SAVE"; 
    // ========== Cancelling
    private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_297265faae.PlaylistManager.action.CANCEL"; 

/* ============== Extras ============== */
    // ========== Filename
	/**
	 * Filename of the playlist
	 */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    // ========== Playlist id (for broadcasts)
	/**
	 * ID of playlist
	 */
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";

    // ========== Maximum age
	/**
	 * Maximum age of a fresh playlist in milliseconds;
	 * 0 means always accept a fresh playlist;
	 * if an existing playlist is stale, it's ignored, and 
     * a broadcast tells the application
	 */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // ========== Resource IDs
	/**
	 * Res array for playlist expansion
	 */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * Res array for playlist expansion
	 */
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
	/**
	 * Res array for playlist expansion
	 */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * Res array for playlist expansion
	 */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // ========== Status
	private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    /**
     * Ignored when FILENAME is an empty string; saving after expansion then never happens.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
/* ============== Objects ============== */
	// ========== Automatically-initialized members
	private volatile PlaylistStatus m_status = PlaylistStatus.UNKNOWN;

	// ========== For cancelling
	private volatile boolean m_cancelled = false;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and read or cancel this
	 * while the worker thread is loading or saving.
	 */
	private volatile Playlist.PlaylistLoader m_store;
	
    // ========== Expanding
	private volatile Playlist.PlaylistExpander m_expander;
	
/* ============== Methods ============== */
    // ========== Service class lifecycle methods
	/**
	 * @brief Constructor
	 * <br/><p>Description:</p>
	 * <p>Creates the IntentService with its worker thread name.</p>
	 */
	public Audioplayer_1592590857_297265faae_PlaylistManager() {
		// The name is given to the IntentService worker thread; intents are handled one at a time,
		// in arrival order.
		super("Audioplayer_1592590857_297265faae_PlaylistManager");
	}

	/* (non-Javadoc)
	 * @see android.app.Service.onCreate
	 */
    @Override
    public void onCreate() {
	    super.onCreate();
	    // ========== Initialize members
	    m_broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    /* (non-Javadoc)
	 * @see android.app.Service.onDestroy
	 */
    @Override
    public void onDestroy() {
		// A store that is saving is left alone, so stopping the service never abandons a save
		// halfway through.
		if (// ==================== Not saving
		   (m_status != PlaylistStatus.SAVING)
		// ========== Loading store
		&& (m_store != null)
		// ========== Connecting or loading playlist
		&& (m_store.isPending() || m_store.isLoading())
		) {
			// ==================== Cancel loading
			m_store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// Only an expansion that is still preparing or running is cancelled; a finished expander
		// is left as it is.
		if (// ==================== Have Expander
		    (m_expander != null)
		// ========== Expanding
		&& (m_expander.isPending() || m_expander.isRunning())
		) {
			// ==================== Cancel expansion
			m_expander.cancel();
		}

		// ========== Invoke parent method
        super.onDestroy();
    }

	/* (non-Javadoc)
	 * @brief Start play list manager service
	 * <br/><p>Description:</p>
	 * <p>A cancel request is handled here right away, instead of being queued.</p>
	 * @param intent
	 * @param flags
	 * @param startId
	 * @return the parent's start mode
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // Cancel runs on the main thread before queuing, so it can interrupt work already running
	    // on the worker thread. The intent is still passed to super, so onHandleIntent later
	    // receives it too and ignores it.
	    if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
	        // Never reset to false; once cancelled, this instance treats later load and expand
	        // requests as cancelled.
	        m_cancelled = true;

			// Cancellation is cooperative: the store and expander are expected to poll these flags
			// and stop themselves.
			if (m_store != null) {
				// ==================== Store cancelled
				m_store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			
			if (m_expander != null) {
				// ==================== Cancel expander
				m_expander.cancel();
			}
			
			// ==================== Cancel service
			stopSelf();
		}
		// ========== Invoke parent method
		return super.onStartCommand(intent, flags, startId);
	}
	

	/** 
	 * The IntentService calls this method on its worker thread
	 * to process the action supplied by the intent.
	 */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored, and nothing is broadcast for it.
        if (intent == null) {
			return;
		}
        
        final String action = intent.getAction();

        if (// ==================== Loading
        	ACTION_LOAD.equals(action)) {
	        // ========== Update status
        	setStatus(PlaylistStatus.LOADING);
	        
	        // ========== Get load params (default maximum age is one day)
			final String filename     = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra the default is 86400000 ms, which is 24 h. createLoadIntent passes
			// 0, which accepts any age.
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

			// An empty or missing filename fails at once with ERROR_LOADING, so no store is ever
			// created for it.
			if (// ==================== Error
				     (filename == null)
				  || ("".equals(filename))
				) {
				// ==================== Update status
				setStatus(PlaylistStatus.ERROR_LOADING);
				// ========== Broadcast error (not loaded)
				broadcastError(filename, null);
				// ==================== Done
				return;
			}

			// ========== Load playlist
			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			
			// Checked after loading, so a cancel that arrives while loading reports
			// CANCELLED_LOADING even when a playlist was read.
			if (// ==================== Cancelled
				m_cancelled 
			// ========== Cancelled store
			|| ((m_store != null) && m_store.isCancelled())
			// ========== Cancelled expander
			|| ((m_expander != null) && m_expander.isCancelled())
			) {
				// ==================== Cancelled loading
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				// ========== Broadcast error (not loaded)
				broadcastError(filename, null);
				
				// ==================== Done 
				return;
			}
			// ========== Not cancelled

			if (playlist != null) {
				// Success leaves the status as FRESH, the value set inside loadPlaylist.
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// ========== Update current playlist
				s_currentPlaylist = playlist;
				// ========== Add filename
				broadcast.putExtra(EXTRA_FILENAME, filename);
				// ========== Add playlist id
				broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				// ==================== Broadcast notification 
				m_broadcaster.sendBroadcast(broadcast);
		        // ==================== Done
		        return;
			}
			// ========== No playlist
			
			// ==================== NOT broadcast success
			Intent broadcast = new Intent();
			// Sent for stale, not found or failed loads; the STATUS extra holds the PlaylistStatus
			// name that tells which.
			broadcast.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// ========== Add status
			broadcast.putExtra(EXTRA_STATUS, m_status.name());
			// ========== Add filename
			broadcast.putExtra(EXTRA_FILENAME, filename);
			// ==================== Broadcast notification 
			m_broadcaster.sendBroadcast(broadcast);
        }
        else if (// ==================== Expanding
        	ACTION_EXPAND.equals(action)) {
	        // ========== Update status
        	setStatus(PlaylistStatus.EXPANDING);
			
			// Expansion works on the playlist from the last successful load; with none, the error
			// is broadcast with no id.
			final Playlist toExpand = s_currentPlaylist;

			if (toExpand != null) {
				// ========== Get expand params
				final String playlistId = toExpand.id;
				// Every resource id defaults to 0. getStringArray(0) throws
				// Resources.NotFoundException, so callers must pass all four ids.
				final int filesResId                = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId               = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId         = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId           = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The save step is skipped for an empty filename; a null filename is turned down
				// later in savePlaylist.
				final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// ========== Expand playlist
				Playlist playlist = null;
				// This check sees only a cancel flagged before expansion began; a cancel during
				// expansion is caught through the expander below.
				if (// ==================== Cancelled
					m_cancelled 
				) {
					// ==================== Cancelled expanding
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					// ========== Broadcast error
					broadcastError(null, toExpand.id);
					// ==================== Done
					return;
				}
				else if (// ==================== Have playlist
					toExpand != null
				) {
					final Resources res = getResources();
					// ========== Got resources
					if (res != null) {
						// A new expander per request replaces the previous one, so a cancel
						// reaches only the latest expansion.
						m_expander = new Playlist.PlaylistExpander(toExpand.id, toExpand.name);
						if (m_expander != null) {
							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descriptions = res.getStringArray(descriptionsResId);
							final String[] trackTypes = res.getStringArray(trackTypesResId);
							// ========== Set headers
							m_expander.author = toExpand.author;
							m_expander.artwork = toExpand.artwork;
							m_expander.description = toExpand.description;
							m_expander.host = toExpand.host;
							// Header fields are copied before expand() so the expanded playlist
							// keeps the source creator, image, info and location.
							playlist = m_expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// Cancellation takes priority over a null result, so a cancelled expansion reports
				// CANCELLED_EXPANDING, not ERROR_EXPANDING.
				if (// ==================== Cancelled expander
					(m_expander != null)
				&& (m_expander.isCancelled())
				) {
					// ==================== Cancelled expanding
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					// ========== Broadcast error
					broadcastError(null, playlistId);
					// ==================== Done 
					return;
				}
				else if (// ==================== Error expanding
					     (playlist == null)
					) {
					// ==================== Error expanding
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// ========== Broadcast error
					broadcastError(null, playlistId);
					// ==================== Done
					return;
				}
				// ========== No error

		        // ==================== Update status
				setStatus(PlaylistStatus.EXPANDED);
				
				// AudioService receives the expanded playlist, which s_currentPlaylist below is
				// also set to.
				AudioService.onPlaylistExpanded(playlist);
				
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// ========== Update current playlist
				s_currentPlaylist = playlist;
				// ========== Add playlist id
				broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				// ==================== Broadcast success 
				m_broadcaster.sendBroadcast(broadcast);

				// Saving runs synchronously on the worker thread and sets the status to SAVED or
				// ERROR_SAVING.
				if (saveAfterExpanding) {
					savePlaylist(playlist, filename);
				}
			}
			else {
				// ==================== Update status
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				// ========== Broadcast error
				broadcastError(null, null);
				// ==================== Done
				return;
			}
		}
        else if (// ==================== Saving
        	ACTION_SAVE.equals(action)) {
	        // ========== Update status
        	setStatus(PlaylistStatus.SAVING);
			// If no playlist is current, savePlaylist reports ERROR_SAVING with the given
			// filename.
			savePlaylist(s_currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
        else if (// ==================== Cancelling
	        ACTION_CANCEL.equals(action)) {
    		// Cancelling is handled in onStartCommand
		}
	}
	
    /** Load a playlist
     * @param filename
	 * @param maxAgeMillisecs maximum age; 0 or less accepts any age
	 * @return the loaded playlist, or null
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Stored in a field before loading so that onStartCommand and onDestroy can flag it as
		// cancelled.
		m_store = new Playlist.PlaylistLoader();

		if (m_store != null) {
			try {
				// The time is taken before loading, so a slow load does not count toward the
				// playlist's age.
				long now     = System.currentTimeMillis();
				m_store.load(this, filename);
				if (// ==================== Not cancelled
					!m_store.isCancelled()
				// ========== Did not error
				&& !m_store.hasFailed()
				) {
			        // ========== Get age
					long lastModified = m_store.timestamp;
		    		// A negative age means the modification time is in the future; that fails the
		    		// freshness test unless maxAge is 0 or less. Example: maxAge 86400000 with age
		    		// 90000000 gives STALE.
		    		long age          = (now - lastModified);
					if (// ==================== Fresh enough
						(// ========== No expiration time 
						 (maxAgeMillisecs <= 0)
				    // ========== Playlist age is less than or equal max age
				    || ((0 <= age) && (age <= maxAgeMillisecs))
					)
					) {
						Playlist playlist = m_store.getPlaylist(this);
				        // ==================== Update status
		        		setStatus(PlaylistStatus.FRESH);
						// ==================== Notify service
						AudioService.onPlaylistLoaded(playlist);
						
						// ==================== Done
						return playlist;
					}
					// ========== Too old
					
					// ==================== Update status
		    		setStatus(PlaylistStatus.STALE);
				}
				else if (m_store.hasFailed()) {
					// ==================== Update status
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// ========== Cancelled, failed or stale

				// ==================== Did not get playlist
				return null;
			}
			catch (FileNotFoundException e) {
				// ==================== Update status
		    	setStatus(PlaylistStatus.NOT_FOUND);
				// ==================== Did not get playlist
				return null;
			}
			catch (IOException e) {
				// A generic I/O failure is reported as ERROR_LOADING, unlike
				// FileNotFoundException, which becomes NOT_FOUND.
				e.printStackTrace();
				// ==================== Update status
		    	setStatus(PlaylistStatus.ERROR_LOADING);
				// ==================== Did not get playlist
				return null;
			}
		}
		// ========== No store

		// ==================== Did not get playlist
		return null;
	}

    /** Save a playlist
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips saving and goes straight to
		// ERROR_SAVING below.
		if (// ==================== Got playlist
			playlist != null
		// ========== Got filename
		&& filename != null
		&& !"".equals(filename)
		) {
	        // ==================== Update status
			setStatus(PlaylistStatus.SAVING);
			// ==================== Create store
			m_store = new Playlist.PlaylistLoader(playlist);
			if (m_store == null) {
				return;
			}
			// Only a successful save sends PLAYLIST_SAVED; an IOException falls through to the
			// shared error path.
			try {
				// ==================== Save
				m_store.save(this, filename);
		        // ==================== Update status
				setStatus(PlaylistStatus.SAVED);
				// ==================== Broadcast success 
				broadcastSaved(filename);
				// ==================== Done
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		// ==================== Update status
		setStatus(PlaylistStatus.ERROR_SAVING);
		// ==================== Broadcast error 
		broadcastError(filename, null);
	}
    
    /** Set the current status 
     * @param status
     */
    private void setStatus(PlaylistStatus status) {
    	// The in-memory value is set before persisting, so broadcasts built right afterwards carry
    	// the new status.
    	m_status = status;
    	saveStatus(PREF_STATUS, status);
    }
    
    /** Save status to shared preferences 
     * @param key
     * @param status
     */
    private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
	    		editor.putString(key, status.name());
	    		// commit() writes synchronously; this is acceptable because setStatus is called
	    		// from the worker thread.
	    		editor.commit();
	    	}
    	}
    }
    
    /** Load status from shared preferences 
     * @param wrapper
     */
    /* package */ static PlaylistStatus loadStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (// ==================== Got prefs
    		prefs != null
    	// ========== Contains preference
    	&& prefs.contains(PREF_STATUS)
    	) {
	    	// valueOf throws IllegalArgumentException if the stored name no longer matches a
	    	// PlaylistStatus constant.
	    	status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, status.name()));
    	}
    	
    	return status;
    }
    
    /** Is expanding?
     * @param wrapper
     */
    /* package */ static boolean isExpanding(ContextWrapper wrapper) {
    	// Reads the persisted status, so it can be checked without a running service instance, for
    	// example after the process restarts.
    	PlaylistStatus status = loadStatus(wrapper);
		if (// ==================== Expanding
			status == PlaylistStatus.EXPANDING
		) {
	    	// ==================== Done
    		return true;
		}
		
        // ==================== Done
		return false;
    }
    
    /** Is loading or expanding?
     * @param wrapper
     */
    /* package */ static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
    	PlaylistStatus status = loadStatus(wrapper);
		if (// ==================== Loading or expanding
			(status == PlaylistStatus.LOADING)
		|| (status == PlaylistStatus.EXPANDING)
		) {
	    	// ==================== Done
    		return true;
		}
		
        // ==================== Done
		return false;
    }
    
    /** Is saving or expanding?
     * @param wrapper
     */
    /* package */ static boolean isSavingOrExpanding(ContextWrapper wrapper) {
    	PlaylistStatus status = loadStatus(wrapper);
		if (// ==================== Saving or expanding
			(status == PlaylistStatus.SAVING)
		|| (status == PlaylistStatus.EXPANDING)
		) {
	    	// ==================== Done
    		return true;
		}
		
        // ==================== Done
		return false;
    }
    
    /** Create an intent for loading a playlist of any age
     * @param context
     * @param filename
     */
    /* package */ static Intent createLoadIntent(Context context, final String filename) {
    	// Max age 0 makes loadPlaylist accept the stored playlist whatever its age.
    	Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_297265faae_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
    }
    
    /**
     * Broadcast that playlist was saved 
     * @param filename
     */
    private void broadcastSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// ========== Add filename
		broadcast.putExtra(EXTRA_FILENAME, filename);
	
		// ==================== Broadcast success 
		m_broadcaster.sendBroadcast(broadcast);
    }
    
    /**
     * Broadcast error 
     * @param filename
     * @param playlistId
     */
    private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PREFIX + "ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	
		// ========== Add status
		broadcast.putExtra(EXTRA_STATUS, m_status.name());
		
        // Extras are added only when present, so receivers must handle a missing filename or
        // playlist id.
        if (// ==================== Have filename
        	filename != null
        ) {
    		// ========== Add filename
    		broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (// ==================== Have playlist id
        	playlistId != null
        ) {
    		// ========== Add playlist id
    		broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        
		// ==================== Broadcast error
		m_broadcaster.sendBroadcast(broadcast);
    }
    
}
