/*
 * An IntentService that loads, expands and saves a playlist one intent at a time on its worker
 * thread, and reports each outcome through local broadcasts. Every status change is kept in memory
 * and also written to SharedPreferences, so the static query methods can read it without a service
 * instance. The working playlist lives in a static field: LOAD fills it, EXPAND reads it and
 * replaces it, and SAVE writes it out, so EXPAND and SAVE need an earlier successful LOAD or
 * setCurrentPlaylist call. CANCEL is handled on the main thread in onStartCommand, where it flags
 * the loader or expander that is running.
 */
package com.ixlerel.dev423122.app794532;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_80707d44c1_PlaylistManager extends IntentService {

    /**
     * All action and broadcast strings below begin with this prefix, and getActionPrefix exposes
     * it so receivers can match on it.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_80707d44c1.PlaylistManager.";

    private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_80707d44c1.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_80707d44c1.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_80707d44c1.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_80707d44c1.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_80707d44c1.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_80707d44c1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_80707d44c1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_80707d44c1.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_80707d44c1.PlaylistManager.broadcast.ERROR";

    /**
     * Extras use a shorter namespace and serve both the incoming command intents and the outgoing
     * broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * A single preference key holds the latest status name, and every setStatus call overwrites
     * it.
     */
    private static final String PREF_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_80707d44c1.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Volatile because the worker thread writes these while onStartCommand and onDestroy read them
     * on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true, in onStartCommand, so it stays set for the rest of this instance's
     * life and later LOAD or EXPAND intents in the same instance report cancellation.
     */
    private volatile boolean cancelled;

    /**
     * These hold the most recent loader and expander so that cancel and onDestroy can reach work
     * still in progress; each load, save or expand replaces them.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcaster;

    // shared between static and non-static context
    private static Playlist currentPlaylist;

    /**
     * Static so that code holding no service reference can read the playlist. It is written on the
     * worker thread by LOAD and EXPAND.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1592590857_80707d44c1_PlaylistManager() {
        super("Audioplayer_1592590857_80707d44c1_PlaylistManager");
    }

    public void onCreate() {
        super.onCreate();

        // Every broadcast path uses this instance, so it must be set before any intent is handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    public void onDestroy() {
        // A loader is not cancelled while the status is SAVING, so a save in progress can finish,
        // but a load in progress is cancelled. A pending or running expander is cancelled in every
        // case.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null) {
                if (playlistLoader.isLoading() || playlistLoader.isSaving()) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect at once instead
     * of waiting behind queued work. The super call still queues every intent, CANCEL included.
     */
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Ends the service, which leads to onDestroy and its own cancellation checks.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the single worker thread. Each branch sets a status first so that the static queries
     * can see the operation in progress.
     */
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the load begins, so isLoadingOrExpanding returns
                // true during the load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                
                // playlists become stale after one day unless the intent says otherwise
                final long maxPlaylistAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
                
                // A null or empty filename skips loading and gives ERROR_LOADING plus an error
                // broadcast.
                if ((filename != null) && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxPlaylistAge);
                    
                    // Cancellation is checked after loading and wins over a loaded playlist:
                    // CANCELLED_LOADING then overwrites FRESH. The expander check also catches an
                    // expander left cancelled by an earlier EXPAND in this instance.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // The playlist is stored before the broadcast is sent, so receivers
                            // can call getCurrentPlaylist straight away.
                            setCurrentPlaylist(playlist);
                            
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            
                            broadcaster.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // No playlist and no cancellation. The status extra carries the reason
                        // that loadPlaylist set, such as STALE, NOT_FOUND or ERROR_LOADING.
                        final Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        
                        broadcaster.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // expand currentPlaylist
                
                setStatus(PlaylistStatus.EXPANDING);
                
                boolean save = false;
                Playlist expandedPlaylist = null;
                // Expansion works on whatever playlist is current. If there is none, the branch
                // ends with ERROR_EXPANDING and no id.
                Playlist playlist = getCurrentPlaylist();
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    
                    // Callers must supply all four array resource IDs. A missing extra defaults to
                    // 0, which is not a valid resource ID for getStringArray.
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Saving needs the flag plus a non-empty filename. A null filename passes this
                    // check, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        save = true;
                    }
                    
                    // A cancel that arrived before expansion started returns early, without
                    // creating an expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field before expand runs, so
                            // onStartCommand and onDestroy can cancel it mid-run.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
    
                                final String[] files = resources.getStringArray(filesId);
                                final String[] titles = resources.getStringArray(titlesId);
                                final String[] descriptions = resources.getStringArray(descriptionsId);
                                final String[] trackTypes = resources.getStringArray(trackTypesId);
    
                                // The loaded playlist's metadata is copied across so the expanded
                                // playlist keeps the same author, artwork, description and
                                // category.
                                expander.author = playlist.author;
                                expander.artwork = playlist.artwork;
                                expander.description = playlist.description;
                                expander.category = playlist.category;
                                
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    
                    // A cancel during expansion wins over a built result, and currentPlaylist is
                    // left unchanged.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        
                        // The service is notified with the expanded playlist, before
                        // currentPlaylist is replaced by it.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        
                        if (playlist != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // Replaced before the broadcast, so receivers reading
                            // getCurrentPlaylist see the expanded version.
                            setCurrentPlaylist(expandedPlaylist);
                            
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            
                            broadcaster.sendBroadcast(expandedIntent);
                        }
                        
                        // Saving happens after the expanded broadcast, so the status moves
                        // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Setting SAVING here means that an onDestroy during the save leaves the loader
                // running.
                setStatus(PlaylistStatus.SAVING);
                
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                
            }
        }
    }

    /**
     * Creates a fresh loader for each call and checks the file's timestamp against maxPlaylistAge.
     * A max age of 0 or less accepts any age. With the default of one day (86,400,000 ms), a
     * timestamp two days old gives an age of 172,800,000, which is too old, so the status is STALE
     * and null is returned. A timestamp in the future gives a negative age and also counts as
     * stale.
     */
    private Playlist loadPlaylist(final String filename, final long maxPlaylistAge) {
        Playlist playlist = null;
        
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before load so that the load's own duration does not add to the playlist's
                // age.
                final long now = System.currentTimeMillis();
                
                playlistLoader.load(this, filename);
                // If the load was cancelled, no status is set and null is returned; onHandleIntent
                // detects the cancellation itself.
                if (!playlistLoader.isCancelled()) {
                    if (!playlistLoader.hasFailed()) {
                        final long playlistAge = now - playlistLoader.timestamp;
                        if ((maxPlaylistAge <= 0) || ((playlistAge >= 0) && (playlistAge <= maxPlaylistAge))) {
                            playlist = playlistLoader.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            
                            // AudioService learns of the playlist before onHandleIntent stores it
                            // and broadcasts.
                            AudioService.onPlaylistLoaded(playlist);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (final FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // Any missing input becomes ERROR_SAVING with an error broadcast, and nothing is written.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            
            // The playlist is wrapped in a new loader held in the shared field. Because the status
            // is SAVING, onDestroy does not cancel it.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (final IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Every change goes both to the volatile field, used for broadcasts on this thread, and to
     * SharedPreferences, used by the static queries.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void saveStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the next step or broadcast happens.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored. A stored name that matches no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        
        return status;
    }

    /**
     * These helpers report the last persisted status, which stays until the next setStatus, not
     * whether the service is actually running.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * A max age of 0 turns off the staleness check, so a playlist loaded through this intent is
     * accepted however old its timestamp is.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_80707d44c1_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        
        return intent;
    }

    private void broadcastSaved(final String filename) {
        final Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        
        broadcaster.sendBroadcast(savedIntent);
    }

    /**
     * The current status name is always attached so receivers can tell which operation failed and
     * how. The filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        
        broadcaster.sendBroadcast(errorIntent);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

}
