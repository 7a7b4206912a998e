/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. A load reads a saved playlist through
 * Playlist.PlaylistLoader, rejects it when older than a maximum age, and parks the result in the
 * static sharedPlaylist. An expand builds a new playlist from that shared one plus four
 * string-array resources, optionally saving it, and a save writes sharedPlaylist to a file. Every
 * step records a PlaylistStatus in a volatile field and in private SharedPreferences, which the
 * static helpers read, while a CANCEL intent acts at once in onStartCommand.
 */
package com.ixlerel.dev423122.app794532;

import static com.ixlerel.dev423122.app794532.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_bbc84baedd_PlaylistManager extends IntentService {
    /**
     * Incoming actions; each is getActionPrefix() followed by "action.".
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bbc84baedd.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bbc84baedd.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bbc84baedd.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bbc84baedd.PlaylistManager.action.CANCEL";

    /**
     * Outgoing local broadcast actions, each getActionPrefix() followed by "broadcast."; every one
     * is sent with CATEGORY_DEFAULT.
     */
    private static final String PLAYLIST_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bbc84baedd.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bbc84baedd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bbc84baedd.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bbc84baedd.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ERROR = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bbc84baedd.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys used both on incoming intents and on outgoing broadcasts; their prefix differs
     * from getActionPrefix(), so matching on that prefix does not cover them.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Created in onCreate and used by every broadcast, so no broadcast can be sent before onCreate
     * has run.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Last status set through setStatus; the ERROR and PLAYLIST_NOT_LOADED broadcasts report its
     * name, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Hands playlists between this service and receivers without parcelling: broadcasts carry only
     * the playlist id, and receivers fetch the object with getSharedPlaylist. Being static, it
     * outlives the service instance and the last writer wins.
     */
    private static Playlist sharedPlaylist;

    /**
     * Set only by a CANCEL intent and never cleared, so every later LOAD or EXPAND handled by this
     * instance takes its cancelled branch.
     */
    private volatile boolean cancelled;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * assigns and uses these on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Common prefix of the ACTION_ and broadcast constants, but not of the EXTRA_ keys.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bbc84baedd.PlaylistManager.";
    }

    static void setSharedPlaylist(final Playlist playlist) {
        sharedPlaylist = playlist;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public Audioplayer_1592590857_bbc84baedd_PlaylistManager() {
        super("Audioplayer_1592590857_bbc84baedd_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // local broadcast manager used to report results
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Copies each volatile field to a local so the checks and the cancel act on one object.
        // The loader is left alone while status is SAVING, so destroying the service does not mark
        // a save in progress as cancelled.
        Playlist.PlaylistLoader l = loader;
        if (status != PlaylistStatus.SAVING && l != null && (l.isLoading() || l.isSaving())) {
            l.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        Playlist.PlaylistExpander e = expander;
        if (e != null && (e.isRunning() || e.isPending())) {
            e.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so CANCEL takes effect while an
        // earlier intent is still running on the worker thread; the CANCEL intent itself is still
        // queued by super and reaches the empty branch in onHandleIntent.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stops the whole service rather than only this start id, which brings onDestroy
                // with its own cancel checks.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // load
                setStatus(LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxPlaylistAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty filename skips loading and reports ERROR_LOADING with an ERROR
                // broadcast.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxPlaylistAge);
                    // Checked after loadPlaylist returns, so a cancel that arrived during the load
                    // wins even if a playlist was read; an expander cancelled earlier in this
                    // instance also counts.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // broadcast the result
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // put a non-parcelled playlist into the static holder and set the playlistId on the broadcast
                            sharedPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // broadcast the load error
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);
                // expand only if the playlist is not cancelled

                final Playlist toExpand = sharedPlaylist;
                if (toExpand != null) {
                    final String playlistId = toExpand.id;
                    Playlist playlistToSave = null;

                    // playlist resource ids
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0x0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0x0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0x0);
                    final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0x0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // flag indicating whether the expanded playlist should be saved
                    final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked before anything is built, so an earlier CANCEL returns without
                    // touching sharedPlaylist.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, toExpand.id);
                        return;
                    } else if (toExpand != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Kept in the field so onStartCommand and onDestroy can cancel it
                            // while expand runs.
                            this.expander = new Playlist.PlaylistExpander(toExpand.id, toExpand.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] types = res.getStringArray(typesResId);

                                // Copies folder, host and the "fileName" and "extra" extras from
                                // the source onto the expander before expand and build.
                                expander.folder = toExpand.folder;
                                expander.extras.put("fileName", toExpand.extras.get("fileName"));
                                expander.host = toExpand.host;
                                expander.extras.put("extra", toExpand.extras.get("extra"));

                                playlistToSave = expander.expand(files, titles, descriptions, types).build();
                            }
                        }
                    }

                    // playlist was cancelled?
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlistToSave != null) {
                        // set status
                        setStatus(EXPANDED);

                        // The service is notified with the expanded playlistToSave.
                        AudioService.onPlaylistExpanded(playlistToSave);

                        // broadcast the result
                        if (playlistToSave != null) {
                            // AudioService is told before PLAYLIST_EXPANDED goes out, and
                            // sharedPlaylist is replaced by the expanded playlist so receivers
                            // fetching by the broadcast id get the new one.
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // put a non-parcelled playlist into the static holder and set the playlistId on the broadcast
                            sharedPlaylist = playlistToSave;

                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistToSave.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }

                        // save the expanded playlist if requested
                        if (saveAfterExpanding) {
                            // Runs after the expanded broadcast, so receivers see
                            // PLAYLIST_EXPANDED first, then PLAYLIST_SAVED or ERROR; status moves
                            // from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                            savePlaylist(playlistToSave, filename);
                        }
                    } else {
                        // an error occurred while expanding
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // nothing to expand
                    setStatus(ERROR_EXPANDING);
                    // No shared playlist, so the ERROR broadcast carries neither filename nor
                    // playlist id.
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before validation; savePlaylist overwrites it with SAVED or
                // ERROR_SAVING and sends PLAYLIST_SAVED or ERROR.
                setStatus(SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(sharedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when it is fresh; otherwise returns null with the reason left in
     * status. The loader goes into the field first so a CANCEL or onDestroy can mark it cancelled
     * mid-load.
     */
    private Playlist loadPlaylist(final String filename, final long maxPlaylistAge) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load, so age is measured from when loading began.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // if the playlist was saved more than maxPlaylistAge millisecs ago, we assume it's stale
                    final long savedAt = loader.timestamp;
                    long age = now - savedAt;
                    // A maxPlaylistAge of 0 or less turns the check off. With the one-day default
                    // of 86,400,000, a file saved 90,000,000 ms before now is STALE; a timestamp
                    // in the future gives a negative age and is STALE too.
                    if (maxPlaylistAge > 0L && (age < 0L || age > maxPlaylistAge)) {
                        setStatus(STALE);
                    } else {
                        // Only a fresh playlist is built and handed to AudioService.
                        result = loader.getPlaylist(this);
                        setStatus(FRESH);

                        AudioService.onPlaylistLoaded(result);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                setStatus(NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reports ERROR_SAVING with an ERROR broadcast for a null playlist or a null or empty
     * filename, without touching loader; otherwise writes through a loader wrapping the playlist
     * and broadcasts PLAYLIST_SAVED or ERROR.
     */
    private void savePlaylist(final Playlist playlistToSave, final String filename) {
        if (playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // save
            setStatus(SAVING);
            // Replaces the field so onDestroy sees this loader, which it leaves alone while status
            // is SAVING.
            loader = new Playlist.PlaylistLoader(playlistToSave);
            if (loader == null) {
                return;
            }

            try {
                loader.save(this, filename);
                setStatus(SAVED);

                broadcastSaved(filename);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the in-memory status and persists it on every change, so readStatus shows the last
     * step from another Context or after the service is gone.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        persistStatus("STATUS", status);
    }

    private void persistStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bbc84baedd.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                // commit writes synchronously, so the stored status is written before the
                // broadcast that follows.
                edit.putString(key, status.name()).commit();
            }
        }
    }

    /**
     * Reads the persisted status from the same preferences file and returns UNKNOWN before any
     * setStatus; a stored value must be a PlaylistStatus constant name, or valueOf throws
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bbc84baedd.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS",
                                                            PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * These helpers compare only the persisted status, so they report the last recorded step even
     * after the service has stopped.
     */
    static boolean isExpanding(final ContextWrapper c) {
        final PlaylistStatus status = readStatus(c);
        return status == EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper c) {
        final PlaylistStatus status = readStatus(c);
        return status == LOADING || status == EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper c) {
        final PlaylistStatus status = readStatus(c);
        return status == SAVING || status == EXPANDING;
    }

    /**
     * Max age 0 turns off the staleness check in loadPlaylist, so any saved playlist that loads is
     * accepted.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_bbc84baedd_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Sent only after a successful save and carries just the filename.
     */
    private void broadcastSaved(final String filename) {
        // broadcast the result
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcasts ERROR with the current status; persisting already happened in setStatus. Each id
     * extra is added only when it is non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        // broadcast the error
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // put the playlist status
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }
}
