/*
 * A background IntentService that loads, expands and saves playlists one request at a time. A LOAD
 * request reads a named file and can reject it as stale. An EXPAND request builds a new playlist
 * from the current shared one plus string-array resources. A SAVE request writes the shared
 * playlist to a file. The results meet in the static shared playlist, a status persisted to
 * SharedPreferences for readers in other components, and local broadcasts sent after each outcome.
 * A CANCEL request is handled on arrival rather than queued, so it can stop a load or expansion
 * that is already running.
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

public class Audioplayer_1592590857_7c28e8c371_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name in this class is formed by appending a suffix such as
     * "action.LOAD" or "broadcast.ERROR" to this prefix, so senders and receivers must build names
     * the same way.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7c28e8c371.PlaylistManager.";
    }

    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onHandleIntent writes it on the worker thread while the main thread may
     * read it; every change goes through setStatus so the persisted copy matches.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Holds the result of the last successful load or expansion; EXPAND and SAVE operate on
     * whatever is stored here, so a load or a setSharedPlaylist call must come first.
     */
    private static Playlist sharedPlaylist;

    /**
	 * Sets a shared {@link Playlist} object.
	 * 
	 * @param playlist The {@link Playlist} to set.
	 */
	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}

	/**
	 * Returns the shared {@link Playlist} object.
	 * 
	 * @return The shared {@link Playlist} object.
	 */
    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Both are replaced on the worker thread for each job but touched from onStartCommand and
     * onDestroy on the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a CANCEL request; the LOAD and EXPAND paths check it to report a cancelled
     * status instead of a result.
     */
    private volatile boolean cancelled;

    public Audioplayer_1592590857_7c28e8c371_PlaylistManager() {
        super(Audioplayer_1592590857_7c28e8c371_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the loader is left alone, so a save is not marked cancelled
        // when the service is torn down.
        if (status != PlaylistStatus.SAVING) {
	        if (loader != null && (loader.isLoading() || loader.isSaving())) {
	        	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so CANCEL takes effect
        // immediately instead of waiting behind the running job.
        if (intent != null) {
            final String action = intent.getAction();
            if ((Audioplayer_1592590857_7c28e8c371_PlaylistManager.getActionPrefix() + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The CANCEL intent is still passed to super below and queued, but onHandleIntent
                // matches no branch for it and does nothing.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((Audioplayer_1592590857_7c28e8c371_PlaylistManager.getActionPrefix() + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                // The default applies only when the extra is missing; createLoadIntent always
                // passes 0, which turns the staleness check off.
                final long maxAge = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation is checked after the load returns, so a cancelled load yields
                // CANCELLED_LOADING and an error broadcast rather than a result.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {

                        final Intent broadcast = new Intent();
                        broadcast.setAction(Audioplayer_1592590857_7c28e8c371_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // The shared playlist is stored before the broadcast goes out, so
                        // receivers can fetch it through getSharedPlaylist.
                        sharedPlaylist = playlist;

                        broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
                        broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    final Intent broadcast = new Intent();
                    broadcast.setAction(Audioplayer_1592590857_7c28e8c371_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                    // The status name tells receivers why loading gave no playlist; loadPlaylist
                    // leaves STALE, NOT_FOUND or ERROR_LOADING here.
                    broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
                    broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);

                    broadcastManager.sendBroadcast(broadcast);
                }
            } else if ((Audioplayer_1592590857_7c28e8c371_PlaylistManager.getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the currently shared playlist and fails at once if nothing
                // has been loaded yet.
                final Playlist origPlaylist = sharedPlaylist;
                if (origPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }
                // The id is captured now so the error broadcasts below can name the playlist even
                // if expansion produces nothing.
                final String playlistId = origPlaylist.id;

                // Each extra is a string-array resource id and defaults to 0 when absent.
                final int filesResourceId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResourceId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResourceId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResourceId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");

                boolean save = false;
                // Saving after expansion needs both the flag and a non-empty filename;
                // savePlaylist also rejects a null filename.
                if (!"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                    save = true;
                }

                Playlist playlist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, origPlaylist.id);
                    return;
                } else if (origPlaylist != null) {
                    final Resources resources = this.getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(origPlaylist.id, origPlaylist.name);
                        if (expander != null) {
                        	final String[] files = resources.getStringArray(filesResourceId);
                        	final String[] titles = resources.getStringArray(titlesResourceId);
                        	final String[] descriptions = resources.getStringArray(descriptionsResourceId);
                        	final String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                            // The metadata is copied from the original so the expanded playlist
                            // keeps its description, author, artwork and host.
                            expander.description = origPlaylist.description;
                            expander.author = origPlaylist.author;
                            expander.artwork = origPlaylist.artwork;
                            expander.host = origPlaylist.host;
                            playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                    return;
                }
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told before the broadcast, and the expanded playlist then
                    // replaces the shared one.
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {

                        final Intent broadcast = new Intent();
                        broadcast.setAction(Audioplayer_1592590857_7c28e8c371_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        sharedPlaylist = playlist;

                        broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // The save runs only after the EXPANDED broadcast, so receivers first see the
                    // expansion and later a SAVED or ERROR broadcast.
                    if (save) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                    return;
                }

            } else if ((Audioplayer_1592590857_7c28e8c371_PlaylistManager.getActionPrefix() + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // The shared playlist is saved as it stands; savePlaylist reports ERROR_SAVING if
                // it is null or the filename is missing.
                savePlaylist(sharedPlaylist, intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME"));
            }
        }
    }

    /**
     * Returns null on every failure path, with the reason left in status: STALE, NOT_FOUND or
     * ERROR_LOADING. If the loader was cancelled, status stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long playlistAge = now - loader.timestamp;
                    // The staleness check runs only when maxAge is positive. For example, with
                    // maxAge 1000 and a timestamp 5000 ms before now, the age is 5000, which
                    // exceeds 1000, so the result is STALE. A timestamp in the future gives a
                    // negative age and is also stale.
                    if (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified only for a fresh playlist; a stale one is never
                        // handed out.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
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

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        // The SAVING status also makes onDestroy skip marking the loader cancelled while the write
        // is underway.
        setStatus(PlaylistStatus.SAVING);
        // A fresh loader wraps the playlist to write, replacing any loader left over from a
        // previous load.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when save threw an IOException; a successful save returns early above.
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // commit writes synchronously, so the stored status is current before this worker thread
        // goes on to broadcast.
        persistStatus("STATUS", status);
    }

    private void persistStatus(String key, PlaylistStatus value) {
        final SharedPreferences preferences = this.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7c28e8c371.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet, such as before the service has ever
     * handled a request.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7c28e8c371.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here, and also as saving in isSaving below.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Builds an explicit intent aimed at this service; the max age of 0 means a loaded playlist is
     * never rejected as stale.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(Audioplayer_1592590857_7c28e8c371_PlaylistManager.getActionPrefix() + "action.LOAD", null, context, Audioplayer_1592590857_7c28e8c371_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    private void sendSavedBroadcast(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(Audioplayer_1592590857_7c28e8c371_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);

        broadcastManager.sendBroadcast(broadcast);
    }

    private void sendErrorBroadcast(String filename, String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(Audioplayer_1592590857_7c28e8c371_PlaylistManager.getActionPrefix() + "broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status name is how receivers tell which failure or cancellation happened;
        // the filename and playlist id are added only when known.
        broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        broadcastManager.sendBroadcast(broadcast);
    }

}
