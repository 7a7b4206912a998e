/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to in-process receivers through LocalBroadcastManager. onHandleIntent
 * picks the work by intent action: loading goes through loadPlaylist, expansion builds a new
 * playlist from the static current playlist plus string-array resources, and saving goes through
 * savePlaylist. Each step records a PlaylistStatus both in the volatile status field and in
 * private SharedPreferences, so other components can poll it with readStatus and the is...
 * helpers. A cancel request is acted on in onStartCommand on the main thread, by flagging the
 * current loader and expander so the worker thread notices it.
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

public class Audioplayer_1592590857_d657924fc0_PlaylistManager extends IntentService
{
    // Actions
    private static final String PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d657924fc0.PlaylistManager.";
    /**
     * These are the request actions read by onHandleIntent. CANCEL does its work earlier, in
     * onStartCommand.
     */
    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    // Broadcasted actions
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    /**
     * These broadcasts are sent when a request ends. NOT_LOADED and ERROR also carry the status
     * name at the moment of sending.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    // Intent extras
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";
    /**
     * This is the age limit for LOAD in milliseconds. Zero or a negative value turns the age check
     * off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Preferences
    private static final String PREF_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_d657924fc0.PlaylistManager";
    /**
     * setStatus keeps the latest status name under this key in the PREF_NAME preferences file.
     */
    private static final String PREF_STATUS = "STATUS";

