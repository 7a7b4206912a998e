/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeps the latest result in a static current playlist, and reports each outcome as a local
 * broadcast. Cancel requests are caught in onStartCommand on the main thread, so they can set
 * flags and stop the loader or expander while a request is still running. Every status change goes
 * through setStatus, which also writes the status name into a private SharedPreferences file. The
 * static helpers such as getStatus and isExpanding read that file, so other components can see the
 * current step without a reference to the service.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_606545aacb_PlaylistManager extends IntentService {
	/**
	 * All action and broadcast names start with this prefix, and getActionPrefix exposes it so
	 * receivers can build matching filters.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_606545aacb.PlaylistManager.";
    /**
     * An action to load a playlist
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    /**
     * An action to expand the current playlist
     */
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    /**
     * An action to save the current playlist
     */
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    /**
     * An action to cancel loading or expanding the playlist
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /**
     * A broadcast action to tell that the playlist is loaded
     */
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	/**
     * A broadcast action to tell that the playlist is not loaded because
     * it's nonexistent or too old
     */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	/**
     * A broadcast action to tell that the playlist is expanded
     */
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	/**
     * A broadcast action to tell that the playlist is saved
     */
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	/**
     * A broadcast action to tell that there was an error executing an action
     */
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    /**
	 * Extras bundle keys
	 */
	private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.extra."; 
    /**
     * Extra keys use a different prefix from actions, so they must be built from these constants
     * and not from getActionPrefix.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * Read as a long. It defaults to one day when absent, and zero or less turns the age check
     * off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * These four extras hold ids of string-array resources that the expand step reads. They
     * default to 0 when absent, so expand callers must supply all four.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * Only honoured when the expand intent's filename is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * This field is static, so it outlives any one service instance. A successful load or expand
     * replaces it, and expand and save read from it.
     */
    private static Playlist currentPlaylist;
    
	private LocalBroadcastManager broadcaster;
    /**
     * Loader, expander, cancelled and status are volatile because onStartCommand writes them on
     * the main thread while onHandleIntent reads them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    public Audioplayer_1592590857_606545aacb_PlaylistManager() {
        super("Audioplayer_1592590857_606545aacb_PlaylistManager");
    }

    @Override
	public void onCreate() {
		super.onCreate();
    	
        // Every broadcast method uses this instance, so none of them may run before onCreate.
        broadcaster = LocalBroadcastManager.getInstance(this);        
	}

	@Override
	public void onDestroy() {
		// savePlaylist reuses the loader field. While saving, the loader is left alone so that
		// destroying the service does not mark an in-progress save as cancelled.
		if (this.status != PlaylistStatus.SAVING
				&& this.loader != null) {
			if (this.loader.isPending() || this.loader.isRunning()) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
        if (this.expander != null
        		&& (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
        }
        
        super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
	            // Cancel loading, expanding or saving
				this.cancelled = true;
				// Cancel loading
				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				// Cancel expanding
				if (this.expander != null) {
					this.expander.cancel();
				}
				
				// Once this instance has been cancelled its cancelled flag stays true, so any
				// request it still handles is reported as cancelled.
				stopSelf();
	        }
		}
		
        // Every intent, cancel included, is passed on and queued for onHandleIntent, where cancel
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
	}

	@Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before any work starts, so isLoadingOrExpanding reports
                // true for the whole load.
                setStatus(PlaylistStatus.LOADING);
            	
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                
                // A null or empty filename skips loading and reports ERROR_LOADING through an
                // error broadcast.
                if (filename != null && !"".equals(filename)) {
	                final Playlist result = loadPlaylist(filename, maxAge);
	                
	                // Cancelled?
	                if (cancelled
	                		|| (this.loader != null && this.loader.isCancelled())
	                		|| (this.expander != null && this.expander.isCancelled())) {
	            		// Cancellation wins even when a playlist was read, so the result is
	            		// dropped and the error broadcast carries CANCELLED_LOADING.
	            		setStatus(PlaylistStatus.CANCELLED_LOADING);
	            		sendErrorBroadcast(filename, null);
	                } else if (result != null) {
						if (result != null) {
		                    final Intent broadcastIntent = new Intent();
		                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                    // The current playlist is replaced before the broadcast, so receivers
		                    // calling getCurrentPlaylist see the new one.
		                    Audioplayer_1592590857_606545aacb_PlaylistManager.setCurrentPlaylist(result);
		                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
		                    broadcaster.sendBroadcast(broadcastIntent);
						}
	                } else {
	                    // Reached when loadPlaylist returned null without a cancel. The status
	                    // extra carries the reason loadPlaylist set, such as STALE, NOT_FOUND or
	                    // ERROR_LOADING.
	                    final Intent broadcastIntent = new Intent();
	                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	                    broadcaster.sendBroadcast(broadcastIntent);
	                }
                } else {
            		// Invalid argument(s)
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	Playlist result = null;
            	// A local snapshot of the static field, so a setCurrentPlaylist call elsewhere
            	// cannot swap the source during expansion.
            	final Playlist srcPlaylist = currentPlaylist;
            	if (srcPlaylist != null) {
	                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	                final String filename = intent.getStringExtra(EXTRA_FILENAME);
	                // A null filename passes this test when the flag is set. savePlaylist then
	                // rejects it and reports ERROR_SAVING.
	                final boolean save = !"".equals(filename)
	                		&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	    			
	    			// This check happens before any resource arrays are read. Return early so no
	    			// other status is set afterwards.
	    			if (cancelled) {
	            		// Cancelled
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		sendErrorBroadcast(null, srcPlaylist.id);
	            		return;
	    			} else if (srcPlaylist != null) {
		    			final Resources r = getResources();
		    			if (r != null) {
				    		// The expander is stored in the field so onStartCommand and onDestroy
				    		// can cancel it while expand runs.
				    		expander = new Playlist.PlaylistExpander(srcPlaylist.id, srcPlaylist.name);
				    		if (expander != null) {
				    			final String[] files = r.getStringArray(filesResId);
				    			final String[] titles = r.getStringArray(titlesResId);
				    			final String[] descriptions = r.getStringArray(descriptionsResId);
				    			final String[] trackTypes = r.getStringArray(trackTypesResId);
				    			// Copying playlist data to expander
				    			expander.extras.put("scanMode", srcPlaylist.extras.get("scanMode"));
				    			expander.extras.put("defaultTrackType", srcPlaylist.extras.get("defaultTrackType"));
				    			expander.author = srcPlaylist.author;
				    			expander.extras.put("defaultAlbum", srcPlaylist.extras.get("defaultAlbum"));
				    			// If resources are unavailable, result stays null and the request
				    			// ends as ERROR_EXPANDING below.
				    			result = expander.expand(
				    					files,
				    					titles,
				    					descriptions,
				    					trackTypes)
				    					.build();
				    		}
		    			}
	    			} 
	    			
	    			// Cancelled?
	                if (this.expander != null && this.expander.isCancelled()) {
	            		// A cancel during expansion takes precedence over any result it built.
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		sendErrorBroadcast(null, srcPlaylist.id);
	                } else if (result != null) {
	                	setStatus(PlaylistStatus.EXPANDED);
	                	
	                	// The service is told about the expanded result.
	                	AudioService.onPlaylistExpanded(result);
	                	
						if (result != null) {
		                    final Intent broadcastIntent = new Intent();
		                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                    // As with loading, the current playlist is replaced before receivers
		                    // are told.
		                    Audioplayer_1592590857_606545aacb_PlaylistManager.setCurrentPlaylist(result);
		                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
		                    broadcaster.sendBroadcast(broadcastIntent);
						}
						
						if (save) {
							// Saving runs after the EXPANDED broadcast, so the status moves on to
							// SAVING and then SAVED or ERROR_SAVING.
							savePlaylist(result, filename);
						}
	                } else {
	                	setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	sendErrorBroadcast(null, srcPlaylist.id);
	                }
            	} else {
            		// With no current playlist there is nothing to expand, so the error broadcast
            		// carries neither a filename nor an id.
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		sendErrorBroadcast(null, null);
            	}
            } else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // This saves whatever playlist is current. If it is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancel was already handled in onStartCommand before the intent was queued.
            	;
            }
        }
    }
    
    /**
     * Loads the playlist, if the file is older than maxAgeMS milliseconds, then the playlist is not loaded
     */
    private Playlist loadPlaylist(String filename, long maxAgeMS) {
    	Playlist result = null;
    	this.loader = new Playlist.PlaylistLoader();
    	if (this.loader != null) {
    		try {
    			// The time is taken before reading, so the time spent loading does not count
    			// toward the file's age.
    			final long now = System.currentTimeMillis();
    			loader.load(this, filename);
    			if (!loader.isCancelled() && !loader.hasFailed()) {
	    			// With maxAgeMS of one day (86,400,000) and a timestamp two days old, fileAge
	    			// is 172,800,000 and the playlist is STALE. A timestamp in the future gives a
	    			// negative age and is also STALE.
	    			final long fileAge = now - loader.timestamp;
	    	    	// (maxAgeMS <= 0) => Max age condition is ignored
	    	    	// (fileAge < 0 || fileAge > maxAgeMS) => File is older than maxAge
	    	    	if (maxAgeMS > 0 && (fileAge < 0 || fileAge > maxAgeMS)) {
	    	    		// File is too old
	    	    		setStatus(PlaylistStatus.STALE);
	    	    	} else {
	    				result = loader.getPlaylist(this);
	        			setStatus(PlaylistStatus.FRESH);
	    				
	    	    		// AudioService is told only about fresh loads, before onHandleIntent sends
	    	    		// its broadcast.
	    	    		AudioService.onPlaylistLoaded(result);
	    	    	}
    			} else if (loader.hasFailed()) {
    				// A loader that was cancelled without failing leaves the status at LOADING and
    				// returns null. onHandleIntent then sees isCancelled and reports the cancel.
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
    		} catch (FileNotFoundException e) {
    			// This catch must come before the IOException catch because it is a subclass, and
    			// it keeps "file missing" distinct from read errors.
    			setStatus(PlaylistStatus.NOT_FOUND);
    		} catch (IOException e) {
    			e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Writes the playlist through a loader that wraps it. Success sends a saved broadcast; a null
     * playlist, a null or empty filename, or an IOException ends in ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null
				&& filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			// The loader field is reused here, which is why onDestroy checks for SAVING before
			// cancelling it.
			loader = new Playlist.PlaylistLoader(playlist);
        	if (loader == null) {
        		return;
        	}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				sendSavedBroadcast(filename);
				// Returning here skips the error reporting at the end of the method.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
    }
    
    /**
     * The in-memory status feeds the broadcast extras, and the persisted copy feeds the static
     * getters.
     */
    private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		saveStatus("STATUS", status);
    }

	private void saveStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_606545aacb.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a getStatus call made right after this sees the
				// new value. It blocks the caller, which here is the worker thread.
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet. saveStatus stores enum names, which
	 * valueOf parses back.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_606545aacb.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * Only the latest step is stored. An expand-then-save goes EXPANDING, EXPANDED, SAVING, SAVED,
	 * so this is true only in the first step.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING; 
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * During an expand followed by a save, this is true in both the expanding and saving phases
	 * but not in the EXPANDED step between them.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

    private void sendSavedBroadcast(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }
    
    /**
     * The status extra is always set. The filename and playlist id are added only when non-null,
     * so receivers must check whether they are present.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_606545aacb_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 turns the staleness check off, so a saved playlist of any age is
		// loaded.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
