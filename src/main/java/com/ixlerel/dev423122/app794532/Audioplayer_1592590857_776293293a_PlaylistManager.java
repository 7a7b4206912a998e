/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and keeps the current playlist in a static field shared with the rest of the app. Each request
 * sets a status that is also written to shared preferences, so other components can poll it
 * through the static readers. Each request ends with a local broadcast carrying the status, file
 * name or playlist id. A cancel request is caught in onStartCommand on the main thread, where it
 * sets a volatile flag and marks the running loader or expander cancelled; the worker checks these
 * after its long step and reports a cancelled status instead of a result. Expand and save act on
 * whatever playlist an earlier load or expand left in the static field.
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

public class Audioplayer_1592590857_776293293a_PlaylistManager extends IntentService {

    /**
     * Actions and broadcasts use prefixes that include the player name, but the extra prefix does
     * not, so extra keys must always be built from EXTRA_PREFIX.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_776293293a.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_776293293a.PlaylistManager.broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Preferences file name and key under which setStatus stores the current status as its enum
     * name; readStatus reads the same pair.
     */
    private static final String STATUS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_776293293a.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    private LocalBroadcastManager broadcastManager;
    /**
     * These fields are volatile because onStartCommand and onDestroy read and cancel them on the
     * main thread, while onHandleIntent creates and runs them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander builder;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;

    public static String getActionPrefix() { return ACTION_PREFIX; }

    /**
     * Current playlist, shared by all users of this class; it is replaced only after a successful
     * load or expand, and expand and save read it as their input.
     */
    private static Playlist playlist;
    static void setPlaylist(Playlist value) {
        playlist = value;
    }
    static Playlist getPlaylist() {
        return playlist;
    }

    public Audioplayer_1592590857_776293293a_PlaylistManager() {
        super("Audioplayer_1592590857_776293293a_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, loader holds the saver created by savePlaylist, so it is left running
        // instead of being marked cancelled.
        if(status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            // expander task running, so cancel it
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here, on the main thread, because onHandleIntent runs queued intents
        // one after another and would not see a cancel until the current request finished. The
        // intent is still passed to super, which queues it, and onHandleIntent then does nothing
        // with it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if(loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (builder != null) {
                // cancel any expander task
                builder.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default age limit is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
                // createLoadIntent always sends 0, which turns off the age check in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist list = loadPlaylist(filename, maxAgeMillisecs);
                // This check runs after loading, so a cancel that arrived during the load discards
                // any playlist that was read and reports CANCELLED_LOADING instead.
                if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null result has its reason in status, for example STALE, NOT_FOUND or
                // ERROR_LOADING from loadPlaylist, and that status is sent with the not-loaded
                // broadcast.
                if(list != null) {
                    broadcastLoaded(list, filename);
                }
                else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is read once into a local, so a replacement made elsewhere
                // during expansion does not change the list being expanded.
                final Playlist currentPlaylist = playlist;
                final String playlistId = currentPlaylist != null ? currentPlaylist.id : null;
                if(currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Each resource id defaults to 0, so callers must supply all four, since each one
                // is passed to getStringArray.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving after expanding needs the flag and a name that is not empty. A missing
                // name still passes this test, and savePlaylist then turns it into ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist list = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                }
                else if(currentPlaylist != null) {
                    final Resources resources = getResources();
                    if(resources != null) {
                        // The expander starts from the current playlist's id and name, and copies
                        // its folder and its prefix, suffix and extension extras.
                        builder = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                        if(builder != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            builder.folder = currentPlaylist.folder;
                            builder.extras.put("prefix", currentPlaylist.extras.get("prefix"));
                            builder.extras.put("suffix", currentPlaylist.extras.get("suffix"));
                            builder.extras.put("extension", currentPlaylist.extras.get("extension"));
                            list = builder.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                if (builder != null && builder.isCancelled()) {
                    // expander task cancelled, so ignore it's values
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if(list != null) {
                    // found something to expand
                    setStatus(PlaylistStatus.EXPANDED);
                    // The service is told about the expanded playlist, and the static field is
                    // replaced with it only afterwards.
                    AudioService.onPlaylistExpanded(list);
                    if(list != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static field is replaced before its id is read, so the broadcast
                        // carries the expanded list's id.
                        playlist = list;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // The save runs within this same request, so its SAVED or ERROR_SAVING status
                    // and broadcast follow the EXPANDED broadcast.
                    if(saveAfterExpanding) {
                        savePlaylist(list, filename);
                    }
                }
                else {
                    // didn't find anything to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is in the static field; a null playlist or an empty name
                // ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist list = playlist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(list, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Reads the file through a new PlaylistLoader, kept in loader so a cancel can reach it. The
     * playlist is returned only if the load was not cancelled, did not fail and is not too old.
     * Otherwise it returns null with the reason in status; a cancel without failure leaves status
     * unchanged for the caller's check.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if(loader != null) {
            try {
                // The time is taken before the load, so the time spent loading does not count
                // toward the age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if(loader.isCancelled() || loader.hasFailed()) {
                    if(loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                long diff = now - loader.timestamp;
                // With maxAgeMillisecs at 86,400,000, a file stamped 90,000,000 ms before now
                // gives diff 90,000,000 and is STALE. A file stamped in the future gives a
                // negative diff and is also STALE. With 0 the check is skipped and any timestamp
                // counts as fresh.
                if (maxAgeMillisecs > 0 && (diff < 0 || diff > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    result = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told about the playlist before broadcastLoaded stores it in
                    // the static field.
                    AudioService.onPlaylistLoaded(result);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Writes value through a loader built around it and kept in loader, so onDestroy sees SAVING
     * and leaves it running. Success sends the saved broadcast and returns early; every failure,
     * including a null value or an empty name, falls through to ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist value, String filename) {
        if(value != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(value);
            if(loader == null) {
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
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Stores the loaded playlist and broadcasts that it was loaded.
     */
    private void broadcastLoaded(Playlist value, String filename) {
        if(value != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            playlist = value;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Every status change is also stored, so the static readers can see it from other components
     * without a reference to this service.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        saveStatus(STATUS_KEY, status);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        final SharedPreferences settings = getSharedPreferences(STATUS_NAME, MODE_PRIVATE);
        if(settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if(editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the stored status is current by the time
                // setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has been stored. The stored value is expected to be an enum
     * name written by saveStatus, since valueOf throws on any other string.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings = context.getSharedPreferences(STATUS_NAME, Context.MODE_PRIVATE);
        if(settings != null && settings.contains(STATUS_KEY)) {
            result = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * This reads only the last stored status; once a request finishes, the status becomes a final
     * value such as FRESH or SAVED and these checks return false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Builds a load request with max age 0, which turns off the staleness check, so a saved
     * playlist loads whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_776293293a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The broadcast carries the status set just before the call. Filename and playlist id are
     * added only when non-null, so receivers must allow for either one being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
