/*
 * Runs playlist work on an IntentService worker thread. LOAD reads a playlist file and keeps it
 * only if it is new enough, EXPAND builds a larger playlist from the current one plus four
 * string-array resources, and SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus both in a field and in private shared preferences, so other components can poll
 * it through readStatus and the is... helpers. Results go out as local broadcasts, and a
 * successful LOAD or EXPAND replaces the static current playlist. A CANCEL intent is handled in
 * onStartCommand on the main thread, and onDestroy cancels work that is still busy, except a
 * loader while status is SAVING.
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

public class Audioplayer_1592590857_e0fe425e54_PlaylistManager extends IntentService
{
    /**
     * Shared by every instance and by callers of the static accessors. Here only a successful LOAD
     * or EXPAND replaces it and SAVE reads it, so it is null until one of them succeeds or
     * setCurrentPlaylist is called.
     */
    private static Playlist    currentPlaylist;
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Volatile because the main thread reads and cancels these in onStartCommand and onDestroy
     * while the worker thread creates them; each LOAD or save replaces the loader, so only the
     * latest one can be cancelled.
     */
    private volatile Playlist.PlaylistLoader   playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Holds the last value written to preferences; broadcastError and the not-loaded broadcast
     * send its name, so setStatus must run before those broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent; LOAD checks it after loading and EXPAND checks it before
     * expanding.
     */
    private volatile boolean        cancelled;
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    public Audioplayer_1592590857_e0fe425e54_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1592590857_e0fe425e54_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Created here because the service has no usable Context in its constructor; every
        // broadcast method depends on it.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader that is still working is marked cancelled by writing its state directly, but
        // not while status is SAVING, so a save in progress is left to finish; the expander is
        // cancelled whenever it is pending or running.
        if(status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isLoading()
                                                                         || playlistLoader.isSaving())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // IntentService calls this on the main thread before queuing the intent, so CANCEL takes
        // effect at once instead of waiting behind a long LOAD or EXPAND in onHandleIntent.
        if(intent != null) {
            final String action = intent.getAction();
            if(ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if(playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if(playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service leads to onDestroy, which repeats the cancellation for
                // anything still busy.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed on to be queued for onHandleIntent; the
        // CANCEL branch there does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent != null) {

            final String action = intent.getAction();
            if(ACTION_LOAD.equals(action)) {

                // Written first so isLoadingOrExpanding reports true while the file is read.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, a file up to 86400000 ms (24 hours) old counts as fresh;
                // createLoadIntent always sends 0, which accepts any age.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);

                // A missing or empty name fails before any loader is created; for a null name the
                // error broadcast has no filename extra.
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                // Checked after loading because a cancel can arrive from the main thread at any
                // time. It wins even when a playlist was read, and that playlist is then neither
                // stored as current nor broadcast.
                if(cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander
                                                                                     != null && playlistExpander
                    .isCancelled())) {

                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if(loadedPlaylist == null) {

                        // Sent when nothing usable was loaded; the status extra, such as STALE,
                        // NOT_FOUND or ERROR_LOADING, tells receivers why.
                        Intent notLoaded = new Intent();
                        notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoaded.putExtra(EXTRA_STATUS, status.name());
                        notLoaded.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(notLoaded);
                        return;
                    }
                    if(loadedPlaylist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before broadcasting, so a receiver that
                        // calls getCurrentPlaylist sees the new one.
                        currentPlaylist = loadedPlaylist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        broadcaster.sendBroadcast(broadcast);
                    }
                }
            } else if(ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so the source cannot change during expansion; its id is
                // reused in the later error broadcasts.
                final Playlist existing = currentPlaylist;
                final String playlistId;
                if(existing != null) {
                    playlistId = existing.id;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Resources res = null;
                // The four ids name string arrays of files, titles, descriptions and track types;
                // each defaults to 0 when its extra is absent.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String expandedPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the flag and a name other than the empty string; a null name still
                // passes this test, and savePlaylist then reports ERROR_SAVING.
                boolean shouldSave = !"".equals(
                    expandedPlaylistFilename) && intent.getBooleanExtra(
                    EXTRA_SAVE_AFTER_EXPANDING,
                    false);
                Playlist expandedPlaylist = null;
                // A cancel received before this point stops here without building anything;
                // existing is known to be non-null by now.
                if(cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, existing.id);
                    return;
                } else if(existing != null) {
                    res = getResources();
                    if(res != null) {
                        playlistExpander = new Playlist.PlaylistExpander(
                            existing.id,
                            existing.title);
                        if(playlistExpander != null) {

                            final String[] audioFiles = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] descrs = res.getStringArray(descrResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);
                            // Metadata other than id and title is copied field by field, since the
                            // constructor takes only those two.
                            playlistExpander.subtitle = existing.subtitle;
                            playlistExpander.author = existing.author;
                            playlistExpander.description = existing.description;
                            playlistExpander.artwork = existing.artwork;

                            // This call holds the worker thread for the whole expansion, which is
                            // why onStartCommand and onDestroy can cancel it from the main thread.
                            expandedPlaylist = playlistExpander.expand(
                                audioFiles,
                                titles,
                                descrs,
                                trackTypes).build();
                        }
                    }
                }
                // Cancellation is checked before the result, so a playlist built after a late
                // cancel is still discarded.
                if(playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                // On success the status becomes EXPANDED before AudioService is told, then the
                // static playlist is replaced and broadcast, and a save, if asked for, runs last,
                // moving the status on to SAVED or ERROR_SAVING.
                if(expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Passes the expanded playlist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if(expandedPlaylist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcaster.sendBroadcast(broadcast);
                    }
                    if(shouldSave) {
                        savePlaylist(expandedPlaylist, expandedPlaylistFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if(ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and reports ERROR_SAVING for a null current
                // playlist or a null or empty name.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                    currentPlaylist,
                    intent.getStringExtra(EXTRA_FILENAME));
            } else if(ACTION_CANCEL.equals(action)) {}
        }
    }

    /**
     * Returns the playlist only when the file loaded, was neither cancelled nor failed and passed
     * the age test; other outcomes return null and leave a status giving the reason, except a
     * cancel, which leaves LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {

        // Stored in the field before loading so the main thread can cancel it while it loads.
        playlistLoader = new Playlist.PlaylistLoader();
        Playlist loadedPlaylist = null;
        if(playlistLoader != null) {
            try {
                // now is taken before load, so the time spent reading does not count toward the
                // file's age.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if(!(playlistLoader.isCancelled() || playlistLoader.hasFailed())) {
                    final long fileAge = now - playlistLoader.timestamp;
                    // A maxAgeMillis of 0 or less accepts any age. Otherwise, with now at
                    // 10,000,000 and timestamp at 9,000,000, the age of 1,000,000 is within
                    // 86,400,000 and counts as FRESH; a timestamp after now gives a negative age,
                    // which is STALE.
                    if(maxAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillis)) {
                        loadedPlaylist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, on the worker thread, before onHandleIntent's
                        // cancel check and before the static playlist is replaced.
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if(playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch(FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist or a null or empty name fails without touching the loader field.
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces the load loader in the field, so from here on a CANCEL marks this save loader
        // instead; onDestroy skips it while status is SAVING.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if(playlistLoader == null) {
            return;
        }
        try {
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            // Sent only after SAVED is stored, so receivers that call readStatus see the final
            // state.
            broadcastSaved(filename);
        } catch(IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
    }

    private void setStatus(PlaylistStatus statusToSet)
    {
        // The field feeds broadcast extras in this process; the preference lets readStatus answer
        // from any ContextWrapper without reaching the service.
        status = statusToSet;
        saveStatusPreference("STATUS", status);
    }

    private void saveStatusPreference(String key, PlaylistStatus status)
    {
        SharedPreferences sp = getSharedPreferences(
            sharedPreferencesFile,
            Context.MODE_PRIVATE);
        if(sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if(editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on this worker thread, so the value is stored before
                // the next step runs.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; a stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sp = contextWrapper.getSharedPreferences(
            sharedPreferencesFile,
            Context.MODE_PRIVATE);
        if(sp != null) {
            if(sp.contains("STATUS")) {
                return PlaylistStatus.valueOf(
                    sp.getString(
                        "STATUS",
                        PlaylistStatus.UNKNOWN.name()));
            } else {
                return status;
            }
        } else {
            return status;
        }
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);
        // These helpers read the stored value, so they reflect the last setStatus of any instance,
        // even after the service has stopped.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Builds an explicit LOAD intent for this service; the max age of 0 turns off the staleness
     * check, so a file of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent load = new Intent(
            ACTION_LOAD,
            null,
            context,
            Audioplayer_1592590857_e0fe425e54_PlaylistManager.class);

        load.putExtra(EXTRA_FILENAME, filename);
        load.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);

        return load;
    }

    private void broadcastSaved(String filename)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }

    /**
     * The status name is always sent, but filename and playlist id only when non-null, so
     * receivers must allow either to be absent.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            error.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(error);
    }

//region Fields
    private static final String PACKAGE = "com.ixlerel.dev423122.app794532";

    /**
     * One preferences file holds the single STATUS key that setStatus writes and readStatus reads.
     */
    private static final String sharedPreferencesFile = PACKAGE + ".Audioplayer_1592590857_e0fe425e54.PlaylistManager";

    /**
     * Actions and broadcasts share this prefix; getActionPrefix returns it to other classes.
     */
    private static final String ACTION_PREFIX = PACKAGE + ".Audioplayer_1592590857_e0fe425e54"
                                                + ".PlaylistManager.";
    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX
                                                            + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
                                                                + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED =
        ACTION_PREFIX + "broadcast" + ".PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
        ACTION_PREFIX + "broadcast" + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Extra keys are built from PACKAGE and .PlaylistManager.extra, without the rest of
     * ACTION_PREFIX.
     */
    private static final String EXTRA_FILES_RES_ID =
        PACKAGE + ".PlaylistManager.extra" + ".FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
        PACKAGE + ".PlaylistManager.extra" + ".TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        PACKAGE + ".PlaylistManager." + "extra" + ".DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        PACKAGE + ".PlaylistManager." + "extra" + ".TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        PACKAGE + ".PlaylistManager." + "extra" + ".SAVE_AFTER_EXPANDING";

    private static final String EXTRA_FILENAME = PACKAGE + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = PACKAGE + ".PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
        PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
//endregion
}
