/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each outcome to local broadcast receivers. onHandleIntent dispatches on the
 * intent action: LOAD reads a file through a Playlist.PlaylistLoader and applies an age check,
 * EXPAND builds a new playlist from the static current playlist plus four string-array resources,
 * and SAVE writes the current playlist to a file. Every status change is kept in the volatile
 * status field and also committed to shared preferences, so other components can poll it through
 * the static getStatus helpers. A CANCEL intent is acted on in onStartCommand, on the caller's
 * thread, by setting flags that the worker checks after each job step.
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

public class Audioplayer_1592590857_44dbc4a2fb_PlaylistManager extends IntentService {
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Loader for the current load or save job, replaced for each one and read from onStartCommand
     * and onDestroy on the main thread while the worker uses it, hence volatile.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * Expander for the current EXPAND job, kept in a field so a cancel arriving on another thread
     * can reach it.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Last value passed to setStatus; it is sent as STATUS in error and not-loaded broadcasts and
     * checked by onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent; while true, a finished LOAD reports CANCELLED_LOADING and an EXPAND
     * stops before reading resources.
     */
    private volatile boolean cancelled;
    /**
     * Static playlist shared across service instances: LOAD and EXPAND replace it on success,
     * EXPAND reads it as its source, and SAVE writes it out.
     */
    private static Playlist currentPlaylist;

    /**
     * Lets other classes supply the playlist that later EXPAND and SAVE intents work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1592590857_44dbc4a2fb_PlaylistManager() {
        // The name passed to super names the worker thread that runs onHandleIntent.
        super("Audioplayer_1592590857_44dbc4a2fb_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance; every broadcast helper below sends through it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader is left alone, so a write in progress is not marked
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            // mark a running load or save as cancelled
            if (playlistFile != null && ((playlistFile.isLoading() || playlistFile.isSaving())))
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null) {
            // A running or pending expander is cancelled so the EXPAND branch sees isCancelled and
            // reports CANCELLED_EXPANDING.
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the caller's thread rather than the worker, so a cancel can reach a job that
        // onHandleIntent is already running.
        if (intent != null && Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.action.CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null)
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (playlistExpander != null)
                playlistExpander.cancel();
            // stopSelf ends the service, and onDestroy then runs its own cancellation checks.
            stopSelf();
        }
        // The intent is still handed to super, which queues it; onHandleIntent has no CANCEL
        // branch, so it does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.action.LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.FILENAME);
                // With no extra, maxAge defaults to 24 hours, 86,400,000 ms; createLoadIntent
                // passes 0 instead, which disables the age check.
                long maxAge = intent.getLongExtra(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                // A null or empty filename fails at once with ERROR_LOADING; the error broadcast
                // then has no FILENAME extra when filename is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation is checked after loading finishes and takes priority over any
                // returned playlist, so a cancelled job never replaces currentPlaylist.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.broadcast.PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // Stored before the broadcast is sent, so a receiver calling
                        // getCurrentPlaylist sees the new playlist.
                        currentPlaylist = playlist;

                        broadcast.putExtra(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.FILENAME, filename);
                        broadcast.putExtra(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.PLAYLIST_ID, playlist.id);

                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    // Reached when loadPlaylist returned null without a cancel; STATUS tells
                    // receivers why, such as STALE, NOT_FOUND or ERROR_LOADING.
                    Intent broadcast = new Intent();
                    broadcast.setAction(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.broadcast.PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.STATUS, status.name());
                    broadcast.putExtra(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.FILENAME, filename);

                    broadcastManager.sendBroadcast(broadcast);
                }
            } else if (Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.action.EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Copied to a local variable so the whole job works on one playlist even if
                // currentPlaylist is replaced meanwhile.
                Playlist srcPlaylist = currentPlaylist;

                if (srcPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                    return;
                }

                String playlistId = srcPlaylist.id;
                // All four ids must name string-array resources; a missing extra gives 0, which is
                // not a valid resource id.
                int filesResId = intent.getIntExtra(extra.FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(extra.TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(extra.DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(extra.TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(extra.FILENAME);
                // save needs SAVE_AFTER_EXPANDING set and a filename that is not empty; a null
                // filename still passes this test and then ends in ERROR_SAVING inside
                // savePlaylist.
                boolean save = !"".equals(filename) && intent.getBooleanExtra(extra.SAVE_AFTER_EXPANDING, false);

                // A cancel received before this point stops the job before any resource is read,
                // and the error broadcast carries the source playlist id.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, srcPlaylist.id);
                    return;
                } else if (srcPlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // A new expander is made for each job and stored in the field, so
                        // onStartCommand and onDestroy can cancel it.
                        playlistExpander = new Playlist.PlaylistExpander(srcPlaylist.id, srcPlaylist.name);
                        if (playlistExpander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);

                            // The folder and the rootPath, basePath and mode extras are copied
                            // from the source playlist onto the expander before expand and build
                            // run.
                            playlistExpander.folder = srcPlaylist.folder;
                            playlistExpander.extras.put("rootPath", srcPlaylist.extras.get("rootPath"));
                            playlistExpander.extras.put("basePath", srcPlaylist.extras.get("basePath"));
                            playlistExpander.extras.put("mode", srcPlaylist.extras.get("mode"));

                            playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // As in LOAD, a cancel takes priority over a built playlist, so currentPlaylist is
                // left unchanged.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // The service is told about the expanded result.
                    AudioService.onPlaylistExpanded(playlist);

                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.broadcast.PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // Replaced before the broadcast so receivers read the expanded playlist
                        // through getCurrentPlaylist.
                        currentPlaylist = playlist;

                        broadcast.putExtra(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                    // Saving runs after the EXPANDED broadcast, so receivers hear of the expansion
                    // before any SAVED or ERROR broadcast, and status then moves through SAVING to
                    // SAVED or ERROR_SAVING.
                    if (save) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
            } else if (Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.action.SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // SAVE writes the shared currentPlaylist; a null playlist or a null or empty
                // filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(extra.FILENAME));
            }
        }
    }

    /**
     * Loads filename into a new loader and returns its playlist only when the load neither failed
     * nor was cancelled and the file timestamp is within maxAgeMillis of now. Otherwise it returns
     * null with status STALE, NOT_FOUND or ERROR_LOADING, while a cancelled load returns null and
     * leaves status at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        playlistFile = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (playlistFile != null) {
            try {
                // now is taken before load, so time spent reading the file does not count toward
                // its age.
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long age = now - playlistFile.timestamp;
                    // A maxAgeMillis of 0 or less skips the check. With the 86,400,000 ms default,
                    // a file stamped 25 hours ago gives age 90,000,000 and is STALE, and a
                    // timestamp later than now gives a negative age and is STALE too.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told of the playlist here, before onHandleIntent sends
                        // PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This clause has to come before the IOException one because FileNotFoundException
                // is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes playlist to filename through a new loader that wraps it; on success it sends
     * PLAYLIST_SAVED and returns early, while invalid input and an IOException fall through to
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so onDestroy can see the loader while it is saving.
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        // The field is set first, so the error broadcasts that follow setStatus carry the new
        // name.
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_44dbc4a2fb.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the worker thread, so the stored status is saved
                // before the next step runs.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever stored; since the value is persisted, it may be left
     * from an earlier run of the service. valueOf expects a name written by saveStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_44dbc4a2fb.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.action.LOAD, null, context, Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.class);
        intent.putExtra(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.FILENAME, filename);
        // A maximum age of 0 turns off the staleness check in loadPlaylist, so loads started
        // through this helper accept a file of any age.
        intent.putExtra(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    private void sendSavedBroadcast(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.broadcast.PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * STATUS always carries the current status name, while filename and playlist id are added only
     * when non-null, so receivers must allow for either to be absent.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.broadcast.ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.FILENAME, filename);
        if (playlistId != null)
            broadcast.putExtra(Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(broadcast);
    }

    public static String getActionPrefix() {
        return Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.ACTION_PREFIX;
    }

    /**
     * Each action is ACTION_PREFIX plus a suffix, which keeps the names distinct from other apps'
     * intents.
     */
    public static class action {
        static final String LOAD = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.ACTION_PREFIX + "action.LOAD";
        static final String EXPAND = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.ACTION_PREFIX + "action.EXPAND";
        static final String SAVE = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.ACTION_PREFIX + "action.SAVE";
        static final String CANCEL = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.ACTION_PREFIX + "action.CANCEL";
    }

