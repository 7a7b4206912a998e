/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. onHandleIntent dispatches on the intent
 * action to loadPlaylist, the inline expand step, or savePlaylist. Each step records its stage
 * with setStatus, which also writes it to shared preferences so the static readStatus helpers can
 * query it without a service instance. The last loaded or expanded playlist is kept in a static
 * field that callers share, and is handed to AudioService. Cancel requests arrive in
 * onStartCommand on the main thread and reach the worker through volatile fields.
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

public class Audioplayer_1592590857_f9b346be7c_PlaylistManager extends IntentService {

    /**
     * Shared by every instance and caller. It is replaced after each successful load or expansion,
     * and it is the input to both expand and save.
     */
    private static Playlist currentPlaylist;
    /**
     * Obtained in onCreate; every broadcast method uses it, so none of them may run before
     * onCreate.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy use these on the main thread while
     * onHandleIntent uses them on the worker thread. Each load or save replaces loader with a new
     * instance, so a cancellation only reaches the most recent one.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the last value passed to setStatus; the broadcasts read it to fill EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request and checked by the load and expand branches; nothing in this class
     * clears it once it is set.
     */
    private volatile boolean cancelled;

    static void setCurrentPlaylist(Playlist playlist) {

        Audioplayer_1592590857_f9b346be7c_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {

        return Audioplayer_1592590857_f9b346be7c_PlaylistManager.currentPlaylist;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left running, so a save in progress is not
        // abandoned when the service is destroyed. Under any other status, a pending or running
        // loader is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // The expander is cancelled whatever the status is.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String action = intent.getAction();
            // Handled here instead of in onHandleIntent because the worker takes intents one at a
            // time, so a cancel queued behind a long load would only run after that load had
            // finished.
            if (Audioplayer_1592590857_f9b346be7c_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed to super, so it is queued and later reaches
        // onHandleIntent, where the cancel branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86400000 ms (24 hours) when the extra is absent; createLoadIntent
                // sends 0, which turns off the age check in loadPlaylist.
                final long maxAgeMS = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist loaded = loadPlaylist(filename, maxAgeMS);

                    // Checked after loadPlaylist returns because a cancel can arrive while the
                    // load is running. A cancelled load is reported as an error with status
                    // CANCELLED_LOADING even if a playlist was produced.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (loaded != null) {
                        // broadcast loaded playlist (if it exists):
                        if (loaded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(Audioplayer_1592590857_f9b346be7c_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, so a receiver that calls getCurrentPlaylist in
                            // response to this broadcast gets the loaded playlist.
                            setCurrentPlaylist(loaded); // guarantee currentness
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    } else {
                        // broadcast not-loaded playlist:
                        Intent broadcast = new Intent();
                        broadcast.setAction(Audioplayer_1592590857_f9b346be7c_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status that loadPlaylist left, such as STALE or NOT_FOUND,
                        // so receivers can tell why nothing was loaded.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    // A null or empty filename never reaches the loader; it is reported as
                    // ERROR_LOADING along with whatever filename was given.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist original = getCurrentPlaylist();
                String idOfOriginalPlaylist = null;
                Playlist expanded = null;
                if (original != null) {
                    idOfOriginalPlaylist = original.id;
                    // Each of these extras must name a string-array resource. The default 0 is not
                    // a valid resource ID, so getStringArray throws if one of them is missing.
                    final int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String outFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both the flag and a filename that is not empty; savePlaylist
                    // still rejects a null name and reports ERROR_SAVING after the expansion
                    // broadcast.
                    final boolean saveAfterExpanding = !"".equals(outFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Catches only a cancel that arrived before this point; a later one is caught
                    // through expander.isCancelled below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.id);
                        return;
                    } else if (original != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander starts from the original's id and name. Artwork, the
                            // imagePos extra, author and title are copied across so the built
                            // playlist keeps them.
                            expander = new Playlist.PlaylistExpander(original.id, original.name);
                            if (expander != null) {
                                final String[] filesStringArray = res.getStringArray(filesRes),
                                        titlesStringArray = res.getStringArray(titlesRes),
                                        descriptionsStringArray = res.getStringArray(descriptionsRes),
                                        trackTypesStringArray = res.getStringArray(trackTypesRes);

                                expander.artwork = original.artwork;
                                expander.extras.put("imagePos", original.extras.get("imagePos"));
                                expander.author = original.author;
                                expander.title = original.title;

                                expanded = expander.expand(filesStringArray, titlesStringArray, descriptionsStringArray, trackTypesStringArray).build();
                            }
                        }
                    }

                    // Cancellation wins over a result: even a playlist that was built is discarded
                    // and reported as CANCELLED_EXPANDING.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, idOfOriginalPlaylist);
                        return;
                    }

                    // if success:
                    if (expanded != null) {
                        // AudioService hears of the new playlist first; then it becomes current
                        // and is broadcast, and only then is it optionally saved. Receivers
                        // therefore get PLAYLIST_EXPANDED before the save's SAVED or ERROR
                        // broadcast.
                        setStatus(PlaylistStatus.EXPANDED);

                        // notify Audio Service about expanded playlist
                        AudioService.onPlaylistExpanded(expanded);

                        // broadcast expanded playlist:
                        if (expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(Audioplayer_1592590857_f9b346be7c_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expanded);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(expanded, outFilename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, idOfOriginalPlaylist);
                    }
                } else {
                    // There is no current playlist to expand, so the error broadcast carries
                    // neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, idOfOriginalPlaylist);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; if none has been loaded or expanded yet,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist original = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(original, filename);
            } else if (Audioplayer_1592590857_f9b346be7c_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when the loader neither failed nor was cancelled and its timestamp
     * is within maxAgeMS; otherwise it returns null and leaves the reason in status. A cancelled
     * loader leaves the status at LOADING, for onHandleIntent to replace.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMS) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before load, so the time spent loading does not count toward the file's
                // age.
                long nowMS = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example with maxAgeMS 86400000: a timestamp 3600000 ms old is FRESH and one
                    // 90000000 ms old is STALE. A timestamp later than now gives a negative age,
                    // which is also STALE. With maxAgeMS 0, any age is accepted.
                    long ageMS = nowMS - loader.timestamp;
                    if (maxAgeMS > 0 && (ageMS < 0 || ageMS > maxAgeMS)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);

                        // notify Audio Service about opened file
                        AudioService.onPlaylistLoaded(playlist);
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
        return playlist;
    }

    /**
     * Wraps the playlist in a new loader stored in the loader field; because the status is SAVING,
     * onDestroy leaves that loader running. Success sets SAVED and broadcasts PLAYLIST_SAVED. A
     * null playlist, a null or empty filename, or an IOException falls through to ERROR_SAVING and
     * an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String outFilename) {
        if (playlist != null && outFilename != null && !"".equals(outFilename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }
            try {
                loader.save(this, outFilename);

                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(outFilename);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(outFilename, null);
    }

    /**
     * Each caller sets the status before sending its broadcast, so receivers that call readStatus
     * see the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatusPref("STATUS", newStatus);
    }

    private void saveStatusPref(String keyName, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(keyName, value.name());
                // commit writes synchronously on the calling thread, so the stored status is
                // current by the time setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored. Otherwise it returns the constant whose name
     * setStatus last saved, which may come from an earlier run because preferences persist.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        if (prefs != null && prefs.contains("STATUS")) {
            final String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * A max age of 0 disables the staleness check, so a load started this way accepts a file of
     * any age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_f9b346be7c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(Audioplayer_1592590857_f9b346be7c_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Always includes the current status. The filename and playlist id are added only when they
     * are not null, so receivers must treat both as optional.
     */
    private void broadcastError(String outFilename, String loadedPlaylistID) {
        Intent broadcast = new Intent();
        broadcast.setAction(Audioplayer_1592590857_f9b346be7c_PlaylistManager.BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (outFilename != null) {
            broadcast.putExtra(EXTRA_FILENAME, outFilename);
        }
        if (loadedPlaylistID != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylistID);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    // ------------------------------------------------------------------- GET/SET

    public static String getActionPrefix() {
        return Audioplayer_1592590857_f9b346be7c_PlaylistManager.ACTION_PREFIX;
    }

    /**
     * The name passed to IntentService names its worker thread.
     */
    public Audioplayer_1592590857_f9b346be7c_PlaylistManager() {
        super("Audioplayer_1592590857_f9b346be7c_PlaylistManager");
    }

    private static final String SHARED_PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9b346be7c.PlaylistManager";

    /**
     * Every action and broadcast name starts with this prefix, which getActionPrefix exposes to
     * other classes.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f9b346be7c.PlaylistManager.";
    private static final String ACTION_LOAD = Audioplayer_1592590857_f9b346be7c_PlaylistManager.ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = Audioplayer_1592590857_f9b346be7c_PlaylistManager.ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = Audioplayer_1592590857_f9b346be7c_PlaylistManager.ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = Audioplayer_1592590857_f9b346be7c_PlaylistManager.ACTION_PREFIX + "action.CANCEL";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    private static final String BROADCAST_PLAYLIST_LOADED = Audioplayer_1592590857_f9b346be7c_PlaylistManager.ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = Audioplayer_1592590857_f9b346be7c_PlaylistManager.ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = Audioplayer_1592590857_f9b346be7c_PlaylistManager.ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = Audioplayer_1592590857_f9b346be7c_PlaylistManager.ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = Audioplayer_1592590857_f9b346be7c_PlaylistManager.ACTION_PREFIX + "broadcast.ERROR";

}
