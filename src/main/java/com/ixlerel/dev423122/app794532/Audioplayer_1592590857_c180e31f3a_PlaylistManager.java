/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, chosen
 * by the intent action, and reports each outcome to other components through local broadcasts. A
 * loaded or expanded playlist is kept in a static cache that others read through getPlaylist.
 * EXPAND and SAVE both work on whatever that cache holds, so a successful LOAD or a setPlaylist
 * call has to come first. Each step's status is also written to private shared preferences, so
 * readStatus and its helpers can report progress from outside the service. A CANCEL action is
 * caught on the main thread and flags the loader and expander, and the worker checks those flags
 * once loading or expanding returns.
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
 * Background service to handle playlist operations:
 * Loading, expanding or saving 
 */
public class Audioplayer_1592590857_c180e31f3a_PlaylistManager extends
        IntentService {

    /**
     * Current loader, replaced on every load and every save; volatile so the main thread (CANCEL,
     * onDestroy) sees the instance the worker thread created.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Current expander, replaced on every expand and kept afterwards, so its cancelled flag can
     * still be seen by a later LOAD.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * IntentService uses this name for its single worker thread, on which queued intents are
     * handled one after another.
     */
    public Audioplayer_1592590857_c180e31f3a_PlaylistManager() {
        super("Audioplayer_1592590857_c180e31f3a_PlaylistManager");
    }

    /*
     * Cached basic playlist for caching and passing loaded playlists around
     * components (activity, background service, etc.).
     */
    private static Playlist cachedPlaylist;

    /**
     * Replaces the cached playlist that the next EXPAND or SAVE intent will work on.
     */
    static void setPlaylist(Playlist playlist) {
        cachedPlaylist = playlist;
    }

    /**
     * Returns null until a successful load, a successful expand or setPlaylist has stored a
     * playlist.
     */
    static Playlist getPlaylist() {
        return cachedPlaylist;
    }

    /**
     * Common prefix of this service's actions and broadcasts; the code below spells each full name
     * out rather than building it from this.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c180e31f3a.PlaylistManager.";
    }

    /*
     * Indicate that the expander/loader has been cancelled by an (outside)
     * thread.
     */
    private volatile boolean cancelled;

    // Local broadcast manager instance required to send broadcast messages
    // between internal components (activities, services, threads, etc.) of
    // the app

    private LocalBroadcastManager broadcastManager;

    /**
     * Every broadcast helper uses broadcastManager, so it must be set here before any intent
     * reaches the worker thread.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Last value given to setStatus; volatile because the worker writes it while onDestroy on the
     * main thread reads it to spare a running save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    @Override
    public void onDestroy() {
        /*
		 * Cancel ongoing operations and set the status to cancelled. However, 
		 * don't cancel the loader while it is saving items. It is assumed that 
		 * this job will not take long and it is better not to have a corrupted 
		 * or only partial saved file.
		 */
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isPending() || loader.isRunning())) {
            // The worker's loadPlaylist tests isCancelled once load returns and then leaves the
            // status unchanged.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        // Calling super last lets the IntentService wind down only after both workers have been
        // flagged.
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect at once instead
     * of waiting behind the intent the worker is currently handling.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		/*
		 * Cancel ongoing loading and expanding and stop the service.
		 */
        if (intent != null && "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c180e31f3a.PlaylistManager.action.CANCEL"
                .equals(intent.getAction())) {
            // The flag is not cleared anywhere in this class, so intents still queued in this
            // service instance see it as well.
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which cancels again whatever is still
            // pending or running.
            stopSelf();
        }        
        
        // The CANCEL intent is still queued as usual; onHandleIntent then does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the worker thread; each branch sets its status first so readStatus shows the work in
     * progress before any result exists.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c180e31f3a.PlaylistManager.action.LOAD"
                    .equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(
                        "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                // The default of 1000*60*60*24 is 86,400,000 ms, one day; createLoadIntent sends 0
                // instead, which turns the age check off.
                final long maxAgeInMillis = intent.getLongExtra(
                        "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);

                // A null or empty filename is rejected before any loader is created, with
                // ERROR_LOADING in the error broadcast.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
                    // Combines the service flag with both workers' flags, so an expander cancelled
                    // during an earlier EXPAND also marks this load as cancelled.
                    final boolean cancelled = this.cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled());
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        final Intent notLoadedIntent = new Intent();
                        notLoadedIntent
                                .setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c180e31f3a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS",
                                status.name());
                        notLoadedIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                                filename);
                        broadcastManager.sendBroadcast(notLoadedIntent);

                    } else {
                        final Intent loadedIntent = new Intent();
                        loadedIntent.setAction(
                                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c180e31f3a.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The cache is filled before the broadcast, so receivers that call
                        // getPlaylist already get the new playlist.
                        cachedPlaylist = playlist;
                        loadedIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                                filename);
                        loadedIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID",
                                playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c180e31f3a.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local so that a cache update from another component during expansion
                // does not change which playlist is expanded.
                final Playlist sourcePlaylist = cachedPlaylist;
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String playlistId = sourcePlaylist.id;
                    // Each resource id defaults to 0 when its extra is missing and is passed
                    // unchanged to Resources.getStringArray in expandPlaylist.
                    final int fileNamesResId = intent.getIntExtra(
                            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra(
                            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionResId = intent.getIntExtra(
                            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra(
                            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    // Additionally, a filename to save the expanded playlist may
                    // be given
                    final String filename = intent.getStringExtra(
                            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                    // Only an empty filename blocks saving; a missing filename passes this test,
                    // and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(
                                    "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    final Playlist expandedPlaylist;
                    // A CANCEL seen earlier skips the expansion entirely and reports the source
                    // playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else {
                        expandedPlaylist = expandPlaylist(sourcePlaylist, fileNamesResId,
                                titlesResId, descriptionResId, trackTypesResId);
                    }
                    // Only the expander's flag is checked here; the cancelled branch above has
                    // already returned.
                    final boolean cancelledNow = expander != null
                            && expander.isCancelled();
                    if (cancelledNow) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Notified with the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent
                                    .setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c180e31f3a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // After this, a later SAVE stores the expanded playlist rather than
                            // the loaded one.
                            cachedPlaylist = expandedPlaylist;
                            expandedIntent.putExtra(
                                    "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }

                        if (saveAfterExpanding) {
                            // Saving sets SAVING and then SAVED or ERROR_SAVING, replacing
                            // EXPANDED as the stored status.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c180e31f3a.PlaylistManager.action.SAVE"
                    .equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the cache holds; when it is null, savePlaylist sets ERROR_SAVING
                // and broadcasts an error.
                final Playlist sourcePlaylist = cachedPlaylist;
                final String filename = intent.getStringExtra(
                        "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                savePlaylist(sourcePlaylist, filename);
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c180e31f3a.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Returns the playlist only when the load was neither cancelled nor failed and the file is
     * young enough; otherwise it returns null and leaves a status explaining why. Example with the
     * default one-day limit: saved two hours ago gives age 7,200,000 ≤ 86,400,000, so FRESH; saved
     * two days ago gives 172,800,000, so STALE and null. A timestamp in the future gives a
     * negative age, which also counts as STALE unless the limit is 0 or less.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before loading, so the time the load itself takes does not add
                // to the computed age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = now - loader.timestamp;
                    if (maxAgeInMillis <= 0 || (age >= 0 && age <= maxAgeInMillis)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!loader.isCancelled()) {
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
     * Wraps the playlist in a new loader and writes it, then broadcasts SAVED or an error. Putting
     * this loader in the field while the status is SAVING is what makes onDestroy leave it alone.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            } else {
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
     * Keeps the in-memory status and the stored status in step; broadcastError reads the in-memory
     * one, so the status must be set before an error is broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS", status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        final SharedPreferences sp = getSharedPreferences(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c180e31f3a.PlaylistManager",
                Context.MODE_PRIVATE);

        if (sp != null) {
            final SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes before returning, which is acceptable here because this always
                // runs on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * Gives UNKNOWN when no status has been stored; otherwise the last stored status, which stays
     * in place after the service has stopped.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences sp = c.getSharedPreferences(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c180e31f3a.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sp.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper c) {
        final PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading too, so this is true for either kind of work.
     */
    static boolean isLoading(ContextWrapper c) {
        final PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper c) {
        final PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * An explicit intent for this service, to be passed to startService; a null filename makes the
     * worker report ERROR_LOADING.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        final Intent loadIntent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c180e31f3a.PlaylistManager.action.LOAD",
                null, context,
                Audioplayer_1592590857_c180e31f3a_PlaylistManager.class);

        loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", fileName);
        // A maximum age of 0 accepts the saved playlist regardless of its age
        loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS",
                0L);

        return loadIntent;
    }

    /**
     * Reads four string arrays from the given resource ids, copies description, author, category
     * and artwork from the original, and builds the result with a new expander. The expander is
     * stored in the field so CANCEL and onDestroy can reach it.
     */
    private Playlist expandPlaylist(Playlist originalPlaylist,
                                    int fileListResId, int titleListResId, int descrListResId,
                                    int trackTypesResId) {
        Playlist result = null;
        final Resources res = getResources();
        if (res != null && originalPlaylist != null) {
            expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);

            if (expander != null) {
                final String[] files = res.getStringArray(fileListResId),
                        titles = res.getStringArray(titleListResId),
                        descriptions = res.getStringArray(descrListResId),
                        trackTypes = res.getStringArray(trackTypesResId);
                expander.description = originalPlaylist.description;
                expander.author = originalPlaylist.author;
                expander.category = originalPlaylist.category;
                expander.artwork = originalPlaylist.artwork;
                result = expander.expand(files, titles, descriptions, trackTypes).build();
            }
        }
        return result;
    }

    /**
     * Sent only after a save completed without an IOException.
     */
    private void broadcastSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c180e31f3a.PlaylistManager.broadcast.PLAYLIST_SAVED");
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * Always carries the current status name; the filename and playlist id are added only when
     * they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c180e31f3a.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager
                .sendBroadcast(errorIntent);
    }
}
