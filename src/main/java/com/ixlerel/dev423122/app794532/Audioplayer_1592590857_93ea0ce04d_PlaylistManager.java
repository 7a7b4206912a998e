/*
 * Runs playlist loading, expanding and saving as queued background jobs in an IntentService. Each
 * job records its phase as a PlaylistStatus in private SharedPreferences and reports its outcome
 * through local broadcasts. onStartCommand catches a cancel intent on the calling thread, so it
 * can flag the running loader or expander while onHandleIntent is still busy. A successful load or
 * expand is stored in the static currentPlaylist, which later EXPAND and SAVE jobs read, and is
 * also passed to AudioService. The static readStatus helpers let other components query the stored
 * phase without binding to the service.
 */
package com.ixlerel.dev423122.app794532;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592590857_93ea0ce04d_PlaylistManager extends android.app.IntentService
{

    /**
     * Actions and broadcasts share ACTION_PREFIX, but the extras use a separate EXTRA_PREFIX,
     * which lacks the class segment, so extra keys must be taken from these constants rather than
     * rebuilt from the action prefix.
     */
    static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_93ea0ce04d.PlaylistManager.";
    static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile; its
     * current name is also what the error and not-loaded broadcasts report in EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only ever set to true here, so once a cancel arrives, any later LOAD or EXPAND handled by
     * the same service instance takes the cancelled path.
     */
    private volatile boolean cancelled;
    /**
     * Holds whichever loader was created last, for loading or for saving, so that cancel and
     * onDestroy can reach the job that is running.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives each service instance; it is set when a load or expand succeeds, and
     * read as the source for EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcaster;

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1592590857_93ea0ce04d_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1592590857_93ea0ce04d_PlaylistManager()
    {
        // IntentService uses this name for its single worker thread, which handles queued intents
        // one at a time.
        super(Audioplayer_1592590857_93ea0ce04d_PlaylistManager.class.getSimpleName());
        this.status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Created before any intent is handled, since every broadcast method relies on it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader that is saving is left running so the write can finish, while a loader that is
        // loading is marked cancelled; the expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Cancel is handled here because onStartCommand runs at once on the main thread, while
        // onHandleIntent would only reach the cancel intent after the current job finished.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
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
        // The cancel intent is still passed on and queued, but onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                savePlaylistStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With the extra missing, the maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms;
                // loadIntent passes 0, which turns the age check off.
                final long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);

                if (filename == null || "".equals(filename)) {
                    savePlaylistStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist loadedPlaylist = loadPlaylist(filename, maxAgeInMillis);
                // Cancellation is checked before the result, so a playlist that loaded fully is
                // still dropped once cancel has arrived.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    savePlaylistStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null result means stale, not found or failed; loadPlaylist has already stored
                // the matching status, and the broadcast carries it.
                if (loadedPlaylist == null) {
                    broadcastPlaylistNotLoaded(filename);
                    return;
                }

                if (loadedPlaylist != null) {
                    broadcastPlaylistLoaded(filename, loadedPlaylist);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                savePlaylistStatus(PlaylistStatus.EXPANDING);

                // Reads the static field once, so a concurrent setCurrentPlaylist cannot change
                // which playlist this job expands.
                final Playlist playlistToExpand = currentPlaylist;

                String playlistToExpandId = null;
                if (playlistToExpand != null) {
                    playlistToExpandId = playlistToExpand.id;
                }
                else {
                    savePlaylistStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // A missing extra defaults to 0, so callers must supply all four array resource
                // ids for the lookups below.
                final int listItemFilesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int listItemTitlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int listItemDescriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int listItemTrackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Needs the flag and a filename that is not empty; a null filename passes this
                // test, but savePlaylist then rejects it with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                Playlist expandedPlaylist = null;

                if (cancelled) {
                    savePlaylistStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToExpand.id);
                    return;
                }
                else if (playlistToExpand != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // Kept in the field so a cancel arriving during expand() can reach it.
                        expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                        if (expander != null) {
                            final String[] files = res.getStringArray(listItemFilesId);
                            final String[] titles = res.getStringArray(listItemTitlesId);
                            final String[] descriptions = res.getStringArray(listItemDescriptionsId);
                            final String[] trackTypes = res.getStringArray(listItemTrackTypesId);

                            // Copies the four source entries from the original playlist into the
                            // expander's extras before expanding.
                            expander.extras.put("sourceKey", playlistToExpand.extras.get("sourceKey"));
                            expander.extras.put("sourceType", playlistToExpand.extras.get("sourceType"));
                            expander.extras.put("sourceRoot", playlistToExpand.extras.get("sourceRoot"));
                            expander.extras.put("sourceFlag", playlistToExpand.extras.get("sourceFlag"));
                            // The four arrays are passed in parallel, and the built result becomes
                            // the new playlist.
                            expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Cancellation is tested before the null check, so a cancelled expand reports
                // CANCELLED_EXPANDING and not ERROR_EXPANDING.
                if (expander != null && expander.isCancelled()) {
                    savePlaylistStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistToExpandId);
                    return;
                }
                if (expandedPlaylist == null) {
                    savePlaylistStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistToExpandId);
                    return;
                }
                // The status is stored first, then AudioService is told, then the broadcast
                // replaces currentPlaylist.
                savePlaylistStatus(PlaylistStatus.EXPANDED);

                // Receives the expanded playlist.
                AudioService.onPlaylistExpanded(expandedPlaylist);

                if (expandedPlaylist != null) {
                    broadcastPlaylistExpanded(expandedPlaylist);
                }

                // On this path, savePlaylist sets the status to SAVING and then to SAVED or
                // ERROR_SAVING, so EXPANDED does not stay stored.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                    return;
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                savePlaylistStatus(PlaylistStatus.SAVING);
                // Saves whatever the static playlist is when the job runs; a null playlist or
                // filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Returns a playlist only when the load succeeded, was not cancelled and the playlist is fresh
     * enough; every other path returns null after storing a status, except cancellation, which
     * leaves the status to the caller.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillisec)
    {
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }

        Playlist playlist = null;
        try {
            // Taken before loading, so the load time itself does not add to the playlist's age.
            long timeNow = System.currentTimeMillis();
            loader.load(this, filename);

            if (!loader.isCancelled() && !loader.hasFailed()) {
                final long playlistAge = timeNow - loader.timestamp;
                // With a maximum of 86,400,000 and a timestamp 90,000,000 ms before timeNow, the
                // age exceeds the limit, so the status is STALE and null is returned. A negative
                // age, meaning a timestamp after timeNow, also counts as stale, and a maximum of
                // zero or less skips the check.
                if (maxAgeInMillisec > 0 && (playlistAge < 0 || playlistAge > maxAgeInMillisec)) {
                    savePlaylistStatus(PlaylistStatus.STALE);
                }
                else {
                    playlist = loader.getPlaylist(this);
                    savePlaylistStatus(PlaylistStatus.FRESH);
                    // AudioService receives the playlist before the caller broadcasts it.
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            else if (loader.hasFailed()) {
                savePlaylistStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException e) {
            // This catch must come before IOException, because FileNotFoundException is its
            // subclass and Java rejects an unreachable catch.
            savePlaylistStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            savePlaylistStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename)) {
            savePlaylistStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return; // there's nothing to do
        }
        savePlaylistStatus(PlaylistStatus.SAVING);

        // Replaces the loader field, and onDestroy skips cancelling it while the status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            savePlaylistStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            // Returning early on success keeps the error status and broadcast below for the
            // exception path only.
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        savePlaylistStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void savePlaylistStatus(PlaylistStatus status)
    {
        // Updates the field before persisting, because the broadcasts read the field and not the
        // preferences.
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status)
    {
        final SharedPreferences sharedPreferences = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_93ea0ce04d.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus in another component sees the new
                // value once this returns.
                editor.commit();
            }
        }
    }

    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Uses the same preferences name and "STATUS" key that saveStatus writes; when the key is
        // absent, UNKNOWN is returned.
        final SharedPreferences sharedPreferences = context.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_93ea0ce04d.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        // EXPANDING also counts as loading here, and isSaving counts it as saving too, so during
        // an expand all three helpers return true.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Intent loadIntent(Context context, String filename)
    {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_93ea0ce04d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 disables the staleness check, so any playlist that reads without
        // error is returned.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastPlaylistLoaded(String filename, Playlist loadedPlaylist)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sets the shared playlist before sending, so receivers that call getCurrentPlaylist get
        // the new one.
        setCurrentPlaylist(loadedPlaylist);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status stored by loadPlaylist (STALE, NOT_FOUND or ERROR_LOADING), so
        // receivers can tell these cases apart.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist expandedPlaylist)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        setCurrentPlaylist(expandedPlaylist);
        intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the status last stored by savePlaylistStatus; filename and playlist id are added
        // only when known.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }
}
