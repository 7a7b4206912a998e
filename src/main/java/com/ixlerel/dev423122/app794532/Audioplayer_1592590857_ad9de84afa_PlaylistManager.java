/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to in-process listeners through LocalBroadcastManager. A LOAD reads a
 * playlist file, rejects it as stale when it is older than the requested age, and stores it in the
 * static current playlist. An EXPAND builds a fuller playlist from that current playlist and four
 * string-array resources, and can then save it; a SAVE writes the current playlist to a file. Each
 * step records a PlaylistStatus both in a field and in SharedPreferences, where the static isBusy
 * and isWorking helpers read it. A CANCEL action is handled on the main thread in onStartCommand,
 * so it can flag the loader or expander while the worker thread is still using them.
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

public class Audioplayer_1592590857_ad9de84afa_PlaylistManager extends IntentService {

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Set on the worker thread by loadPlaylist, savePlaylist and the EXPAND branch, but read and
     * cancelled on the main thread in onStartCommand and onDestroy; volatile makes each new
     * reference visible across those threads.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Holds the last value passed to setStatus. broadcastError and the NOT_LOADED broadcast copy
     * its name into their extras, and onDestroy reads it so that a save in progress is not
     * cancelled.
     */
    private volatile PlaylistStatus status;
    /**
     * Set by a CANCEL intent on the main thread and checked by the worker after a load and before
     * an expand.
     */
    private volatile boolean cancelRequested;

