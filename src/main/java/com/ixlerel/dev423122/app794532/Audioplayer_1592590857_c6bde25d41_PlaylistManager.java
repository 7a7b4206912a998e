/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Cancel requests are handled in onStartCommand
 * on the main thread, which sets flags on the current loader and expander; the worker checks those
 * flags after its call returns. Each status change is written both to a volatile field and to
 * SharedPreferences, so the static helpers can report progress from any ContextWrapper without
 * reaching the service. A loaded or expanded playlist goes into a static field that expand and
 * save then read, and it is also handed to AudioService.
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

/**
 * IntentService delivers queued intents to onHandleIntent one after another, so within one
 * instance a load, an expansion and a save never run at the same time.
 */
public class Audioplayer_1592590857_c6bde25d41_PlaylistManager extends IntentService {

    public Audioplayer_1592590857_c6bde25d41_PlaylistManager() {
        // The name passed to super is used for the worker thread.
        super("Audioplayer_1592590857_c6bde25d41_PlaylistManager");
    }

    /**
     * Static, so it outlives this service instance and is shared with other classes. It is set
     * after a successful load or expansion, and it is the input to ACTION_EXPAND and ACTION_SAVE.
     */
    private static Playlist currentPlaylist;
				
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, so it is
     * volatile. Nothing here resets it, so it stays set for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Starts as UNKNOWN and is changed only through setStatus. broadcastError and the not-loaded
     * broadcast send its current name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader from the most recent load or save; each call replaces it. It is kept in a
     * field so that onDestroy and a cancel request can set its state from the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    /**
     * Holds the expander from the most recent expansion, so that a cancel request can reach it
     * while expand() is running.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    
    //static so other objects can access it
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Assigned in onCreate, which runs before any intent is handled. Every broadcast from this
     * service goes through it and stays inside the app.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Get the LocalBroadcastManager instance
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
    	// cancel a running load, unless a save is in progress
      	if (status != PlaylistStatus.SAVING) {
	      	// This branch only writes the loader's state field. Whether the work actually stops
	      	// depends on the loader reading that field.
	      	if (playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving())) {
	      		playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	      	}
      	}
      	
    	// cancel a running expansion
      	if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
      		playlistExpander.cancel();
      	}
      	
        // Called last because IntentService.onDestroy stops the worker's looper.
        super.onDestroy();
    }

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	// Handles cancel current playlist loading/expanding operation
    	
	    if (intent != null) {
	        final String action = intent.getAction();
	
	        // Cancel is handled here and not in onHandleIntent. onHandleIntent would only receive
	        // the cancel intent after the running load or expansion had finished, which is too
	        // late to interrupt it.
	        if (ACTION_CANCEL.equals(action)) {
	        	cancelled = true;
	      	
	        	if (playlistStore != null) {
		        	playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;	        	
	        	}
	        	
	        	if (playlistExpander != null) {
	        		playlistExpander.cancel();
	        	}
	        	
	            // stopSelf() with no start id asks the service to stop, and onDestroy then runs
	            // its own cancellation checks.
	            stopSelf ();
	        }
	    }
	    
	    // The cancel intent is still passed to super, which queues it, but the ACTION_CANCEL
	    // branch in onHandleIntent does nothing.
	    return super.onStartCommand(intent, flags, startId);
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
            		setStatus(PlaylistStatus.LOADING);
            		final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            		// If the extra is missing, the age limit defaults to one day. createLoadIntent
            		// passes 0, which turns the age check in loadPlaylist off.
            		final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            		
            		// A missing or empty name fails at once. For a null name the error broadcast
            		// carries only the status.
            		if (fileName == null || "".equals(fileName)) {
            			setStatus(PlaylistStatus.ERROR_LOADING);
        		    	broadcastError (fileName, null);
        		    	return;
					}
            		
            		// Returns null when loading fails, is cancelled, finds no file or finds a
            		// stale file, and sets the matching status itself.
            		Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
        			
        		    // Cancellation is checked only after the load returns, from three sources. It
        		    // takes priority even over a playlist that did load, and currentPlaylist is
        		    // then left unchanged.
        		    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
        		    		|| (playlistExpander != null && playlistExpander.isCancelled())) {
        		    	setStatus(PlaylistStatus.CANCELLED_LOADING);
        		    	broadcastError (fileName, null);
        		    } else {
        		    	if (playlist != null) {
							if (playlist != null) {
	        		    		intent = new Intent();
	        		    		intent.setAction(ACTION_PLAYLIST_LOADED);
	                            intent.addCategory(Intent.CATEGORY_DEFAULT);
	                            // Assigned before the broadcast is sent, so a receiver that calls
	                            // getCurrentPlaylist sees the new playlist.
	                            currentPlaylist = playlist;
	                            intent.putExtra(EXTRA_FILENAME, fileName);
	                            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	                            broadcastManager.sendBroadcast(intent);
							}
        		    	
						} else {
							// loading failed: report the current status
							intent = new Intent();
							// The status extra tells receivers why nothing loaded. For example,
							// with the default one-day limit, a file stored two days ago leaves
							// STALE. A missing file gives NOT_FOUND.
							intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
	                        intent.addCategory(Intent.CATEGORY_DEFAULT);
	                        intent.putExtra(EXTRA_STATUS, status.name());
	                        intent.putExtra(EXTRA_FILENAME, fileName);
	                        broadcastManager.sendBroadcast(intent);
						}
        		    		
        		    }
            	} else if (ACTION_EXPAND.equals(action)) {
            		setStatus(PlaylistStatus.EXPANDING);
            		
            		// Expansion always starts from the last loaded or expanded playlist. If there
            		// is none, control goes to the ERROR_EXPANDING branch at the end.
            		Playlist playlist = currentPlaylist;
            		
	            	if (playlist != null) {
            			String playlistId = playlist.id;
                		// All four resource ids must be sent. A missing extra becomes 0, and
                		// getStringArray rejects that id with Resources.NotFoundException.
                		int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                		int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                		int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                		int typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                		
                		String fileName = intent.getStringExtra(EXTRA_FILENAME);                
                		// Saving needs the flag to be true and the name to be non-empty. A null
                		// name passes this test, and savePlaylist then reports ERROR_SAVING.
                		boolean saveAfter = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);	
                		 	                		
                		if (cancelled) {	
            		    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		    	broadcastError (null, playlist.id);
	            			return;
                		} else {
	                		if (playlist != null) {
	                				Resources res = getResources();
	                				if (res != null) {
	                					// A new expander is created each time and stored in the
	                					// field before expand() runs, so a cancel request arriving
	                					// meanwhile can reach it.
	                					playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		              	        		if (playlistExpander != null) { 	        		
		    		                    	String[] fileEntries = res.getStringArray(filesId);
		    		                    	String[] fileTitles = res.getStringArray(titlesId);
		    		                    	String[] fileDescriptions = res.getStringArray(descriptionsId);
		    		                    	String[] fileTypes = res.getStringArray(typesId);
		    		                    	
		    		                    	// The source playlist's metadata is copied onto the
		    		                    	// expander so that the built playlist keeps it.
		    		                    	playlistExpander.author = playlist.author;
		    		                    	playlistExpander.description = playlist.description;
		    		                    	playlistExpander.host = playlist.host;
		    		                    	playlistExpander.artwork = playlist.artwork;
		              	        		
		              	        			// The arrays are passed in the order files, titles,
		              	        			// descriptions, types. The result of build() replaces
		              	        			// the local playlist, not currentPlaylist.
		              	        			playlist = playlistExpander.expand(fileEntries, fileTitles, fileDescriptions, fileTypes).build();
		              	        		} else {
		              	        			playlist = null;
		              	        		}
	                				} else {
	                					playlist = null;
	                				}
	                		} else {
	                			playlist = null;
	       					}
                		}
	              	        		
	        	        // playlistId was captured before the expansion, so cancel and error
	        	        // broadcasts name the source playlist.
	        	        if (playlistExpander != null && playlistExpander.isCancelled()) {
	        	        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        		    	broadcastError (null, playlistId);	        	        	
	        	        } else {
		        	        if (playlist != null) {
		        	        	// On success the steps run in this order: the status becomes
		        	        	// EXPANDED, AudioService gets the playlist, currentPlaylist is
		        	        	// replaced and the broadcast goes out, and then the optional save
		        	        	// runs.
		        	        	setStatus(PlaylistStatus.EXPANDED);	
		        	        	
		        	        	// hand the expanded playlist to the AudioService
		        	        	AudioService.onPlaylistExpanded(playlist);
		        	        	
	    						if (playlist != null) {
			        	        	intent = new Intent();
			        		    	intent.setAction(ACTION_PLAYLIST_EXPANDED);
			                        intent.addCategory(Intent.CATEGORY_DEFAULT);
			                        currentPlaylist = playlist;
			                        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			                        
			                        broadcastManager.sendBroadcast(intent);
	    						}
		        	        	
		        	        	// optionally save the expanded playlist
		        	        	if (saveAfter) {
		        	        		// Runs on this same worker thread and sets the status to
		        	        		// SAVING and then to SAVED or ERROR_SAVING. After a save, the
		        	        		// stored status is no longer EXPANDED.
		        	        		savePlaylist(playlist, fileName);
		        	        	}
		    		    	} else {
		                    	setStatus(PlaylistStatus.ERROR_EXPANDING);
		                    	broadcastError (null, playlistId);
		                    	return;
		                	}
	        	        }
            		} else {
            			setStatus(PlaylistStatus.ERROR_EXPANDING);
            			broadcastError (null, null); 
            		}
                } else if (ACTION_SAVE.equals(action)) {
                		// savePlaylist sets SAVING again, and it handles a null currentPlaylist by
                		// reporting ERROR_SAVING.
                		setStatus(PlaylistStatus.SAVING);
                		savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            	} else if (ACTION_CANCEL.equals(action)) {
            		// cancellation is handled in onStartCommand()
            	}
        }
    }

    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {    	
    	Playlist playlist = null;
    	
    	playlistStore = new Playlist.PlaylistLoader();
	    if (playlistStore != null) {
        	try {
            	// The time is taken before the load, so time spent reading the file does not count
            	// toward the file's age.
            	long now = System.currentTimeMillis();
            	
	    		playlistStore.load(this, fileName);

	    		// On cancellation the status stays LOADING here. onHandleIntent detects the cancel
	    		// and sets CANCELLED_LOADING.
	    		if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
	    			// nothing loaded
	    			if (playlistStore.hasFailed()) {
	    				setStatus(PlaylistStatus.ERROR_LOADING);
	    			}
	    		} else {
	    			long storedAgeMillis = now - playlistStore.timestamp;
	    			
					// The file is stale when it is older than the limit or its timestamp lies in
					// the future. For example, with a limit of 86400000 ms and a file written
					// 90000000 ms ago, the age exceeds the limit, so the status is STALE and null
					// is returned. A limit of 0 or less skips the check.
					if (maxAgeMilliSecs > 0 && (storedAgeMillis < 0 || storedAgeMillis > maxAgeMilliSecs)) {
	    				setStatus(PlaylistStatus.STALE);
	    			} else {
						playlist = playlistStore.getPlaylist(this);
	    				setStatus(PlaylistStatus.FRESH);
						// AudioService is told here, before onHandleIntent checks for
						// cancellation.
						AudioService.onPlaylistLoaded(playlist);
	    			}
	    		}
	    	} catch (FileNotFoundException e) {
	    		// This catch must stay ahead of IOException because FileNotFoundException is a
	    		// subclass of it.
	    		setStatus(PlaylistStatus.NOT_FOUND);
	    	} catch (IOException e) {
				e.printStackTrace();
	    		setStatus(PlaylistStatus.ERROR_LOADING);
			}
	    }
    	
	    return playlist;
    }  
    
    private void savePlaylist(Playlist playlist, String fileName) {  
    	// A missing playlist, a null name and an empty name all fail before any file is touched.
    	if (playlist == null || fileName == null || "".equals(fileName)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError (fileName, null);
    		return;
    	}    		
		
		setStatus(PlaylistStatus.SAVING);
		// A new loader wrapping the playlist replaces playlistStore. While the save runs, status
		// is SAVING, so onDestroy leaves this loader alone.
		playlistStore = new Playlist.PlaylistLoader(playlist);
	    if (playlistStore != null) {
        	try {
	    		playlistStore.save(this, fileName);
	    		setStatus(PlaylistStatus.SAVED);
	    		broadcastSaved(fileName);
	    		// This return skips the error lines below. Only an IOException reaches them.
	    		return;
	    	} catch (IOException e) {
				e.printStackTrace();
			}
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError (fileName, null);
	    }
    }
    
    /**
     * The field is used for this instance's broadcasts, and the stored copy is used by the static
     * readers.
     */
    private void setStatus(PlaylistStatus newStatus) {
    	this.status = newStatus;
    	storeStatus("STATUS", newStatus);
    }
    
