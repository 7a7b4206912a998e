/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, reporting each
 * outcome by persisting a PlaylistStatus in shared preferences and by sending local broadcasts.
 * Callers start it with intents built from the action constants, for example through
 * createLoadIntent. onStartCommand acts on cancel at once on the main thread, while onHandleIntent
 * runs load, expand and save jobs one at a time. The static currentPlaylist links the steps: a
 * successful load or expand replaces it, and expand and save read it, so it must be set first.
 * readStatus and the is* helpers let other components query the persisted status.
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

public class Audioplayer_1592590857_7dce532238_PlaylistManager extends IntentService {

    /**
     * Used as the prefix for both the action strings and the broadcast names, and, without its
     * trailing dot, as the preferences file name.
     */
    private final static String action_prefix = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7dce532238.PlaylistManager.";

    /**
     * Extras use a shorter prefix than actions, so receivers must read them with these exact keys
     * and not build them from action_prefix.
     */
    private final static String extra_prefix = "com.ixlerel.dev423122.app794532.PlaylistManager.";

    private final static String ACTION_LOAD = action_prefix + "action.LOAD";

    private final static String ACTION_EXPAND = action_prefix
            + "action.EXPAND";

    private final static String ACTION_SAVE = action_prefix + "action.SAVE";

    private final static String ACTION_CANCEL = action_prefix
            + "action.CANCEL";


    private final static String BROADCAST_PLAYLIST_LOADED = action_prefix
            + "broadcast.PLAYLIST_LOADED";


    private final static String BROADCAST_PLAYLIST_NOT_LOADED = action_prefix
            + "broadcast.PLAYLIST_NOT_LOADED";

    private final static String BROADCAST_PLAYLIST_SAVED = action_prefix
            + "broadcast.PLAYLIST_SAVED";


    private final static String BROADCAST_PLAYLIST_EXPANDED = action_prefix
            + "broadcast.PLAYLIST_EXPANDED";


    private final static String BROADCAST_ERROR = action_prefix
            + "broadcast.ERROR";

    private final static String EXTRA_FILENAME = extra_prefix
            + "extra.FILENAME";

    private final static String EXTRA_MAX_AGE_MILLISECS = extra_prefix
            + "extra.MAX_AGE_MILLISECS";

    private final static String EXTRA_FILES_RES_ID = extra_prefix
            + "extra.FILES_RES_ID";

    private final static String EXTRA_TITLES_RES_ID = extra_prefix
            + "extra.TITLES_RES_ID";

    private final static String EXTRA_DESCRIPTIONS_RES_ID = extra_prefix
            + "extra.DESCRIPTIONS_RES_ID";

    private final static String EXTRA_TRACK_TYPES_RES_ID = extra_prefix
            + "extra.TRACK_TYPES_RES_ID";

    private final static String EXTRA_PLAYLIST_ID = extra_prefix
            + "extra.PLAYLIST_ID";

    private final static String EXTRA_STATUS = extra_prefix
            + "extra.STATUS";

    private final static String EXTRA_SAVE_AFTER_EXPANDING = extra_prefix
            + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Drops the final character of action_prefix, so "...PlaylistManager." becomes
     * "...PlaylistManager".
     */
    private final static String STATE_PREFS_NAME = action_prefix.substring(0,
            action_prefix.length() - 1);

    private final static String STATE_PREF_STATUS = "STATUS";

    private final static String TAG = "Audioplayer_1592590857_7dce532238_PlaylistManager";

