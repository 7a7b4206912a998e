/*
 * Runs playlist work on the IntentService worker thread. A load intent reads a stored playlist and
 * accepts it only if its timestamp is recent enough. An expand intent builds a fuller playlist
 * from four string-array resources. A save intent writes the static current playlist to a file.
 * Each step sets a status that is kept in a field and committed to shared preferences, so the
 * static query methods can read it from any context. Results go out as local broadcasts. A cancel
 * intent is acted on in onStartCommand on the main thread, so it can stop a load or expansion that
 * the worker is still running.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev423122.app794532.Playlist.PlaylistExpander;
import com.ixlerel.dev423122.app794532.Playlist.PlaylistLoader;
import com.ixlerel.dev423122.app794532.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_3391ca2961_PlaylistManager extends IntentService {
    private static final String PREFIX =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3391ca2961.PlaylistManager.";
    private static final String PREFS_NAME =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3391ca2961.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACKTYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private LocalBroadcastManager broadcaster;
    /**
     * These volatile fields are written on the worker thread and read on the main thread by
     * onStartCommand and onDestroy. UNKNOWN is the value before any intent is handled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistLoader playlistStorage;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by a cancel intent, and read by the load and expand branches after their work
     * returns.
     */
    private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives the service stopping between intents. A successful load or
     * expansion replaces it, and a save intent writes whatever it holds.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1592590857_3391ca2961_PlaylistManager() {
        super(Audioplayer_1592590857_3391ca2961_PlaylistManager.class.getSimpleName());
    }

    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1592590857_3391ca2961_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone, so destroying the service does not mark an
        // in-progress save as cancelled. A pending or running load is cancelled, and so is any
        // pending or running expansion.
        if (status != PlaylistStatus.SAVING && playlistStorage != null && ((playlistStorage.isPending() || playlistStorage.isRunning())))
            playlistStorage.state = LoaderState.CANCELLED;
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // takes effect here while the worker may still be inside onHandleIntent. The cancel
            // intent is still passed on and later reaches the empty branch there.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStorage != null) playlistStorage.state = LoaderState.CANCELLED;
                if (playlistExpander != null) playlistExpander.cancel();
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
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, a stored playlist is accepted for up to 24 × 60 × 60 × 1000 =
                // 86,400,000 ms, one day. createLoadIntent passes 0 instead, which accepts any
                // age.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 24 * 60 * 60 * 1000);
                // An empty or missing file name fails before any loader is created. When the name
                // was null, the error broadcast carries no file name extra.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(fileName, maxAge);

                // Cancellation is checked after loading, so a cancel that arrived during the load
                // wins over any playlist that was read, and nothing is published.
                if (cancelled || (playlistStorage != null && playlistStorage.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static current playlist is replaced before the broadcast is sent, so
                        // receivers that call getCurrentPlaylist see the new one.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // The status extra carries whatever loadPlaylist set, such as STALE, NOT_FOUND
                    // or ERROR_LOADING, so receivers can tell why nothing was loaded.
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The static field is read once, so the expansion works from one playlist even if
                // setCurrentPlaylist is called meanwhile.
                final Playlist currentPlaylist = Audioplayer_1592590857_3391ca2961_PlaylistManager.currentPlaylist;
                String playlistId = null;
                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACKTYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving follows expansion only when the save extra is true and the name is
                    // not the empty string. A null name still passes this test, so after the
                    // expansion broadcast savePlaylist reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            playlistExpander = new PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                            if (playlistExpander != null) {
                                // All four resource ids default to 0, and Resources.getStringArray
                                // throws for an id it cannot find, so callers must supply every
                                // id.
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                playlistExpander.description = currentPlaylist.description;
                                playlistExpander.artwork = currentPlaylist.artwork;
                                playlistExpander.author = currentPlaylist.author;
                                // Besides the id and name given to the constructor, description,
                                // artwork and author are carried over from the current playlist.
                                // Of its extras, only the version entry is copied.
                                playlistExpander.extras.put("version", currentPlaylist.extras.get("version"));
                                expandedPlaylist = playlistExpander
                                        .expand(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancel that lands during expand takes priority over the result: a built
                    // playlist is dropped, and the static field keeps the unexpanded one.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The expansion is announced with the expanded playlist; the static
                        // field is replaced only below.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1592590857_3391ca2961_PlaylistManager.currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // A null result without cancellation, for example when getResources
                        // returned null, ends the intent here, so no save is attempted.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, fileName);
                    }

                } else {
                    // Expanding needs a playlist already loaded or set. With none, the error
                    // broadcast carries neither file name nor playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever the static field holds. If that is null, savePlaylist reports
                // ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, fileName);

            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the load succeeds and is fresh enough; every other outcome
     * returns null and leaves the reason in the status. A cancelled loader returns null without
     * changing the status, and the caller's cancellation check reports it.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAge) {
        Playlist playlist = null;
        playlistStorage = new PlaylistLoader();
        if (playlistStorage != null) {
            try {
                // The clock is read before load, so time spent reading the file does not count
                // toward the playlist's age.
                final long nowMillis = System.currentTimeMillis();
                playlistStorage.load(this, fileName);
                if (!(playlistStorage.isCancelled() || playlistStorage.hasFailed())) {
                    final long ageMillis = nowMillis - playlistStorage.timestamp;
                    // This reads as maxAge <= 0 || (age >= 0 && age <= maxAge). For example, with
                    // now at 100,000,000 and a timestamp of 20,000,000, the age is 80,000,000,
                    // which is within the one-day default, so the status is FRESH. A timestamp of
                    // 10,000,000 gives 90,000,000 and STALE. A timestamp later than now gives a
                    // negative age, which is STALE unless maxAge is 0 or less.
                    if (maxAge <= 0 || ageMillis >= 0 && ageMillis <= maxAge) {
                        playlist = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStorage.hasFailed()) {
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
     * A null playlist, a null or empty file name, and a write IOException all end in ERROR_SAVING
     * with an error broadcast. Only a completed write sets SAVED and sends the saved broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        boolean failed = false;
        if (playlist == null || fileName == null || "".equals(fileName)) {
            failed = true;
        } else {
            // SAVING is set here as well, so the save that follows an expansion also keeps
            // onDestroy from cancelling the new loader.
            setStatus(PlaylistStatus.SAVING);
            playlistStorage = new PlaylistLoader(playlist);
            if (playlistStorage != null) {
                try {
                    playlistStorage.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                }
            }
        }
        if (failed) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Each status change is kept in the field, which broadcastError reads, and is also persisted.
     * Callers therefore set the status before broadcasting an error.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        persistStatus(STATUS_KEY, status);
    }

    private void persistStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor prefsEditor = settings.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                // commit writes synchronously on the calling thread, so the new status is stored
                // before the next step, such as a broadcast, and getStatus elsewhere reads it.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Reads the persisted value, so it answers even when no service instance exists. With nothing
     * stored, it returns UNKNOWN.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(STATUS_KEY)) {
            // valueOf throws IllegalArgumentException if the stored text is not the name of a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The intent starts this service with the load action. Its max age of 0 makes loadPlaylist
     * accept the stored playlist regardless of its timestamp.
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        final Intent startPlaylistServiceIntent = new Intent(
                Audioplayer_1592590857_3391ca2961_PlaylistManager.ACTION_LOAD, null,
                context, Audioplayer_1592590857_3391ca2961_PlaylistManager.class);
        startPlaylistServiceIntent.putExtra(Audioplayer_1592590857_3391ca2961_PlaylistManager.EXTRA_FILENAME, fileName);
        startPlaylistServiceIntent.putExtra(Audioplayer_1592590857_3391ca2961_PlaylistManager.EXTRA_MAX_AGE, 0L);
        return startPlaylistServiceIntent;
    }

    private void broadcastSaved(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The status extra is taken from the field at send time, which is why each caller sets the
     * status first. The file name and playlist id extras are added only when non-null.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Every action and broadcast name begins with this prefix. The extra keys use a separate
     * prefix without the class segment.
     */
    public static String getActionPrefix() {
        return PREFIX;
    }
}
