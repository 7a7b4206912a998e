/*
 * Runs playlist jobs (load from a file, expand the current playlist from string-array resources,
 * save it back to a file) one at a time on the IntentService worker thread, and reports each
 * result as a local broadcast. CANCEL is handled in onStartCommand on the main thread, so it can
 * flag the running loader or expander while onHandleIntent is still busy. Every status change goes
 * both to a volatile field and to SharedPreferences, so static helpers can query progress from
 * other components. A successfully loaded or expanded playlist is kept in a static field, and
 * EXPAND and SAVE read it from there, so they need an earlier LOAD or setCurrentPlaylist.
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

public class Audioplayer_1592590857_a733537cdc_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread and read in onDestroy on the main thread. broadcastError sends
     * this value, so setStatus must be called before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcaster;
    /**
     * Both are volatile because CANCEL writes their cancel state from the main thread while the
     * worker uses them.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Never reset, so once CANCEL arrives, every later LOAD or EXPAND handled by this instance
     * reports cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives this service instance; it changes only on a successful load or
     * expansion, or through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist playlist ) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1592590857_a733537cdc_PlaylistManager() {
        super("Audioplayer_1592590857_a733537cdc_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is cancelled only when the status is not SAVING, so a save that is under way
        // is left to finish.
        if (status != PlaylistStatus.SAVING &&
                loader != null && ( loader.isLoading() || loader.isSaving() ) ) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ( expander != null &&
             ( expander.isPending() || expander.isRunning() ) ) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // onStartCommand runs before the intent is queued, so CANCEL takes effect at once instead
        // of waiting behind queued work; super still queues it, and onHandleIntent ignores it.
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
                // Stopping the service also runs onDestroy, which repeats the cancellation for
                // anything still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // 86400000 ms is 24 hours, used when the extra is absent; createLoadIntent passes 0,
            // which disables the age check in loadPlaylist.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

            // A null filename is reported without a filename extra, because broadcastError skips
            // null.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Checked after loading returns, so a playlist read while CANCEL arrived is thrown
                // away.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {

                    if (playlist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before sending, so receivers that call getCurrentPlaylist see the
                        // new playlist.
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // No playlist and no cancellation: loadPlaylist has already set STALE,
                    // NOT_FOUND or ERROR_LOADING, and EXTRA_STATUS tells receivers which one.
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            }
        } else if (EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // EXPAND works on the playlist from an earlier LOAD or setCurrentPlaylist.
            final Playlist playlist = getCurrentPlaylist();
            if (playlist == null) {
                // nothing loaded that could be expanded
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String origPlaylistId;
            if (playlist != null) {
                origPlaylistId = playlist.id;
            } else {
                origPlaylistId = null;
            }

            // All four array ids must be supplied; 0 is not a valid resource id, and
            // getStringArray throws for it.
            final int resFilesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int resTitlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int resDescriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int resTrackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving is requested only for a non-empty filename; a null filename passes this test,
            // but savePlaylist then rejects it and reports ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename)
                    ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

            final Playlist newPlaylist;

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist != null ? playlist.id : null);
                return;
            } else  if (playlist != null) {
                final Resources res = getResources();
                if (res != null) {
                    // Kept in the field so that CANCEL and onDestroy can reach the running
                    // expansion.
                    this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (this.expander != null) {
                        final String[] fileNames = res.getStringArray(resFilesId);
                        final String[] titles = res.getStringArray(resTitlesId);
                        final String[] descriptions = res.getStringArray(resDescriptionsId);
                        final String[] trackTypes = res.getStringArray(resTrackTypesId);
                        // The source playlist's artwork extras are carried onto the expander;
                        // missing keys are copied as null.
                        expander.extras.put("artworkPlaylistInfo", playlist.extras.get("artworkPlaylistInfo"));
                        expander.extras.put("artworkTrackInfo", playlist.extras.get("artworkTrackInfo"));
                        expander.extras.put("artworkCategory", playlist.extras.get("artworkCategory"));
                        expander.extras.put("artworkAlbums", playlist.extras.get("artworkAlbums"));
                        newPlaylist = expander.expand(fileNames, titles, descriptions, trackTypes).build();
                    } else {
                        newPlaylist = null;
                    }
                } else {
                    newPlaylist = null;
                }
            } else {
                newPlaylist = null;
            }

            // Cancellation is checked before the result, so a finished expansion is discarded if
            // CANCEL came during it; the error names the playlist that was being expanded.
            if (this.expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, origPlaylistId);
            } else if (newPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // AudioService is told first, then the current playlist is replaced and the
                // broadcast goes out.
                AudioService.onPlaylistExpanded(newPlaylist);

                if (newPlaylist != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(newPlaylist);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                }

                // Runs after the EXPANDED broadcast. The status then moves on to SAVING and SAVED,
                // or to ERROR_SAVING, and a separate saved or error broadcast follows.
                if (saveAfterExpanding) {
                    savePlaylist(newPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, origPlaylistId);
            }
        } else if (SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            final Playlist playlist = getCurrentPlaylist();
            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            // A null current playlist or an empty filename ends in ERROR_SAVING and an error
            // broadcast.
            savePlaylist(playlist, filename);
        } else if (CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    /**
     * Returns a playlist only when the file loaded and is fresh enough, and otherwise returns
     * null. In every case it sets a status, except on cancellation, where LOADING stays and the
     * caller detects the cancel itself.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist newPlaylist = null;

        // Replaces the field so that CANCEL and onDestroy act on this load.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Age is measured from the start of the load. Example: a timestamp 1000 ms before
                // now with max 86400000 gives age 1000, which is FRESH; a timestamp after now
                // gives a negative age, which is STALE; a max of 0 or less accepts any age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long ageMillisecs = now - loader.timestamp;
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
                        newPlaylist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(newPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return newPlaylist;
    }

    /**
     * On success it sets SAVED, broadcasts, and returns early. Invalid input or an IOException
     * falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && null != filename && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // A loader wrapping the playlist replaces the field; onDestroy leaves it alone while
            // the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }

            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(TAG_STATUS, status);
    }

    /**
     * commit() writes before returning, so a getStatus call from another component right after
     * sees the new value.
     */
    private void saveStatus(final String tag, final PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(tag, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; a stored value must be a PlaylistStatus
     * name, or valueOf throws.
     */
    static PlaylistStatus getStatus(final ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(TAG_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(TAG_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(final ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return  (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return  (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    /**
     * A max age of 0 means loadPlaylist accepts the file however old its timestamp is.
     */
    static Intent createLoadIntent(final Context ctx, final String filename) {
        final Intent intent = new Intent(LOAD, null, ctx, Audioplayer_1592590857_a733537cdc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The status extra comes from the field; filename and playlist id are added only when they are
     * not null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Every action and broadcast name below starts with this prefix; the extra keys do not.
     */
    static public String getActionPrefix() {
        return Audioplayer_1592590857_a733537cdc_PlaylistManager.TAG + '.';
    }

    /**
     * Also the name of the SharedPreferences file that holds the persisted status.
     */
    private static final String TAG = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a733537cdc.PlaylistManager";
    private static final String TAG_STATUS = "STATUS";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a733537cdc.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a733537cdc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a733537cdc.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a733537cdc.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a733537cdc.PlaylistManager.broadcast.ERROR";

    private static final String LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a733537cdc.PlaylistManager.action.LOAD";
    private static final String EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a733537cdc.PlaylistManager.action.EXPAND";
    private static final String SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a733537cdc.PlaylistManager.action.SAVE";
    private static final String CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a733537cdc.PlaylistManager.action.CANCEL";
}
