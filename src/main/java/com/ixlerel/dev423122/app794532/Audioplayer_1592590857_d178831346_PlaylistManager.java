/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a saved playlist and checks its
 * age, EXPAND builds a full playlist from the static current playlist plus four string-array
 * resources, and SAVE writes the current playlist to a file. Each outcome is reported to
 * in-process receivers through LocalBroadcastManager, and AudioService is also told about a
 * successful load or expand. Progress is kept in a PlaylistStatus that setStatus holds in memory
 * and also commits to shared preferences, so the static getStatus helpers can read it from any
 * ContextWrapper. CANCEL is caught in onStartCommand on the main thread and flips volatile state
 * that the worker checks after loading or expanding.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev423122.app794532.Playlist.PlaylistExpander;
import com.ixlerel.dev423122.app794532.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_d178831346_PlaylistManager extends IntentService {
	
	/**
	 * The trailing dot lets action names be appended directly, and the shared-preferences file
	 * name is this prefix with that last character dropped.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d178831346.PlaylistManager.";
    /**
     * Request actions read in onHandleIntent; CANCEL is acted on earlier, in onStartCommand.
     */
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    /**
     * Result broadcasts; ERROR and PLAYLIST_NOT_LOADED carry the status name in EXTRA_PARAM_STATUS
     * so receivers can tell why the request ended.
     */
    public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    
    /**
     * Extras for EXPAND: the four resource ids name parallel string arrays handed to
     * PlaylistExpander.expand, and each defaults to 0 when absent.
     */
    public static final String EXTRA_PARAM_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_PARAM_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_PARAM_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_PARAM_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PARAM_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PARAM_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PARAM_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_PARAM_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    /**
     * Maximum playlist age for LOAD in milliseconds; a value of 0 or less turns the age check off.
     */
    public static final String EXTRA_PARAM_MAX_AGE = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    /**
     * Static, so it outlives any one service instance: EXPAND reads it as the template, LOAD and
     * EXPAND replace it on success, SAVE writes it, and other classes in the package reach it
     * through the accessors below.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * writes and reads these on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once set by CANCEL it is never cleared in this instance, so any later LOAD or EXPAND handled
     * by the same instance ends as cancelled.
     */
    private volatile boolean cancelled = false;
    
    /**
     * Replaced for each load, save or expand, and kept in fields so CANCEL and onDestroy can reach
     * the job that is running.
     */
    private volatile PlaylistExpander playlistExpander = null;
    private volatile PlaylistLoader playlistLoader = null;
    private LocalBroadcastManager broadcastManager = null;
    
	public Audioplayer_1592590857_d178831346_PlaylistManager() {
        super("Audioplayer_1592590857_d178831346_PlaylistManager");
    }
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because every broadcast in this class goes through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader is left alone while status is SAVING, so destroying the service does not cut a
		// save short; otherwise a busy loader is marked CANCELLED.
		if (status != PlaylistStatus.SAVING && playlistLoader != null &&
				(playlistLoader.isLoading() || playlistLoader.isSaving())) {
			
			playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        
		if (intent != null) {
        	String action = intent.getAction();
            // CANCEL must act here rather than in onHandleIntent, because IntentService handles
            // intents one at a time and the cancel would otherwise wait behind the very job it
            // should stop.
            if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
            	if (playlistLoader != null) {
            		playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
            	}
            	if (playlistExpander != null) {
            		playlistExpander.cancel();
            	}
            	stopSelf();
            	// The CANCEL intent is still passed to super, so it is queued as well and reaches
            	// onHandleIntent, which ignores it.
            	return super.onStartCommand(intent, flags, startId);
            }
    	}
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                // The default 86400000 ms is 24 hours; createLoadIntent always passes 0, which
                // disables the age check.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_PARAM_MAX_AGE, 86400000);
            	setStatus(PlaylistStatus.LOADING);
            	// A missing or empty filename fails at once with ERROR_LOADING; sendErrorBroadcast
            	// leaves out a null filename, so the error then carries only the status.
            	if (filename == null || "".equals(filename)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Checks the service flag and both jobs, since a CANCEL may have reached any of
                // them during the load; a cancelled load that did not fail leaves status at
                // LOADING until CANCELLED_LOADING is set here.
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
                		(playlistExpander != null && playlistExpander.isCancelled())) {
                	
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                    	Intent broadcast = new Intent();
                    	broadcast.setAction(ACTION_PLAYLIST_LOADED);
                    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static is replaced before the broadcast is sent, so a receiver
                        // calling getCurrentPlaylist gets the new playlist.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                	// A null playlist leaves the reason, such as STALE or NOT_FOUND, in status,
                	// and its name goes into this broadcast.
                	Intent broadcast = new Intent();
                	broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_PARAM_STATUS, status.name());
                    broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local so the template stays fixed even if setCurrentPlaylist swaps
                // the static during the expansion.
                final Playlist templatePlaylist = currentPlaylist;
                String playlistId = null;
                Playlist playlist = null;
                if (templatePlaylist != null) {
                	playlistId = templatePlaylist.id;
                	final int filesResId = intent.getIntExtra(EXTRA_PARAM_FILES_RES_ID, 0),
                			titlesResId = intent.getIntExtra(EXTRA_PARAM_TITLES_RES_ID, 0),
                			descriptionsResId = intent.getIntExtra(EXTRA_PARAM_DESCRIPTIONS_RES_ID, 0),
                			trackTypesResId = intent.getIntExtra(EXTRA_PARAM_TRACK_TYPES_RES_ID, 0);
                	final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                	// A null filename passes this check: with the flag set, savePlaylist then
                	// rejects it and sends an ERROR_SAVING broadcast after the EXPANDED one.
                	final boolean saveAfterExpanding = !"".equals(filename)
                			&& intent.getBooleanExtra(EXTRA_PARAM_SAVE_AFTER_EXPANDING, false);
                	// Unlike LOAD, the cancel flag is checked before any work, so a cancelled
                	// instance never builds the playlist.
                	if (cancelled) {
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		sendErrorBroadcast(null, templatePlaylist.id);
                		return;
                	} else if (templatePlaylist != null) {
                		Resources res = getResources();
                    	if (res != null) {
	                        playlistExpander = new PlaylistExpander(templatePlaylist.id,
	                        		templatePlaylist.name);
	                        if (playlistExpander != null) {
	                        	// The four arrays are read from resources on the worker thread and
	                        	// passed to expand in this order.
	                        	final String[] files = res.getStringArray(filesResId),
	                        			titles = res.getStringArray(titlesResId),
	                        			descriptions = res.getStringArray(descriptionsResId),
	                        			trackTypes = res.getStringArray(trackTypesResId);
	                        	
	                        	// Title, author, description and artwork come from the template;
	                        	// id and name were given to the constructor.
	                        	PlaylistExpander expander = playlistExpander;
	                        	expander.title = templatePlaylist.title;
	                        	expander.author = templatePlaylist.author;
	                        	expander.description = templatePlaylist.description;
	                        	expander.artwork = templatePlaylist.artwork;
	                            playlist = expander.expand(files, titles,
	                            		descriptions, trackTypes).build();
	                        }
                    	}
                    }
                    // expand returning is not success on its own: a cancel from onStartCommand
                    // during the run is caught here and reported with the template's id.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                        return;
                    } else if (playlist != null) {
                        // Status becomes EXPANDED, AudioService is told, the static is replaced
                        // and the broadcast sent, all before any save, so a save result always
                        // arrives after the expanded broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        // The listener receives the expanded playlist.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                        	Intent broadcast = new Intent();
                        	broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                        	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        if (saveAfterExpanding) {
                        	savePlaylist(playlist, filename);
                        }
                    } else {
                    	setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                	// With no template playlist there is nothing to expand, so the error broadcast
                	// has neither filename nor id.
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	// SAVE writes whatever currentPlaylist holds at this moment; a null playlist leads
            	// to ERROR_SAVING in savePlaylist.
            	final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Builds a new loader per call and stores it in the field so a CANCEL can mark it; returns
     * null unless the load neither failed nor was cancelled and passed the age check, leaving the
     * reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	playlistLoader = new PlaylistLoader();
    	Playlist playlist = null;
    	if (playlistLoader != null) {
            try {
            	// Time is taken before loading so the load's own duration does not count toward
            	// the data's age.
            	final long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                	long timestamp = playlistLoader.timestamp,
                			dataAge = now - timestamp;
                	// Example: now 10000 and timestamp 4000 give dataAge 6000; with maxAge 5000
                	// this is STALE, with 0 or 7000 it is FRESH. A timestamp later than now gives
                	// a negative age, which is STALE unless maxAge is 0 or less.
                	if (maxAgeMillis <= 0 || (dataAge >= 0 && dataAge <= maxAgeMillis)) {
	                    playlist = playlistLoader.getPlaylist(this);
	                    setStatus(PlaylistStatus.FRESH);
	                    AudioService.onPlaylistLoaded(playlist);
                	} else {
                		setStatus(PlaylistStatus.STALE);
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
     * A null playlist, a null or empty filename, or an IOException from save all fall through to
     * ERROR_SAVING and an error broadcast that carries the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so onDestroy can see it; while status is SAVING, onDestroy
            // leaves it running.
            playlistLoader = new PlaylistLoader(playlist);
            if (playlistLoader != null) {
	            try {
	                playlistLoader.save(this, filename);
	                setStatus(PlaylistStatus.SAVED);
	                sendSavedBroadcast(filename);
	                return;
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
            } else {
            	return;
            }
        }
    	setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }
    
    /**
     * Every change is written through to shared preferences at once so getStatus in another
     * component sees it; callers set status before sending an error broadcast, since that
     * broadcast reports status.name().
     */
    private void setStatus(PlaylistStatus val) {
    	status = val;
    	writeStatus("STATUS", status);
    }

    private void writeStatus(String key, PlaylistStatus value) {
        SharedPreferences sp = getSharedPreferences(
        		ACTION_PREFIX.substring(0, ACTION_PREFIX.length()-1), Context.MODE_PRIVATE);
        if (sp != null) {
        	SharedPreferences.Editor editor = sp.edit();
        	if (editor != null) {
	            editor.putString(key, value.name());
	            // commit writes synchronously on the worker thread, so the value is stored before
	            // the next step or broadcast.
	            editor.commit();
        	}
        }
    }
    
    /**
     * Reads the stored status without needing a service instance, giving UNKNOWN when nothing has
     * been written yet; valueOf throws IllegalArgumentException if the stored name is not a
     * PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences(
        		ACTION_PREFIX.substring(0, ACTION_PREFIX.length()-1), Context.MODE_PRIVATE);
        if (sp != null) {
	        if (sp.contains("STATUS")) {
	            result = PlaylistStatus.valueOf(sp.getString("STATUS",
	            		PlaylistStatus.UNKNOWN.name()));
	        }
        }
        return result;
    }
    
    static boolean isExpanding(ContextWrapper cw) {
    	return (getStatus(cw) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Counts only LOADING and EXPANDING as work; SAVING is covered by isSavingOrExpanding instead.
     */
    static boolean isWorking(ContextWrapper cw) {
    	PlaylistStatus status = getStatus(cw);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper cw) {
    	PlaylistStatus status = getStatus(cw);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Builds a LOAD intent aimed at this service with max age 0, so a stored playlist of any age
     * is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = new Intent(
    			Audioplayer_1592590857_d178831346_PlaylistManager.ACTION_LOAD,
                null, context, Audioplayer_1592590857_d178831346_PlaylistManager.class);

        intent.putExtra(
        		Audioplayer_1592590857_d178831346_PlaylistManager.EXTRA_PARAM_FILENAME, filename);
        intent.putExtra(
        		Audioplayer_1592590857_d178831346_PlaylistManager.EXTRA_PARAM_MAX_AGE, 0L);
        return intent;
    }
    
    private void sendSavedBroadcast(String filename) {
    	Intent broadcast = new Intent();
    	broadcast.setAction(ACTION_PLAYLIST_SAVED);
    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }
    
    /**
     * Always includes the current status; filename and playlist id are added only when non-null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
    	Intent broadcast = new Intent();
    	broadcast.setAction(ACTION_ERROR);
    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_PARAM_STATUS, status.name());
        if (filename != null) {
        	broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }
    
    /**
     * Returns the prefix with its trailing dot.
     */
    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }
}