    /**
     * Process-wide playlist shared between intents: a successful LOAD or EXPAND replaces it, and
     * EXPAND and SAVE read it, so those two act on whatever was loaded or set last. Being static,
     * it outlives this service instance.
     */
    private static Playlist currentPlaylist = null;
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1592590857_ad9de84afa_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * IntentService needs a name for its worker thread; status stays UNKNOWN until the first
     * intent is handled.
     */
    public Audioplayer_1592590857_ad9de84afa_PlaylistManager() {
        super("Audioplayer_1592590857_ad9de84afa_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save also runs through the loader field, so the loader is left alone while SAVING to
        // let the write finish. A running load is cancelled by setting its state directly, and the
        // expander is cancelled in every status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Handled here rather than in onHandleIntent because onStartCommand runs on the main
            // thread while queued intents wait for the worker, so these flags and cancel calls
            // reach a LOAD or EXPAND that is already running.
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ad9de84afa.PlaylistManager.action.CANCEL".equals(action)) {
                cancelRequested = true;
                if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }

        // The CANCEL intent is still queued here, so onHandleIntent receives it later and ignores
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ad9de84afa.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                // When the extra is absent this defaults to 86400000 ms, which is 24 hours; a
                // value of 0 or less turns the age check off in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A null or empty name fails at once with ERROR_LOADING, before any loader is
                // created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist loaded = loadPlaylist(filename, maxAgeMillisecs);
                // A cancel that arrived during the load wins even when a playlist came back, so no
                // PLAYLIST_LOADED is sent and currentPlaylist is not replaced.
                if (cancelRequested || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (loaded != null) {
                    // playlist loaded fresh and ready to use
                    if (loaded != null) {
                        /* Playlist loaded; broadcast to client(s). */
                        Intent result = new Intent();
                        result.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ad9de84afa.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced before the broadcast is sent, so a receiver
                        // of PLAYLIST_LOADED can already get it through getCurrentPlaylist.
                        Audioplayer_1592590857_ad9de84afa_PlaylistManager.currentPlaylist = loaded;
                        result.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
                        result.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                        localBroadcastManager.sendBroadcast(result);
                    }
                } else { // not loaded (missing, stale or unreadable); broadcast the status
                    final Intent result = new Intent();
                    result.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ad9de84afa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    result.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the status that loadPlaylist set, such as STALE or NOT_FOUND, so
                    // receivers can tell why nothing was loaded.
                    result.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
                    result.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
                    localBroadcastManager.sendBroadcast(result);
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ad9de84afa.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND works on the playlist left by an earlier LOAD or by setCurrentPlaylist;
                // without one it fails with ERROR_EXPANDING and sends a broadcast with neither a
                // filename nor an id.
                Playlist loaded = Audioplayer_1592590857_ad9de84afa_PlaylistManager.currentPlaylist;
                if (loaded == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final String loadedId = loaded.id;

                // All four resource ids must be supplied: the default of 0 names no resource, and
                // getStringArray throws Resources.NotFoundException for it.
                final int filesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int typesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                // Saving after expansion needs the flag set and a filename other than the empty
                // string. A null filename passes this test, and savePlaylist then turns it down
                // with ERROR_SAVING.
                final boolean saveExpanded = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                Playlist expanded = null;
                // Checked only once, before the expander is created; a cancel that arrives during
                // expand is caught later through expander.isCancelled().
                if (cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loaded.id);
                    return;
                } else {
                    if (loaded != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander field is replaced before expand starts, so a CANCEL or
                            // onDestroy on the main thread can reach it while it runs.
                            expander = new Playlist.PlaylistExpander(loaded.id, loaded.host);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(typesResId);
                                // The loaded playlist's folder, trackUri extra, name and
                                // description are copied onto the expander before expand, so the
                                // built playlist starts from them.
                                expander.folder = loaded.folder;
                                expander.extras.put("trackUri", loaded.extras.get("trackUri"));
                                expander.name = loaded.name;
                                expander.description = loaded.description;

                                // expand runs on the worker thread; expanded stays null if
                                // getResources returned null.
                                expanded = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }

                // A cancelled expander takes priority over a built result, so a playlist that
                // finished just as the cancel arrived is discarded.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, loadedId);
                } else if (expanded != null) {
                    // The audio service is told first, then currentPlaylist is replaced and
                    // PLAYLIST_EXPANDED is sent, and only after that does the optional save run,
                    // so status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);

                    // let the audio service know that this playlist has been expanded
                    AudioService.onPlaylistExpanded(expanded);

                    if (expanded != null) {
                        final Intent result = new Intent();
                        result.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ad9de84afa.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        Audioplayer_1592590857_ad9de84afa_PlaylistManager.currentPlaylist = expanded;
                        result.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        localBroadcastManager.sendBroadcast(result);
                    }

                    if (saveExpanded) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    // Reached when getResources returned null or build produced no playlist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, loadedId);
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ad9de84afa.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final Playlist loaded = Audioplayer_1592590857_ad9de84afa_PlaylistManager.currentPlaylist;
                final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");

                // A null currentPlaylist or a missing filename ends in ERROR_SAVING inside
                // savePlaylist.
                savePlaylist(loaded, filename);
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ad9de84afa.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /* Loads the playlist file; a playlist older than maxAgeMillisecs (when positive) is reported as stale. */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // A playlist is returned only from the fresh branch below; every other outcome returns
        // null and leaves the reason in status.
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the load, so the age is measured from when the load
                // started.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = now - loader.timestamp;
                    // Example: with maxAgeMillisecs 86400000 and a timestamp 90000000 ms before
                    // now, the age exceeds the limit and the playlist is STALE. A timestamp in the
                    // future gives a negative age and is also STALE. With 0, which
                    // createLoadIntent sends, every age counts as fresh.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                        // cache the playlist for the audio service
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    // A loader that was cancelled but did not fail sets no status here, so status
                    // stays LOADING and onHandleIntent reports the cancel.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first for NOT_FOUND to be reported instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Writes a playlist through a loader built around it and broadcasts PLAYLIST_SAVED on success.
     * A null playlist, a null or empty filename, or an IOException each end in ERROR_SAVING and an
     * error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set before the loader field is replaced, which keeps onDestroy from
            // cancelling this loader.
            setStatus(PlaylistStatus.SAVING);

            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached by falling through from a rejected argument or a failed write; the success path
        // returns early.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the stored copy in step, so other components calling readStatus see the
     * same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS", status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = this.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ad9de84afa.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before the worker goes
                // on to the next step or broadcast.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored; a stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ad9de84afa.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * LOADING and EXPANDING count as busy, while isWorking pairs SAVING with EXPANDING; both read
     * the stored value rather than a service instance.
     */
    static boolean isBusy(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isWorking(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The max age is set to 0, so loads started with this intent never report STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ad9de84afa.PlaylistManager.action.LOAD", null, context, Audioplayer_1592590857_ad9de84afa_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    private void broadcastSaved(String filename) {
        final Intent result = new Intent();
        result.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ad9de84afa.PlaylistManager.broadcast.PLAYLIST_SAVED");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(result);
    }

    private void broadcastError(String filename, String playlistId) {
        final Intent result = new Intent();
        result.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ad9de84afa.PlaylistManager.broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // The STATUS extra takes the current status field, so each caller sets the failing status
        // first; the filename and playlist id are added only when they are non-null.
        result.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            result.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            result.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        localBroadcastManager.sendBroadcast(result);
    }

    /**
     * This is the shared start of the action and broadcast strings above; the extra keys use a
     * different prefix without the class part.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ad9de84afa.PlaylistManager.";
    }

}