    // State
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * The loader and expander of the current request are kept in fields so that onStartCommand and
     * onDestroy, on the main thread, can cancel them while the worker thread is using them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * A CANCEL request sets this flag. LOAD checks it after loading, and EXPAND checks it before
     * building.
     */
    private volatile boolean cancelled;
    /**
     * This holds the last loaded or expanded playlist. It is static, so every instance of this
     * service shares it, and EXPAND uses it as its seed and SAVE writes it.
     */
    private static Playlist currentPlaylist;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Utility methods
    static void setCurrentPlaylist(Playlist currentPlaylist)
    {
        Audioplayer_1592590857_d657924fc0_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    public Audioplayer_1592590857_d657924fc0_PlaylistManager()
    {
        // The simple class name becomes the name of the IntentService worker thread.
        super(Audioplayer_1592590857_d657924fc0_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast helper sends through this manager, so it must be set before any intent
        // is handled.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A running save is left to finish so the file is not damaged.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        // The expander is cancelled whether it is still queued or already running.
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * This runs on the main thread as each intent arrives, before the intent is queued, so a
     * CANCEL takes effect while an earlier request is still inside onHandleIntent. The CANCEL
     * intent is still passed to super and later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;

                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                // The flags set above do the actual cancelling; this call only asks the service to
                // stop, which leads to onDestroy.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // This runs on the worker thread, one queued intent at a time.
        if (intent == null)
            return;

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action))
        {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // When the extra is absent the limit is 86400000 ms, which is 24 hours.
            // createLoadIntent always passes 0.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);

            if (filename == null || "".equals(filename))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            final Playlist playlist = loadPlaylist(filename, maxAge);

            // Cancellation is checked only after loading has finished. A cancelled load therefore
            // reports CANCELLED_LOADING and an error, even if a playlist was read.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // A null playlist means it was missing, stale or failed to load. loadPlaylist has
            // already set the status that broadcastNotLoaded sends.
            if (playlist == null)
            {
                broadcastNotLoaded(filename);
                return;
            }

            broadcastLoaded(filename, playlist);
        }
        else if (ACTION_EXPAND.equals(action))
        {
            Playlist playlist = null;

            setStatus(PlaylistStatus.EXPANDING);

            // The seed is whatever was last loaded or expanded. Without a seed there is nothing to
            // expand.
            final Playlist seed = getCurrentPlaylist();
            final String playlistId = seed != null ? seed.id : null;

            if (seed == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            // All four resource ids are needed. A missing extra gives 0, which getStringArray
            // cannot resolve.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename turns saving off. A null filename is left for savePlaylist to
            // reject with ERROR_SAVING.
            final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            if (cancelled)
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, seed.id);
                return;
            }
            else if (seed != null)  // must be non-null since this is checked at the beginning anyway
            {
                final Resources res = getResources();

                if (res != null)
                {
                    // The expander is stored in the field before expand runs, so a CANCEL arriving
                    // meanwhile can stop it.
                    expander = new Playlist.PlaylistExpander(seed.id, seed.title);

                    if (expander != null)
                    {
                        final String[] files = res.getStringArray(filesResId);
                        final String[] titles = res.getStringArray(titlesResId);
                        final String[] descriptions = res.getStringArray(descriptionsResId);
                        final String[] types = res.getStringArray(typesResId);

                        // Metadata is copied from the seed; only the track list comes from the
                        // resource arrays.
                        expander.author = seed.author;
                        expander.description = seed.description;
                        expander.extras.put("info", seed.extras.get("info"));
                        expander.artwork = seed.artwork;

                        playlist = expander.expand(files, titles, descriptions, types).build();
                    }
                }
            }

            // A cancelled expansion is reported as cancelled even when a playlist was built.
            if (expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            }
            else if (playlist != null)
            {
                setStatus(PlaylistStatus.EXPANDED);
                // The expanded playlist is passed here, not the seed.
                AudioService.onPlaylistExpanded(playlist);
                broadcastExpanded(playlist);

                // Saving runs after the EXPANDED broadcast, so the status moves on to SAVING and
                // then to SAVED or ERROR_SAVING.
                if (save)
                    savePlaylist(playlist, filename);
            }
            else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }
        else if (ACTION_SAVE.equals(action))
        {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // This saves whichever playlist is current. With none, savePlaylist reports
            // ERROR_SAVING.
            savePlaylist(getCurrentPlaylist(), filename);
        }
        else if (ACTION_CANCEL.equals(action))
        {
            // Do nothing here, cancellation is done in {@link onStartCommand}
        }
    }

    /**
     * The playlist is returned only when it loads and is fresh enough. Otherwise the result is
     * null, with status set to ERROR_LOADING, NOT_FOUND or STALE, or left at LOADING when
     * cancelled. Example: with maxAge 86400000 and a file stamped 2 hours before the load began,
     * the age is 7200000, so the playlist is marked FRESH and returned.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {
                // The time is taken before loading, so the age is measured from when the request
                // began.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (loader.isCancelled() || loader.hasFailed())
                {
                    if (loader.hasFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }

                final long playlistAge = now - loader.timestamp;

                // A negative age, from a timestamp later than now, counts as stale.
                if (maxAge <= 0 || (playlistAge >= 0 && playlistAge <= maxAge))
                {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
                else
                    setStatus(PlaylistStatus.STALE);
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * A null playlist or a null or empty filename is rejected with ERROR_SAVING. Otherwise the
     * playlist is wrapped in a new loader and written; the loader is kept in the field so
     * onDestroy can see that a save is in progress.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);

        if (loader == null)
            return;

        try
        {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status)
    {
        // Broadcasts read this field, while other components read the preference written next.
        this.status = status;
        storeStatus(PREF_STATUS, status);
    }

    private void storeStatus(String key, PlaylistStatus value)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit writes synchronously, so a readStatus made right after sees the new
                // value.
                editor.commit();
            }
        }
    }

    /**
     * This returns UNKNOWN until setStatus has stored a value.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        if (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS))
            playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));

        return playlistStatus;
    }

    // Public static methods
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    public static String getActionPrefix()
    {
        // Every action and broadcast name starts with this prefix, so callers can match them.
        // Extra keys do not use it.
        return PREFIX;
    }

    static Intent createLoadIntent(Context context, String filename)
    {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_d657924fc0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns the age check off, so a playlist that loads is always treated as
        // FRESH.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);

        return intent;
    }

    private void broadcastSaved(String filename)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastLoaded(String filename, Playlist playlist)
    {
        if (playlist == null)
            return;

        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The playlist is published through setCurrentPlaylist before sending, because the
        // broadcast carries only its id.
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastNotLoaded(String filename)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist)
    {
        if (playlist == null)
            return;

        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // As with a load, receivers must fetch the expanded playlist through getCurrentPlaylist,
        // since only its id travels in the intent.
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status name is included, which is why every caller sets the status first.
        // Filename and id are added only when they are non-null.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(intent);
    }
}
