/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on an IntentService worker thread and
 * keeps the result in a static current playlist shared with other code. LOAD reads a file through
 * a PlaylistLoader and rejects it when it is older than an age limit. EXPAND builds a new playlist
 * from the current one plus four string-array resources, and SAVE writes the current playlist
 * through a loader wrapped around it. Each step records its PlaylistStatus in a field and in
 * shared preferences and reports its outcome by local broadcast. CANCEL acts on the main thread by
 * flagging the loader and expander in use.
 */
package com.ixlerel.dev423122.app794532;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev423122.app794532.Playlist.PlaylistExpander;
import com.ixlerel.dev423122.app794532.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_1958812cd4_PlaylistManager extends IntentService {
    private LocalBroadcastManager broadcaster;
    /**
     * Each new request on the worker replaces loader and expander. They are volatile so that
     * onStartCommand and onDestroy, running on the main thread, see and cancel the one currently
     * in use.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    /**
     * Holds the last status passed to setStatus; broadcastError reads it, so callers must set the
     * status before reporting an error.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Raised by a CANCEL intent; LOAD checks it after loading and EXPAND before expanding, and
     * each reports a cancelled status instead of a result.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives any one service instance; LOAD and EXPAND replace it, EXPAND and SAVE
     * read it, and other code reaches it through setCurrentPlaylist and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1592590857_1958812cd4_PlaylistManager() {
        super("Audioplayer_1592590857_1958812cd4_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left running on destroy; a loader that is loading or saving is
        // marked cancelled only when the status is not SAVING.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving())) {
            // set loader state to cancelled when service is being destroyed
            loader.state = PlaylistLoader.LoaderState.CANCELLED;
        }
        // An expander that is running or still pending is cancelled; the EXPAND branch checks
        // expander.isCancelled() after expand returns.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;

        // IntentService calls this on the main thread while onHandleIntent may still be busy with
        // an earlier intent, so CANCEL takes effect here at once instead of waiting in the queue.
        if (intent != null) {
            action = intent.getAction();
            if ((Audioplayer_1592590857_1958812cd4_PlaylistManager.getActionPrefix() + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The super call still queues every intent, CANCEL included, for onHandleIntent, where
        // CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ((Audioplayer_1592590857_1958812cd4_PlaylistManager.getActionPrefix() + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                Intent broadcast = null;
                String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                // The default age limit is 86400000 ms (24 × 60 × 60 × 1000, one day);
                // createLoadIntent passes 0 instead, which turns the age check off.
                long maxAgeMilliSecs = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty filename skips loading and is reported as ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Checked after loading returns: the service flag, the loader's own state or
                    // any expander still held in the field marks the request cancelled, and even a
                    // loaded playlist is then dropped.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            broadcast = new Intent();
                            broadcast.setAction(Audioplayer_1592590857_1958812cd4_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist becomes the shared current playlist before
                            // listeners are told, so a receiver calling getCurrentPlaylist sees
                            // it.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
                            broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                        return;
                    } else {
                        // A null result without cancellation is reported with the status
                        // loadPlaylist left, for example STALE for a file past the limit or
                        // NOT_FOUND for a missing one.
                        broadcast = new Intent();
                        broadcast.setAction(Audioplayer_1592590857_1958812cd4_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
                        broadcaster.sendBroadcast(broadcast);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
            } else if ((Audioplayer_1592590857_1958812cd4_PlaylistManager.getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the current playlist; with none set, the request ends with
                // ERROR_EXPANDING and the broadcast carries no playlist id.
                Playlist source = currentPlaylist;
                Playlist expanded = null;
                String sourceId = null;
                if (source != null) {
                    sourceId = source.id;
                    // Each of the four resource ids defaults to 0 when its extra is missing.
                    int filesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descrResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                    // Saving needs the extra to be true and a filename other than the empty
                    // string; a null filename passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    String[] fileNames = null;
                    String[] titles = null;
                    String[] descriptions = null;
                    String[] trackTypes = null;
                    // A CANCEL seen before expansion starts ends the request without reading any
                    // resources.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    } else if (source != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before expand runs so that a CANCEL or onDestroy
                            // on the main thread can reach it.
                            expander = new PlaylistExpander(source.id, source.name);
                            if (expander != null) {
                                fileNames = res.getStringArray(filesResId);
                                titles = res.getStringArray(titlesResId);
                                descriptions = res.getStringArray(descrResId);
                                trackTypes = res.getStringArray(trackTypesResId);
                                expander.host = source.host;
                                // Only the data, destination and flags extras are copied from the
                                // source; any other source extras are not passed to the expander.
                                expander.extras.put("data", source.extras.get("data"));
                                expander.extras.put("destination", source.extras.get("destination"));
                                expander.extras.put("flags", source.extras.get("flags"));
                                expanded = expander.expand(fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel during expand takes priority over any result, which is then
                    // dropped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourceId);
                        return;
                    }
                    if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expanded playlist.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(Audioplayer_1592590857_1958812cd4_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced only after
                            // AudioService.onPlaylistExpanded has run, and before
                            // PLAYLIST_EXPANDED is sent.
                            currentPlaylist = expanded;
                            broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                        // The save runs after the EXPANDED broadcast, so listeners hear of the
                        // expansion before PLAYLIST_SAVED or an ERROR with ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                        return;
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourceId);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, sourceId);
                    return;
                }
            } else if ((Audioplayer_1592590857_1958812cd4_PlaylistManager.getActionPrefix() + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVE always writes the shared current playlist; a null playlist or filename ends
                // in ERROR_SAVING.
                Playlist current = currentPlaylist;
                String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
                savePlaylist(current, filename);
                return;
            } else if ((Audioplayer_1592590857_1958812cd4_PlaylistManager.getActionPrefix() + "action.CANCEL").equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist result = null;
        // Each load makes a fresh loader in the field, replacing one left from an earlier request,
        // so that a cancel targets this load.
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before load so that the time spent loading is not counted in
                // the file's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // No age check or parse happens if the loader is cancelled or has failed; the
                // result stays null.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Age counts from loader.timestamp. A negative age, meaning a timestamp in the
                    // future, is also treated as expired.
                    long fileAge = now - loader.timestamp;
                    // Example: with the default limit of 86400000 and a timestamp 90000000 ms old,
                    // fileAge exceeds the limit, so the status becomes STALE and the result stays
                    // null; with a limit of 0 a file of any age is accepted.
                    if (maxAgeMilliSecs > 0 && (fileAge < 0 || fileAge > maxAgeMilliSecs)) {
                        // file has expired
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told of the playlist here, before the LOAD branch checks
                        // for cancellation.
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so its catch must come first
                // to give NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips straight to ERROR_SAVING and an ERROR
        // broadcast, which carries the filename when it is not null.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // The status stays SAVING during the write, which keeps onDestroy from marking this
            // loader cancelled.
            setStatus(PlaylistStatus.SAVING);
            // wrap the playlist into a loader to save it
            loader = new PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Success returns here, so the error path below runs only for rejected input or an
                // IOException.
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                // fall through to setStatus(PlaylistStatus.ERROR_SAVING)
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        // The field serves this instance; the copy in preferences lets the static helpers read the
        // state from any ContextWrapper.
        this.status = status;
        saveStatusToPrefs("STATUS", status);
    }

    private void saveStatusToPrefs(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1958812cd4.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor prefsEditor = preferences.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                // commit writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns.
                prefsEditor.commit();
            }
        }
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        // With no stored STATUS key the result is UNKNOWN.
        PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1958812cd4.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            String savedName = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            savedStatus = PlaylistStatus.valueOf(savedName);
        }
        return savedStatus;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // isLoading is true for LOADING or EXPANDING, while isBusy below is true for SAVING or
        // EXPANDING but not for LOADING.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isBusy(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Audioplayer_1592590857_1958812cd4_PlaylistManager.getActionPrefix() + "action.LOAD",
                                   null, context, Audioplayer_1592590857_1958812cd4_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
        // loaded.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0l);
        return intent;
    }

    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(Audioplayer_1592590857_1958812cd4_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(Audioplayer_1592590857_1958812cd4_PlaylistManager.getActionPrefix() + "broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // The status sent is whatever setStatus stored last, which is why each error path sets its
        // status before calling this.
        broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
        // The filename and playlist id are added only when non-null; LOAD and SAVE errors pass a
        // filename, EXPAND errors a playlist id.
        if (filename != null) {
            broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcaster.sendBroadcast(broadcast);
    }

    /**
     * Action and broadcast names start with this prefix, while the extras keys use a separate
     * literal ending in "PlaylistManager.extra.".
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1958812cd4.PlaylistManager.";
    }
}
