/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picking the job from each intent's action and reporting every outcome through local broadcasts.
 * Loading reads a file through a PlaylistLoader and accepts it only when its timestamp is within a
 * maximum age. Expanding builds a new playlist from four string-array resources plus the current
 * playlist's metadata, and can save the result. Saving writes the current playlist to a file. A
 * successful load or expand replaces the static current playlist shared with the rest of the app.
 * Each status is kept in a field and mirrored into shared preferences for the static query
 * helpers, while a CANCEL intent, handled on arrival rather than queued, flags the running loader
 * or expander to stop.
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

public class Audioplayer_1592590857_ee0d283086_PlaylistManager extends IntentService {

    /**
     * Shared by all instances: set by a successful LOAD or EXPAND or through setCurrentPlaylist,
     * read by EXPAND as its source and by SAVE as the playlist to write.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Most recent loader, used for both loading and saving; volatile because onStartCommand and
     * onDestroy run on the main thread and mark it cancelled while the worker thread is using it.
     */
    private volatile Playlist.PlaylistLoader loader = null;

    /**
     * Expander of the current EXPAND request, volatile for the same cross-thread cancel as the
     * loader.
     */
    private volatile Playlist.PlaylistExpander expander = null;

    /**
     * Last value passed to setStatus; error broadcasts copy its name, and onDestroy checks it so
     * that a loader in use for saving is not cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set by a CANCEL intent; LOAD checks it after loading and EXPAND checks it before building
     * the expander.
     */
    private volatile boolean cancelled = false;

    private LocalBroadcastManager broadcastManager;


    public Audioplayer_1592590857_ee0d283086_PlaylistManager() {
        super("Audioplayer_1592590857_ee0d283086_PlaylistManager");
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
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader is left running; otherwise a pending or running loader
        // is marked cancelled, and a pending or running expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
     * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent, so
     * CANCEL can reach a job the worker is still running; the CANCEL intent is then still queued,
     * and onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.action.CANCEL".equals(action)) {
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
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                // Maximum age defaults to 24 hours (24 × 60 × 60 × 1000 = 86,400,000 ms) when the
                // extra is missing; a value of 0 or less turns the staleness check off.
                long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);
                // A null or empty filename fails at once with ERROR_LOADING; the error broadcast
                // carries a FILENAME extra only when the name was empty rather than null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation wins over any playlist that was returned, since a cancel may
                    // have arrived from onStartCommand while loadPlaylist was running.
                    if (cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
                            broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // No playlist and no cancel: the status left by loadPlaylist (STALE,
                        // NOT_FOUND or ERROR_LOADING) is sent with the filename so receivers can
                        // tell why.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // The source is read once here, so a later change to currentPlaylist does not
                // affect this expansion.
                Playlist origPlaylist = currentPlaylist;
                if (origPlaylist != null) {
                    String origPlaylistId = origPlaylist.id;
                    final int[] trackTypesArrayResId;
                    // Each resource id comes from its own extra and defaults to 0; the ids are
                    // held in one-element arrays and read only at index 0.
                    final int[] fileUrlsArrayResId = new int[] { intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0) };
                    final int[] trackTitlesArrayResId = new int[] { intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0) };
                    final int[] trackDescriptionsArrayResId = new int[] { intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0) };
                    trackTypesArrayResId = new int[]{intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0)};
                    String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                    // Saving afterwards needs the flag and a filename that is not empty; a null
                    // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Resources resources;
                    // A cancel that arrived before this point ends the request before any expander
                    // is built; the error broadcast carries the original playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, origPlaylist.id);
                        return;
                    } else if (origPlaylist != null && (resources = getResources()) != null) {
                        expander = new Playlist.PlaylistExpander(origPlaylist.id, origPlaylist.name);
                        if (expander != null) {
                            String[] urls = resources.getStringArray(fileUrlsArrayResId[0]);
                            String[] titles = resources.getStringArray(trackTitlesArrayResId[0]);
                            String[] descriptions = resources.getStringArray(trackDescriptionsArrayResId[0]);
                            String[] trackTypes = resources.getStringArray(trackTypesArrayResId[0]);
                            // Besides the id and name given to the constructor, these four fields
                            // are what the expander takes from the original playlist; its other
                            // inputs are the resource arrays passed to expand().
                            expander.description = origPlaylist.description;
                            expander.host = origPlaylist.host;
                            expander.artwork = origPlaylist.artwork;
                            expander.extras = origPlaylist.extras;
                            playlist = expander.expand(urls, titles, descriptions, trackTypes).build();
                        }
                    }
                    // Checked after expand returns, because a CANCEL handled on the main thread
                    // can stop the expander partway; any playlist built by then is dropped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, origPlaylistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Notified with the expanded playlist before it becomes current.
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist becomes current only here, after
                                // AudioService has been notified and just before PLAYLIST_EXPANDED
                                // is sent.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                            // A save here moves the stored status from EXPANDED to SAVING and then
                            // to SAVED or ERROR_SAVING, and its broadcast follows
                            // PLAYLIST_EXPANDED.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            sendErrorBroadcast(null, origPlaylistId);
                        }
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever playlist is current when the request reaches the worker,
                // which an earlier queued LOAD or EXPAND may already have replaced.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand
            }
        }
    }


    /**
     * Loads the file through a new loader kept in the field, so that a cancel can reach it. The
     * playlist is returned only when the load succeeds, is not cancelled and is fresh; every other
     * outcome returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                long fileAgeMillisecs = 0;
                // The clock is read before loading, so age is measured from when the load began;
                // with a 24-hour limit, a file stamped 25 hours earlier gives STALE and one
                // stamped 2 hours earlier gives FRESH.
                long currentMillisecs = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled load sets no status here, so the caller's cancellation check decides
                // the outcome.
                if (loader.isCancelled() || loader.hasFailed()) {
                    // loading was cancelled or aborted
                    if (!loader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    fileAgeMillisecs = currentMillisecs - loader.timestamp;
                    // A negative age, from a timestamp later than the clock, also counts as stale,
                    // but only when a positive limit is set; with 0, as createLoadIntent sends,
                    // any file that loads is fresh.
                    if (maxAgeMillisecs > 0 && (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the fresh playlist before onHandleIntent
                        // makes it current and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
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
     * Wraps the playlist in a new loader stored in the loader field, which onDestroy leaves alone
     * while status is SAVING. Success sends PLAYLIST_SAVED and returns. Every failure path,
     * including a null playlist and a null or empty filename, falls through to ERROR_SAVING and an
     * error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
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
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }


    /**
     * Keeps the field and the stored copy in step; readStatus and the static status checks see
     * only the stored copy.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS", status);
    }


    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously on the calling thread, so the new status is stored
                // before the next step runs.
                editor.commit();
            }
        }
    }


    /**
     * Returns UNKNOWN when no status has been stored yet; otherwise it returns the last value
     * written, which stays stored after the service stops.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }


    /**
     * Each of these checks reads the stored status afresh; a stored EXPANDING, for example, makes
     * all three return true.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }


    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }


    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * Builds an explicit LOAD intent for this service with a maximum age of 0, which disables the
     * staleness check so any file that loads is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.action.LOAD", null, context, Audioplayer_1592590857_ee0d283086_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }


    private void sendSavedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }


    /**
     * The status extra is taken from the status field, so callers set the status before sending;
     * the filename and playlist id are added only when they are not null.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }


    /**
     * Every action and broadcast string in this class begins with this prefix; the extra keys use
     * a different one.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.";
    }
}
