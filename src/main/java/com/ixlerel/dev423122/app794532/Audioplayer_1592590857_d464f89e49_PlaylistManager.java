/*
 * Runs playlist jobs one at a time on the IntentService worker thread. LOAD reads a stored
 * playlist and checks its age, EXPAND merges string-array resources into the loaded playlist, and
 * SAVE writes that playlist to a file. Each job updates a status that is kept both in a field and
 * in private SharedPreferences, so the static helpers can query progress from any context. Results
 * go out as local broadcasts, and the static loadedPlaylist holds the latest good playlist. A
 * CANCEL intent is handled on the main thread in onStartCommand, which flags the loader and
 * expander the worker is using.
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

public class Audioplayer_1592590857_d464f89e49_PlaylistManager extends IntentService
{

    /**
     * The name passed to super names the worker thread. UNKNOWN is set only in memory here, so
     * readStatus keeps returning whatever an earlier instance persisted until the first setStatus
     * call.
     */
    public Audioplayer_1592590857_d464f89e49_PlaylistManager()
    {
        super("Audioplayer_1592590857_d464f89e49_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Replaces the playlist that EXPAND and SAVE work on; the field is static, so the value
     * outlives service instances.
     */
    static void setLoadedPlaylist(Playlist playlist)
    {
        loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast helper sends through this manager, so it must exist before any intent is
        // handled.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader that is still pending or running is marked cancelled, except during SAVING, so
        // a save in progress is not abandoned; an active expander is cancelled outright.
        if(status != PlaylistStatus.SAVING && (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())))
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if(expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // CANCEL is caught here, on the main thread, because onHandleIntent runs queued intents
        // one by one and would only reach it after the current job ends. The intent is still
        // handed to super and queued, but onHandleIntent does no work for it.
        if(intent != null && "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            // The flag is set as well as the workers' states, so onHandleIntent also sees the
            // cancel when the loader or expander does not exist yet.
            cancelled = true;
            if(playlistFile != null)
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if(expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent == null)
            return;
        String action = intent.getAction();
        if("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.action.LOAD".equals(action))
        {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
            // The default 0x5265c00 is 86,400,000 ms, or 24 hours, and applies when the sender
            // gives no limit; a value of 0 or less turns the age check off.
            long maxAge = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
            if(filename == null || "".equals(filename))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else
            {
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation is checked before the result, so a playlist that finished loading
                // is still discarded with CANCELLED_LOADING if a cancel arrived meanwhile.
                if(cancelled || playlistFile != null && playlistFile.isCancelled() || expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else
                if(playlist != null)
                {
                    if(playlist != null)
                    {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory("android.intent.category.DEFAULT");
                        // Set before sending, so receivers that call getLoadedPlaylist get the new
                        // playlist.
                        loadedPlaylist = playlist;
                        broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
                        broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        localBroadcastManager.sendBroadcast(broadcast);
                    }
                } else
                {
                    // Reached when loadPlaylist returns null without a cancel; the STATUS extra
                    // tells receivers why, for example STALE, NOT_FOUND or ERROR_LOADING.
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory("android.intent.category.DEFAULT");
                    broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
                    broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
                    localBroadcastManager.sendBroadcast(broadcast);
                }
            }
            return;
        }
        if("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.action.EXPAND".equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion always starts from the static loadedPlaylist, so a LOAD or
            // setLoadedPlaylist must come first; otherwise an error is broadcast with neither
            // filename nor id.
            Playlist sourcePlaylist = loadedPlaylist;
            if(sourcePlaylist == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistId = sourcePlaylist.id;
            // Each id defaults to 0 and goes straight to getStringArray, which throws
            // Resources.NotFoundException for an id that names no string array, so callers must
            // supply all four.
            int filesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
            // Only an empty filename turns saving off; a null filename with the flag set still
            // reaches savePlaylist, which then reports ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            Playlist playlist;
            if(cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourcePlaylist.id);
                return;
            } else
            if(sourcePlaylist != null)
            {
                Resources resources = getResources();
                if(resources != null)
                {
                    // Kept in the field rather than a local, so onStartCommand and onDestroy can
                    // cancel it while expand runs.
                    expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.folder);
                    if(expander != null)
                    {
                        String files[] = resources.getStringArray(filesResId);
                        String titles[] = resources.getStringArray(titlesResId);
                        String descriptions[] = resources.getStringArray(descriptionsResId);
                        String trackTypes[] = resources.getStringArray(trackTypesResId);
                        // The expander starts from the source playlist's own lists; expand then
                        // takes the four resource arrays, and build produces the resulting
                        // playlist.
                        expander.files = sourcePlaylist.files;
                        expander.titles = sourcePlaylist.titles;
                        expander.descriptions = sourcePlaylist.descriptions;
                        expander.trackTypes = sourcePlaylist.trackTypes;
                        playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                    } else
                    {
                        playlist = null;
                    }
                } else
                {
                    playlist = null;
                }
            } else
            {
                playlist = null;
            }
            // Checked before the null test, so a cancelled expansion is reported as
            // CANCELLED_EXPANDING even when build returned null.
            if(expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if(playlist == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the expanded playlist, as does loadedPlaylist below.
            AudioService.onPlaylistExpanded(playlist);
            if(playlist != null)
            {
                Intent broadcast = new Intent();
                broadcast.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                broadcast.addCategory("android.intent.category.DEFAULT");
                loadedPlaylist = playlist;
                broadcast.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                localBroadcastManager.sendBroadcast(broadcast);
            }
            // Runs after the expanded broadcast and after loadedPlaylist is replaced, so the
            // save's own SAVED or error broadcast comes second.
            if(saveAfterExpanding)
            {
                savePlaylist(playlist, filename);
            }
            return;
        }
        if("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.action.SAVE".equals(action))
        {
            setStatus(PlaylistStatus.SAVING);
            // Saves the static loadedPlaylist; a null playlist or a missing filename ends in
            // ERROR_SAVING.
            savePlaylist(loadedPlaylist, intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME"));
            return;
        }
        "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.action.CANCEL".equals(action);
    }

    private Playlist loadPlaylist(String filename, long maxAge)
    {
        // The new loader is published in the volatile field before load starts, so a cancel from
        // the main thread can mark its state while load runs.
        playlistFile = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader loader = playlistFile;
        Playlist playlist = null;
        if(loader != null)
        {
            try
            {
                // Time is taken before load, so slow reading does not add to the measured age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if(!playlistFile.isCancelled() && !playlistFile.hasFailed())
                {
                    // age of the stored playlist; anything older than the limit counts as stale
                    long age = now - playlistFile.timestamp;
                    // Worked case: with maxAge 86,400,000 and a timestamp 90,000,000 ms before
                    // now, the age exceeds the limit and STALE is set; a timestamp in the future
                    // gives a negative age and is also stale. In both cases playlist stays null.
                    if(maxAge > 0L && (age < 0L || age > maxAge))
                    {
                        setStatus(PlaylistStatus.STALE);
                    } else
                    {
                        // Only a fresh playlist is passed to AudioService and returned, and it is
                        // passed before onHandleIntent broadcasts it.
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else
                if(playlistFile.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch(FileNotFoundException e)
            {
                // This catch must stay ahead of the IOException one, because Java rejects a
                // subclass catch placed after its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes through a new loader that wraps the playlist and is stored in playlistFile; while the
     * status is SAVING, onDestroy leaves it running. Success returns early with SAVED and a saved
     * broadcast, while a null playlist, a null or empty filename, or an IOException fall through
     * to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if(playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if(playlistFile == null)
                return;
            try
            {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus newStatus)
    {
        // Each change is also persisted; commit writes synchronously, so a readStatus that follows
        // sees the new value.
        status = newStatus;
        saveStatusPreference("STATUS", newStatus);
    }

    private void saveStatusPreference(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        if(editor == null)
            return;
        editor.putString(key, status.name());
        editor.commit();
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        // Returns UNKNOWN when nothing has been stored. A stored string that is not a
        // PlaylistStatus name makes valueOf throw IllegalArgumentException. The value persists
        // after the service stops, so these helpers report the last status written, not whether a
        // job is running.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager", Context.MODE_PRIVATE);
        if(prefs == null || !prefs.contains("STATUS"))
            return status;
        return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.action.LOAD", null, context, Audioplayer_1592590857_d464f89e49_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        // MAX_AGE is 0, so loads started this way skip the staleness check and never end as STALE.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    private void broadcastSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId)
    {
        // Reads the status field, so callers set the status first. Filename and id are added only
        // when they are non-null, so receivers must handle their absence.
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
        if(filename != null)
            intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        if(playlistId != null)
            intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        localBroadcastManager.sendBroadcast(intent);
    }

    public static String getActionPrefix()
    {
        // Common start of every action and broadcast string here, followed by "action." or
        // "broadcast." and the name; extras use a different prefix.
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.";
    }

    /**
     * Static and shared by every instance: the playlist that LOAD sets and EXPAND and SAVE read.
     */
    private static Playlist loadedPlaylist;
    /**
     * The volatile fields are written on the worker thread and read on the main thread in
     * onStartCommand and onDestroy, or the other way round.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile PlaylistStatus status;
}
