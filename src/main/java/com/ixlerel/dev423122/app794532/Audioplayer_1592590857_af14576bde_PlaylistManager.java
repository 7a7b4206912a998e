/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a playlist file and checks its
 * age, EXPAND builds a larger playlist from string-array resources, and SAVE writes a playlist to
 * a file. Results go out as in-process local broadcasts. The playlist is kept in the static
 * currentPlaylist, which LOAD and EXPAND replace on success and EXPAND and SAVE read, so a LOAD or
 * setCurrentPlaylist must come first. Each step records a PlaylistStatus in a field and in shared
 * preferences, where the static getStatus helpers read it. CANCEL is handled in onStartCommand on
 * the main thread, so it can reach work already running on the worker.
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

public class Audioplayer_1592590857_af14576bde_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_af14576bde.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";

    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Used only when a LOAD intent carries no max-age extra; createLoadIntent always puts 0, which
     * turns the age check in loadPlaylist off.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Static, so it is shared by every instance in the process and outlives the service; LOAD and
     * EXPAND replace it on success, EXPAND and SAVE read it, and a null value makes EXPAND end in
     * ERROR_EXPANDING and SAVE end in ERROR_SAVING.
     */
    private static Playlist currentPlaylist;

    /**
     * Preference file that holds the last status as the enum constant's name under PREF_STATUS, so
     * the status can be read without a running service.
     */
    private static final String STATUS_PREF_NAME =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_af14576bde.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    private android.support.v4.content.LocalBroadcastManager localBroadcaster;
    /**
     * These fields are written on the worker thread in onHandleIntent and read on the main thread
     * by onStartCommand and onDestroy; volatile makes each write visible across those threads.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by handleActionCancel and not cleared in this class, so once a CANCEL arrives,
     * later LOAD and EXPAND intents on this instance take their cancelled branches.
     */
    private volatile boolean cancelled;

    /**
     * Lets other code supply the playlist that EXPAND and SAVE work on without running a LOAD.
     */
    static void setCurrentPlaylist(Playlist value) {
        Audioplayer_1592590857_af14576bde_PlaylistManager.currentPlaylist = value;
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1592590857_af14576bde_PlaylistManager.currentPlaylist;
    }

    public Audioplayer_1592590857_af14576bde_PlaylistManager() {
        super("Audioplayer_1592590857_af14576bde_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here, before any intent is handled, because every broadcast method below uses
        // it.
        localBroadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left alone while status is SAVING, because savePlaylist puts the loader
        // doing the save into this same field.
        if (status != PlaylistStatus.SAVING && playlistLoader != null) {
            if (playlistLoader.isRunning()
                    || playlistLoader.isPending()) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (playlistExpander != null) {
            if (playlistExpander.isRunning()
                    || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as soon as an intent arrives, while
        // onHandleIntent takes intents one at a time on the worker; catching CANCEL here lets it
        // flag a load or expansion that is already running. The intent is still passed to super,
        // and the worker later ignores it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                handleActionCancel();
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
                // Set before the file is read, so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                // A null or empty filename is refused at once with ERROR_LOADING; the error
                // broadcast then omits the filename extra if it was null.
                if (filename != null && !"".equals(filename)) {

                    final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Checked even when a playlist came back: a cancel through the flag, the
                    // loader or the expander wins over a successful read and gives
                    // CANCELLED_LOADING.
                    if (!cancelled
                            && (playlistLoader == null || !playlistLoader.isCancelled())
                            && (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Make it available as a static field too
                                Audioplayer_1592590857_af14576bde_PlaylistManager.currentPlaylist = playlist;

                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                localBroadcaster.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // status still holds the reason loadPlaylist set, such as STALE or
                            // NOT_FOUND, so receivers can tell why nothing was loaded.
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                            localBroadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                final Playlist playlist = Audioplayer_1592590857_af14576bde_PlaylistManager.currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;

                    // All four ids must be given; the default 0 is not a valid resource id, and
                    // getStringArray throws for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the extra set to true and a filename that is not the empty
                    // string; a missing filename passes this test, but savePlaylist then reports
                    // ERROR_SAVING.
                    final boolean save = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    final Playlist expandedPlaylist;

                    // A cancel that came before expansion started skips the resource reads and
                    // reports CANCELLED_EXPANDING with the current playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);

                        return;
                    } else if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander keeps the current playlist's id and title and copies
                            // its description, author, artwork and "version" extra, so only the
                            // track list changes.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                playlistExpander.description = playlist.description;
                                playlistExpander.author = playlist.author;
                                playlistExpander.artwork = playlist.artwork;
                                playlistExpander.extras.put("version", playlist.extras.get("version"));

                                expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }


                    // A cancel during expand is seen through the expander itself and wins over any
                    // result it built; the id comes from the playlist before expansion.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // AudioService is told about the expanded playlist.
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            if (expandedPlaylist != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Make it available as a static field too
                                Audioplayer_1592590857_af14576bde_PlaylistManager.currentPlaylist = expandedPlaylist;

                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                                localBroadcaster.sendBroadcast(broadcastIntent);
                            }

                            // Runs after the EXPANDED broadcast, so status moves EXPANDED, SAVING,
                            // then SAVED or ERROR_SAVING, and receivers get a separate broadcast
                            // for the save.
                            if (save) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // No current playlist means no LOAD or setCurrentPlaylist came first; the
                    // error broadcast carries neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds at this moment; if it is null, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(Audioplayer_1592590857_af14576bde_PlaylistManager.currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // do nothing
            }
        }
    }

    /**
     * Returns the playlist only if the file was read, not cancelled, not failed and fresh enough;
     * every other path returns null with status saying why, except a cancel, which leaves LOADING
     * for the caller to replace. A fresh playlist is also passed to AudioService.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null) {
            try {
                // Taken before the read, so a slow read makes the file look slightly younger, not
                // older.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);

                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long ageMilliSecs = now - playlistLoader.timestamp;

                    // A max age of 0 or less turns the check off. With a max age of 1000 and a
                    // timestamp 5000 ms before now, age 5000 > 1000 gives STALE; a timestamp after
                    // now gives a negative age and is also STALE.
                    if (maxAgeMilliSecs > 0
                            && (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        final Playlist playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);

                        return playlist;
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException, which it extends, so a missing file gets NOT_FOUND,
                // not ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return null;
    }

    /**
     * A null playlist, null or empty filename, or an IOException all end in ERROR_SAVING and an
     * error broadcast; only a completed save returns early with SAVED.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces the loader from any earlier LOAD with one holding the playlist to write;
            // the SAVING check in onDestroy keeps this loader from being marked cancelled.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void handleActionCancel() {
        cancelled = true;

        if (playlistLoader != null) {
            // The loader is cancelled by setting its state field directly, while the expander is
            // cancelled through its cancel method.
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (playlistExpander != null) {
            playlistExpander.cancel();
        }
    }

    /**
     * Callers set status before calling broadcastError or sending NOT_LOADED, because those
     * broadcasts copy the current status name.
     */
    private void setStatus(final PlaylistStatus value) {
        status = value;
        saveStatus(PREF_STATUS, status);
    }

    private void saveStatus(final String key, final PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(STATUS_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the stored status is on disk before the next
                // step runs and other components reading it through getStatus see it.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when the key was never written; a stored name that matches no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs =
                contextWrapper.getSharedPreferences(STATUS_PREF_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(
                        prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the stored status, not the field, so it works from any component with a context, even
     * after the service has stopped.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent =
                new Intent(ACTION_LOAD, null, context,
                        Audioplayer_1592590857_af14576bde_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist skip the age check, so intents built here never end in
        // STALE.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        localBroadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * The filename and id extras are added only when given, so receivers must handle them being
     * absent; the status extra is always there.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        localBroadcaster.sendBroadcast(broadcastIntent);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

}
