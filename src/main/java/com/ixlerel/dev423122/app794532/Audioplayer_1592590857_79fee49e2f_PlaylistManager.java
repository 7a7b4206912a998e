/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Each step records a PlaylistStatus both in a
 * volatile field and in private SharedPreferences, so other components can poll it through
 * readStatus and its helpers. A static current playlist links the steps: a successful load or
 * expansion stores it, and expand and save read it. Cancel requests are caught in onStartCommand
 * on the main thread, which flags the loader or expander; the worker checks these flags after load
 * or expand returns. Expansion can chain into a save when asked.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_79fee49e2f_PlaylistManager
        extends IntentService {

    /**
     * All action and broadcast names start with this prefix, which getActionPrefix exposes; the
     * extra keys use a different, shorter prefix.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager.";

    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    @SuppressWarnings({"JavaDoc", "unused"})
    static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";

    @SuppressWarnings({"JavaDoc", "unused"})
    static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String PREF_STATUS = "STATUS";

    /**
     * Volatile because onStartCommand changes their state on the main thread while onHandleIntent
     * uses them on the worker thread; each holds the last loader or expander created, not only a
     * running one.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only to true, by a cancel intent; it makes the later checks in LOAD and EXPAND report a
     * cancelled status.
     */
    private volatile boolean cancelled;

    /**
     * Shared by all instances: written by a successful load or expansion or by setCurrentPlaylist,
     * and read by EXPAND and SAVE, which end in an error broadcast while it is null.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;

    @SuppressWarnings("WeakerAccess")
    public Audioplayer_1592590857_79fee49e2f_PlaylistManager() {
        super("Audioplayer_1592590857_79fee49e2f_PlaylistManager");
    }

    static void setCurrentPlaylist(final Playlist playlist) {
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
        // While the status is SAVING the loader is not marked cancelled; a pending or running
        // expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread before the intent is queued, so a cancel reaches the current
        // loader or expander at once instead of waiting behind the work it should stop; the cancel
        // intent is still queued and ignored in onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {

            cancelled = true;

            if (loader != null)
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

            if (expander != null)
                expander.cancel();

            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // The status is written first so readers of the stored status see LOADING for the
                // whole load.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // default maximum age: one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                Playlist playlist = null;

                // A null or empty filename ends the request with ERROR_LOADING and an error
                // broadcast before any loader is made.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);

                    return;
                }

                // Cancellation wins over a loaded playlist: the flag, a cancelled loader, or a
                // cancelled expander left from an earlier EXPAND gives CANCELLED_LOADING even when
                // loadPlaylist returned a playlist.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {

                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(filename, null);
                } else if (playlist != null) {
                    onPlaylistLoaded(playlist, filename);
                } else {
                    // Reached when loadPlaylist returned null without a cancel; the status extra
                    // tells why, for example STALE, NOT_FOUND or ERROR_LOADING.
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                    broadcast.putExtra(EXTRA_STATUS, status.name());

                    broadcast.putExtra(EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(broadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Taken once from the static field, so a later change by another caller does not
                // affect this expansion.
                Playlist playlistToExpand = currentPlaylist;

                String playlistIdExpanding = null;

                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int typesResId = 0;

                String filename = null;

                boolean saveAfterExpanding = false;

                Playlist playlist = null;

                if (playlistToExpand != null) {

                    playlistIdExpanding = playlistToExpand.id;

                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Saving needs the flag and a filename that is not empty; a null filename
                    // passes this test, and savePlaylist then reports ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before expansion starts skips the expander entirely.
                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistToExpand.id);

                        return;
                    } else {
                        Resources res = (playlistToExpand != null ? getResources() : null);

                        if (res != null) {
                            // The new expander replaces the field before expand runs, so a cancel
                            // arriving meanwhile reaches this one.
                            expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);

                            if (expander != null) {
                                // Each of the four resource id extras must name a string array; a
                                // missing extra leaves the id 0, which no resource has, and
                                // getStringArray throws.
                                String[] templateUrls = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] types = res.getStringArray(typesResId);

                                Playlist.PlaylistExpander currentExpander = expander;
                                // The source playlist's folder and its prefix, ext and suffix
                                // extras must be on the expander before expand is called.
                                currentExpander.folder = playlistToExpand.folder;
                                currentExpander.extras.put("prefix", playlistToExpand.extras.get("prefix"));
                                currentExpander.extras.put("ext", playlistToExpand.extras.get("ext"));
                                currentExpander.extras.put("suffix", playlistToExpand.extras.get("suffix"));

                                playlist = currentExpander.expand(templateUrls, titles, descriptions, types).build();
                            }
                        }
                    }

                    // A cancel during expand takes priority over any playlist it built; with no
                    // playlist and no cancel, ERROR_EXPANDING carries the source playlist id.
                    if (expander != null && expander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistToExpand.id);
                    } else if (playlist != null) {
                        onPlaylistExpanded(playlist, filename, saveAfterExpanding);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, playlistIdExpanding);
                    }
                } else {
                    // With no current playlist to expand, the error broadcast carries neither a
                    // filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                // SAVE writes the static current playlist, not one passed in the intent.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when it loaded, was not cancelled and passed the age test; other
     * paths return null and record the reason in the status, except a cancel, which leaves LOADING
     * in place.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is read before the load, so the age is measured from when loading
                // began.
                long now = System.currentTimeMillis();

                loader.load(this, filename);

                if (loader.isCancelled() || loader.hasFailed()) {
                    // loader could have been cancelled
                    if (!loader.isCancelled())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    long age = now - loader.timestamp;

                    // A max age of 0 or less accepts any age; otherwise the stored timestamp must
                    // not be in the future and must be no older than the max age. With the one-day
                    // default, a playlist stored 25 hours ago has age 90,000,000 ms, over
                    // 86,400,000, so it is STALE and null is returned.
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {

                        playlist = loader.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                        // notify play service of created playlist
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its superclass IOException, so a missing
                // file reports NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Needs a playlist and a non-empty filename; anything else, or an IOException from save, falls
     * through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {

            // Set again here because the expand path calls this method without going through the
            // SAVE branch.
            setStatus(PlaylistStatus.SAVING);

            // The loader field now wraps the playlist being saved; onDestroy leaves it alone while
            // the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null)
                return;

            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                broadcastPlaylistSaved(filename);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    /**
     * Order: status EXPANDED, hand-off to AudioService, the expanded broadcast, then the optional
     * save, which moves the status on to SAVING and then SAVED or ERROR_SAVING.
     */
    private void onPlaylistExpanded(Playlist playlist, String filename,
                                    boolean saveAfterExpanding) {
        setStatus(PlaylistStatus.EXPANDED);

        // AudioService receives the expanded playlist, which also becomes the static current
        // playlist.
        AudioService.onPlaylistExpanded(playlist);

        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

            // The current playlist is stored before the broadcast is sent, so receivers that read
            // it get the expanded one.
            setCurrentPlaylist(playlist);

            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(broadcast);
        }

        if (saveAfterExpanding)
            savePlaylist(playlist, filename);
    }

    /**
     * Called only with a playlist that passed loadPlaylist; it becomes the current playlist, and
     * the broadcast gives both the filename and the playlist id.
     */
    private void onPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

            setCurrentPlaylist(playlist);

            broadcast.putExtra(EXTRA_FILENAME, filename);
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(broadcast);
        }
    }

    /**
     * Every status change goes through here, so the field used in broadcasts and the stored copy
     * read by readStatus stay the same.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(PREF_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the caller goes on,
                // for example before broadcastError sends.
                editor.commit();
            }
        }
    }

    /**
     * Reads the status last stored by the service, from any context; it is UNKNOWN when nothing
     * was stored yet. A stored name that matches no PlaylistStatus constant makes valueOf throw.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs =
                wrapper.getSharedPreferences(
                        "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_79fee49e2f.PlaylistManager",
                        Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 turns off the age test in loadPlaylist, so a load from this intent accepts a
     * stored playlist however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1592590857_79fee49e2f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The status extra is the current field value, so callers set the status before calling this;
     * a null filename or playlist id is left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(broadcast);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
