/*
 * Runs playlist work on the single worker thread of an IntentService: LOAD reads a saved playlist
 * and rejects it when it is older than a max age, EXPAND builds a new playlist from four
 * string-array resources on top of the current one, and SAVE writes the current playlist to a
 * file. Each step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so the static helpers can query progress from any ContextWrapper. Results go
 * out as local broadcasts, and a loaded or expanded playlist becomes the static currentPlaylist
 * shared with callers and with AudioService. CANCEL is caught before queueing and flags the
 * running loader and expander.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_648746ae0d_PlaylistManager
extends IntentService
{
    private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_648746ae0d.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_648746ae0d.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_648746ae0d.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_648746ae0d.PlaylistManager.action.CANCEL";
    /**
     * Extra keys; the four resource-id extras arrive as 0 when absent, and EXTRA_MAX_AGE_MILLISECS
     * falls back to one day in onHandleIntent.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Local broadcast actions sent through broadcaster; each one carries the DEFAULT category.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_648746ae0d.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_648746ae0d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_648746ae0d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_648746ae0d.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_648746ae0d.PlaylistManager.broadcast.ERROR";
    /**
     * Name of the SharedPreferences file where the status is kept under PLAYLIST_STATUS.
     */
    private static final String PLAYLIST_MANAGER = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_648746ae0d.PlaylistManager";
    private static final String PLAYLIST_STATUS = "STATUS";
    /**
     * Last status set on this instance; broadcastError and the not-loaded broadcast copy its name
     * into EXTRA_STATUS, and onDestroy reads it to spare a running save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Assigned in onCreate, so every broadcast helper relies on onCreate having run first.
     */
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Set by a CANCEL request on the main thread and read on the worker thread; it is never
     * cleared, so any later LOAD or EXPAND handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives one service instance; written by broadcastLoaded, broadcastExpanded
     * and setCurrentPlaylist, and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Holds the loader of the latest load or save, because savePlaylist reuses this field for its
     * own loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Kept after expansion ends, so later cancellation checks still see its isCancelled state.
     */
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1592590857_648746ae0d_PlaylistManager() {
        // The string names the worker thread that IntentService creates.
        super("Audioplayer_1592590857_648746ae0d_PlaylistManager");
    }

    /**
     * Shared prefix of the action and broadcast strings above, so a caller can match all of them
     * by prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_648746ae0d.PlaylistManager.";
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
        this.broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Only a pending or running loader is marked, and never while SAVING, because savePlaylist
        // stores its save loader in this same field.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander is cancelled whatever the status is.
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    // Cancel requests are handled here so they are not queued behind the running work.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while onHandleIntent may be busy on the worker thread, so the
        // flags set here reach the work in progress through the volatile fields.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf() with no start id asks the service to stop even if other intents are still
            // queued.
            this.stopSelf();
        }
        // The CANCEL intent is still passed on and queued; onHandleIntent does nothing with it
        // later.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the sender omits the extra this is one day in milliseconds;
                // createLoadIntent sends 0 instead, which turns the age check off.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A missing or empty filename fails at once with ERROR_LOADING and an error
                // broadcast that leaves out the filename extra when it is null.
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
                Playlist playlist = this.loadPlaylist(filename, maxAge);
                // Cancellation is checked after the load returns, so even a finished load is
                // thrown away; a cancelled expander left from an earlier EXPAND in this instance
                // counts too.
                if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    this.broadcastLoaded(playlist, filename);
                    return;
                }
                // Reached when loadPlaylist returned null without cancellation; the status extra
                // tells why, for example NOT_FOUND, STALE or ERROR_LOADING.
                Intent notLoaded = new Intent();
                notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                notLoaded.addCategory("android.intent.category.DEFAULT");
                notLoaded.putExtra(EXTRA_STATUS, this.status.name());
                notLoaded.putExtra(EXTRA_FILENAME, filename);
                this.broadcaster.sendBroadcast(notLoaded);
                return;
            }
            if (ACTION_EXPAND.equals(action)) {
                Playlist expanded;
                this.setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local so that a concurrent setCurrentPlaylist cannot swap the source
                // playlist during expansion.
                Playlist theCurrentPlaylist = currentPlaylist;
                if (theCurrentPlaylist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                String playlistId = theCurrentPlaylist.id;
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean saveAfterExpanding = false;
                // An empty name keeps the flag false; an absent name is null, passes this test,
                // and is then rejected by savePlaylist with ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                } else {
                    expanded = this.expandPlaylist(theCurrentPlaylist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                }
                // Checked after expansion, so a CANCEL that arrives mid-expansion throws away the
                // result instead of publishing it.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                    return;
                }
                if (expanded != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // The service, the broadcast and currentPlaylist all take the expanded
                    // playlist.
                    AudioService.onPlaylistExpanded(expanded);
                    this.broadcastExpanded(expanded);
                    // Saving runs after the expanded broadcast, so receivers hear of the expansion
                    // first and then get a separate saved or error broadcast.
                    if (saveAfterExpanding) {
                        this.savePlaylist(expanded, filename);
                    }
                    return;
                }
                // expandPlaylist returns null when resources are unavailable or when build returns
                // null.
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, playlistId);
                return;
            }
            if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds at this moment; it is null before any load,
                // expand or setCurrentPlaylist, and savePlaylist turns that into ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                this.savePlaylist(currentPlaylist, filename);
                return;
            }
            ACTION_CANCEL.equals(action);
        }
    }

    /**
     * currentPlaylist is set before the broadcast goes out, so a receiver that calls
     * getCurrentPlaylist sees the new playlist; a null playlist sends nothing.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * Same order as broadcastLoaded: publish to currentPlaylist first, then broadcast only the id.
     */
    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * Returns the playlist only when the loader neither failed nor was cancelled and the saved
     * copy is fresh; on cancellation the status stays LOADING, and onHandleIntent turns it into
     * CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (this.loader != null) {
            try {
                // The clock is read before loading, so the age is measured from the start of the
                // read.
                long now = System.currentTimeMillis();
                this.loader.load(this, filename);
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    if (this.loader.hasFailed()) {
                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // With maxAge 86400000, a timestamp 90000000 ms before now gives age 90000000 >
                // maxAge, so STALE; a timestamp later than now gives a negative age, also STALE; a
                // maxAge of 0 or less skips both tests.
                long age = now - this.loader.timestamp;
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = this.loader.getPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                // AudioService is told about the playlist before onHandleIntent sends the loaded
                // broadcast.
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            }
            catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
                return null;
            }
            catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Builds a playlist from four string arrays read from resources, copying id, title,
     * description, author, artwork and the options extra from the source playlist; returns null
     * when resources are unavailable.
     */
    private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        Playlist expanded = null;
        Resources resources = this.getResources();
        if (resources != null) {
            // The expander is stored in the field before expand runs, so onDestroy and a CANCEL
            // can reach it during the work.
            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
            if (this.expander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                Playlist.PlaylistExpander playlistExpander = this.expander;
                playlistExpander.description = playlist.description;
                playlistExpander.author = playlist.author;
                playlistExpander.artwork = playlist.artwork;
                // Only the options entry of the source extras is carried over.
                playlistExpander.extras.put("options", playlist.extras.get("options"));
                expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
            }
        } else {
            expanded = null;
        }
        return expanded;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from save all end in
     * ERROR_SAVING plus an error broadcast that carries the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            // This replaces the load loader in the shared field, which is why onDestroy leaves it
            // alone while SAVING.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader != null) {
                try {
                    this.loader.save(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    this.broadcastSaved(filename);
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * Updates the field and SharedPreferences together, so readStatus in another component sees
     * the same value.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        this.saveStatus(PLAYLIST_STATUS, playlistStatus);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences.Editor editor;
        SharedPreferences sharedPreferences = this.getSharedPreferences(PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (sharedPreferences != null && (editor = sharedPreferences.edit()) != null) {
            editor.putString(key, playlistStatus.name());
            // commit writes synchronously, so the stored status is already in place when the
            // broadcast that usually follows is delivered.
            editor.commit();
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; because it reads the persisted value, it
     * reflects the last status of any instance, even one that is no longer running.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(PLAYLIST_STATUS)) {
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here as well.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Busy means SAVING or EXPANDING; LOADING is not counted.
     */
    static boolean isBusy(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_648746ae0d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a saved playlist of any
        // age is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * The status extra always comes from the status field, so setStatus must run before this call;
     * filename and playlist id are added only when they are non-null, and receivers must cope with
     * either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }
}
