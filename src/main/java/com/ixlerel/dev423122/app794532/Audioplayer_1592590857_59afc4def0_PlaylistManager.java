/*
 * Runs playlist work on an IntentService worker thread: LOAD reads a playlist file through
 * Playlist.PlaylistLoader, EXPAND builds a fuller playlist from four string-array resources with
 * Playlist.PlaylistExpander, and SAVE writes the current playlist back. The three steps share the
 * static currentPlaylist, so EXPAND and SAVE act on whatever the last successful LOAD or EXPAND,
 * or setCurrentPlaylist, left there. Each step records its PlaylistStatus in private
 * SharedPreferences, which the static readStatus helpers query, and reports outcomes as local
 * broadcasts. CANCEL is caught in onStartCommand on the main thread so it can stop work already
 * running instead of waiting in the queue.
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
 * Loads, expands and saves the current playlist in the background.
 */
public class Audioplayer_1592590857_59afc4def0_PlaylistManager extends IntentService {

    public Audioplayer_1592590857_59afc4def0_PlaylistManager() {
        super("Audioplayer_1592590857_59afc4def0_PlaylistManager");
    }

    /**
     * Prefix for every intent extra key, used both by incoming requests and by outgoing
     * broadcasts, as in EXTRA_PREFIX + "FILENAME".
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";

    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread and read in onDestroy on the main thread, so it is volatile;
     * updateStatus mirrors it into preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The loader of the latest load or save, kept in a field so onStartCommand and onDestroy, on
     * the main thread, can mark it cancelled while the worker is using it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * Carries the playlist from one request to the next; being static it outlives a single service
     * instance.
     */
    private static Playlist currentPlaylist;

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
        if (status != PlaylistStatus.SAVING)
            if (loader != null)
                if (loader.isLoading() || loader.isSaving())
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // A save in progress is left running
        // An expander that is still running or waiting is cancelled so its work stops along with
        // the service.
        if (expander != null)
            if (expander.isRunning() || expander.isPending())
                expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {

            final String action = intent.getAction();

            // onStartCommand runs on the main thread while onHandleIntent runs queued intents one
            // at a time on the worker, so handling CANCEL here reaches the loader or expander in
            // use now rather than after it finishes.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // The superclass still queues the CANCEL intent; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // The status is set before any check so isLoadingOrExpanding reports LOADING for
                // the whole request.
                updateStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                // The default max age is 86 400 000 ms, one day; createLoadIntent sends 0, which
                // turns the age check in loadPlaylist off.
                final long maxAgeInMillis = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 86400000L);

                // A missing or empty filename fails at once, and broadcastError sends the
                // ERROR_LOADING status set just before it.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeInMillis);

                    // Cancellation is checked after loading because the main thread may have
                    // stopped the loader midway; a cancel reports CANCELLED_LOADING even if a
                    // playlist came back.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        if (playlist != null) {

                            if (playlist != null) {
                                Intent notifyIntent = new Intent();
                                notifyIntent.setAction(ACTION_PLAYLIST_LOADED);
                                notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // The loaded playlist becomes the one later EXPAND and SAVE
                                // requests work on.
                                currentPlaylist = playlist;
                                notifyIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
                                notifyIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);

