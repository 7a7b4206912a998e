/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. A load reads a playlist file and keeps the
 * playlist only if it is younger than a maximum age. An expand rebuilds the current playlist from
 * four string-array resources. A save writes the current playlist, or one just expanded, to a
 * file. Each status change is kept in a field and also committed to private SharedPreferences, so
 * the static helpers can query it from any ContextWrapper, while a cancel arriving through
 * onStartCommand sets state that the worker checks after its long steps.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1592590857_6a815c7565_PlaylistManager extends IntentService {
    /**
     * Shared prefix of every action and broadcast name; getActionPrefix exposes it so other code
     * can build or match these strings.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_6a815c7565.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * These are package-visible so receivers can register for them; all are sent through
     * LocalBroadcastManager, so they are delivered only inside the app process.
     */
    static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    // Parameters
    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Resource ids of the four string arrays that expand reads; each one defaults to 0 when its
     * extra is absent.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries status.name() in not-loaded and error broadcasts, so a receiver can turn it back
     * into a value with PlaylistStatus.valueOf.
     */
    static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    /**
     * Name of the private preferences file that holds the last status under
     * STATUS_PREFS_STATUS_KEY.
     */
    private static final String STATUS_PREFS_KEY = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_6a815c7565.PlaylistManager";
    private static final String STATUS_PREFS_STATUS_KEY = "STATUS";

    /**
     * These are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker; each load and save replaces loader, and each expand
     * replaces builder.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander builder;
    /**
     * Set by a cancel request and checked by load and expand after their long steps.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; the broadcasts read it when they attach
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Static, so the playlist outlives any one service instance; load and expand replace it, and
     * setCurrentPlaylist lets other code set it directly.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1592590857_6a815c7565_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1592590857_6a815c7565_PlaylistManager");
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
        // Every broadcast helper depends on this manager, and the framework calls onCreate before
        // any intent is handled.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the loader is left alone, so a save that may still be writing is
        // not marked cancelled; otherwise an active load or save loader is set to CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isSaving())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect at once instead of waiting behind the request the worker is busy with.
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1592590857_6a815c7565_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }

                // make sure the service is stopped
                stopSelf();
            }
        }
        // The super call still queues every intent, a cancel included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * @param intent
     *            Used to obtain the playlist loader/builder parameters.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent carries no action and is ignored, with no status change or broadcast.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (Audioplayer_1592590857_6a815c7565_PlaylistManager.ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(Audioplayer_1592590857_6a815c7565_PlaylistManager.EXTRA_FILENAME);
            // When the extra is absent the limit is 1000*60*60*24 = 86,400,000 ms, one day;
            // createLoadIntent passes 0 instead, which turns the age check off.
            final long maxAge = intent.getLongExtra(Audioplayer_1592590857_6a815c7565_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24 * 1);
            // An empty or missing filename fails before any loader is made: the status becomes
            // ERROR_LOADING and an error is broadcast without a playlist id.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist createdPlaylist = loadPlaylist(filename, maxAge);
            // Any of the three cancel signals overrides the load result, even a loaded playlist,
            // which is then not stored as current.
            if (cancelled || loader != null && loader.isCancelled() || builder != null && builder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (createdPlaylist != null) {
                // playlist loaded
                if (createdPlaylist != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Audioplayer_1592590857_6a815c7565_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is replaced before sending, so a receiver that calls
                    // getCurrentPlaylist gets the new playlist.
                    currentPlaylist = createdPlaylist;
                    broadcastIntent.putExtra(Audioplayer_1592590857_6a815c7565_PlaylistManager.EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(Audioplayer_1592590857_6a815c7565_PlaylistManager.EXTRA_PLAYLIST_ID, createdPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else {
                // playlist not loaded
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(Audioplayer_1592590857_6a815c7565_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status here is whatever loadPlaylist left, such as STALE, NOT_FOUND or
                // ERROR_LOADING, so receivers can tell why nothing was loaded.
                broadcastIntent.putExtra(Audioplayer_1592590857_6a815c7565_PlaylistManager.EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(Audioplayer_1592590857_6a815c7565_PlaylistManager.EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
        } else if (Audioplayer_1592590857_6a815c7565_PlaylistManager.ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist createdPlaylist = null;
            // Expansion always starts from the static currentPlaylist; when that is null,
            // playlistId stays null and control drops to the ERROR_EXPANDING broadcast at the end.
            Playlist originalPlaylist = currentPlaylist;
            String playlistId = null;
            if (originalPlaylist != null) {
                playlistId = originalPlaylist.id;
                final int filesResId = intent.getIntExtra(Audioplayer_1592590857_6a815c7565_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(Audioplayer_1592590857_6a815c7565_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(Audioplayer_1592590857_6a815c7565_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(Audioplayer_1592590857_6a815c7565_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(Audioplayer_1592590857_6a815c7565_PlaylistManager.EXTRA_FILENAME);
                // An empty filename forces save off, but a missing filename still reads the flag,
                // and if the flag is true savePlaylist then ends in ERROR_SAVING.
                boolean save = "".equals(filename) ? false : intent.getBooleanExtra(Audioplayer_1592590857_6a815c7565_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

                // A cancel that arrived before this point stops the work before any resource is
                // read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylist.id);
                    return;
                } else if (originalPlaylist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // The builder is stored in the field before expanding, so a cancel on the
                        // main thread can reach it while it runs.
                        builder = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);

                        if (builder != null) {
                            // An absent extra leaves the id at 0, and getStringArray throws
                            // Resources.NotFoundException for an id that has no array.
                            final String files[] = res.getStringArray(filesResId);
                            final String titles[] = res.getStringArray(titlesResId);
                            final String descriptions[] = res.getStringArray(descriptionsResId);
                            final String trackTypes[] = res.getStringArray(trackTypesResId);

                            // Only description, category, artwork and the sortOrder extra are
                            // copied from the original; the id and name go in through the
                            // constructor.
                            builder.description = originalPlaylist.description;
                            builder.category = originalPlaylist.category;
                            builder.artwork = originalPlaylist.artwork;
                            builder.extras.put("sortOrder", originalPlaylist.extras.get("sortOrder"));

                            createdPlaylist = builder.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Checked after expansion because a cancel from onStartCommand can land while
                // expand runs; the result is dropped and currentPlaylist keeps the original.
                if (builder != null && builder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (createdPlaylist != null) {
                    // EXPANDED is set before the optional save, which then moves the status on to
                    // SAVING and then to SAVED or ERROR_SAVING.
                    setStatus(PlaylistStatus.EXPANDED);
                    // The expanded playlist is passed to AudioService, and this happens before
                    // currentPlaylist is replaced.
                    AudioService.onPlaylistExpanded(createdPlaylist);
                    if (createdPlaylist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Audioplayer_1592590857_6a815c7565_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = createdPlaylist;
                        broadcastIntent.putExtra(Audioplayer_1592590857_6a815c7565_PlaylistManager.EXTRA_PLAYLIST_ID, createdPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    if (save) {
                        savePlaylist(createdPlaylist, filename);
                    }
                    return;
                }
            }
            // Reached when there is no current playlist, no resources, or no built playlist; the
            // error carries the original id when there was one.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
        } else if (Audioplayer_1592590857_6a815c7565_PlaylistManager.ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(Audioplayer_1592590857_6a815c7565_PlaylistManager.EXTRA_FILENAME);
            // Saves whatever currentPlaylist holds; a null playlist or an empty filename ends in
            // ERROR_SAVING.
            savePlaylist(currentPlaylist, filename);
        } else {
            if (Audioplayer_1592590857_6a815c7565_PlaylistManager.ACTION_CANCEL.equals(action)) {

            }
        }
    }

    /**
     * Stores a new loader in the field so cancel and onDestroy can reach it, and returns the
     * playlist only when it is fresh; any other outcome returns null and leaves the reason in
     * status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist loadedPlaylist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured from the moment the
                // load began.
                final long currentTime = System.currentTimeMillis();

                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long playlistAge = currentTime - loader.timestamp;
                    // With maxAge 0 this check is skipped. With the one-day default, a file
                    // stamped two days earlier has an age of 172,800,000 ms, which exceeds
                    // 86,400,000 and makes it STALE; a timestamp in the future gives a negative
                    // age and is also STALE.
                    if (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told of the playlist here, before onHandleIntent stores
                        // it as current and broadcasts it.
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // gets its own status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    /**
     * Writes through a new loader held in the field and reports either SAVED with a saved
     * broadcast or ERROR_SAVING with an error broadcast carrying the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean success = true;

        if (playlist == null || filename == null || "".equals(filename)) {
            success = false;
        } else {
            // Set here as well because the expand path arrives with status EXPANDED; with SAVING
            // in place, onDestroy leaves this loader uncancelled.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }

            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only when save threw, since a successful save returns early.
            success = false;
        }

        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, so the field and the stored copy stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_PREFS_STATUS_KEY, status);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(STATUS_PREFS_KEY, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit blocks until the write is done, which happens on the worker thread
                // because only onHandleIntent and its helpers call setStatus.
                editor.commit();
            }
        }
    }

    /**
     * Works without a service instance and returns UNKNOWN when no status was ever stored; valueOf
     * throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(STATUS_PREFS_KEY, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_PREFS_STATUS_KEY)) {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * These helpers report the last committed status, not whether a service instance is running
     * right now.
     */
    static boolean isExpanding(ContextWrapper context) {
        boolean isExpanding = false;
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.EXPANDING) {
            isExpanding = true;
        }
        return isExpanding;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean isLoadingOrExpanding = false;

        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            isLoadingOrExpanding = true;
        }

        return isLoadingOrExpanding;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean isSavingOrExpanding = false;

        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            isSavingOrExpanding = true;
        }

        return isSavingOrExpanding;
    }

    /**
     * Creates an intent that makes this service load the given playlist file,
     * regardless of its age.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The 0 makes the maxAge > 0 test in loadPlaylist false, so a file loaded through this
        // intent is never judged STALE.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_6a815c7565_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status is always included, while filename and playlist id are added only
        // when non-null, so receivers must allow for either to be missing.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
