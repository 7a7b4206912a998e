/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. LOAD reads a saved playlist and publishes it
 * as the static current playlist unless it is too old. EXPAND rebuilds the current playlist from
 * four string-array resources and can then save it. SAVE writes the current playlist to a file.
 * Each step records a PlaylistStatus in a volatile field and in private shared preferences, so the
 * static readStatus helpers can poll it. CANCEL is caught on the main thread in onStartCommand and
 * flags the running tasks.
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

public class Audioplayer_1592590857_bb474b1194_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bb474b1194.PlaylistManager";
    private static final String ACTION_BROADCAST_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bb474b1194.PlaylistManager.broadcast";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager";
    private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    private static final String ACTION_BROADCAST_LOADED = ACTION_BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_NOT_LOADED = ACTION_BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_EXPANDED = ACTION_BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_SAVED = ACTION_BROADCAST_PREFIX + ".PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + ".ERROR";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    /**
     * The preferences file name reuses the action prefix, and saveStatusPref and readStatus must
     * open the same name to see each other's value.
     */
    private static final String APP_PREFS_NAME = ACTION_PREFIX;
    private static final String KEY_STATUS = "STATUS";
    /**
     * 1000 * 60 * 60 * 24 = 86400000 ms, which is the LOAD max age used when the intent carries no
     * EXTRA_MAX_AGE_MILLISECS.
     */
    private static final long ONE_DAY_MILLISECS = 1000 * 60 * 60 * 24;
    /**
     * Static, so the loaded or expanded playlist outlives the service instance, which
     * IntentService stops once its queue is empty.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * These four are volatile because the worker thread writes them in onHandleIntent while the
     * main thread reads or changes them in onStartCommand and onDestroy.
     */
    private volatile Playlist.PlaylistLoader fileTask;
    private volatile Playlist.PlaylistExpander expandTask;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;

    public Audioplayer_1592590857_bb474b1194_PlaylistManager() {
        super("Audioplayer_1592590857_bb474b1194_PlaylistManager");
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
        // Every broadcast helper relies on this manager, so it must be set before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The file task is left alone while status is SAVING, so a save in progress is not marked
        // cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING) {
            if (fileTask != null) {
                if (fileTask.isLoading() || fileTask.isSaving()) {
                    fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expandTask != null) {
            if (expandTask.isPending() || expandTask.isRunning()) {
                expandTask.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here on the main thread, before queuing, so it can flag the task
            // the worker is busy with instead of waiting behind it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileTask != null) {
                    fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expandTask != null) {
                    expandTask.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still passed to super and queued, and onHandleIntent then ignores
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist p = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is tested before the null check, so a cancelled load reports
                    // CANCELLED_LOADING instead of NOT_LOADED.
                    if (cancelled || (fileTask != null && fileTask.isCancelled())
                            || (expandTask != null && expandTask.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (p == null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_BROADCAST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    } else if (p != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_BROADCAST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is replaced before the broadcast, so receivers that
                        // call getCurrentPlaylist see the new one.
                        currentPlaylist = p;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Reads the shared playlist once, so a later change to currentPlaylist does not
                // affect this expansion.
                final Playlist source = currentPlaylist;
                if (source == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = source.id;
                // Each resource id falls back to 0 when its extra is absent, so callers must
                // supply all four arrays.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: with a null filename and the save flag true, save is true, and
                // savePlaylist then reports ERROR_SAVING; an empty filename turns save off.
                final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist p = null;
                // A CANCEL that arrived before this point stops the expansion before any resources
                // are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, source.id);
                    return;
                } else if (source != null) {
                    Resources res = getResources();
                    if (res != null) {
                        expandTask = new Playlist.PlaylistExpander(source.id, source.name);
                        if (expandTask != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypeResId);
                            // The expander is built with the source id and name, and the remaining
                            // metadata is copied from the source, so the result keeps the same
                            // identity.
                            Playlist.PlaylistExpander expander = expandTask;
                            expander.description = source.description;
                            expander.artwork = source.artwork;
                            expander.author = source.author;
                            expander.category = source.category;
                            p = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel during expand() wins over any playlist it built, and that playlist is
                // neither published nor saved.
                if (expandTask != null && expandTask.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (p != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Receives the expanded playlist, and is called before
                    // currentPlaylist is replaced.
                    AudioService.onPlaylistExpanded(p);
                    if (p != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(ACTION_BROADCAST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = p;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // The save runs after the EXPANDED broadcast, so status then moves on to
                    // SAVING and ends as SAVED or ERROR_SAVING.
                    if (save) {
                        savePlaylist(p, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current at this moment; a null one gives
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the file loads and passes the age check; otherwise it returns
     * null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        fileTask = new Playlist.PlaylistLoader();
        Playlist p = null;
        if (fileTask != null) {
            try {
                // The clock is read before loading, so the time spent reading the file does not
                // count toward the playlist's age.
                final long nowMillis = System.currentTimeMillis();
                fileTask.load(this, filename);
                if (!fileTask.isCancelled() && !fileTask.hasFailed()) {
                    // Example: saved 2 days ago with the
                    // 1-day default gives 172800000 > 86400000, so STALE.
                    long ageMillis = nowMillis - fileTask.timestamp;
                    // A max age of zero or less turns the check off, and a negative age (timestamp
                    // later than now) counts as stale.
                    if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        p = fileTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(p);
                    }
                } else if (fileTask.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING, and otherwise writes
     * the file and broadcasts SAVED or an error.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing fileTask points CANCEL and onDestroy at this save task.
            fileTask = new Playlist.PlaylistLoader(playlist);
            if (fileTask != null) {
                try {
                    fileTask.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Every status change goes through here so the field and the stored preference stay equal.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatusPref(KEY_STATUS, s);
    }

    private void saveStatusPref(String key, PlaylistStatus s) {
        final SharedPreferences settings = getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, s.name());
                // commit() writes synchronously, which is acceptable because this runs on the
                // worker thread.
                editor.commit();
            }
        }
    }
    /**
     * Gives UNKNOWN when no status has ever been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus stat = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings = ctx.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(KEY_STATUS)) {
            stat = PlaylistStatus.valueOf(settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return stat;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper ctx) {
        final PlaylistStatus stat = readStatus(ctx);
        // EXPANDING also counts as loading here.
        return (stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus stat = readStatus(ctx);
        return (stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING);
    }

    /**
     * Sets max age to 0, which turns off the staleness check, so any saved playlist that reads
     * without error is accepted.
     */
    static Intent createLoadIntent(Context ctx, String filename) {
        final Intent intent = new Intent(ACTION_PREFIX + ".action.LOAD", null, ctx,
                Audioplayer_1592590857_bb474b1194_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_BROADCAST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Always carries the current status name, and adds the filename and playlist id only when they
     * are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    public static String getActionPrefix() {
        // Ends with a dot, so callers can append an action suffix directly.
        return ACTION_PREFIX + ".";
    }
}
