/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome as a local broadcast carrying a status name and, where known, the
 * filename and playlist id. State is shared through the static currentPlaylist: a successful load
 * or expand stores its result there, a later expand builds from it, and a save writes it out.
 * Every status change also goes to private SharedPreferences, so the static readStatus helpers can
 * answer from any ContextWrapper without a reference to the running service. Cancellation arrives
 * through onStartCommand on the main thread and reaches the worker through volatile fields.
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
 * This service loads, expands and saves playlists and reports the results
 * through local broadcasts.
 */
public class Audioplayer_1592590857_06d2e0236d_PlaylistManager extends IntentService {
    
    /** The name of this IntentService. */
    private static final String SERVICE_NAME = "Audioplayer_1592590857_06d2e0236d_PlaylistManager";
    
    /** A prefix for the actions and broadcasts of this service. */
    private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager.";
    
    /**
     * Package-visible, unlike the expand, save and cancel actions below, so createLoadIntent and
     * other classes in the package can use it.
     */
    static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    
    /**
     * Caught in onStartCommand before the intent is queued; when onHandleIntent later receives it,
     * nothing more is done.
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    /** A prefix for any broadcasts sent by this service. */
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    
    /**
     * Sent after a load whose cached copy was fresh enough; carries EXTRA_FILENAME and
     * EXTRA_PLAYLIST_ID.
     */
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    
    /**
     * Sent when a load ended without a playlist and without cancellation; EXTRA_STATUS gives the
     * reason, such as NOT_FOUND, STALE or ERROR_LOADING.
     */
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    
    /**
     * Sent for failed or cancelled operations; EXTRA_STATUS holds the status name at sending time,
     * and filename and playlist id are added only when non-null.
     */
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    
    static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    
    /**
     * Resource ids of the four string arrays handed to the expander; each defaults to 0 when the
     * extra is absent.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    /**
     * Only acted on when the expansion succeeds and the filename is not the empty string; the
     * expanded playlist is then saved under that name.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    /**
     * Maximum cache age for a load; 0 or a negative value turns the staleness check off, and a
     * missing extra means 86,400,000 ms (24 hours).
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    
    static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    
    /** The current status of this service. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /** The current playlist. */
    private static Playlist currentPlaylist;

    /** Set when a cancel action has been received. */
    private volatile boolean cancelled;
    
    /** The backing instance for loading/saving playlists. */
    private volatile Playlist.PlaylistLoader playlistStore;
    
    /** The backing instance for expanding playlists. */
    private volatile Playlist.PlaylistExpander playlistExpander;
    
    /**
     * Assigned in onCreate; every broadcast helper uses it, so none of them may run before
     * onCreate.
     */
    private LocalBroadcastManager broadcaster;
    
    /**
     * Empty constructor is required for Service classes.
     */
    @SuppressWarnings("unused")
    public Audioplayer_1592590857_06d2e0236d_PlaylistManager() { super(SERVICE_NAME); }
    
    /**
     * Sets the current playlist.
     *
     * @param playlist the instance to be set
     */
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
    
