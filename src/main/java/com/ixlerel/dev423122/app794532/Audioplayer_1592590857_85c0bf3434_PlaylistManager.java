/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. A load reads a file through a
 * Playlist.PlaylistLoader and accepts it only if its timestamp is within the requested age. An
 * expand hands the current playlist plus string arrays from resources to a
 * Playlist.PlaylistExpander, and can save the result afterwards. The accepted playlist is kept in
 * a static field shared with the package, and AudioService is notified on load and on expand.
 * Every status change is persisted to private SharedPreferences so the static query methods can
 * read it from any context, while cancel intents are intercepted in onStartCommand on the main
 * thread.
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

public class Audioplayer_1592590857_85c0bf3434_PlaylistManager extends IntentService
{
    /**
     * SharedPreferences file name; the status is stored in it under the PREFS_STATUS key as the
     * enum constant's name.
     */
    public static final String PREFS = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_85c0bf3434.PlaylistManager";
    public static final String PREFS_STATUS = "STATUS";

    private static final String PACKAGE = "com.ixlerel.dev423122.app794532";
    private static final String PLAYER_PREFIX = ".Audioplayer_1592590857_85c0bf3434";
    private static final String ACTION_PREFIX = PACKAGE + PLAYER_PREFIX + ".PlaylistManager";
    /**
     * Extra keys use a shorter prefix than actions, without the player segment, so receivers must
     * use these constants rather than deriving keys from getActionPrefix.
     */
    private static final String EXTRA_PREFIX = PACKAGE + ".PlaylistManager";

    public static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    public static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    public static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

    public static final String BROADCAST_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + ".broadcast.ERROR";

    /**
     * Holds a PlaylistStatus name, which a receiver can turn back into the enum with valueOf.
     */
    public static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLIS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";

    /**
     * These fields are written on the worker thread inside onHandleIntent and read on the main
     * thread in onStartCommand and onDestroy, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel intent and never cleared in this class, so it stays true for every later
     * request handled by the same service instance.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    // current playlist

    private static Playlist currentPlaylist;


    /**
     * The static playlist outlives each service instance; it is replaced only after a successful
     * load or expand, and read by the expand and save requests.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }


    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    public Audioplayer_1592590857_85c0bf3434_PlaylistManager()
    {
        // The name passed to the superclass names the worker thread that runs onHandleIntent.
        super("Audioplayer_1592590857_85c0bf3434_PlaylistManager");
    }


    @Override
    public void onCreate()
    {
        super.onCreate();

        // Must be set before any intent is handled, because every result and error path sends
        // through this manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy()
    {
        // The loader is left alone while SAVING, since the loader field then holds the one
        // performing the save.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() || expander.isPending()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
        // a loader or expander that is still busy with an earlier intent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;

            if (loader != null)
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null)
            {
                expander.cancel();
            }

            // The cancel intent is still passed to the superclass below and queued, where
            // onHandleIntent ignores it.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 86400000 ms, that is 24 hours; createLoadIntent always sends 0,
                // which switches the age check off in loadPlaylist.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 86400000L);
                Playlist playlist = null;

                // A null or empty filename skips the loader entirely and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename))
                {
                    playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked after the load returns and wins over a loaded
                    // playlist, so a cancelled load never replaces currentPlaylist.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist changes only on this path; the not-loaded and error
                            // paths keep the previous playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        // Here the status set by loadPlaylist carries the reason, such as STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // The static playlist is read once, so the whole expansion works on a single
                // instance.
                final Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String playlistId = null;

                if (playlist != null)
                {
                    playlistId = playlist.id;
                    // Missing resource-id extras default to 0, for which getStringArray throws
                    // Resources.NotFoundException, so callers must supply all four ids.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; if saving is requested, savePlaylist then
                    // rejects the null name and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

                    // Checked before any work is done; the early return skips the result
                    // broadcasts below.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (playlist != null)
                    {
                        final Resources resources = this.getResources();

                        if (resources != null)
                        {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.folder);

                            if (expander != null)
                            {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The expander starts from the current playlist's four arrays,
                                // then receives the resource arrays in expand, and build produces
                                // a new Playlist.
                                expander.files = playlist.files;
                                expander.titles = playlist.titles;
                                expander.descriptions = playlist.descriptions;
                                expander.trackTypes = playlist.trackTypes;

                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel that arrived during expand wins over any result that was built.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        // AudioService is notified before the broadcast is sent and before
                        // currentPlaylist is replaced.
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told about the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null)
                        {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // savePlaylist overwrites the EXPANDED status with SAVING, then SAVED or
                        // ERROR_SAVING, and sends its own broadcast.
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // With no current playlist there is no id to report, so both extras are
                    // omitted from the error.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; if there is none, savePlaylist reports
                // ERROR_SAVING.
                final Playlist playlist = currentPlaylist;

                savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }
    }


    /**
     * Returns a playlist only when the loader neither failed nor was cancelled and the file is
     * fresh enough. It sets a status on every outcome except cancellation, where LOADING remains
     * for the caller to replace, and it stores the loader in its field so a cancel can reach it.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {
                // The time is taken before loading, so age is measured from the start of the
                // request.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    final long age = now - loader.timestamp;

                    // maxAge of 0 or less accepts any age. Example: with maxAge 86400000 and a
                    // timestamp 1000 ms before now, age is 1000 and the playlist is FRESH; a
                    // timestamp later than now gives a negative age and the playlist is STALE.
                    if ((maxAge <= 0) || (age >= 0 && age <= maxAge))
                    {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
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
     * The success path returns early; a null playlist, an empty or null filename, or an
     * IOException all fall through to ERROR_SAVING and an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field with one wrapping the playlist; onDestroy does not flag it
            // while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null)
            {
                return;
            }

            try
            {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }


    /**
     * The field is updated first so that broadcastError, which reads the field, reports the new
     * status.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        storeStatus(PREFS_STATUS, status);
    }


    private void storeStatus(String name, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString(name, status.name());
                // commit writes synchronously, so the new status is on disk before the caller
                // sends its broadcast; this call only runs on the worker thread.
                editor.commit();
            }
        }
    }


    /**
     * Returns UNKNOWN when nothing has been stored; valueOf throws IllegalArgumentException for a
     * stored name that is not a PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREFS_STATUS))
        {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }


    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }


    /**
     * The stored status outlives the service, so these checks report the last value written.
     * isLoading also counts EXPANDING, while isBusy counts SAVING and EXPANDING but not LOADING.
     */
    static boolean isLoading(ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }


    static boolean isBusy(ContextWrapper contextWrapper)
    {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * A max age of 0 makes loadPlaylist accept the file regardless of its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_85c0bf3434_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLIS, 0L);
        return intent;
    }


    private void broadcastSaved(String filename)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }


    /**
     * The status extra is the current field value, so callers set the status before calling; the
     * filename and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }


    /**
     * The trailing dot lets callers match any action or broadcast string of this class by prefix.
     */
    public static String getActionPrefix()
    {
        return ACTION_PREFIX + ".";
    }
}
