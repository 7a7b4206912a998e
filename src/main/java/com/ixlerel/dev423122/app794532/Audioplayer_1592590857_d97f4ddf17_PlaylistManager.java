/*
 * Runs playlist work on an IntentService worker thread: a load intent reads a playlist file
 * through Playlist.PlaylistLoader and checks its age, an expand intent builds a larger playlist
 * from four string-array resources with Playlist.PlaylistExpander, and a save intent writes the
 * current playlist to a file. Results go out as local broadcasts carrying the filename, playlist
 * id or status name. A loaded or expanded playlist becomes the static current playlist, which
 * later expand and save intents read. Every status change is also written to private shared
 * preferences, so static helpers can query it from any context. A cancel intent is caught in
 * onStartCommand on the main thread, which flags the loader and expander the worker thread is
 * using.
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

public class Audioplayer_1592590857_d97f4ddf17_PlaylistManager extends IntentService {

    /**
     * Shared across intents and instances: it is set after a successful load or expansion, or
     * through setCurrentPlaylist, and read by expand and save. While it is null, expand reports
     * ERROR_EXPANDING and save reports ERROR_SAVING.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Action and broadcast names build on this prefix, while extra keys use the shorter
     * extraPrefix, so the two sets of strings differ in their middle segment and receivers must
     * use these exact constants.
     */
    private final static String actionPrefix =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d97f4ddf17.PlaylistManager.";
    private final static String extraPrefix =
            "com.ixlerel.dev423122.app794532.PlaylistManager.";
    private final static String ACTION_LOAD   = actionPrefix + "action.LOAD";
    private final static String ACTION_EXPAND = actionPrefix + "action.EXPAND";
    private final static String ACTION_SAVE   = actionPrefix + "action.SAVE";
    private final static String ACTION_CANCEL = actionPrefix + "action.CANCEL";
    /**
     * These are sent through LocalBroadcastManager, so only receivers registered inside this
     * process get them.
     */
    private final static String stateBroadcastActionPrefix =
            actionPrefix + "broadcast.";
    private final static String BC_PLAYLIST_LOADED =
            stateBroadcastActionPrefix + "PLAYLIST_LOADED";
    private final static String BC_PLAYLIST_NOT_LOADED =
            stateBroadcastActionPrefix + "PLAYLIST_NOT_LOADED";
    private final static String BC_PLAYLIST_EXPANDED =
            stateBroadcastActionPrefix + "PLAYLIST_EXPANDED";
    private final static String BC_PLAYLIST_SAVED =
            stateBroadcastActionPrefix + "PLAYLIST_SAVED";
    private final static String BC_ERROR =
            stateBroadcastActionPrefix + "ERROR";
    private final static String EXTRA_FILENAME =
            extraPrefix + "extra.FILENAME";
    /**
     * Read as a long; a value of zero or less turns the staleness check in loadPlaylist off.
     */
    private final static String EXTRA_MAX_AGE_MILLISECS =
            extraPrefix + "extra.MAX_AGE_MILLISECS";
    /**
     * The four resource-id extras read as 0 when absent, and 0 is not a valid resource id.
     */
    private final static String EXTRA_FILES_RES_ID =
            extraPrefix + "extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID =
            extraPrefix + "extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID =
            extraPrefix + "extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID =
            extraPrefix + "extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING =
            extraPrefix + "extra.SAVE_AFTER_EXPANDING";
    private final static String EXTRA_STATUS =
            extraPrefix + "extra.STATUS";
    private final static String EXTRA_PLAYLIST_ID =
            extraPrefix + "extra.PLAYLIST_ID";
    /**
     * Private preferences file that holds only the last status, under PREF_STATUS.
     */
    private final static String PLAYLIST_MANAGER_SHARED_PREFS =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d97f4ddf17.PlaylistManager";
    private final static String PREF_STATUS = "STATUS";

    private LocalBroadcastManager broadcaster;
    /**
     * Written on the main thread in onStartCommand and read on the worker thread, hence volatile.
     * It is never reset, so once it is set, later load and expand intents handled by this instance
     * report cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status; setStatus mirrors it to preferences, and the static
     * getters read only the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Kept in fields rather than locals so that onStartCommand and onDestroy can reach the objects
     * the worker thread is using. Each load or save replaces playlistLoader, and each expand
     * replaces playlistExpander.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    public Audioplayer_1592590857_d97f4ddf17_PlaylistManager() {
        // The name passed to super becomes the name of the worker thread.
        super("Audioplayer_1592590857_d97f4ddf17_PlaylistManager");
    }

    public static String getActionPrefix() {
        return actionPrefix;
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
        // Created before any intent is handled and used by every broadcast helper below.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, the loader is left untouched, so a save in progress is not
        // flagged as cancelled. Otherwise, a loader that is still loading or saving is marked
        // CANCELLED by setting its state directly.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread before the intent is queued, so a cancel takes effect
            // while an earlier intent is still running on the worker thread. stopSelf then ends
            // the service. The cancel action does nothing in onHandleIntent.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before any file access so that isLoadingOrExpanding reports it
                // during the load.
                setStatus(PlaylistStatus.LOADING);
                // A missing filename is null and an empty one fails the check below; both end as
                // ERROR_LOADING. The default age is 86400000 ms = 24 × 60 × 60 × 1000, but
                // createLoadIntent passes 0, so its loads skip the age check.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any of the three cancel signals takes precedence over the load result: even
                    // a playlist that loaded fully is not made current, and the status becomes
                    // CANCELLED_LOADING.
                    if (cancelled ||
                            playlistLoader != null && playlistLoader.isCancelled() ||
                            playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BC_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is made current before the broadcast, so receivers
                            // calling getCurrentPlaylist see it.
                            currentPlaylist = loadedPlaylist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                    } else {
                        // loadPlaylist returned null without a cancel here, so status holds the
                        // reason it set, such as STALE, NOT_FOUND or ERROR_LOADING, and that
                        // reason is sent as the enum name.
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BC_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A local snapshot, so a setCurrentPlaylist call during expansion does not change
                // the base being expanded.
                final Playlist basePlaylist = currentPlaylist;
                String playlistId = null;
                if (basePlaylist != null) {
                    playlistId = basePlaylist.id;
                    final Resources res = getResources();
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs the boolean extra and a filename that is not
                    // the empty string. A null filename passes this test, and savePlaylist then
                    // reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    // A cancel that arrived while an earlier intent was running stops this one
                    // before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else if (basePlaylist != null && res != null) {
                        // The expander starts from the base id and name and copies description,
                        // author, category and host. The expanded playlist therefore keeps the
                        // base metadata while its tracks come from the four arrays passed to
                        // expand.
                        playlistExpander = new Playlist.PlaylistExpander(
                                basePlaylist.id,
                                basePlaylist.name);
                        if (playlistExpander != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descriptions = res.getStringArray(descResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            playlistExpander.description = basePlaylist.description;
                            playlistExpander.author = basePlaylist.author;
                            playlistExpander.category = basePlaylist.category;
                            playlistExpander.host = basePlaylist.host;
                            expandedPlaylist = playlistExpander
                                    .expand(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                    // This flag is set by cancel() from onStartCommand or onDestroy while expand
                    // was running.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                    } else  if (expandedPlaylist != null) {
                        // AudioService is told first. The playlist then becomes current before the
                        // broadcast, so receivers read the expanded one.
                        setStatus(PlaylistStatus.EXPANDED);
                        // The listener is given the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BC_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                        // The save runs on the same worker thread right away, so the status moves
                        // from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                    }
                } else {
                    // With no base playlist, playlistId is still null, so the error broadcast
                    // carries no playlist id extra.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever is current at this moment, whether loaded, expanded or set from
                // outside.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Loads through a new loader held in the field so it can be cancelled, then judges freshness
     * from the time before loading and the loader's timestamp. It returns the playlist only when
     * fresh, after setting FRESH and telling AudioService. Otherwise it returns null, with status
     * naming the cause, except on cancel, where status is left for the caller to set.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                final long startTime = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
                    if (playlistLoader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Example with a max age of 86400000: startTime 1000000000 and timestamp 900000000
                // give an age of 100000000, which is over the limit, so the result is STALE. A
                // timestamp later than startTime gives a negative age, which is also STALE.
                final long playlistAge = startTime - playlistLoader.timestamp;
                // a max age of zero or less means the age is ignored
                if ((maxAgeMillisecs > 0) &&
                        ((playlistAge < 0) || (playlistAge > maxAgeMillisecs)))
                {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    Playlist playlist = playlistLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Writes through a new loader that wraps the playlist. A null playlist, a null or empty
     * filename, or an IOException ends in ERROR_SAVING plus an error broadcast with the filename.
     * Success gives SAVED plus a saved broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean isOK = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    isOK = true;
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!isOK) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so getStatus called from elsewhere in the process sees the new
     * value once this returns.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREF_STATUS, newStatus);
    }

    private void saveStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(
                PLAYLIST_MANAGER_SHARED_PREFS,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the stored status, so it reflects the last write even after the service has stopped,
     * and returns UNKNOWN if nothing was stored. valueOf throws IllegalArgumentException if the
     * stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(
                PLAYLIST_MANAGER_SHARED_PREFS,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                playlistStatus = PlaylistStatus.valueOf(prefs.getString(
                        PREF_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return playlistStatus;
    }

    /**
     * These checks use the stored status, not a running instance, so they answer from any context.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Builds an explicit intent for this service. A max age of 0 turns the staleness check off, so
     * any file that loads is FRESH.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1592590857_d97f4ddf17_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(final String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BC_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }

    /**
     * The status name is always included, but the filename and id only when non-null, so receivers
     * must handle either being absent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BC_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcast);
    }

}