    private void storeStatus(String key, PlaylistStatus status) {
    	
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
            	editor.putString(key, status.name());
            	// commit() writes synchronously, so a readStatus call right after this sees the
            	// new value.
            	editor.commit();
        	}
    	}
    }
    
    /**
     * Returns UNKNOWN when no status has ever been stored. The stored value is always an enum name
     * written by storeStatus, which valueOf requires.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (prefs != null && prefs.contains("STATUS")) { 
    		status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	}
    	
        return status;
    }    	
    
    static boolean isExpanding(ContextWrapper ctx) {
        
        // These helpers read the stored status, not the field, so they work without a service
        // instance. The value may come from an earlier run.
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
    	PlaylistStatus status = readStatus(ctx);
    	
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Name of the private preferences file that both storeStatus and readStatus use.
     */
    static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c6bde25d41.PlaylistManager";

    static final String PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c6bde25d41.PlaylistManager.";
    /**
     * Extras use a different prefix from actions, so senders must use these constants and not
     * build the keys themselves.
     */
    static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.";
    
    static final String ACTION_LOAD = PREFIX + "action.LOAD";
    static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    static final String ACTION_SAVE = PREFIX + "action.SAVE";
    static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    
    static final String ACTION_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    
    static final String ACTION_ERROR = PREFIX + "broadcast.ERROR";    
    
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";    
    
    static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";	
    
    /**
     * Lets outside code match broadcast actions by prefix.
     */
    public static String getActionPrefix() {
    	
        return PREFIX;
    }
    
    /**
     * Builds an explicit intent that targets this service. The age limit of 0 makes any stored
     * playlist load, however old.
     */
    static Intent createLoadIntent(Context ctx, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null,
				ctx, Audioplayer_1592590857_c6bde25d41_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
    	return intent;
	}

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, fileName);
        
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Every error broadcast carries the status. The file name and playlist id are added only
        // when they are not null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        
        broadcastManager.sendBroadcast(intent);
    }    
}
