/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests take effect at once on the main thread in onStartCommand. A load reads a
 * saved playlist through a PlaylistLoader. An expand builds a fuller playlist from the current one
 * plus four string-array resources through a PlaylistExpander. A save writes the current playlist
 * out through a PlaylistLoader. A successful load or expand is passed to AudioService and replaces
 * the static current playlist, and outcomes are announced through local broadcasts. Each status
 * change is also written to private SharedPreferences, so other components can poll it through
 * readStatus and its helpers; expand and save work on the current playlist, so a load or
 * setCurrentPlaylist must come first.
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

public class Audioplayer_1592590857_0f1ab04bfa_PlaylistManager extends IntentService {

    /**
     * Obtained in onCreate; broadcasts sent through it reach only receivers registered in this
     * app's process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Shared by every instance and by callers of the static accessors; a successful load or expand
     * replaces it, and expand and save read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Lets callers supply the playlist that a later expand or save request works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel; each request creates a new one, so they refer to the most
     * recent load/save and expand.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistBuilder;

    /**
     * Mirrors the last value written by setStatus; onDestroy reads it to leave a save in progress
     * alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a cancel request; load and expand check it after their work, and nothing here
     * sets it back to false.
     */
    private volatile boolean cancelled;  // playlist Load or Build was cancelled

