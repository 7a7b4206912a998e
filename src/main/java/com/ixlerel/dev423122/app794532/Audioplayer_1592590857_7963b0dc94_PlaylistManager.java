/*
 * Runs playlist work on the IntentService worker thread, one intent at a time. LOAD reads a
 * playlist file and checks its age. EXPAND adds entries from string-array resources to the current
 * playlist and can then save it. SAVE writes the current playlist to a file. The static
 * currentPlaylist is shared with callers and is replaced only after a successful load or expand.
 * Status changes go through setStatus, which keeps the status in a field and in SharedPreferences
 * so the static is* helpers can read it. Results go out as local broadcasts, and a CANCEL intent
 * handled in onStartCommand stops the running loader or expander.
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

public class Audioplayer_1592590857_7963b0dc94_PlaylistManager extends IntentService {

    /**
     * Action and broadcast names are this prefix plus a suffix such as "action.LOAD" or
     * "broadcast.ERROR", and getActionPrefix exposes it so receivers can build matching names.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7963b0dc94.PlaylistManager.";
    /**
     * Name of the SharedPreferences file that holds the last status under the key "STATUS".
     */
    private static final String PREFERENCES_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7963b0dc94.PlaylistManager";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static so it outlives each service instance, since an IntentService stops itself once its
     * queue is empty; getCurrentPlaylist returns the last playlist that was loaded or expanded.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * assigns and uses these fields on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander builder;
    private volatile boolean cancelled;
    /**
     * Starts as UNKNOWN; sendErrorBroadcast and the PLAYLIST_NOT_LOADED broadcast send its current
     * name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;


    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1592590857_7963b0dc94_PlaylistManager.currentPlaylist = currentPlaylist;
    }


    static Playlist getCurrentPlaylist() {
        return Audioplayer_1592590857_7963b0dc94_PlaylistManager.currentPlaylist;
    }


    public Audioplayer_1592590857_7963b0dc94_PlaylistManager() {
        super("Audioplayer_1592590857_7963b0dc94_PlaylistManager");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy() {
        // A loader is left alone while the status is SAVING, so a save under way is not marked
        // cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (builder != null && (builder.isRunning() || builder.isPending())) {
            builder.cancel();
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a CANCEL takes effect while
        // an earlier intent is still being handled on the worker thread.
        if (intent != null) {
            String action = intent.getAction();
            if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                stopSelf();
            }
        }
        // The intent is still passed on and queued, CANCEL included.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist = null;
        if (intent != null) {
            final String action = intent.getAction();
            if ((ACTION_PREFIX + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the default is 24*60*60*1000 = 86,400,000 ms (one day);
                // createLoadIntent passes 0, which turns the age check off.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                // A missing or empty name fails before any loader is created.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(fileName, null);
                    return;
                }
                playlist = loadPlaylist(fileName, maxAge);
                // Checked after load returns because a CANCEL may have arrived in the meantime; a
                // cancel is reported in place of a null or non-null result.
                if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(fileName, null);
                } else if (playlist == null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcastManager.sendBroadcast(broadcastIntent);
                } else if (playlist != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static field is replaced only on success, so a failed load keeps the
                    // previous playlist.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if ((ACTION_PREFIX + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so the whole expand works on the same playlist even if
                // setCurrentPlaylist is called meanwhile.
                final Playlist currentPlaylist = Audioplayer_1592590857_7963b0dc94_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    final String currentPlaylistId = currentPlaylist.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // The expanded playlist is only saved if the file name isn't empty and saving was requested.
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // With a null file name, !"".equals(null) is true, so if the flag is set the
                    // save still runs and savePlaylist reports ERROR_SAVING for the null name.
                    final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A CANCEL that arrives before the expander exists ends the expand here.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist == null) {
                    } else {
                        final Resources res = getResources();
                        if (res == null) {
                        } else {
                            builder = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
                            if (builder == null) {
                            } else {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The expander starts with the current playlist's arrays before
                                // expand receives the four resource arrays.
                                builder.files = currentPlaylist.files;
                                builder.descriptions = currentPlaylist.descriptions;
                                builder.titles = currentPlaylist.titles;
                                builder.trackTypes = currentPlaylist.trackTypes;
                                playlist = builder.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // The cancel check comes first, so a cancelled expand is reported as cancelled
                    // even if build returned a playlist.
                    if (builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, currentPlaylistId);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, currentPlaylistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The service is notified with the expanded playlist, and only after that
                        // is the static field replaced with it.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audioplayer_1592590857_7963b0dc94_PlaylistManager.currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after the EXPANDED broadcast, so receivers hear of the
                        // expansion before any SAVING or SAVED status is set.
                        if (saveAfterExpanding) {
                            this.savePlaylist(playlist, fileName);
                        }
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error broadcast
                    // carries neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            } else if ((ACTION_PREFIX + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current; a null one ends in ERROR_SAVING inside
                // savePlaylist.
                playlist = currentPlaylist;
                savePlaylist(playlist, fileName);
            } else if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                // Ignore, since onStartCommand() has cancelled the task
            }
        }
    }


    /**
     * Returns a playlist only if the load is not cancelled, has not failed and the file is within
     * maxAge; otherwise it returns null, and the status it has set tells why.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the time spent loading doesn't count toward
                // the file's age.
                final long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = now - loader.timestamp;
                    // For example, with timestamp 1000 and now 5000 the age is 4000, so a maxAge
                    // of 3000 gives STALE. A timestamp later than now gives a negative age and is
                    // also STALE.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist before the caller publishes it
                        // as currentPlaylist.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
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
     * Writes the playlist and sends PLAYLIST_SAVED. A null playlist or a null or empty name falls
     * through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared loader field so a CANCEL can mark it; onDestroy leaves it alone
            // because the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(fileName);
                // Returning here skips the error lines below, which run only on bad input or an
                // IOException.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(fileName, null);
    }


    /**
     * The field is set before anything is broadcast, since sendErrorBroadcast reads it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS", status);
    }


    private void persistStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus sees the new value once setStatus
                // returns.
                editor.commit();
            }
        }
    }


    /**
     * Reads the status that is persisted if it was passed to persistStatus().
     *
     * @return PlaylistStatus.UNKNOWN if no status is stored.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored string is not the name of a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }


    /**
     * These helpers read the persisted status, not the live field, so they need only a Context and
     * no reference to the service instance.
     */
    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }


    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }


    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * Creates an Intent that loads the given playlist file regardless of its age.
     *
     * @param fileName The name of the playlist file to load.
     * @return the new Intent
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        final Intent intent = new Intent(ACTION_PREFIX + "action.LOAD", null, context, Audioplayer_1592590857_7963b0dc94_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 skips the staleness check, because loadPlaylist only compares ages when
        // maxAge > 0.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }


    private void sendSavedBroadcast(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }


    /**
     * The file name and id extras are added only when non-null, so receivers must allow either to
     * be missing; the status extra comes from the field, so setStatus must run first.
     */
    private void sendErrorBroadcast(final String fileName, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }


    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

}
