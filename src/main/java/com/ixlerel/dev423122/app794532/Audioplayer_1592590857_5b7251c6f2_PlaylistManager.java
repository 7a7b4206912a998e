/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. A LOAD reads a file through a PlaylistLoader,
 * rejects it as stale when it is older than a maximum age, and on success makes it the shared
 * current playlist. An EXPAND rebuilds the current playlist from four string-array resources and
 * can then save it. A SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus both in a field and in shared preferences, so the static status queries work from
 * other components. A CANCEL intent is caught in onStartCommand on the main thread, which flags
 * the running loader and expander before the worker ever reaches that intent.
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

public class Audioplayer_1592590857_5b7251c6f2_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance. SAVE and EXPAND read it, and it is replaced
     * only after a load or an expand has succeeded.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because the main thread (onStartCommand, onDestroy) changes its state while the
     * worker thread runs it. savePlaylist also replaces it with a loader that wraps the playlist
     * being saved.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and not cleared anywhere in this class. Once it is set, every later
     * LOAD on this instance reports cancellation and every EXPAND stops early.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the last value written to preferences. Broadcasts copy its name into the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1592590857_5b7251c6f2_PlaylistManager() {
        super("Audioplayer_1592590857_5b7251c6f2_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5b7251c6f2.PlaylistManager.";
    }

    /**
     * The max-age extra of 0 turns off the stale check in loadPlaylist, so a load from this intent
     * accepts a file of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1592590857_5b7251c6f2_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    @Override public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override public void onDestroy() {
        // A loader is marked cancelled only when the status is not SAVING, so a save running under
        // SAVING is left alone. The expander below is cancelled whatever the status is.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent joins the worker queue, so a CANCEL can flag the
     * loader and expander while another request is still being handled. The CANCEL intent is still
     * handed to super and queued, and onHandleIntent then ignores it.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && (getActionPrefix() + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist = null;
        String filename;
        if (intent != null) {
            final String action = intent.getAction();

            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                // The default of 24*60*60*1000 = 86,400,000 ms (one day) applies only when the
                // intent carries no max-age extra.
                long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any cancellation that arrived during the load discards the result, even when
                    // a playlist was read. The status then becomes CANCELLED_LOADING and an ERROR
                    // broadcast is sent instead.
                    if (!cancelled &&
                            (loader == null || !loader.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before the broadcast goes out,
                                // so receivers that call getCurrentPlaylist see the new playlist.
                                setCurrentPlaylist(playlist);
                                broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
                                broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }
                        } else {
                            // Reached when loadPlaylist returned null. The status it set, such as
                            // STALE or NOT_FOUND, is sent by name so receivers can tell the
                            // reasons apart.
                            Intent broadcast = new Intent();
                            broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // filename must not be empty
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currPlaylist = getCurrentPlaylist();
                boolean saveAfterExpanding = false;
                
                if (currPlaylist != null) {
                    String playlistId = currPlaylist.id;
                    String[] expandedFiles;
                    // Each id defaults to 0 when its extra is missing. All four must name
                    // string-array resources, because Resources.getStringArray throws
                    // NotFoundException for an id it cannot find.
                    int filesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                    // A null filename also passes this test, so the flag is still read.
                    // savePlaylist then rejects the null name with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currPlaylist.id);
                        return;
                    } else if (currPlaylist != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            // Each request gets a new expander, kept in the field so a CANCEL or
                            // onDestroy can reach it. It copies id, name, description, author,
                            // artwork and repeat mode from the current playlist, while the track
                            // arrays come from resources.
                            expander = new Playlist.PlaylistExpander(currPlaylist.id, currPlaylist.name);
                            if (expander != null) {
                                expandedFiles = res.getStringArray(filesResId);
                                String[] expandedTitles = res.getStringArray(titlesResId);
                                String[] expandedDescriptions = res.getStringArray(descriptionsResId);
                                String[] expandedTrackTypes = res.getStringArray(trackTypesResId);
                                expander.description = currPlaylist.description;
                                expander.author = currPlaylist.author;
                                expander.artwork = currPlaylist.artwork;
                                expander.repeatMode = currPlaylist.repeatMode;
                                playlist = expander.expand(expandedFiles, expandedTitles, expandedDescriptions, expandedTrackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked first, so a playlist built by an expander that was
                    // cancelled mid-run is dropped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // AudioService is told about the expanded playlist before it becomes the
                        // shared current playlist and before the broadcast is sent.
                        setStatus(PlaylistStatus.EXPANDED);
                        // This is given the expanded result.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // Saving runs after the broadcast, so the status moves on from EXPANDED to
                        // SAVED or ERROR_SAVING, followed by a PLAYLIST_SAVED or ERROR broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                // Saves whatever playlist is current. If nothing has been loaded or expanded yet,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), filename);
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // do nothing intentionally //
            }
        }
    }

    /**
     * Returns a playlist only when the loader neither failed nor was cancelled and the file is
     * fresh enough. Every other outcome returns null. Failures set a status explaining why, while
     * a cancellation leaves the status for the caller to set.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now, deltaTime;
                // The time is taken before loading, so time spent reading the file does not count
                // toward its age. For example, with a limit of 86,400,000 and a timestamp
                // 90,000,000 ms earlier, deltaTime exceeds the limit, so the result is STALE and
                // null is returned. A future timestamp gives a negative deltaTime and is also
                // stale while the limit is on.
                now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    deltaTime = now - loader.timestamp;
                    if (maxAgeMillisecs > 0 && (deltaTime < 0 || deltaTime > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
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

    /**
     * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING and an
     * ERROR broadcast carrying the filename. Success gives SAVED and a PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so a later CANCEL or onDestroy acts on this saving
            // loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            } else {
                error = true;
            }
        } else {
            error = true;
        }
        if (error == true) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatusToPrefs("STATUS", newStatus);
    }

    private void saveStatusToPrefs(String key, PlaylistStatus status) {
        SharedPreferences pref =
                getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5b7251c6f2.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so getStatus called from another component sees the
                // new value once setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Reads the persisted status rather than the field, so it needs no service instance. It
     * returns UNKNOWN if no status has been written yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences pref =
                context.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5b7251c6f2.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        boolean result = false;
        if (getStatus(context) == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = getStatus(context);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = getStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    private void broadcastSaved(String fileName) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The STATUS extra copies the current field, so each caller sets the status before calling
     * this. FILENAME and PLAYLIST_ID are added only when non-null, so receivers must treat both as
     * optional.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }
}