    public Audioplayer_1592590857_0f1ab04bfa_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("Audioplayer_1592590857_0f1ab04bfa_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During a save the loader is left untouched, so destroying the service does not flag an
        // in-progress write as cancelled; otherwise a running load is marked cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
        // a load or expand still running on the worker thread instead of waiting behind it.
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    // loadPlaylist and onHandleIntent read isCancelled on this loader to stop and
                    // report CANCELLED_LOADING.
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued, but onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    // When the service handles an intent
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.ACTION_LOAD.equals(action)) {
                // Written before validation so pollers see LOADING even when the request fails at
                // once.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_FILENAME);
                // Without the extra, a saved playlist older than 24 h (86,400,000 ms) counts as
                // stale; createLoadIntent passes 0, which turns the age check off.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return; // end here
                }
                // Returns null when the file is missing, unreadable, stale or the load was
                // cancelled; for all but cancellation it has already set the status.
                Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                // Cancellation wins over any result: even a loaded playlist is discarded and
                // reported as CANCELLED_LOADING.
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return; // end here
                }
                if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded playlist becomes current only here, after the cancellation
                        // check, so later expand and save requests work on it.
                        currentPlaylist = loadedPlaylist;
                        loadedIntent.putExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    Intent failedIntent = new Intent();
                    failedIntent.setAction(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                    failedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status name tells receivers why, e.g. STALE, NOT_FOUND or ERROR_LOADING
                    // as set inside loadPlaylist.
                    failedIntent.putExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_STATUS, status.name());
                    failedIntent.putExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(failedIntent);
                }
            } else if (Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from whatever playlist is current; with none, it reports
                // ERROR_EXPANDING with neither filename nor id.
                final Playlist playlistToExpand = currentPlaylist;  // the playlist that is expanding
                if (playlistToExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return; // end here
                }
                final String expandingPlaylistId = playlistToExpand.id;  // the playlist that is expanding // NOT NULL
                final int filesResId = intent.getIntExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_FILENAME);
                // Saving is requested only when the filename is not empty; a missing filename
                // still reads the flag, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false) : false;

                Playlist expandedPlaylist = null;
                // A cancel that arrived before building starts skips the resource reads entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToExpand.id);
                    return; // end here
                } else if (playlistToExpand != null) {
                    final Resources resources = getResources();
                    if (resources != null) { // should never be null, but who knows?
                        // A new expander per request, published through the volatile field so a
                        // cancel can reach it while expand runs.
                        playlistBuilder = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
                        if (playlistBuilder != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // Copies the current playlist's descriptive fields onto the expander;
                            // id and name already came through its constructor.
                            playlistBuilder.title = playlistToExpand.title;
                            playlistBuilder.author = playlistToExpand.author;
                            playlistBuilder.description = playlistToExpand.description;
                            playlistBuilder.artwork = playlistToExpand.artwork;
                            expandedPlaylist = playlistBuilder.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Checked after building, so a cancel during expand discards the result even when
                // build returned one.
                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, expandingPlaylistId);
                    return;
                }
                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The service is told with the expanded playlist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced after AudioService has been told and before the broadcast is
                        // sent, so receivers calling getCurrentPlaylist see the expanded one.
                        currentPlaylist = expandedPlaylist;
                        expandedIntent.putExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                    }
                    // The save runs on the same worker thread after the EXPANDED broadcast, so the
                    // status moves from EXPANDED to SAVING and a SAVED or ERROR broadcast follows.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, expandingPlaylistId);
                }
            } else if (Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.ACTION_SAVE.equals(action)) {
                // The save always uses the current playlist; the filename extra only picks the
                // target.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Accepts the file only if its stored timestamp lies within maxAge of the moment before
     * loading: with maxAge 86,400,000, a timestamp 3,600,000 ms old gives diff 3,600,000, which is
     * in range, so it is FRESH and returned; one 90,000,000 ms old is STALE and null comes back. A
     * timestamp in the future gives a negative diff and is also STALE, unless maxAge is 0 or less.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist loadedPlaylist = null;
        // Assigned to the volatile field so a cancel or onDestroy can flag it while load runs.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before the load, so time spent loading does not count toward the
                // playlist's age.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // A cancelled load returns null without touching the status; onHandleIntent then
                // sets CANCELLED_LOADING.
                if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                    if (playlistLoader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                final long diff = now - playlistLoader.timestamp;
                if (maxAge <= 0 || diff >= 0 && diff <= maxAge) { // maxAge not set or within limit
                    loadedPlaylist = playlistLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService gets the playlist here, before onHandleIntent makes it current
                    // or broadcasts it.
                    AudioService.onPlaylistLoaded(loadedPlaylist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file reports NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
     * broadcast; otherwise writes through a new PlaylistLoader and reports SAVED or ERROR_SAVING.
     */
    private void savePlaylist(final Playlist playlistToSave, final String filename) {
        if (playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // The loader field is reused for saving, which is why onDestroy checks for SAVING before
        // cancelling it.
        playlistLoader = new Playlist.PlaylistLoader(playlistToSave);
        if (playlistLoader == null) {
            return;
        }
        try {
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here so the volatile field and the stored preference stay
     * in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus("STATUS", status);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        // commit writes synchronously, so once setStatus returns, readStatus elsewhere sees the
        // new value.
        final SharedPreferences sp = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f1ab04bfa.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            final SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the status stored by setStatus, giving UNKNOWN when none was ever stored; it needs no
     * running service, which lets the static checks below be called from other components.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sp = context.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f1ab04bfa.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    // broadcast messages

    static Intent createLoadIntent(Context context, final String filename) {
        // Explicit intent addressed to this service; max age 0 disables the freshness check, so a
        // saved file loads whatever its age.
        Intent intent = new Intent(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.class);
        intent.putExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent savedIntent = new Intent();
        savedIntent.setAction(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * Carries the current status name so receivers can tell load, expand, save and cancel failures
     * apart; filename and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String expandingPlaylistId) {
        final Intent failedIntent = new Intent();
        failedIntent.setAction(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.BROADCAST_ERROR);
        failedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        failedIntent.putExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            failedIntent.putExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (expandingPlaylistId != null) {
            failedIntent.putExtra(Audioplayer_1592590857_0f1ab04bfa_PlaylistManager.EXTRA_PLAYLIST_ID, expandingPlaylistId);
        }
        broadcastManager.sendBroadcast(failedIntent);
    }

    /**
     * All action and broadcast names below start with this string; the extra keys use a shorter
     * prefix and do not.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f1ab04bfa.PlaylistManager.";
    }

    // Actions
    private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f1ab04bfa.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f1ab04bfa.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f1ab04bfa.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f1ab04bfa.PlaylistManager.action.CANCEL";

    // Status Broadcasts
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f1ab04bfa.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f1ab04bfa.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * A load that finished without a playlist (stale, missing, unreadable or failed file) gets
     * PLAYLIST_NOT_LOADED, while an empty filename or a cancelled load gets ERROR.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f1ab04bfa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f1ab04bfa.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f1ab04bfa.PlaylistManager.broadcast.ERROR";

    // Extra results
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    // Extras
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    /**
     * Each of the four resource-id extras is read as an int defaulting to 0 and passed to
     * Resources.getStringArray.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";


    /**
     * Milliseconds; absent means 24 h, and 0 or less turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Ignored when the filename extra is empty.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
}
