/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to in-process receivers through LocalBroadcastManager. A CANCEL request
 * is handled in onStartCommand on the main thread, before it is queued, so it can flag the loader
 * and expander while a worker call is still running. The static currentPlaylist links the steps: a
 * successful LOAD or EXPAND stores its result there, and later EXPAND and SAVE requests read it,
 * so one of those (or setCurrentPlaylist) must come first. Every status change goes through
 * setStatus into SharedPreferences, where the static readStatus helpers let other components query
 * progress without binding to the service.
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

public class Audioplayer_1592590857_fb85a75b05_PlaylistManager extends IntentService
{
    /**
     * Replaced by each load and each save; volatile because onStartCommand and onDestroy on the
     * main thread change its state while the worker thread uses it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL request; LOAD checks it after loading and EXPAND checks it before
     * expanding.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the value last written to preferences by setStatus; broadcastError reads it, so each
     * path sets the status before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Ends with a dot, so appending suffixes gives names such as the prefix followed by
     * "action.LOAD"; broadcast names are built from it too.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532." +
            "Audioplayer_1592590857_fb85a75b05" + ".PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * Age limit for a loaded playlist in milliseconds; LOAD falls back to 86400000 (24 hours) when
     * it is absent, and a value of 0 or less turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    /**
     * The action prefix without its trailing dot, used as the name of the preferences file.
     */
    private static final String PREFS = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    private static final String PREF_STATUS = "STATUS";
    /**
     * Static, so it outlives any single service instance and is shared with callers through the
     * accessors below; holds the result of the last successful load or expansion.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1592590857_fb85a75b05_PlaylistManager()
    {
        super("Audioplayer_1592590857_fb85a75b05_PlaylistManager");
    }

    static void setCurrentPlaylist(final Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The broadcast helpers depend on this; onHandleIntent runs only after onCreate, so it is
        // set by then.
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Don't cancel the save action
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null)
            {
                if (loader.isLoading())
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                else if (loader.isSaving())
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null)
        {
            if (expander.isPending())
            {
                expander.cancel();
            }
            else if (expander.isRunning())
            {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Called on the main thread before the intent reaches the worker queue, which is why
     * cancellation is handled here; the CANCEL intent is still passed on and reaches
     * onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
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

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, a playlist older than 86400000 ms is treated as stale;
                // createLoadIntent sends 0, so loads started through it skip the age check.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist playlist = loadPlaylist(filename, maxAge);
                // Any cancellation, including one that arrives after a playlist was read
                // successfully, discards the result and reports CANCELLED_LOADING.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null)
                {
                    if (playlist != null)
                    {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before sending, so receivers that call getCurrentPlaylist see the
                        // new playlist.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        localBroadcastManager.sendBroadcast(broadcast);
                    }
                }
                else
                {
                    // A null result covers STALE, NOT_FOUND and ERROR_LOADING; the status name is
                    // included so receivers can tell these apart.
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(broadcast);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Uses the playlist from an earlier load, expansion or setCurrentPlaylist; with
                // none there is nothing to expand, so the request fails at once.
                final Playlist sourcePlaylist = currentPlaylist;
                String playlistId = null;
                if (sourcePlaylist != null)
                    playlistId = sourcePlaylist.id;
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // Each id must name a string array resource, because getStringArray throws
                // Resources.NotFoundException for an unknown id, such as the default 0.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off; a missing (null) filename passes this check
                // and is then rejected by savePlaylist with ERROR_SAVING.
                final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                final Playlist expandedList;
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylist.id);
                    return;
                }
                else if (sourcePlaylist == null)
                    expandedList = null;
                else
                {
                    final Resources resources = getResources();
                    if (resources == null)
                        expandedList = null;
                    else
                    {
                        // Kept in the field so that CANCEL and onDestroy can cancel an expansion
                        // in progress.
                        expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                        if (expander == null)
                            expandedList = null;
                        else
                        {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // The expanded playlist inherits its description, category, author and
                            // artwork from the source playlist.
                            expander.description = sourcePlaylist.description;
                            expander.category = sourcePlaylist.category;
                            expander.author = sourcePlaylist.author;
                            expander.artwork = sourcePlaylist.artwork;
                            expandedList = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Cancellation takes priority over a list that has already been built.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (expandedList != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The service is told about expandedList.
                    AudioService.onPlaylistExpanded(expandedList);

                    if (expandedList != null)
                    {
                        final Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaces the current playlist, so a later SAVE request writes the
                        // expanded list.
                        currentPlaylist = expandedList;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedList.id);
                        localBroadcastManager.sendBroadcast(broadcast);
                    }

                    // The save happens after the EXPANDED broadcast, so receivers get EXPANDED
                    // first and then SAVED or ERROR.
                    if (save)
                        savePlaylist(expandedList, filename);
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }

            }
            else if (ACTION_SAVE.equals(action))
            {
                // Setting SAVING first also keeps onDestroy from cancelling the loader used by
                // this save.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // do nothing
            }
        }
    }

    /**
     * Returns the playlist only when the load was not cancelled, did not fail and is within the
     * age limit; otherwise it returns null after recording why. Example: with a limit of 86400000
     * and a file timestamp 90000000 ms before now, age is 90000000, which is over the limit, so
     * the status becomes STALE. A timestamp later than now gives a negative age and is also STALE.
     * If the loader was cancelled without failing, the status stays LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds)
    {
        loader = new Playlist.PlaylistLoader();
        if (loader == null)
            return null;

        try
        {
            Playlist playlist = null;
            // Read before loading, so the time spent loading does not count toward the playlist's
            // age.
            final long now = System.currentTimeMillis();
            loader.load(this, filename);

            if (!loader.isCancelled() && !loader.hasFailed())
            {
                final long age = now - loader.timestamp;
                if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds))
                    setStatus(PlaylistStatus.STALE);
                else
                {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            else if (loader.hasFailed())
                setStatus(PlaylistStatus.ERROR_LOADING);

            return playlist;
        }
        catch (FileNotFoundException e)
        {
            setStatus(PlaylistStatus.NOT_FOUND);
            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Only the IOException path reaches this point; every branch of the try returns earlier.
        setStatus(PlaylistStatus.ERROR_LOADING);
        return null;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING. Otherwise it wraps
     * the playlist in a new loader, which replaces any load loader in the field, writes the file
     * and broadcasts SAVED or ERROR.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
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

    /**
     * Updates the field and preferences together, so the static readers in other components see
     * the same state as this service.
     */
    private void setStatus(final PlaylistStatus status)
    {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void saveStatus(final String name, final PlaylistStatus status)
    {
        final SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs == null)
            return;

        final SharedPreferences.Editor editor = prefs.edit();
        if (editor == null)
            return;

        editor.putString(name, status.name());
        // commit writes synchronously; this runs on the worker thread in the request paths.
        editor.commit();
    }

    /**
     * Returns UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException if the
     * stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(final ContextWrapper wrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = wrapper.getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    static boolean isExpanding(final ContextWrapper wrapper)
    {
        return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper wrapper)
    {
        final PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper wrapper)
    {
        final PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    /**
     * Sets the maximum age to 0, so loads started with this intent never report STALE.
     */
    static Intent createLoadIntent(final Context context, final String filename)
    {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_fb85a75b05_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    private void broadcastSaved(final String filename)
    {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Takes the status from the field, so callers must call setStatus first; the filename and
     * playlist id are added only when they are not null.
     */
    private void broadcastError(final String filename, final String playlistId)
    {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        localBroadcastManager.sendBroadcast(broadcast);
    }
}