                                broadcastManager.sendBroadcast(notifyIntent);
                            }
                        }
                        else {
                            // A null playlist follows NOT_FOUND, STALE or ERROR_LOADING set in
                            // loadPlaylist, and that status goes in the STATUS extra so receivers
                            // can tell the cases apart.
                            Intent notifyIntent = new Intent();
                            notifyIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notifyIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
                            notifyIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);

                            broadcastManager.sendBroadcast(notifyIntent);
                        }
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {

                updateStatus(PlaylistStatus.EXPANDING);

                // Read once into a local so the whole expansion works on one playlist even if
                // currentPlaylist is replaced meanwhile.
                final Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null) {
                    String id = playlistToExpand.id;
                    Playlist expandedPlaylist = null;

                    // Each extra names a string-array resource; the four arrays are passed
                    // together to expander.expand.
                    final int filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
                    final int descResId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
                    final int typesResId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                    // Saving afterwards needs both the flag and a non-empty filename; savePlaylist
                    // still rejects a null one.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false);

                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    }
                    else if (playlistToExpand != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander starts from the current playlist's id and name, and its
                            // host, lastModified and size extras and category are copied over so
                            // the built playlist keeps them.
                            expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);

                            if (expander != null) {
                                final String[] filenames = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descResId);
                                final String[] trackTypes = res.getStringArray(typesResId);
                                expander.host = playlistToExpand.host;
                                expander.extras.put("lastModified", playlistToExpand.extras.get("lastModified"));
                                expander.extras.put("size", playlistToExpand.extras.get("size"));
                                expander.category = playlistToExpand.category;
                                expandedPlaylist = expander.expand(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel that arrived during expand() is reported instead of the result,
                    // even when a playlist was built.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else {
                        if (expandedPlaylist != null) {

                            updateStatus(PlaylistStatus.EXPANDED);

                            // AudioService is told before the broadcast goes out and before
                            // currentPlaylist is replaced.
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            if (expandedPlaylist != null) {
                                Intent notifyIntent = new Intent();
                                notifyIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                                notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                currentPlaylist = expandedPlaylist;
                                notifyIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", expandedPlaylist.id);

                                broadcastManager.sendBroadcast(notifyIntent);
                            }

                            // The save writes the expanded playlist within this same worker call,
                            // after the EXPANDED broadcast.
                            if (saveAfterExpanding)
                                savePlaylist(expandedPlaylist, filename);
                        } else {
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, id);
                        }
                    }
                }
                else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {

                // SAVE writes currentPlaylist as it stands; if that is null, savePlaylist reports
                // ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                final Playlist playlistToSave = currentPlaylist;

                savePlaylist(playlistToSave, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    /**
     * Returns a playlist only when the file loaded and is fresh enough, and sets the status for
     * every outcome except cancellation.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age below is measured from when the
                // request began.
                final long currentTime = System.currentTimeMillis();

                loader.load(this, filename);

                // Cancelled or failed loads return null; a cancelled load leaves the status at
                // LOADING and the caller reports the cancellation, a failed load sets ERROR_LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (!loader.isCancelled())
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                }
                else {
                    // With a max age of 86 400 000 ms, a timestamp 3 600 000 ms old is FRESH,
                    // while one 90 000 000 ms old, or one later than now (negative age), is STALE;
                    // a max age of 0 or less skips the check.
                    long lastModifiedFileAge = currentTime - loader.timestamp;

                    if (maxAgeMillis > 0 && (lastModifiedFileAge < 0 || lastModifiedFileAge > maxAgeMillis))
                        updateStatus(PlaylistStatus.STALE);
                    else {
                        playlist = loader.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException ex) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to give NOT_FOUND rather than ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException all fall through to
     * ERROR_SAVING and an error broadcast; only a successful save returns early with SAVED and a
     * saved broadcast.
     */
    private void savePlaylist(final Playlist playlistToSave, final String filename) {
        if (playlistToSave != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);

            // The new loader replaces the field, so CANCEL and onDestroy reach the one doing this
            // save.
            loader = new Playlist.PlaylistLoader(playlistToSave);
            if (loader == null) {
                return;
            }

            try {
                loader.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the stored copy in step; broadcastError reads the field, so callers set
     * the status before broadcasting.
     */
    private void updateStatus(final PlaylistStatus newStatus) {
        status = newStatus;

        saveStatusToPrefs("STATUS", newStatus);
    }

    private void saveStatusToPrefs(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so a readStatus call made right after sees the
                // new value.
                editor.commit();
            }
        }
    }

    /**
     * Reads the stored status so code outside the service can check it; the value outlives the
     * service, UNKNOWN comes back only if nothing was stored, and valueOf needs the stored string
     * to be a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = contextWrapper.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return  status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    // Action and broadcast names

    private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_59afc4def0.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Requests built here carry a max age of 0, so loadPlaylist accepts the file whatever its age.
     */
    static Intent createLoadIntent(Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_59afc4def0_PlaylistManager.class);
        intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        intent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    private void broadcastSaved(final String filename) {
        Intent notifyIntent = new Intent();
        notifyIntent.setAction(ACTION_PLAYLIST_SAVED);
        notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);

        notifyIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);

        broadcastManager.sendBroadcast(notifyIntent);
    }

    /**
     * Always carries the current status; the filename and playlist id are added only when they are
     * non-null.
     */
    private void broadcastError(final String filename, final String id) {
        Intent notifyIntent = new Intent();
        notifyIntent.setAction(ACTION_ERROR);
        notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);

        notifyIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
        if (filename != null)
            notifyIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        if (id != null)
            notifyIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", id);

        broadcastManager.sendBroadcast(notifyIntent);
    }
}
