/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent's action, and reports the outcomes as local broadcasts. A load
 * reads a file through Playlist.PlaylistLoader and rejects it as stale when it is older than a
 * maximum age. An expand takes the static current playlist and builds a new one from four
 * string-array resources through Playlist.PlaylistExpander, optionally saving it afterwards. Each
 * step records a PlaylistStatus both in a field and in private shared preferences, so static
 * helpers can read progress from any context. A cancel action is caught in onStartCommand on the
 * main thread and sets flags that the worker checks after each long step.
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

public class Audioplayer_1592590857_97f16b8110_PlaylistManager extends IntentService {

    // Actions handled by this service
    public static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_97f16b8110.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_97f16b8110.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_97f16b8110.PlaylistManager.action.SAVE";
    /**
     * ACTION_CANCEL takes effect in onStartCommand, not when it later reaches onHandleIntent.
     */
    public static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_97f16b8110.PlaylistManager.action.CANCEL";

    // Defines action strings for broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_97f16b8110.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when loading ends without a playlist and without a cancel; EXTRA_STATUS carries the
     * reason.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_97f16b8110.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_97f16b8110.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_97f16b8110.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Used for both failures and cancellations; receivers tell them apart by EXTRA_STATUS, and
     * only some cases add EXTRA_FILENAME or EXTRA_PLAYLIST_ID.
     */
    public static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_97f16b8110.PlaylistManager.broadcast.ERROR";

    // Intent extras
    public static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * These four resource-id extras name string arrays read with Resources.getStringArray; a
     * missing extra falls back to 0.
     */
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Only honoured together with EXTRA_FILENAME, which names the file to write.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Holds PlaylistStatus.name() of the status at the moment the broadcast is built.
     */
    public static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    /**
     * Read as a long; 0 or less turns the age check off, and an absent extra means one day.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Returns the leading part of the ACTION_ and BROADCAST_ strings, which append action. or
     * broadcast. to it; the EXTRA_ keys use a shorter prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_97f16b8110.PlaylistManager.";
    }

    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the most recent loader, replaced on each load and each save, so onDestroy and a cancel
     * act on whichever ran last.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set by the expand action; a cancel and onDestroy use it to stop an expansion that is still
     * running.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives any one service instance; written by setCurrentPlaylist and by the
     * loaded and expanded broadcasts, and read by expand and save.
     */
    private static Playlist currentPlaylist;
    /**
     * Last value passed to setStatus; its name goes into EXTRA_STATUS, and onDestroy reads it to
     * leave a save running.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * The string names the IntentService worker thread.
     */
    public Audioplayer_1592590857_97f16b8110_PlaylistManager() {
        super("Audioplayer_1592590857_97f16b8110_PlaylistManager");
    }

