/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread and
 * reports each outcome through LocalBroadcastManager. The static lastPlaylist is shared across
 * service instances: a successful LOAD or EXPAND stores its result there, EXPAND builds on it, and
 * SAVE writes it out, so a LOAD (or setLastPlaylist) has to happen before EXPAND or SAVE. Every
 * status change is kept in a volatile field and also written to SharedPreferences, so other
 * components can poll it with readStatus and the isX helpers. A cancel intent is handled on the
 * main thread in onStartCommand by flagging the current loader and expander, which the worker
 * checks after each long step.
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

public class Audioplayer_1592590857_acfdb844c7_PlaylistManager extends IntentService {
    /**
     * Every action and broadcast name starts with getActionPrefix(), so callers can rebuild the
     * exact strings from that public method.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Sent after a successful load, carrying the filename and the loaded playlist's id.
     */
    private static final String PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Sent when loading finishes without a playlist; carries the status name that explains why,
     * plus the filename.
     */
    private static final String PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    private static final String PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    private static final String PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    /**
     * Shared failure and cancellation broadcast; always carries the status name, and the filename
     * or playlist id only when the caller knows them.
     */
    private static final String BROADCAST_ERROR =
            getActionPrefix() + "broadcast.ERROR";

    /**
     * Assigned in onCreate, which runs before any intent reaches onHandleIntent.
     */
    private LocalBroadcastManager broadcastManager;

    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_acfdb844c7.PlaylistManager.";
    }

    public Audioplayer_1592590857_acfdb844c7_PlaylistManager() {
        super("Audioplayer_1592590857_acfdb844c7_PlaylistManager");
    }

    /**
     * Lets other code seed the playlist that a later EXPAND or SAVE intent will work on.
     */
    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    /**
     * Static, so the playlist outlives each service instance and stays visible to the next intent
     * as long as the process lives.
     */
    private static Playlist lastPlaylist = null;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once a cancel intent sets this, it stays true for the life of this instance, so later LOAD
     * or EXPAND intents queued in the same instance are reported as cancelled.
     */
    private volatile boolean cancelled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader is left alone, so a save in progress is not marked
        // cancelled; in any other status a loader that is still loading or saving is set to
        // CANCELLED.
        if ((status != PlaylistStatus.SAVING) && (loader != null)) {
            if (loader.isLoading() || loader.isSaving()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here because onStartCommand runs on the main thread at once, while
        // onHandleIntent would only reach the cancel intent after the running job ends.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The cancel intent is still passed to super and queued, but onHandleIntent does nothing
        // for it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so pollers see it even for a
                // load that fails right away.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, the maximum age is 86400000 ms, which is 24 hours;
                // createLoadIntent passes 0, which turns the age check in loadPlaylist off.
                final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MS, 86400000L);
                if ((filename != null) && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMs);
                    // Checked after loadPlaylist returns, because a cancel can arrive on the main
                    // thread while the load is running; a cancelled load sends the error broadcast
                    // instead of a result.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) { // Only broadcast if not cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // lastPlaylist is updated before the broadcast, so a receiver calling
                            // getLastPlaylist gets the new playlist.
                            lastPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        return;
                    } else {
                        // status here is the one loadPlaylist set, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why no playlist came back.
                        final Intent broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                        return;
                    }
                } else {
                    // Reached for a null or empty filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so the whole branch works on one playlist even if
                // lastPlaylist is replaced meanwhile.
                final Playlist listInProgress = lastPlaylist;
                if (listInProgress != null) {
                    final String listInProgressId = listInProgress.id;
                    Playlist expandedPlaylist = null;
                    // All four array resource ids have to be supplied; a missing extra gives 0,
                    // which is not a valid resource id for getStringArray.
                    final int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; if the save flag is true, savePlaylist
                    // then rejects the null and broadcasts ERROR_SAVING.
                    final boolean saveResult = (!"".equals(filename)) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, listInProgress.id);
                        return;
                    } else if (listInProgress != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field so onStartCommand and onDestroy
                            // can cancel it; it copies the source's id, title, author, artwork,
                            // album extra and description so the expanded list keeps that
                            // metadata.
                            expander = new Playlist.PlaylistExpander(listInProgress.id, listInProgress.title);
                            if (expander != null) {
                                String[] files = null;
                                String[] titles = null;
                                String[] descriptions = null;
                                String[] trackTypes = null;
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);
                                expander.author = listInProgress.author;
                                expander.artwork = listInProgress.artwork;
                                expander.extras.put("album", listInProgress.extras.get("album"));
                                expander.description = listInProgress.description;
                                // The four string arrays are passed to expand in matching order,
                                // and build turns the expander's result into a new Playlist.
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel during expand discards the result, so nothing is saved or broadcast
                    // as expanded.
                    if (expander != null && expander.isCancelled()) { // Only save or broadcast if not cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, listInProgressId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing lastPlaylist means a later SAVE intent writes the expanded
                            // version.
                            lastPlaylist = expandedPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // Saving happens after the expanded broadcast and reports its own outcome
                        // through PLAYLIST_SAVED or the error broadcast.
                        if (saveResult) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, listInProgressId);
                    }
                    return;
                } else {
                    // Reached when no playlist has been loaded or set yet.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever lastPlaylist holds; a null playlist or a null or empty filename
                // ends in ERROR_SAVING.
                savePlaylist(lastPlaylist, filename);
                return;
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMs) {
        Playlist playlist = null;
        // Kept in the field so a cancel or onDestroy on the main thread can mark it CANCELLED.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Sampled before load, then compared with the loader's stored timestamp.
                final long currentTimeMillis = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                final long playlistAgeMs = currentTimeMillis - loader.timestamp;
                // Example: with maxAgeMs 86400000 and a timestamp 90000000 ms before now, the age
                // 90000000 exceeds the limit, so the result is STALE; a timestamp later than now
                // gives a negative age, which is also STALE, and maxAgeMs 0 or less accepts any
                // age.
                if (maxAgeMs > 0L && (playlistAgeMs < 0L || playlistAgeMs > maxAgeMs)) {
                    playlist = null;
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told only about fresh playlists; stale ones return null
                    // without notifying it.
                    AudioService.onPlaylistLoaded(playlist);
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

    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean success = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // A new loader wrapping the playlist replaces the field, so a cancel can reach it,
            // while onDestroy leaves it alone because status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }
        // Inputs that skip the save leave success false, so they are reported as ERROR_SAVING just
        // like an IOException.
        if (success) {
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field serves this instance's broadcasts, and the stored copy serves readStatus callers
     * elsewhere in the app.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        storeStatus("STATUS", newStatus);
    }

    private void storeStatus(final String statusKey, final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_acfdb844c7.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(statusKey, status.name());
                // commit writes synchronously, so the stored status is current by the time the
                // next step runs or broadcasts.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; otherwise it returns the last status any
     * instance wrote under the STATUS key of this preferences file.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final String statusKey = "STATUS";
        SharedPreferences prefs =
                contextWrapper.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_acfdb844c7.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(statusKey)) {
            status = PlaylistStatus.valueOf(prefs.getString(statusKey, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * These helpers reflect the last stored status, not whether the service is running at the
     * moment.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_acfdb844c7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Max age 0 makes loadPlaylist skip the age check, so a load started from this intent
        // accepts a playlist with any timestamp.
        intent.putExtra(EXTRA_MAX_AGE_MS, 0L);
        return intent;
    }

    private void broadcastSaved(final String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the status field, which is why each caller runs setStatus before calling this.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }
}
