/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a local broadcast. A load reads a playlist file through
 * Playlist.PlaylistLoader and rejects it when it is older than a maximum age. An expand builds a
 * new playlist from four string-array resources through Playlist.PlaylistExpander, and a save
 * writes a playlist back through a loader. Successful loads and expands notify AudioService and
 * replace the static currentPlaylist, which later EXPAND and SAVE requests read. Progress is
 * stored as a PlaylistStatus in SharedPreferences so other components can query it through
 * readStatus, and a CANCEL intent flags running work from the main thread.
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

public class Audioplayer_1592590857_43177a2484_PlaylistManager extends IntentService {

    /**
     * Request actions; onHandleIntent handles LOAD, EXPAND and SAVE, while CANCEL is acted on in
     * onStartCommand as soon as it arrives.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.action.CANCEL";

    /**
     * Outcome actions, sent through LocalBroadcastManager so only receivers in this process get
     * them; each one carries CATEGORY_DEFAULT.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix than the action strings, so getActionPrefix does not cover
     * them.
     */
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Name of the preferences file that holds the last status under the STATUS key; readStatus
     * reads the same file from any ContextWrapper.
     */
    private static final String PREF_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so it outlives a single service instance and is shared with the rest of the process;
     * it is replaced only after a successful load or expand.
     */
    private static Playlist currentPlaylist;
    /**
     * These fields are written on the worker thread and also read or changed on the main thread by
     * onStartCommand and onDestroy, hence volatile.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Assigned in onCreate; every broadcast helper relies on it.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public Audioplayer_1592590857_43177a2484_PlaylistManager() {
        super("Audioplayer_1592590857_43177a2484_PlaylistManager");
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
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING a running loader is left alone, so destroying the service does
        // not cut a save short; otherwise a loader that is loading or saving is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread when the intent arrives, while onHandleIntent
        // works through queued intents one by one, so handling CANCEL here lets it reach a load or
        // expand already running. The intent is still passed to super and queued, where
        // onHandleIntent ignores it.
        if (intent != null) {
            final String action = intent.getAction();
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
                // With no extra the limit is 86400000 ms (24 hours); createLoadIntent passes 0,
                // which turns the age check in loadPlaylist off.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any cancellation outranks the loaded result: the playlist is dropped, status
                    // becomes CANCELLED_LOADING and the ERROR broadcast carries that status.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent doneIntent = new Intent();
                            doneIntent.setAction(ACTION_PLAYLIST_LOADED);
                            doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so a receiver that calls getCurrentPlaylist gets
                            // this playlist.
                            currentPlaylist = playlist;
                            doneIntent.putExtra(EXTRA_FILENAME, filename);
                            doneIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(doneIntent);
                        }
                    } else {
                        // A null result without cancellation carries the status loadPlaylist left
                        // behind, such as STALE, NOT_FOUND or ERROR_LOADING, so receivers can tell
                        // why.
                        Intent doneIntent = new Intent();
                        doneIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        doneIntent.putExtra(EXTRA_STATUS, status.name());
                        doneIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(doneIntent);
                    }
                } else {
                    // Null or empty filename: nothing is read.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a missing filename with the save flag still
                    // reaches savePlaylist, which then reports ERROR_SAVING.
                    boolean doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expanded = expand(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);

                    // The expander's own cancelled state counts as well as the flag set in
                    // onStartCommand.
                    if (cancelled || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told about the expanded playlist, before
                        // currentPlaylist is replaced below.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent doneIntent = new Intent();
                            doneIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers see the expanded playlist
                            // through getCurrentPlaylist.
                            currentPlaylist = expanded;
                            doneIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(doneIntent);
                        }
                        // The save runs after PLAYLIST_EXPANDED is sent, so receivers get that
                        // before PLAYLIST_SAVED or an ERROR.
                        if (doSave) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist to expand: the error carries neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set first so onDestroy leaves the loader running; a null
                // currentPlaylist or filename ends as ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when the file reads without failure and is fresh enough; every
     * other outcome returns null and leaves the reason in status. The loader is kept in a field so
     * onStartCommand and onDestroy can mark it cancelled mid-load.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load, so time spent reading the file does not count toward its age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long ageMillisecs = now - loader.timestamp;
                    // Example: maxAge 86400000 and a timestamp 90000000 ms ago gives age 90000000
                    // > maxAge, so STALE and null; a timestamp in the future gives a negative age,
                    // also STALE; maxAge 0 skips both checks.
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Builds a new playlist with the source's id, title, author, description, artwork and category
     * plus tracks from the four string arrays. All four resource ids must name existing arrays,
     * because getStringArray throws Resources.NotFoundException otherwise. The expander is kept in
     * a field so a cancel can reach it.
     */
    private Playlist expand(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        Playlist result = null;
        // Checks the cancel flag before doing any work; the caller then reports the cancellation
        // once.
        if (!cancelled && playlist != null) {
            final Resources resources = getResources();
            if (resources != null) {
                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                if (expander != null) {
                    final String[] files = resources.getStringArray(filesResId);
                    String[] titles = resources.getStringArray(titlesResId);
                    String[] descriptions = resources.getStringArray(descriptionsResId);
                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                    expander.author = playlist.author;
                    expander.description = playlist.description;
                    expander.artwork = playlist.artwork;
                    expander.category = playlist.category;
                    result = expander.expand(files, titles, descriptions, trackTypes).build();
                }
            }
        }
        return result;
    }

    /**
     * Wraps the playlist in a fresh loader held in the field, so onDestroy sees it while saving.
     * Success sets SAVED and sends PLAYLIST_SAVED; null input, an empty filename or an IOException
     * sets ERROR_SAVING and sends ERROR with the filename when there is one.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                success = true;
            } catch (IOException ex) {
                ex.printStackTrace();
                success = false;
            }
        }
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the value in memory for this instance's broadcasts and writes it to preferences for
     * readers outside the service.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(PREF_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREF_PREFIX, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the stored status is current before the next
                // step runs.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; the stored text must be a PlaylistStatus
     * name, as valueOf throws IllegalArgumentException otherwise.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREF_PREFIX, Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(PREF_STATUS)) {
                result = PlaylistStatus.valueOf(sp.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * These helpers read the stored status, so callers need no reference to a running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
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
     * Max age 0 disables the staleness check, so any file that reads without failure is loaded
     * whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_43177a2484_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent doneIntent = new Intent();
        doneIntent.setAction(ACTION_PLAYLIST_SAVED);
        doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
        doneIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(doneIntent);
    }

    /**
     * The status extra comes from the status field, so setStatus must run before this; filename
     * and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Every action and broadcast action string starts with this prefix; the extra keys and the
     * preferences name do not.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_43177a2484.PlaylistManager.";
    }

}
