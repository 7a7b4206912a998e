/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and keeps the latest playlist in a static field shared by the whole process. onHandleIntent
 * picks the work by action. LOAD reads a file through a Playlist.PlaylistLoader and checks its
 * age. EXPAND builds a new playlist from four string-array resources with a
 * Playlist.PlaylistExpander. SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus in a volatile field and in private SharedPreferences, where the static is…
 * helpers read it, and each outcome is sent as a local broadcast. CANCEL is caught in
 * onStartCommand on the main thread, so it can flag the running loader or expander while queued
 * work is still in progress.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1592590857_d87c84497c_PlaylistManager extends IntentService {
    /**
     * Static, so every instance and the static accessors share it. A successful LOAD or EXPAND
     * replaces it, and SAVE and EXPAND start from it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status;
    /**
     * Set only by a CANCEL in onStartCommand, and nothing in this class clears it. Once it is set,
     * every later LOAD or EXPAND handled by the same instance reports a cancellation.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Loader of the most recent load or save, kept so the main-thread cancel paths can mark it
     * CANCELLED while it runs.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Expander of the most recent EXPAND, kept so CANCEL and onDestroy can call cancel on it
     * during expand.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * The name passed to super names the worker thread. The UNKNOWN status here lives only in
     * memory; preferences change on the first setStatus.
     */
    public Audioplayer_1592590857_d87c84497c_PlaylistManager() {
        super("Audioplayer_1592590857_d87c84497c_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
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
        // Must be set before any handler runs, because every broadcast goes through it to
        // receivers in this app process only.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running load is marked cancelled unless the status is SAVING, so an in-progress save
        // is left alone. A pending or running expansion is always cancelled.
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

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf with no start id ends the service, and onDestroy then repeats the
                // cancel checks on the loader and expander.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing max age defaults to one day. createLoadIntent passes 0, which turns
                // the age check off.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename fails before any loader is made. The error broadcast
                // then has no filename extra when the name was null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after loading returns. Any of the three flags wins over a loaded
                    // playlist, which is then dropped without becoming current. An expander left
                    // cancelled by an earlier EXPAND also counts.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent playlistLoaded = new Intent();
                                playlistLoaded.setAction(PLAYLIST_LOADED);
                                playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Made current before the broadcast, so receivers that call
                                // getCurrentPlaylist see the new playlist.
                                currentPlaylist = playlist;
                                playlistLoaded.putExtra(EXTRA_FILENAME, filename);
                                playlistLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(playlistLoaded);
                            }
                        } else {
                            // The status that loadPlaylist left, for example STALE or NOT_FOUND,
                            // is sent so receivers can tell why no playlist came back.
                            final Intent playlistNotLoaded = new Intent();
                            playlistNotLoaded.setAction(PLAYLIST_NOT_LOADED);
                            playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            playlistNotLoaded.putExtra(EXTRA_STATUS, status.name());
                            playlistNotLoaded.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(playlistNotLoaded);
                        }
                    }
                }
            } else if (EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on a snapshot of the current playlist. Without one, it ends with
                // ERROR_EXPANDING and a broadcast that has neither filename nor id.
                final Playlist basePlaylist = currentPlaylist;
                if (basePlaylist != null) {
                    final String playlistId = basePlaylist.id;
                    // Each missing id defaults to 0, which no resource has. getStringArray throws
                    // Resources.NotFoundException for it, so callers must supply all four ids.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String toFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename that is not empty. A null filename
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean autoSave = !"".equals(toFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlistExpanded = null;
                    // A CANCEL that arrived before this point ends the expansion before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else {
                        if (basePlaylist != null) {
                            final Resources r = getResources();
                            if (r != null) {
                                final Playlist.PlaylistExpander tempExpander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
                                if (tempExpander != null) {
                                    // Stored in the field before expand runs, so CANCEL or
                                    // onDestroy can reach it during the expansion.
                                    this.expander = tempExpander;
                                    final String[] fileNames = r.getStringArray(filesResId);
                                    final String[] titles = r.getStringArray(titlesResId);
                                    final String[] descriptions = r.getStringArray(descriptionsResId);
                                    final String[] trackTypes = r.getStringArray(trackTypesResId);
                                    // The id and name come through the constructor. These four
                                    // fields are copied so the expanded playlist keeps the base
                                    // playlist's metadata.
                                    expander.author = basePlaylist.author;
                                    expander.artwork = basePlaylist.artwork;
                                    expander.description = basePlaylist.description;
                                    expander.category = basePlaylist.category;

                                    playlistExpanded = expander.expand(fileNames, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // A cancelled expander discards any playlist that was built. When no expander
                    // was made, only a null result leads to the error branch.
                    if (expander == null || !expander.isCancelled()) {
                        if (playlistExpanded != null) {
                            // AudioService is told about the expansion before the playlist becomes
                            // current and before the broadcast goes out.
                            setStatus(PlaylistStatus.EXPANDED);
                            // Receives the expanded playlist.
                            AudioService.onPlaylistExpanded(playlistExpanded);
                            if (playlistExpanded != null) {
                                final Intent playlistExpandedIntent = new Intent();
                                playlistExpandedIntent.setAction(PLAYLIST_EXPANDED);
                                playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlistExpanded;
                                playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlistExpanded.id);
                                broadcastManager.sendBroadcast(playlistExpandedIntent);
                            }
                            // The save runs on this same worker thread after the broadcast, moving
                            // the status through SAVING to SAVED or ERROR_SAVING.
                            if (autoSave) {
                                savePlaylist(playlistExpanded, toFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever is current when the intent is handled. A null playlist or a
                // missing filename gives ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the load neither failed nor was cancelled and the data is fresh
     * enough; otherwise it returns null and leaves the reason in status. Exceptions are caught
     * here, so none reach onHandleIntent.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist.PlaylistLoader tempLoader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (tempLoader != null) {
            this.loader = tempLoader;
            try {
                // The start time is taken before loading, so the age compares the stored timestamp
                // with the moment of the request, not with when loading ends.
                final long startLoadMillis = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long timestampMillis = loader.timestamp;
                    final long dataAgeMillis = (startLoadMillis - timestampMillis);
                    // For example, with maxAge 86,400,000 and a timestamp two hours before the
                    // start, the age is 7,200,000, which passes, so the result is FRESH. A
                    // timestamp later than the start gives a negative age and STALE, unless maxAge
                    // is 0 or less, which accepts any age.
                    if (maxAgeMillis <= 0 || (dataAgeMillis >= 0 && dataAgeMillis <= maxAgeMillis)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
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
     * The playlist is wrapped in a fresh loader stored in the field, so cancel paths can see it.
     * onDestroy skips the cancel while the status is SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            Playlist.PlaylistLoader tempLoader = new Playlist.PlaylistLoader(playlist);
            if (tempLoader != null) {
                loader = tempLoader;
                try {
                    loader.save(this, filename);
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
     * Updates the in-memory status and the persisted copy together. The persisted copy is what the
     * static helpers read from other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus value) {
        // TAG is used as the preference file name, and commit writes synchronously on the calling
        // thread.
        final SharedPreferences prefs = getSharedPreferences(TAG, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the persisted status, which outlives the service and the process. A status such as
     * LOADING stays stored until the next setStatus. valueOf accepts the stored text because only
     * setStatus writes it, using name().
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        final SharedPreferences prefs = context.getSharedPreferences(TAG, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            return PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return PlaylistStatus.UNKNOWN;
    }

    /**
     * True only while an EXPAND is between its start and its final status.
     */
    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * True while a LOAD or an EXPAND is under way. SAVING does not count.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Covers SAVING and EXPANDING, the two states in which the current playlist is being read for
     * output.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 turns off the freshness check, so any successfully read file is accepted.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(LOAD, null, context, Audioplayer_1592590857_d87c84497c_PlaylistManager.class);
        intent.putExtra(Audioplayer_1592590857_d87c84497c_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1592590857_d87c84497c_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(final String filename) {
        final Intent playlistSaved = new Intent();
        playlistSaved.setAction(PLAYLIST_SAVED);
        playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSaved.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(playlistSaved);
    }

    /**
     * The status extra always holds the current status. Filename and id extras are added only when
     * they are not null; for example, an EXPAND without a current playlist sends only
     * ERROR_EXPANDING.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent playlistError = new Intent();
        playlistError.setAction(ERROR);
        playlistError.addCategory(Intent.CATEGORY_DEFAULT);
        playlistError.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            playlistError.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            playlistError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(playlistError);
    }

    /**
     * Each action and broadcast name below starts with this prefix; the extra keys use a different
     * one.
     */
    public static String getActionPrefix() {
        return TAG + ".";
    }

    /**
     * Serves both as the preference file name and as the prefix of every action and broadcast
     * name.
     */
    private static final String TAG = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d87c84497c.PlaylistManager";

    private static final String LOAD = TAG + ".action.LOAD";
    private static final String EXPAND = TAG + ".action.EXPAND";
    private static final String SAVE = TAG + ".action.SAVE";
    private static final String CANCEL = TAG + ".action.CANCEL";

    private static final String PLAYLIST_LOADED = TAG + ".broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = TAG + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = TAG + ".broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = TAG + ".broadcast.PLAYLIST_SAVED";
    private static final String ERROR = TAG + ".broadcast.ERROR";

    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String STATUS = "STATUS";
    /**
     * 24·60·60·1000 = 86,400,000 ms, one day. It is computed as an int and then widened, and it
     * fits below 2^31.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
}
