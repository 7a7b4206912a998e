/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast whose action starts with getActionPrefix().
 * onHandleIntent dispatches on the intent action: loading goes through loadPlaylist and a
 * PlaylistLoader, expanding builds a PlaylistExpander from string-array resources over the static
 * loaded playlist, and saving writes that playlist back through a new PlaylistLoader. Every phase
 * change goes through setStatus, which updates the volatile field and commits it to
 * SharedPreferences, so readStatus and its helpers can report progress to other components. Cancel
 * requests are caught in onStartCommand on the main thread, where they flag the running job
 * instead of waiting behind it in the queue.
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

public class Audioplayer_1592590857_6df45ff325_PlaylistManager extends IntentService {

    private static final String PACKAGE = "com.ixlerel.dev423122.app794532";

    private static final String NAME = PACKAGE + ".Audioplayer_1592590857_6df45ff325.PlaylistManager";

    /**
     * Shared prefix for incoming request actions and outgoing broadcast actions; for example, the
     * loaded broadcast action is this prefix followed by "broadcast.PLAYLIST_LOADED".
     */
    private static final String ACTION_PREFIX = NAME + ".";

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    private LocalBroadcastManager broadcastManager;

    /**
     * These are written on the worker thread inside onHandleIntent but read and cancelled from
     * onStartCommand and onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;

    /**
     * Last phase set through setStatus; broadcastError and the not-loaded broadcast send its name,
     * so it must be set before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a Cancel request; onHandleIntent checks it after a load returns and before an
     * expansion starts.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives any one service instance; broadcastLoaded and broadcastExpanded store
     * results here, and the Expand and Save actions read from it.
     */
    private static Playlist loadedPlaylist;

    static void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1592590857_6df45ff325_PlaylistManager.loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist() {
        return Audioplayer_1592590857_6df45ff325_PlaylistManager.loadedPlaylist;
    }