    /**
     * Lets other classes in the package choose the playlist that ACTION_EXPAND and ACTION_SAVE
     * will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The broadcast helpers use this; onCreate runs before any intent reaches onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // SAVING is not cancellable
        if (status != PlaylistStatus.SAVING && loader != null) {
            // Only a loader still loading or pending is marked CANCELLED, by writing its state
            // directly; a finished loader is left alone.
            if (loader.isLoading() || loader.isPending())
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander is checked regardless of status, so a running expansion is cancelled even
        // while status is SAVING.
        if (expander != null) {
            if (expander.isRunning() || expander.isPending())
                expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread as each intent arrives, so a cancel takes effect at once while a
     * load or expand may still be busy on the worker; the intent is still passed to super, which
     * queues it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action and goes straight to super.
        String action = intent == null ? null : intent.getAction();
        if (intent != null && ACTION_CANCEL.equals(action)) {
            cancelled = true;
            if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null) expander.cancel();
            // Stops the service regardless of other pending start requests; onDestroy then runs
            // its own cancel checks.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the worker thread, one intent at a time; each of the load, expand and save branches
     * sets a starting status, does its work and ends with at least one broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                // Load from file
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of one day is 1000 * 60 * 60 * 24 = 86,400,000 ms; createLoadIntent
                // passes 0 instead, which turns the age check off.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);   // 1 day
                Playlist playlist = null;
                // A null or empty filename skips loading and ends with ERROR_LOADING and an error
                // broadcast, which carries the filename extra only when it is non-null.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                // Checked after loading, so a cancel that arrived while the file was being read
                // wins over a loaded playlist; AudioService.onPlaylistLoaded has already been
                // called by then.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    // Broadcast cancelled signal
                    broadcastError(filename, null);
                    return;
                }

                // A null playlist here means the file was stale, missing or could not be read; the
                // not-loaded broadcast reports which through EXTRA_STATUS.
                if (playlist != null)
                    broadcastPlaylistLoaded(playlist, filename);
                else
                    broadcastNotLoaded(filename);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Use the loaded playlist and expand it with the track arrays from resources
                final Playlist playlist = currentPlaylist;
                // Expansion needs a playlist set earlier by a load, an expand or
                // setCurrentPlaylist; without one it fails with neither a filename nor an id in
                // the broadcast.
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.id;
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off; a null filename keeps the extra, and
                // savePlaylist then rejects the null name with ERROR_SAVING and an error
                // broadcast.
                final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;
                // Expansion is skipped when a cancel came before it started; the cancel is then
                // reported and nothing more is done.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // Broadcast cancelled signal
                    broadcastError(null, playlist.id);
                    return;
                } else {
                    // Expand to build playlist
                    if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before expanding so onStartCommand and onDestroy
                            // can cancel it from another thread.
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId),
                                         titles = res.getStringArray(titlesResId),
                                         descriptions = res.getStringArray(descriptionsResId),
                                         trackTypes = res.getStringArray(trackTypesResId);
                                // Read once into a local so the rest of the expansion uses one
                                // expander instance.
                                Playlist.PlaylistExpander currentExpander = this.expander;
                                // Copies the values under these four keys from the source
                                // playlist's extras into the expander's extras before expanding.
                                currentExpander.extras.put("valueA", playlist.extras.get("valueA"));
                                currentExpander.extras.put("valueB", playlist.extras.get("valueB"));
                                currentExpander.extras.put("valueC", playlist.extras.get("valueC"));
                                currentExpander.extras.put("valueD", playlist.extras.get("valueD"));
                                // currentPlaylist is not touched here; it changes only when
                                // broadcastPlaylistExpanded runs.
                                expandedPlaylist = currentExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }

                // Checked after expand returns, so a cancel that arrived mid-expansion discards
                // the result without updating AudioService or currentPlaylist.
                if ((expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // Broadcast cancelled signal
                    broadcastError(null, playlistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // The service, listeners and currentPlaylist all get the expanded playlist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (expandedPlaylist != null)
                        broadcastPlaylistExpanded(expandedPlaylist);

                    // The expanded playlist is saved directly after the expanded broadcast, so
                    // receivers see EXPANDED before SAVED or an error.
                    if (saveAfterExpanding)
                        savePlaylist(expandedPlaylist, filename);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Couldn't expand or something else failed
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds at this point; a null playlist or filename
                // gives ERROR_SAVING and an error broadcast.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Load full playlist.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Assigned to the field first so onDestroy and a cancel can reach this loader while load
        // runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load, so the age is measured from the moment loading started.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled loader returns null without changing status, leaving LOADING for the
                // caller's cancel check; a failed one also records ERROR_LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {
                    if (loader.hasFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }

                // Example: with a maximum of 86,400,000 ms and a timestamp 90,000,000 ms before
                // now the age exceeds it, giving STALE; a timestamp later than now gives a
                // negative age, also STALE.
                final long age = now - loader.timestamp;
                if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Only a fresh playlist is built and handed to AudioService; a stale one is
                    // dropped and null is returned.
                    Playlist playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    AudioService.onPlaylistLoaded(playlist);

                    return playlist;
                }
            } catch (FileNotFoundException fnex) {
                // This catch comes before IOException, of which FileNotFoundException is a
                // subclass, so a missing file is reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return null;
    }

    /**
     * Save playlist to file.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
        // broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field with one wrapping this playlist; onDestroy does not cancel
            // it while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here skips the error lines below, which run both for rejected input
                // and after an IOException.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field for this instance's broadcasts and writes the same value to shared
     * preferences, where the static checks below read it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String name, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_97f16b8110.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, value.name());
                // commit() writes synchronously on the worker thread, so the value is stored
                // before the next step's broadcast goes out.
                editor.commit();
            }
        }
    }

    /**
     * Returns the last status stored by any instance, or UNKNOWN when none was ever stored; the
     * stored name is turned back with valueOf, so renaming a PlaylistStatus constant makes an
     * older stored name throw.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_97f16b8110.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null)
            if (prefs.contains("STATUS"))
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Check if expander is running in background.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Based on the stored status rather than on a live expander, so EXPANDING is reported
        // until the next setStatus call.
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Check if loader or expander is running in background.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Check if saving or expanding.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    /**
     * Creates a LOAD intent without a maximum age for the loaded playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The 0L age makes loadPlaylist skip the staleness check, so any file read without error
        // counts as FRESH.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_97f16b8110_PlaylistManager.class);
        intent.putExtra(Audioplayer_1592590857_97f16b8110_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1592590857_97f16b8110_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Broadcast new Playlist object has been loaded.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        // currentPlaylist is set just before sending, so receivers calling getCurrentPlaylist see
        // the new playlist.
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);  // Implement filter for this category
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Broadcast that no playlist could be loaded.
     */
    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);  // Implement filter for this category
        // EXTRA_STATUS tells receivers why loading failed, for example STALE or NOT_FOUND as set
        // by loadPlaylist.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast new Playlist object has been saved.
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);  // Implement filter for this category
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast playlist has been expanded.
     */
    private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);  // Implement filter for this category
        // As with the loaded broadcast, currentPlaylist is replaced right before sending, so a
        // later ACTION_SAVE writes the expanded playlist.
        currentPlaylist = expandedPlaylist;
        intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Shared by failures and cancellations; callers pass a filename for load and save errors and a
     * playlist id for expand errors, and null values are left out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);  // Implement filter for this category
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }
}