    /**
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    
    /**
     * @inheritDoc
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    /**
     * @inheritDoc
     */
    @Override
    public void onDestroy() {
        // Leaves the loader alone while status is SAVING, so a save in progress is not marked
        // cancelled; otherwise a loader that is loading or saving is flagged CANCELLED by setting
        // its state directly.
        if ( status != PlaylistStatus.SAVING && playlistStore != null && ( playlistStore.isLoading() || playlistStore.isSaving() ) ) {
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // Cancels an expansion that is still running or waiting to run.
        if ( playlistExpander != null && ( playlistExpander.isRunning() || playlistExpander.isPending() ) ) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        // Cancel is handled here because onStartCommand runs on the main thread as soon as the
        // intent arrives, whereas onHandleIntent would only see it after the current intent
        // finished; the volatile fields let the worker thread notice the change.
        if ( intent != null && ACTION_CANCEL.equals( intent.getAction() ) ) {
            cancelled = true;
            if ( playlistStore != null ) {
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if ( playlistExpander != null ) {
                playlistExpander.cancel();
            }
            // Stopping leads to onDestroy, which repeats the cancellation for any loader or
            // expander still active.
            stopSelf();
        }
        // The cancel intent is still passed on and queued; onHandleIntent takes no action for it.
        return super.onStartCommand( intent, flags, startId );
    }
    
    /**
     * @inheritDoc
     */
    @Override
    protected void onHandleIntent( Intent intent ) {
        if ( intent != null ) {
            final String action = intent.getAction();
            if ( ACTION_LOAD.equals( action ) ) {
                setStatus( PlaylistStatus.LOADING );
                final String filename = intent.getStringExtra( EXTRA_FILENAME );
                // Without the extra a cached copy may be up to 24 hours old; createLoadIntent
                // sends 0, which accepts any age.
                final long maxAge = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 86400000L );
                Playlist playlist = null;
                // A null or empty filename fails at once with ERROR_LOADING; the error broadcast
                // carries the filename only if it is non-null.
                if ( filename == null || "".equals( filename ) ) {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                    return;
                }
                playlist = loadPlaylist( filename, maxAge );
                // Cancellation from any source outranks the load result: the flag set in
                // onStartCommand, the loader's own state, or an expander left over from an earlier
                // expand request.
                if ( cancelled || ( playlistStore != null && playlistStore.isCancelled() ) || ( playlistExpander != null && playlistExpander.isCancelled() ) ) {
                    setStatus( PlaylistStatus.CANCELLED_LOADING );
                    broadcastError( filename, null );
                } else if ( playlist != null ) {
                    broadcastPlaylistLoaded( playlist, filename );
                } else { 
                    // Reached when loadPlaylist returned null without cancellation; the broadcast
                    // carries the status it set, such as STALE or NOT_FOUND.
                    broadcastPlaylistNotLoaded( filename );
                }
            } else if ( ACTION_EXPAND.equals( action ) ) {
                setStatus( PlaylistStatus.EXPANDING );
                Playlist expanded = null;
                // Expansion builds on whatever playlist was last loaded, expanded or set; with
                // none, the error broadcast goes out with neither filename nor playlist id.
                final Playlist playlist = currentPlaylist;
                String playlistId = null;
                if ( playlist != null ) {
                    playlistId = playlist.id;
                } else {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, playlistId );
                    return;
                }
                // Get intent properties.
                int fileResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
                int titleResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
                int descriptionResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
                int trackTypeResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
                final String filename = intent.getStringExtra( EXTRA_FILENAME );
                // Saving needs both the boolean extra and a filename other than the empty string.
                final boolean saveAfterExpanding = "".equals( filename ) == false && intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );
                // A cancel received before the resource arrays are read stops here, before any
                // expander is created.
                if ( cancelled ) {
                    setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                    broadcastError( null, playlist.id );
                    return;
                } else if ( playlist != null ) {
                    Resources res = getResources();
                    if ( res != null ) {
                        // A new expander replaces the field, so onStartCommand and onDestroy
                        // cancel the one now in use.
                        playlistExpander = new Playlist.PlaylistExpander( playlist.id, playlist.title );
                        if ( playlistExpander != null ) {
                            String[] urls = res.getStringArray( fileResId );
                            String[] titles = res.getStringArray( titleResId );
                            String[] descriptions = res.getStringArray( descriptionResId );
                            String[] trackTypes = res.getStringArray( trackTypeResId );
                            // The expander takes id and title at construction and the remaining
                            // metadata is copied from the current playlist, so it works with that
                            // metadata alongside the track arrays.
                            playlistExpander.description = playlist.description;
                            playlistExpander.author = playlist.author;
                            playlistExpander.category = playlist.category;
                            playlistExpander.artwork = playlist.artwork;
                            // Arrays are passed in file, title, description, track-type order;
                            // expand returns an object whose build() yields the new Playlist.
                            expanded = playlistExpander.expand( urls, titles, descriptions, trackTypes ).build();
                        }
                    }
                }
                
                // Report the outcome.
                if ( playlistExpander != null && playlistExpander.isCancelled() ) {
                    setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                    broadcastError( null, playlistId );
                }
                else if ( expanded != null ) {
                    setStatus( PlaylistStatus.EXPANDED );
                    // AudioService, the broadcast and currentPlaylist all take the expanded result.
                    AudioService.onPlaylistExpanded(expanded);
                    broadcastPlaylistExpanded( expanded );
                    // Saving comes after the broadcast, which has already made the expanded
                    // playlist current.
                    if ( saveAfterExpanding ) {
                        savePlaylist( expanded, filename );
                    }
                } else {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, playlistId );
                }
            } else if ( ACTION_SAVE.equals( action ) ) {
                setStatus( PlaylistStatus.SAVING );
                // Saves whatever playlist is current; a null playlist or a null or empty filename
                // becomes ERROR_SAVING inside savePlaylist.
                savePlaylist( currentPlaylist, intent.getStringExtra( EXTRA_FILENAME ) );
            } else if ( ACTION_CANCEL.equals( action ) ) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }
    
    /**
     * @param filename the name of the file to be loaded
     * @param maxAge the max age for the playlist contents
     * @return the Playlist instance to which the contents of the file have
     *         been loaded, or {@code null} if unsuccessful
     */
    private Playlist loadPlaylist( String filename, long maxAge ) {
        // A new loader per load replaces the field, so a cancel from onStartCommand or onDestroy
        // reaches the loader now in use.
        playlistStore = new Playlist.PlaylistLoader();
        Playlist result = null;
        if ( playlistStore != null ) {
            try {
                // Taken before the file is read, so the age is measured from the start of the
                // request.
                long now = System.currentTimeMillis();
                playlistStore.load( this, filename );
                if ( !playlistStore.isCancelled() && !playlistStore.hasFailed() ) {
                    // Try to load the local version.
                    long age = now - playlistStore.timestamp;
                    // Example: now 10,000, timestamp 4,000 and maxAge 5,000 give age 6,000 >
                    // 5,000, so STALE and a null result; a timestamp later than now (negative age)
                    // is also stale, and maxAge 0 skips the test.
                    if ( maxAge > 0 && ( age < 0 || age > maxAge ) ) {
                        // The local cache is stale.
                        setStatus( PlaylistStatus.STALE );
                    } else {
                        // The local cache is fresh.
                        result = playlistStore.getPlaylist( this );
                        setStatus( PlaylistStatus.FRESH );
                        // AudioService is told about the playlist here, before onHandleIntent
                        // sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if ( !playlistStore.isCancelled() ) {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                }
            } catch ( FileNotFoundException e ) {
                // The playlist hasn't been saved locally yet.
                setStatus( PlaylistStatus.NOT_FOUND );
            } catch ( IOException e ) {
                e.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }
        return result;
    }
    
    /**
     * @param playlist the Playlist instance to be written to disk
     * @param filename the file name to use
     */
    private void savePlaylist( Playlist playlist, String filename ) {
        // Missing input is rejected before any store is created: ERROR_SAVING plus an error
        // broadcast.
        if ( playlist == null || filename == null || "".equals( filename ) ) {
            setStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( filename, null );
            return;
        }
        setStatus( PlaylistStatus.SAVING );
        // The loader wraps the playlist and replaces playlistStore, so a cancel from
        // onStartCommand reaches this instance, while onDestroy skips it as long as status is
        // SAVING.
        playlistStore = new Playlist.PlaylistLoader( playlist );
        if ( playlistStore == null ) { return; }
        try {
            playlistStore.save( this, filename );
            // SAVED and its broadcast follow only when save returns without an IOException.
            setStatus( PlaylistStatus.SAVED );
            broadcastSaved( filename );
        } catch (IOException e) {
            e.printStackTrace();
            setStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( filename, null );
        }
    }
    
    private void setStatus( PlaylistStatus status ) {
        this.status = status;
        // Every status change is persisted so readStatus and its helpers reflect it.
        storeStatus( "STATUS", this.status );
    }
    
    private void storeStatus( String key, PlaylistStatus status ) {
        SharedPreferences pref = getSharedPreferences( "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager", MODE_PRIVATE );
        if ( pref != null ) {
            SharedPreferences.Editor editor = pref.edit();
            if ( editor != null ) {
                editor.putString( key, status.name() );
                // commit writes synchronously, so a readStatus call made right afterwards returns
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN until a status has been stored; after that, the last stored status name
     * parsed back into the enum.
     */
    static PlaylistStatus readStatus( ContextWrapper wrapper ) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = wrapper.getSharedPreferences( "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager", MODE_PRIVATE );
        if ( pref != null && pref.contains( "STATUS" ) ) {
            result = PlaylistStatus.valueOf( pref.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
        }
        return result;
    }
    
    /**
     * These checks read the persisted status, so they report the last state written even when no
     * service instance is running.
     */
    static boolean isExpanding( ContextWrapper wrapper ) {
        return readStatus( wrapper ) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding( ContextWrapper wrapper ) {
        PlaylistStatus status = readStatus( wrapper );
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding( ContextWrapper wrapper ) {
        PlaylistStatus status = readStatus( wrapper );
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @param filename the name of the file to load
     * @return an Intent object with the correct action and extra values set
     */
    static Intent createLoadIntent( Context context, String filename ) {
        Intent intent = new Intent( ACTION_LOAD, null, context, Audioplayer_1592590857_06d2e0236d_PlaylistManager.class );
        intent.putExtra( EXTRA_FILENAME, filename );
        // Max age 0 switches off the staleness check in loadPlaylist, so any locally saved
        // playlist is accepted.
        intent.putExtra( EXTRA_MAX_AGE_MILLISECS, 0l );
        return intent;
    }
    
    private void broadcastPlaylistLoaded( Playlist playlist, String filename ) {
        if ( playlist != null ) {
            Intent intent = new Intent();
            intent.setAction( BROADCAST_PLAYLIST_LOADED );
            intent.addCategory( Intent.CATEGORY_DEFAULT );
            // The loaded playlist becomes current before the broadcast is sent, so receivers
            // calling getCurrentPlaylist see it.
            currentPlaylist = playlist;
            intent.putExtra( EXTRA_FILENAME, filename );
            intent.putExtra( EXTRA_PLAYLIST_ID, playlist.id );
            broadcaster.sendBroadcast( intent );
        }
    }
    
    private void broadcastPlaylistNotLoaded( String filename ) {
        Intent intent = new Intent();
        intent.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        // The status name tells receivers why nothing was loaded.
        intent.putExtra( EXTRA_STATUS, this.status.name() );
        intent.putExtra( EXTRA_FILENAME, filename );
        broadcaster.sendBroadcast( intent );
    }
    
    private void broadcastPlaylistExpanded( Playlist playlist ) {
        if ( playlist != null ) {
            Intent intent = new Intent();
            intent.setAction( BROADCAST_PLAYLIST_EXPANDED );
            intent.addCategory( Intent.CATEGORY_DEFAULT );
            // As with a load, the expanded playlist becomes current before receivers are notified.
            currentPlaylist = playlist;
            intent.putExtra( EXTRA_PLAYLIST_ID, playlist.id );
            broadcaster.sendBroadcast( intent );
        }
    }
    
    private void broadcastSaved( String filename ) {
        Intent intent = new Intent();
        intent.setAction( BROADCAST_PLAYLIST_SAVED );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra( EXTRA_FILENAME, filename );
        broadcaster.sendBroadcast( intent );
    }
    
    private void broadcastError( String filename, String playlistId ) {
        Intent intent = new Intent();
        intent.setAction( BROADCAST_ERROR );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra( EXTRA_STATUS, this.status.name() );
        if ( filename != null ) {
            intent.putExtra( EXTRA_FILENAME, filename );
        }
        if ( playlistId != null ) {
            intent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
        }
        broadcaster.sendBroadcast( intent );
    }

    /**
     * @return ACTION_PREFIX
     */
    static public String getActionPrefix() { return ACTION_PREFIX; }
}