    /**
     * Static, so it outlives any single service instance and is shared with the setter, the getter
     * and every job.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel this while
     * onHandleIntent uses it on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by the cancel action and never reset, so it stays true for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;

    /**
     * The last status passed to setStatus; the broadcasts send its name to receivers.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1592590857_7dce532238_PlaylistManager() {
        super(TAG);
    }

    static void setCurrentPlaylist(final Playlist pl) {
        currentPlaylist = pl;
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
        // A running save is left alone on destroy so the file is still written; loads are
        // cancelled, and the expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isSaving()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags,
                              final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here because onHandleIntent takes intents one after another, so a
            // queued cancel would only arrive after the job it is meant to stop. The intent is
            // still passed to super, and onHandleIntent then ignores it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is one day, 1000 * 60 * 60 * 24 = 86,400,000 ms. createLoadIntent
                // passes 0, which turns the age check in loadPlaylist off.
                final long maxAgeMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                if (filename != null && !"".equals(filename)) {
                    final Playlist pl = loadPlaylist(filename, maxAgeMillis);
                    // A cancel that arrives during the load discards the result, even when a
                    // playlist was read.
                    if (!cancelled
                            && (loader == null || !loader.isCancelled())
                            && (expander == null || !expander
                            .isCancelled())) {
                        if (pl != null) {
                            // A null result covers stale, not found and failed loads, so the
                            // status name is sent to let receivers tell them apart.
                            if (pl != null) {
                                final Intent broadcast = new Intent();
                                broadcast
                                        .setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast
                                        .addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist is stored before the broadcast, so receivers that
                                // call getCurrentPlaylist already see it.
                                currentPlaylist = pl;
                                broadcast.putExtra(EXTRA_FILENAME,
                                        filename);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                        pl.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }
                        } else {
                            final Intent broadcast = new Intent();
                            broadcast
                                    .setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS,
                                    status.name());
                            broadcast.putExtra(EXTRA_FILENAME,
                                    filename);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        // A cancel during a load leaves loadPlaylist's status at LOADING, and this
                        // replaces it.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty filename is reported without any read being attempted.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Takes a copy of the static field so that a setCurrentPlaylist call during
                // expansion does not change which playlist is used.
                final Playlist theCurrentPlaylist = currentPlaylist;
                Playlist pl = null;
                if (theCurrentPlaylist != null) {
                    final String playlistId = theCurrentPlaylist.id;
                    // Each of the four resource ids defaults to 0, so the caller must supply all
                    // of them.
                    final int filesResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent
                            .getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                                    0);
                    final String filename = intent
                            .getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    final boolean savePlaylistAfterExpanding = (!"".equals(filename) && intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    if (!cancelled) {
                        if (theCurrentPlaylist != null) {
                            final Resources res = getResources();
                            if (res != null) {
                                expander = new Playlist.PlaylistExpander(
                                        theCurrentPlaylist.id,
                                        theCurrentPlaylist.name);
                                if (expander != null) {
                                    final String[] files = res
                                            .getStringArray(filesResId);
                                    final String[] titles = res
                                            .getStringArray(titlesResId);
                                    final String[] descriptions = res
                                            .getStringArray(descResId);
                                    final String[] trackTypes = res
                                            .getStringArray(trackTypesResId);
                                    // Copies the shuffle and repeat modes, the autoAdvance extra
                                    // and the current index, so the expanded playlist keeps its
                                    // playback position and modes.
                                    expander.shuffleMode = theCurrentPlaylist.shuffleMode;
                                    expander.repeatMode = theCurrentPlaylist.repeatMode;
                                    expander.extras.put("autoAdvance", theCurrentPlaylist.extras.get("autoAdvance"));
                                    expander.setCurrentIndex(theCurrentPlaylist.getCurrentIndex());
                                    pl = expander.expand(files, titles,
                                            descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    } else {
                        // This is a cancel that arrived before the expansion started.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, theCurrentPlaylist.id);
                        return;
                    }
                    // Catches a cancel made through onStartCommand or onDestroy while expand was
                    // running.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (pl != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // The service is told about the expanded playlist before currentPlaylist
                            // is replaced by it.
                            AudioService.onPlaylistExpanded(pl);
                            if (pl != null) {
                                final Intent broadcast = new Intent();
                                broadcast
                                        .setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast
                                        .addCategory(Intent.CATEGORY_DEFAULT);
                                // As with a load, the expanded playlist is stored before the
                                // broadcast goes out.
                                currentPlaylist = pl;
                                broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                        pl.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }
                            // The save runs after the expanded broadcast, and the save's status,
                            // SAVED or ERROR_SAVING, replaces EXPANDED.
                            if (savePlaylistAfterExpanding)
                                savePlaylist(pl, filename);
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null,
                                    playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds when the job runs; when it is null,
                // savePlaylist reports ERROR_SAVING.
                final Playlist pl = currentPlaylist;
                savePlaylist(pl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand()
            }
        }
    }

    /**
     * Returns a playlist only when the read is not cancelled, has not failed and is fresh enough,
     * and returns null otherwise. Each outcome sets its own status, except a cancel, which leaves
     * LOADING for the caller to replace.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist pl = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before the load, so the time spent reading does not count
                // toward the playlist's age.
                final long nowMillis = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled()) {
                    if (!loader.hasFailed()) {
                        final long ageOfPlaylist = nowMillis
                                - loader.timestamp;
                        // Example: with a maximum of 86,400,000 ms, a timestamp 7,200,000 ms old
                        // is FRESH. A timestamp in the future gives a negative age, which is
                        // STALE. A maximum of 0 or less accepts any age.
                        if (maxAgeMillis <= 0
                                || (ageOfPlaylist >= 0 && ageOfPlaylist <= maxAgeMillis)) {
                            pl = loader.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService is told only about fresh playlists; stale or failed
                            // loads never reach it.
                            AudioService.onPlaylistLoaded(pl);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException all fall through to
     * ERROR_SAVING and an error broadcast. Only a completed save returns early with SAVED and the
     * saved broadcast.
     */
    private void savePlaylist(final Playlist pl, final String filename) {
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader field now holds a saving loader; because status is SAVING, onDestroy
            // leaves it alone.
            loader = new Playlist.PlaylistLoader(pl);
            if (loader == null)
                return;
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }


    /**
     * Keeps the field and the persisted value in step, so code in other components that calls
     * readStatus sees the same state.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatusToPrefs(STATE_PREF_STATUS, status);
    }

    private void saveStatusToPrefs(final String pref, final PlaylistStatus status) {
        final SharedPreferences settings = getSharedPreferences(
                STATE_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor prefsEditor = settings.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(pref, status.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the next step or broadcast.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(
                STATE_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(STATE_PREF_STATUS)) {
                status = PlaylistStatus.valueOf(settings
                        .getString(STATE_PREF_STATUS,
                                PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A maximum age of 0 means the loaded playlist is accepted however old its timestamp is.
     */
    static Intent createLoadIntent(final Context context,
                                   final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1592590857_7dce532238_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(final String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Sends the status currently held in the field, so each caller sets the status first.
     */
    private void broadcastError(final String filename,
                                final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Lets receivers build the broadcast action names, which all start with this prefix.
     */
    public static String getActionPrefix() {
        return action_prefix;
    }
}
