/*
 * Runs playlist work on a background Android IntentService: it loads a saved playlist, expands the
 * current playlist from string-array resources, or saves it, handling one queued intent at a time
 * and reporting each outcome as a local broadcast. Each step records its progress through
 * updateStatus, which sets a volatile field and also persists it to private SharedPreferences so
 * the static helpers can query it from elsewhere. The working playlist lives in a static field, so
 * EXPAND and SAVE act on whatever an earlier LOAD, EXPAND or setCurrentPlaylist left there. CANCEL
 * is intercepted in onStartCommand on the main thread, so it can flag a loader or expander while
 * the worker thread is still busy with it.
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

public class Audioplayer_1592590857_17871f8f24_PlaylistManager extends IntentService {
    /**
     * The loader, expander and flag are volatile because the worker thread assigns them while
     * onStartCommand and onDestroy read them on the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Only ever set to true, so once a CANCEL arrives every later LOAD or EXPAND handled by this
     * service instance reports a cancelled status.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it is shared with every caller of the setter and getter and outlives a single
     * service instance for as long as the process lives.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public Audioplayer_1592590857_17871f8f24_PlaylistManager() {
        super("Audioplayer_1592590857_17871f8f24_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // LocalBroadcastManager delivers only to receivers in this process that registered with
        // the same manager.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        //TODO: Saving not cancellable currently
        if (status != PlaylistStatus.SAVING && playlistLoader != null) {
            if (playlistLoader.isRunning() || playlistLoader.isPending()) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is handled here and not in onHandleIntent because intents queue behind the
            // running task, and a cancel would otherwise be seen only after that task had
            // finished.
            if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                cancelled = true;

                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // this won't stop current task
                stopSelf();
            }
        }

        // The super call still queues the intent for the worker, so CANCEL also reaches
        // onHandleIntent, where its branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                updateStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                // Without the extra, the limit is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day;
                // createLoadIntent passes 0, which turns the age check off in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                // A missing or empty filename is rejected before any loader is created, so the
                // broadcast carries ERROR_LOADING and no filename.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // Checked after loading has returned, so a cancel flag, a cancelled loader, or
                    // an expander cancelled by an earlier EXPAND all discard the result;
                    // loadPlaylist may already have handed the playlist to AudioService by then.
                    if (cancelled || playlistLoader != null && playlistLoader.isCancelled() || playlistExpander != null && playlistExpander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    // The status sent here names the reason set by loadPlaylist, such as STALE,
                    // NOT_FOUND or ERROR_LOADING.
                    if (newPlaylist == null) {
                        Intent statusIntent = new Intent();
                        statusIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        statusIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
                        statusIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(statusIntent);
                    } else {
                        if (newPlaylist != null) {
                            final Intent statusIntent = new Intent();
                            statusIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast goes out, so
                            // receivers can fetch it with getCurrentPlaylist using the id sent.
                            currentPlaylist = newPlaylist;
                            statusIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
                            statusIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
                            broadcastManager.sendBroadcast(statusIntent);
                        }
                    }
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);

                final Playlist newPlaylist;

                // This local shadows the static field and holds a snapshot of it for the whole
                // expansion.
                final Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                String currentPlaylistId = currentPlaylist.id;

                // All four ids must name string-array resources; with the default 0,
                // getStringArray throws Resources.NotFoundException.
                final int filesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int typesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                // A null filename passes the empty check: with the flag set, the save goes ahead
                // and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                if (cancelled) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                    newPlaylist = null;
                    return;
                } else if (currentPlaylist == null) {
                    newPlaylist = null;
                } else {
                    final Resources r = getResources();
                    if (r == null) {
                        newPlaylist = null;
                    } else {
                        // The expander gets the current id and name, and the lines below copy
                        // folder, title, description and extras, so the built playlist keeps the
                        // current playlist's metadata.
                        playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                        if (playlistExpander == null) {
                            newPlaylist = null;
                        } else {
                            final String[] files = r.getStringArray(filesResId);
                            final String[] titles = r.getStringArray(titlesResId);
                            final String[] descriptions = r.getStringArray(descriptionsResId);
                            final String[] types = r.getStringArray(typesResId);

                            playlistExpander.folder = currentPlaylist.folder;
                            playlistExpander.title = currentPlaylist.title;
                            playlistExpander.description = currentPlaylist.description;
                            playlistExpander.extras = currentPlaylist.extras;
                            newPlaylist = playlistExpander.expand(files, titles, descriptions, types).build();
                        }
                    }
                }

                // Cancellation is tested first, so an expander cancelled while it ran reports
                // CANCELLED_EXPANDING even if build returned a playlist.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                } else if (newPlaylist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                } else {
                    updateStatus(PlaylistStatus.EXPANDED);

                    // Called with the expanded playlist.
                    AudioService.onPlaylistExpanded(newPlaylist);

                    if (newPlaylist != null) {
                        final Intent statusIntent = new Intent();
                        statusIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replacing the static playlist here means a later SAVE writes the
                        // expanded version.
                        Audioplayer_1592590857_17871f8f24_PlaylistManager.currentPlaylist = newPlaylist;
                        // Provide the playlistId instead of sending over the entire playlist.
                        statusIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
                        broadcastManager.sendBroadcast(statusIntent);
                    }
                    // The save runs after the EXPANDED broadcast on the same worker thread, so
                    // status then moves on to SAVING and then SAVED or ERROR_SAVING, each with its
                    // own broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(newPlaylist, filename);
                    }
                }
                }
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                updateStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                // This saves whatever the static field holds; with nothing loaded it is null, and
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // Not used here
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        // The loader is stored in the field before loading starts so that CANCEL or onDestroy can
        // flag it part-way through.
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader != null) {
            try {
                // The time is taken before loading, so time spent reading the file does not count
                // toward the age.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    final long age = now - playlistLoader.timestamp;
                    // Example: with a limit of 86,400,000 ms and a timestamp 90,000,000 ms before
                    // now, age exceeds the limit and the result is STALE and null; a timestamp in
                    // the future gives a negative age, which is also stale, and a limit of 0 or
                    // less skips the check.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        updateStatus(PlaylistStatus.STALE);
                        playlist = null;
                    } else {
                        playlist = playlistLoader.getPlaylist(this);

                        updateStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (playlistLoader.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
                playlist = null;
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
                playlist = null;
            }
        }

        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);

            // The save wrapper replaces the loader field, which is why onDestroy checks for SAVING
            // through status and not through the loader.
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (this.playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Every change is written through to preferences so the static query helpers, which read only
     * the stored value, stay in step with this service.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus("STATUS", status);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a reader checking status right after this call
                // sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored; valueOf throws IllegalArgumentException if the
     * stored text no longer matches an enum constant name.
     */
    static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * These helpers read the last persisted status, so they report it even after the service has
     * stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return loadStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = loadStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = loadStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Actions and broadcast names are this prefix plus a suffix such as "action.LOAD"; extra keys
     * do not use it and are written out in full.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_17871f8f24.PlaylistManager.";
    }

    static Intent createLoadIntent(Context ctx, String filename) {
        // The explicit class makes the intent go to this service whatever the action string is.
        final Intent loadIntent = new Intent(getActionPrefix() + "action.LOAD", null, ctx, Audioplayer_1592590857_17871f8f24_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        // No maximum age: a saved playlist of any age is accepted
        loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return loadIntent;
    }

    private void broadcastSaved(String filename) {
        final Intent statusIntent = new Intent();
        statusIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        statusIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(statusIntent);
    }

    /**
     * The STATUS extra comes from the field, so updateStatus must be called first; filename and
     * playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent statusIntent = new Intent();
        statusIntent.setAction(getActionPrefix() + "broadcast.ERROR");
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        statusIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            statusIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            statusIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(statusIntent);
    }
}
