/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome through in-process local broadcasts. Every status change is written to shared
 * preferences, so other components can poll it through the static getStatus helpers. CANCEL is
 * acted on at once in onStartCommand on the calling thread; LOAD, EXPAND and SAVE are handled one
 * at a time in onHandleIntent. The static currentPlaylist is the shared state: a successful load
 * or expand replaces it, EXPAND reads it as input and SAVE writes it out. An EXPAND or SAVE
 * therefore needs a prior successful LOAD or a setCurrentPlaylist call.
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

public class Audioplayer_1592590857_22c3371c07_PlaylistManager extends IntentService {

    /**
     * Static, so it is shared by every instance and outlives each service run. It stays null until
     * a load or expand succeeds or setCurrentPlaylist is called, and EXPAND ends in
     * ERROR_EXPANDING while it is null.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Assigned in onCreate; every broadcast helper uses it, so no broadcast can be sent before
     * onCreate has run.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
     * worker. The error and not-loaded broadcasts copy its name into their STATUS extra, so
     * setStatus must run before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The action and broadcast names used below begin with this prefix; the extra keys use a
     * shorter prefix and do not.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_22c3371c07.PlaylistManager.";
    }

    /**
     * Replaced by each load and each save and read from the main thread by the cancel paths, hence
     * volatile.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by CANCEL and never cleared here, so once it is true, any LOAD or EXPAND this
     * instance still handles ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Lets other code in the package seed the playlist that EXPAND and SAVE work on without going
     * through LOAD.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1592590857_22c3371c07_PlaylistManager() {
        // The name passed to IntentService is used for its worker thread.
        super(Audioplayer_1592590857_22c3371c07_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left running when the service is destroyed; only a load or save
        // begun under any other status is cancelled, by setting the loader's state directly.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // A pending or running expander is cancelled whatever the status is.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
     * worker is still busy with an earlier intent. The CANCEL intent is still passed to super and
     * queued, and onHandleIntent then does nothing with it.
     */
    public int onStartCommand(final Intent intent, final int flags,
                              final int startId) {
        // A null intent yields a null action, which matches no action string.
        final String action = intent != null ? intent.getAction() : null;

        if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_22c3371c07.PlaylistManager.action.CANCEL".equals(action)) {
            cancelled = true;
            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    // will be called asynchronously by Android
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_22c3371c07.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                // If the extra is missing, the default is 86400000 ms, which is 24 hours.
                // createLoadIntent sends 0, which turns the age check in loadPlaylist off.
                final long maxAge = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A missing or empty filename fails at once with ERROR_LOADING, and no loader is
                // created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation from any source is checked before the result, so a cancelled
                    // run reports CANCELLED_LOADING even when a playlist was returned.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            broadcastLoadingSuccessful(playlist, filename);
                        }
                    } else {
                        // Reached when loadPlaylist returned null without cancellation; the status
                        // it left (STALE, NOT_FOUND or ERROR_LOADING) travels in the broadcast.
                        broadcastLoadingFailed(filename);
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_22c3371c07.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist newPlaylist = null;
                // Taken as a local snapshot so a setCurrentPlaylist call made during the expand
                // cannot change the input partway through.
                final Playlist oldPlaylist = currentPlaylist;
                if (oldPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String oldPlaylistId = oldPlaylist.id;
                // All four resource ids are needed by getStringArray below; a missing extra leaves
                // 0, which is not a valid resource id.
                final int filesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                // Only an empty filename turns saving off here. A null filename with the flag set
                // still reaches savePlaylist, which then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylist.id);
                    return;
                } else if (oldPlaylist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // Stored in the field rather than a local so that CANCEL and onDestroy can
                        // reach the running expander.
                        playlistExpander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
                        if (playlistExpander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);

                            final Playlist.PlaylistExpander expander = playlistExpander;
                            // The host and the sourceType, sourceMimeType and type extras are
                            // copied from the old playlist, so the expanded playlist keeps its
                            // source information.
                            expander.extras.put("sourceType", oldPlaylist.extras.get("sourceType"));
                            expander.host = oldPlaylist.host;
                            expander.extras.put("sourceMimeType", oldPlaylist.extras.get("sourceMimeType"));
                            expander.extras.put("type", oldPlaylist.extras.get("type"));
                            // The four arrays are read as parallel lists, one entry per track.
                            newPlaylist = expander.expand(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }

                final boolean expandedSuccessfully = newPlaylist != null;
                // Cancellation is checked before success, so the output of a cancelled expander is
                // discarded even if build returned a playlist.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                } else if (expandedSuccessfully) {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (oldPlaylist != null) {
                        // This call also replaces currentPlaylist with the expanded one.
                        broadcastExpandingSuccessful(newPlaylist);
                    }

                    if (saveAfterExpanding) {
                        // The save runs only after the expanded broadcast, so the status moves
                        // from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_22c3371c07.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Writes whatever currentPlaylist holds now; if it is null or the filename is
                // missing, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME"));
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_22c3371c07.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Returns a playlist only when it loaded, was not cancelled and is fresh enough, and sets a
     * status on each path. For example, with maxAge 86400000 and a file timestamp two days old,
     * age is 172800000, which is greater than maxAge, so the status becomes STALE and null is
     * returned. A timestamp in the future gives a negative age, which also counts as stale. A
     * maxAge of 0 or less skips the age check.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before load so the time spent loading does not count toward the file's
                // age.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    final long age = now - playlistLoader.timestamp;
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // AudioService is told about the playlist here, before onHandleIntent
                        // broadcasts it and sets currentPlaylist.
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field so that onDestroy sees a loader that is saving and, under the
            // SAVING status, leaves it alone.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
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
     * Keeps the in-memory field and the persisted copy in step; getStatus reads only the persisted
     * copy.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS", status);
    }

    private void persistStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences settings = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_22c3371c07.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor edit = settings.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                // commit writes synchronously, so once setStatus returns, getStatus called from
                // another component already sees the new value.
                edit.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN if no status has ever been written. Any stored value must be an existing
     * enum constant name, since valueOf throws for other names.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings = context.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_22c3371c07.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            final String statusName = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return PlaylistStatus.EXPANDING == getStatus(context);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
    }

    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent loadIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_22c3371c07.PlaylistManager.action.LOAD", null, context, Audioplayer_1592590857_22c3371c07_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 turns the staleness check off, so a file loaded through this intent is
        // accepted however old it is.
        loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return loadIntent;
    }

    private void broadcastLoadingSuccessful(final Playlist playlist, final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_22c3371c07.PlaylistManager.broadcast.PLAYLIST_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // currentPlaylist is set before the broadcast is sent, so receivers that call
        // getCurrentPlaylist already get the new playlist.
        currentPlaylist = playlist;
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastExpandingSuccessful(final Playlist newPlaylist) {
        // AudioService is told with the new playlist before currentPlaylist is switched to it.
        AudioService.onPlaylistExpanded(newPlaylist);
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_22c3371c07.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // As on load, the shared playlist is switched before receivers are told.
        currentPlaylist = newPlaylist;
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastLoadingFailed(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_22c3371c07.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_22c3371c07.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_22c3371c07.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
        // The filename and playlist id are added only when they are non-null, so receivers must
        // handle either extra being absent.
        if (filename != null) {
            intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }
}