    static class broadcast {
        static final String PLAYLIST_LOADED = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
        static final String PLAYLIST_NOT_LOADED = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
        static final String PLAYLIST_EXPANDED = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
        static final String PLAYLIST_SAVED = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
        static final String ERROR = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.ACTION_PREFIX + "broadcast.ERROR";
    }

    /**
     * Extra keys are built on APP_PREFIX rather than on the ACTION_PREFIX used for actions and
     * broadcasts.
     */
    public static class extra {
        static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_44dbc4a2fb.PlaylistManager.";
        static final String APP_PREFIX = "com.ixlerel.dev423122.app794532.";

        static final String FILES_RES_ID = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.APP_PREFIX + "PlaylistManager.extra.FILES_RES_ID";
        static final String TITLES_RES_ID = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.APP_PREFIX + "PlaylistManager.extra.TITLES_RES_ID";
        static final String DESCRIPTIONS_RES_ID = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.APP_PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        static final String TRACK_TYPES_RES_ID = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.APP_PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
        static final String FILENAME = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.APP_PREFIX + "PlaylistManager.extra.FILENAME";
        static final String MAX_AGE_MILLISECS = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.APP_PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";
        static final String PLAYLIST_ID = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.APP_PREFIX + "PlaylistManager.extra.PLAYLIST_ID";
        static final String STATUS = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.APP_PREFIX + "PlaylistManager.extra.STATUS";
        static final String SAVE_AFTER_EXPANDING = Audioplayer_1592590857_44dbc4a2fb_PlaylistManager.extra.APP_PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    }
}