    public Audioplayer_1592590857_6df45ff325_PlaylistManager() {
        super("Audioplayer_1592590857_6df45ff325_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is not cancelled so the write in progress can finish; the
        // expander is cancelled in every status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning()))
                loader.state = PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Runs on the main thread before the intent is queued, so a cancel can reach a load or
            // expansion already blocking the worker thread.
            if (Constants.Cancel.ACTION.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null)
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // The cancel intent is still passed to super and queued; when onHandleIntent later reaches
        // it, that branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can deliver a null intent when the service is restarted; there is no work
        // to do then.
        if (intent == null) return;

        final String action = intent.getAction();
        if (Constants.Load.ACTION.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(Constants.Load.EXTRA_FILENAME);
            // Without the extra, playlists older than 24 × 3,600,000 = 86,400,000 ms (one day) are
            // treated as stale.
            final long maxMilliSeconds = intent.getLongExtra(Constants.Load.EXTRA_MAX_AGE_MILLISECS, Constants.Load.MAX_AGE_MILLISECS_DEFAULT);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                final Playlist resultList = loadPlaylist(filename, maxMilliSeconds); // blocking call
                // A cancel can land while loadPlaylist blocks, so the flag and both workers are
                // checked after it returns; any of them turns the result into CANCELLED_LOADING.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Not cancelled yet no list: status already holds NOT_FOUND, STALE or
                    // ERROR_LOADING from loadPlaylist, and that name goes out in EXTRA_STATUS.
                    if (resultList == null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(getActionPrefix()
                                + Constants.Broadcast.PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(Constants.Broadcast.EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(Constants.Broadcast.EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else {
                        broadcastLoaded(resultList, filename);
                    }
                }
            }
        } else if (Constants.Expand.ACTION.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works only on a playlist already stored by an earlier load or expand; with
            // none, ERROR_EXPANDING is broadcast without an id.
            Playlist listToExpand = getLoadedPlaylist();
            if (listToExpand == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            } else {
                String playlistId = listToExpand.id;
                Playlist playlistExpanded = null;
                // Missing id extras default to 0, which is not a valid resource id, so
                // getStringArray below throws Resources.NotFoundException.
                final int filesResId = intent.getIntExtra(Constants.Expand.EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(Constants.Expand.EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(Constants.Expand.EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(Constants.Expand.EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(Constants.Expand.EXTRA_FILENAME);
                // Saving needs the save flag and a filename that is not empty; a null filename
                // passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                final boolean save = !"".equals(filename)
                        && intent.getBooleanExtra(Constants.Expand.EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else {
                    if (listToExpand != null) {
                        // If list passed then get expanding instructions string arrays
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(listToExpand.id, listToExpand.title);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypesTexts = resources.getStringArray(trackTypesResId);
                                expander.extras.put("mode", listToExpand.extras.get("mode"));
                                expander.extras.put("options", listToExpand.extras.get("options"));
                                expander.extras.put("flags", listToExpand.extras.get("flags"));
                                expander.extras = listToExpand.extras;
                                // Blocking call; the four arrays give the expander its
                                // instructions, and build() yields the new playlist, or null when
                                // expansion failed.
                                playlistExpanded = expander.expand(files, titles, descriptions, trackTypesTexts).build();
                            }
                        }
                    }
                }
                // Cancellation takes precedence over a result, so a list built just before a
                // cancel is discarded.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    if (playlistExpanded == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // AudioService is told first, broadcastExpanded then makes the expanded
                        // list the loaded one, and only after that is it saved, so receivers see
                        // EXPANDED before SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlistExpanded);
                        broadcastExpanded(playlistExpanded);
                        if (save)
                            savePlaylist(playlistExpanded, filename);
                    }
                }
            }
        } else if (Constants.Save.ACTION.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // With no loaded playlist, or a null or empty filename, savePlaylist reports
            // ERROR_SAVING instead of writing.
            savePlaylist(getLoadedPlaylist(),
                    intent.getStringExtra(Constants.Save.EXTRA_FILENAME));
        } else if (Constants.Cancel.ACTION.equals(action)) {
            // Cancelling is handled in onStartCommand()
        }
    }

    /**
     * Creates a fresh loader, blocks while it reads the file, then accepts the playlist only if it
     * is young enough; any other outcome returns null, with the reason left in status for the
     * caller.
     */
    private Playlist loadPlaylist(String filename, long maxMilliSeconds) {
        Playlist list = null;
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                final long now = System.currentTimeMillis();
                loader.load(this, filename); // blocking call
                // A cancelled load returns null without changing status; the caller then finds
                // loader.isCancelled() and sets CANCELLED_LOADING itself.
                if (loader.hasFailed() && !loader.isCancelled())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                if (loader.isCancelled() || loader.hasFailed())
                    return null;
                final long createTime = loader.timestamp;
                // Age is measured from the time this load started; for example, with max
                // 86,400,000 ms, a playlist created 7,200,000 ms earlier is FRESH, while a
                // timestamp in the future gives a negative age and STALE.
                final long playlistAge = now - createTime;
                // A limit of zero or less turns off the age check, which is how createLoadIntent
                // requests a load of any age.
                if ((maxMilliSeconds <= 0)
                        || (playlistAge >= 0 && playlistAge <= maxMilliSeconds)) {
                    list = loader.getPlaylist(this); // blocking call
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(list);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return list;
    }

    /**
     * Writes the list through a new PlaylistLoader; success sets SAVED and broadcasts it, while a
     * null list, a null or empty filename, or an IOException each end in ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist list, String filename) {
        if (list != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader field means onDestroy sees this saving loader, which it leaves
            // running because status is SAVING.
            loader = new PlaylistLoader(list);

            if (loader == null) {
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
        // Reached only when the save did not return early.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the in-memory status and the stored copy in step, so readStatus in other components
     * sees every phase change.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        persistStatus(Constants.Const.PREFS_KEY_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(Constants.Const.PREFS_NAME,
                MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so the stored status is on disk before the next
                // step on the worker thread runs.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN until a status has been stored; a stored string that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(
                Constants.Const.PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(Constants.Const.PREFS_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(
                    Constants.Const.PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Expansion counts as loading too, so this is true for both LOADING and EXPANDING.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Passes a max age of 0, so loadPlaylist skips the age check and any saved playlist it can
     * read is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Constants.Load.ACTION, null, context,
                Audioplayer_1592590857_6df45ff325_PlaylistManager.class);
        intent.putExtra(Constants.Load.EXTRA_FILENAME, filename);
        intent.putExtra(Constants.Load.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastLoaded(Playlist list, String filename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix()
                + Constants.Broadcast.PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A null list sends nothing; otherwise the list becomes the loaded playlist before
        // receivers hear about it, so they can read it via getLoadedPlaylist.
        if (list != null) {
            setLoadedPlaylist(list);
            intent.putExtra(Constants.Broadcast.EXTRA_FILENAME, filename);
            intent.putExtra(Constants.Broadcast.EXTRA_PLAYLIST_ID, list.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix()
                + Constants.Broadcast.PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Constants.Broadcast.EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Always carries the current status name; filename and playlist id are added only when they
     * are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix()
                + Constants.Broadcast.ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                Constants.Broadcast.EXTRA_STATUS,
                status.name()
        );
        if (filename != null)
            intent.putExtra(Constants.Broadcast.EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(Constants.Broadcast.EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist list) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix()
                + Constants.Broadcast.PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (list != null) {
            setLoadedPlaylist(list);
            intent.putExtra(Constants.Broadcast.EXTRA_PLAYLIST_ID, list.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Action strings begin with ACTION_PREFIX, and extra keys begin with PACKAGE followed by
     * ".PlaylistManager.extra."; the outer class can read the private fields because they are
     * nested inside it.
     */
    static class Constants {

        protected static class Load {

            private static final String ACTION = Audioplayer_1592590857_6df45ff325_PlaylistManager.ACTION_PREFIX
                    + "action.LOAD";

            /**
             * Load, Expand, Save and Broadcast all define EXTRA_FILENAME as this same string, so
             * one key works for every action.
             */
            private static final String EXTRA_FILENAME =
                    Audioplayer_1592590857_6df45ff325_PlaylistManager.PACKAGE
                            + ".PlaylistManager.extra.FILENAME";

            private static final String EXTRA_MAX_AGE_MILLISECS =
                    Audioplayer_1592590857_6df45ff325_PlaylistManager.PACKAGE
                            + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

            private static final long MAX_AGE_MILLISECS_DEFAULT = 24 * 3600000L;
        }

        protected static class Expand {

            private static final String ACTION = Audioplayer_1592590857_6df45ff325_PlaylistManager.ACTION_PREFIX
                    + "action.EXPAND";

            private static final String EXTRA_FILES_RES_ID =
                    Audioplayer_1592590857_6df45ff325_PlaylistManager.PACKAGE
                            + ".PlaylistManager.extra.FILES_RES_ID";

            private static final String EXTRA_TITLES_RES_ID =
                    Audioplayer_1592590857_6df45ff325_PlaylistManager.PACKAGE
                            + ".PlaylistManager.extra.TITLES_RES_ID";

            private static final String EXTRA_DESCRIPTIONS_RES_ID =
                    Audioplayer_1592590857_6df45ff325_PlaylistManager.PACKAGE
                            + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";

            private static final String EXTRA_TRACK_TYPES_RES_ID =
                    Audioplayer_1592590857_6df45ff325_PlaylistManager.PACKAGE
                            + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

            private static final String EXTRA_SAVE_AFTER_EXPANDING =
                    Audioplayer_1592590857_6df45ff325_PlaylistManager.PACKAGE
                            + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

            private static final String EXTRA_FILENAME =
                    Audioplayer_1592590857_6df45ff325_PlaylistManager.PACKAGE
                            + ".PlaylistManager.extra.FILENAME";
        }

        protected static class Save {

            private static final String ACTION = Audioplayer_1592590857_6df45ff325_PlaylistManager.ACTION_PREFIX
                    + "action.SAVE";

            private static final String EXTRA_FILENAME =
                    Audioplayer_1592590857_6df45ff325_PlaylistManager.PACKAGE
                            + ".PlaylistManager.extra.FILENAME";
        }

        protected static class Cancel {

            private static final String ACTION = Audioplayer_1592590857_6df45ff325_PlaylistManager.ACTION_PREFIX
                    + "action.CANCEL";
        }

        /**
         * These are suffixes only; the full broadcast action is getActionPrefix() plus one of
         * them, and receivers must filter on that whole string.
         */
        protected static class Broadcast {

            private static final String PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";

            private static final String PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";

            private static final String PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";

            private static final String PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";

            private static final String ERROR = "broadcast.ERROR";

            private static final String EXTRA_STATUS =
                    Audioplayer_1592590857_6df45ff325_PlaylistManager.PACKAGE
                            + ".PlaylistManager.extra.STATUS";

            private static final String EXTRA_FILENAME =
                    Audioplayer_1592590857_6df45ff325_PlaylistManager.PACKAGE
                            + ".PlaylistManager.extra.FILENAME";

            private static final String EXTRA_PLAYLIST_ID =
                    Audioplayer_1592590857_6df45ff325_PlaylistManager.PACKAGE
                            + ".PlaylistManager.extra.PLAYLIST_ID";
        }

        private static class Const {

            /**
             * The preferences file is named after NAME, and under key STATUS it holds one
             * PlaylistStatus name.
             */
            private static final String PREFS_NAME = Audioplayer_1592590857_6df45ff325_PlaylistManager.NAME;

            private static final String PREFS_KEY_STATUS = "STATUS";
        }
    }
}
