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

/**
 * IntentService handling LOAD, EXPAND and SAVE one intent at a time on a worker thread; each
 * step's status is also written to shared preferences so other components can poll it through
 * readStatus.
 */
public class Audioplayer_1592590857_d464f89e49_PlaylistManager extends IntentService
{

    public Audioplayer_1592590857_d464f89e49_PlaylistManager()
    {
        super("Audioplayer_1592590857_d464f89e49_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * The loaded playlist is static, so it outlives this service instance and is shared with any
     * caller in the same process.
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
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A loader that is saving is left running so the save can finish; only a pending or
        // running load is marked cancelled.
        if(status != PlaylistStatus.SAVING && (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())))
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if(expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // CANCEL is handled here on the main thread because onHandleIntent runs queued intents one
        // by one, so a queued cancel would only arrive after the work it should stop.
        if(intent != null && "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if(playlistFile != null)
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if(expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, i, j);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent == null)
            return;
        String s = intent.getAction();
        if("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.action.LOAD".equals(s))
        {
            setStatus(PlaylistStatus.LOADING);
            String obj = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
            // 0x5265c00 is 86,400,000 ms, one day, used when the caller gives no maximum age.
            long l = intent.getLongExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
            if(obj == null || "".equals(obj))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(obj, null);
            } else
            {
                Playlist playlist2 = loadPlaylist(obj, l);
                // Cancellation is checked after loading even when a playlist came back, so a
                // cancelled load never replaces loadedPlaylist.
                if(cancelled || playlistFile != null && playlistFile.isCancelled() || expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(obj, null);
                } else
                if(playlist2 != null)
                {
                    if(playlist2 != null)
                    {
                        Intent intent1 = new Intent();
                        intent1.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent1.addCategory("android.intent.category.DEFAULT");
                        // loadedPlaylist is set before the broadcast goes out, so receivers can
                        // read it through getLoadedPlaylist.
                        loadedPlaylist = playlist2;
                        intent1.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", obj);
                        intent1.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist2.id);
                        localBroadcastManager.sendBroadcast(intent1);
                    }
                } else
                {
                    Intent intent2 = new Intent();
                    intent2.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent2.addCategory("android.intent.category.DEFAULT");
                    // status here is whatever loadPlaylist left, such as STALE, NOT_FOUND or
                    // ERROR_LOADING, so receivers can tell why nothing was loaded.
                    intent2.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
                    intent2.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", obj);
                    localBroadcastManager.sendBroadcast(intent2);
                }
            }
            return;
        }
        if("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.action.EXPAND".equals(s))
        {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist1 = loadedPlaylist;
            if(playlist1 == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String obj = playlist1.id;
            int i = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", 0);
            int j = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", 0);
            int k = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int il = intent.getIntExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String s1 = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME");
            // Saving after expansion needs the SAVE_AFTER_EXPANDING flag; an empty filename
            // switches it off, and a null filename is refused later in savePlaylist.
            boolean flag = !"".equals(s1) && intent.getBooleanExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            Playlist playlist;
            if(cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist1.id);
                return;
            } else
            if(playlist1 != null)
            {
                Resources resources = getResources();
                if(resources != null)
                {
                    // The expander starts from the current playlist's files, titles, descriptions
                    // and track types and adds the four resource arrays to them.
                    expander = new Playlist.PlaylistExpander(playlist1.id, playlist1.folder);
                    if(expander != null)
                    {
                        // A resource id left at the default 0 makes getStringArray throw
                        // Resources.NotFoundException, which nothing here catches.
                        String as[] = resources.getStringArray(i);
                        String as1[] = resources.getStringArray(j);
                        String as2[] = resources.getStringArray(k);
                        String as3[] = resources.getStringArray(il);
                        expander.files = playlist1.files;
                        expander.titles = playlist1.titles;
                        expander.descriptions = playlist1.descriptions;
                        expander.trackTypes = playlist1.trackTypes;
                        playlist = expander.expand(as, as1, as2, as3).build();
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
            // Cancellation wins over a null result, so a cancelled expansion is reported as
            // CANCELLED_EXPANDING and not as ERROR_EXPANDING.
            if(expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, obj);
                return;
            }
            if(playlist == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, obj);
                return;
            }
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the expanded playlist, as does loadedPlaylist below.
            AudioService.onPlaylistExpanded(playlist);
            if(playlist != null)
            {
                Intent intent3 = new Intent();
                intent3.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                intent3.addCategory("android.intent.category.DEFAULT");
                loadedPlaylist = playlist;
                intent3.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                localBroadcastManager.sendBroadcast(intent3);
            }
            if(flag)
            {
                savePlaylist(playlist, s1);
            }
            return;
        }
        if("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.action.SAVE".equals(s))
        {
            setStatus(PlaylistStatus.SAVING);
            // A missing filename or no loaded playlist ends in ERROR_SAVING inside savePlaylist.
            savePlaylist(loadedPlaylist, intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME"));
            return;
        }
        "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.action.CANCEL".equals(s);
    }

    /**
     * Returns null when the load is cancelled, fails, hits an IO error, finds no file or finds a
     * stale file; the cause is left in status.
     */
    private Playlist loadPlaylist(String s, long l)
    {
        playlistFile = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader playlistloader = playlistFile;
        Playlist playlist = null;
        if(playlistloader != null)
        {
            try
            {
                long l1 = System.currentTimeMillis();
                playlistFile.load(this, s);
                if(!playlistFile.isCancelled() && !playlistFile.hasFailed())
                {
                    // age of the stored playlist; anything older than the limit counts as stale
                    long l2 = l1 - playlistFile.timestamp;
                    // A limit of 0 or less turns off the age check. A negative age, meaning a
                    // timestamp in the future, counts as stale too.
                    if(l > 0L && (l2 < 0L || l2 > l))
                    {
                        setStatus(PlaylistStatus.STALE);
                    } else
                    {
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
            catch(FileNotFoundException filenotfoundexception)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Any failure, including a null playlist or an empty filename, sets ERROR_SAVING and
     * broadcasts an error carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String s)
    {
        if(playlist != null && s != null && !"".equals(s))
        {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if(playlistFile == null)
                return;
            try
            {
                playlistFile.save(this, s);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(s);
                return;
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(s, null);
    }

    /**
     * Each status change is committed to preferences at once, so a status change does a
     * synchronous disk write.
     */
    private void setStatus(PlaylistStatus playliststatus)
    {
        status = playliststatus;
        saveStatusPreference("STATUS", playliststatus);
    }

    private void saveStatusPreference(String s, PlaylistStatus playliststatus)
    {
        SharedPreferences sharedpreferences = getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager", 0);
        if(sharedpreferences == null)
            return;
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if(editor == null)
            return;
        editor.putString(s, playliststatus.name());
        // commit() blocks until written, so readers in other components see the new status
        // straight away.
        editor.commit();
    }

    static PlaylistStatus readStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus obj1 = PlaylistStatus.UNKNOWN;
        SharedPreferences obj = contextwrapper.getSharedPreferences("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager", 0);
        if(obj == null || !obj.contains("STATUS"))
            return obj1;
        // valueOf throws IllegalArgumentException if the stored name is no longer a PlaylistStatus
        // constant.
        return PlaylistStatus.valueOf(obj.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return readStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = readStatus(contextwrapper);
        return playliststatus == PlaylistStatus.LOADING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus playliststatus = readStatus(contextwrapper);
        return playliststatus == PlaylistStatus.SAVING || playliststatus == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String s)
    {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.action.LOAD", null, context, Audioplayer_1592590857_d464f89e49_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", s);
        // A max age of 0 turns off the staleness check, so this load intent accepts a saved
        // playlist of any age.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    private void broadcastSaved(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", s);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS", status.name());
        if(s != null)
            intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", s);
        if(s1 != null)
            intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID", s1);
        localBroadcastManager.sendBroadcast(intent);
    }

    public static String getActionPrefix()
    {
        return "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d464f89e49.PlaylistManager.";
    }

    private static Playlist loadedPlaylist;
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile PlaylistStatus status;
}
