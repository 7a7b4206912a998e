/*
 * Runs playlist load, expand and save jobs one at a time on a background worker, driven by action
 * intents, and reports each outcome to in-app listeners by local broadcast. onHandleIntent
 * dispatches on the action: loading goes through loadPlaylist and a PlaylistLoader, expanding
 * builds a PlaylistExpander from string-array resources named in the intent, and saving goes
 * through savePlaylist. Every step records a PlaylistStatus both in a field and in shared
 * preferences, so the static helpers can read progress from any context. A cancel intent is caught
 * in onStartCommand, before queueing, and sets flags that the worker checks after each job.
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

public class Audioplayer_1592590857_389007bc1d_PlaylistManager extends IntentService {

    /**
     * Last status set, also mirrored into shared preferences by setStatus; volatile because the
     * worker thread writes it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Loader of the current load or save job; replaced on each loadPlaylist and savePlaylist call
     * and cancelled from the main thread by setting its state.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;

    /**
     * Expander of the current expand job; created fresh per expand and cancelled from onDestroy or
     * a cancel intent.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Set by a cancel intent and never reset, so every later job handled by this service instance
     * is treated as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Created in onCreate; the broadcasts sent through it stay inside this app's process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Playlist shared through the static accessors; set after a successful load or expansion and
     * read by the expand and save actions.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1592590857_389007bc1d_PlaylistManager() {
        // The name labels the worker thread that the base class starts.
        super("Audioplayer_1592590857_389007bc1d_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running load is cancelled when the service is destroyed, but not while
        // saving, so a save in progress is left to finish.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here on the main thread because onHandleIntent only sees an intent
            // after the current job ends; it flags and cancels the live loader and expander, then
            // stops the service.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // Every intent, cancel included, is still queued; onHandleIntent ignores the cancel when
        // it reaches it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is one day (24 × 60 × 60 × 1000 = 86400000 ms);
                // createLoadIntent passes 0, which turns the age check off.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                // A missing or empty filename ends the job with ERROR_LOADING and an error
                // broadcast.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Cancellation is checked after the load returns, through the service flag, the
                // loader or an expander left from an earlier job; any of them makes the result
                // CANCELLED_LOADING with an error broadcast, even if a playlist was read.
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) ||
                        (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // A null result means stale, not found or failed; listeners learn which from the
                // status extra of the not-loaded broadcast.
                if (playlist != null) {
                    broadcastLoaded(playlist, filename);
                } else {
                    broadcastNotLoaded(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static playlist is read once so a later setCurrentPlaylist cannot change it
                // during this job; without one there is nothing to expand.
                Playlist playlist = currentPlaylist;
                String currentPlaylistId = null;
                if (playlist != null) currentPlaylistId = playlist.id;
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                int filenamesResId, titlesResId, descriptionsResId, trackTypesResId;
                // Each id defaults to 0 when absent; the four ids select the string arrays passed
                // to the expander as files, titles, descriptions and track types.
                filenamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                String saveAsFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving afterwards needs the boolean extra set and a filename other than the
                // empty string.
                boolean saveAfterExpanding = !"".equals(saveAsFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;
                // A cancel that arrived before this job started stops it before any resources are
                // read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                    return;
                } else {
                    if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // A new expander is made per job, seeded with the current playlist's
                            // id and name.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (playlistExpander != null) {
                                String[] files, titles, descriptions, trackTypes;
                                files = resources.getStringArray(filenamesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);

                                playlistExpander.extras.put("options", playlist.extras.get("options"));
                                playlistExpander.extras.put("metadata", playlist.extras.get("metadata"));
                                playlistExpander.extras.put("flags", playlist.extras.get("flags"));
                                playlistExpander.extras = playlist.extras;
                                // expand takes the four arrays and build returns the new playlist
                                // that replaces the current one on success.
                                expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }

                // A cancel from the main thread during expansion wins over its result, which is
                // then dropped.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The service and listeners are both given the expanded playlist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    broadcastExpanded(expandedPlaylist);
                    // The save runs only after listeners hear of the expansion, so a failed save
                    // sets ERROR_SAVING while the expanded playlist stays current.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, saveAsFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; a null playlist or a missing filename ends
                // in ERROR_SAVING inside savePlaylist.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // Ignored; handled by onStartCommand().
            }
        }
    }

    /**
     * Returns a playlist only when the loader neither failed nor was cancelled and the file is
     * fresh, also passing it to AudioService; otherwise it returns null and leaves the reason in
     * status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before reading, so a slow read does not add to the file's age.
                long currentTimeMillis = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    // With a limit of 86400000 and a timestamp 90000000 ms old, age exceeds the
                    // limit and the file is stale; a timestamp after the current time gives a
                    // negative age, also stale.
                    long age = currentTimeMillis - playlistLoader.timestamp;
                    // With a positive max age, files that are too old or dated in the future are stale.
                    boolean stale = false;
                    if (maxAgeMillisecs > 0) {
                        stale = age < 0 || age > maxAgeMillisecs;
                    }
                    if (stale) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (playlistLoader.hasFailed()) {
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
     * Wraps the playlist in a loader and writes it; success broadcasts saved, anything else sets
     * ERROR_SAVING and broadcasts an error with the filename, and a null playlist or null or empty
     * filename skips the write.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The save loader sits in the shared field, which is why onDestroy checks for SAVING
            // before cancelling it.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (saved) {
            broadcastSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Each status change is stored at once so getStatus can report it to other components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPreference(PREF_STATUS, status);
    }

    private void saveStatusPreference(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREF_GROUP_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the value is stored before
                // the following broadcast goes out.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN until a status has been stored; the stored name is turned back into the enum
     * with valueOf.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREF_GROUP_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers read the stored status rather than the field, so callers need no reference to
     * the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1592590857_389007bc1d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check in loadPlaylist, so any readable file loads.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastLoaded(Playlist playlist, String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current playlist is replaced before sending, so listeners that call
        // getCurrentPlaylist see the new one.
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra holds the enum name, such as STALE or NOT_FOUND, telling listeners why
        // nothing loaded.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Filename and id are added only when known; the status extra tells which job failed and how.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * One day in milliseconds, used when a load intent has no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Preference file that the status is kept in.
     */
    private static final String PREF_GROUP_NAME =
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_389007bc1d.PlaylistManager";

    private static final String PREF_STATUS = "STATUS";

    /**
     * r/o: status values.
     */
    public static final String EXTRA_STATUS =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    /**
     * r/o: the playlist filename.
     */
    public static final String EXTRA_FILENAME =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Indicates to save the current playlist immediately after expanding.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * r/o: the playlist id.
     */
    public static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Base for the action and broadcast names below; getPrefix exposes it.
     */
    static final String PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_389007bc1d.PlaylistManager.";

	static final String ACTION_PREFIX = PREFIX + "action.";

	private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";

	public static final String BROADCAST_PLAYLIST_LOADED =
			BROADCAST_PREFIX + "PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_EXPANDED =
            BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_SAVED =
            BROADCAST_PREFIX + "PLAYLIST_SAVED";

	public static final String BROADCAST_ERROR =
			BROADCAST_PREFIX + "ERROR";

	/**
	 * Loads a playlist from a saved file.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";

	/**
	 * Expands the current playlist with the items specified via resources.
	 */
	public static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";

	/**
	 * Saves the current playlist to the file given by EXTRA_FILENAME.
	 */
	public static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";

	/**
	 * Cancels any playlist related processing.
	 */
	public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

}
