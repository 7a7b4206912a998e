/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by intent action, and reports each outcome through local broadcasts. A loaded or expanded
 * playlist becomes the shared static current playlist, which expand and save then read, so a load
 * (or setCurrentPlaylist) has to come first. Each stage writes a PlaylistStatus both to a field
 * and to private SharedPreferences, so other components can poll it through readStatus and the is…
 * helpers. A cancel request arrives through onStartCommand on the main thread and flags the
 * loader, expander and service so the worker stops reporting results.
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

public class Audioplayer_1592590857_c733139e96_PlaylistManager extends IntentService {

    private final static String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c733139e96.PlaylistManager.";

    public final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    /**
     * Private and handled in onStartCommand before the intent is queued; onHandleIntent later
     * ignores the queued copy.
     */
    private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get them;
     * each carries CATEGORY_DEFAULT.
     */
    public final static String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public final static String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public final static String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public final static String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private final static String EXTRA_PREFIX = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.";

    public final static String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * Maximum accepted age of a saved playlist for ACTION_LOAD; zero or negative accepts any age,
     * and a missing extra means one day.
     */
    public final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * ACTION_EXPAND reads four string-array resource ids; each defaults to 0 when absent, which
     * getStringArray rejects with Resources.NotFoundException, so all four must be supplied.
     */
    public final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Only honoured when EXTRA_FILENAME is not empty.
     */
    public final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * Holds the PlaylistStatus constant name at the time of a NOT_LOADED or ERROR broadcast.
     */
    public final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * Private preferences file holding the last status under PREFS_KEY_STATUS, so the static
     * helpers can read it from any ContextWrapper.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c733139e96.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * Static, so it outlives a single service instance and is shared through getCurrentPlaylist
     * and setCurrentPlaylist; replaced after a successful load or expand.
     */
    private static Playlist currentPlaylist;

    /** Indicates whether the client requested an early cancellation */
    volatile private boolean cancelled;

    /**
     * Volatile because onStartCommand and onDestroy read it on the main thread while
     * onHandleIntent writes it on the worker; change it only through setStatus so the persisted
     * copy matches.
     */
    volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set in onCreate; every broadcast helper depends on it.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Loader for the current load or save, replaced by each; onStartCommand and onDestroy cancel
     * it by setting its state directly.
     */
    volatile private Playlist.PlaylistLoader playlistStore;

    /**
     * Expander of the latest ACTION_EXPAND; never cleared, so its cancelled flag is also checked
     * after a later load.
     */
    volatile private Playlist.PlaylistExpander playlistBuilder;

    public Audioplayer_1592590857_c733139e96_PlaylistManager() {
        super("Audioplayer_1592590857_c733139e96_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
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
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader serving a save is left alone, so tearing the service down does not cut off a
        // write in progress; other pending loads and expansions are cancelled.
        if (status != PlaylistStatus.SAVING && playlistStore != null) {
            if (playlistStore.isPending() || playlistStore.isPending())
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistBuilder != null) {
            if (playlistBuilder.isPending() || playlistBuilder.isPending())
                playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent reaches the worker queue, so a cancel takes
        // effect while a load or expand is still running.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Never reset, so once set every later load and expand on this instance reports as
            // cancelled.
            this.cancelled = true;
            if (this.playlistStore != null)
                this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (this.playlistBuilder != null)
                this.playlistBuilder.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Intent broadcastIntent;
            final String action = intent.getAction();
            // Load path: reject an empty name, load with the age limit, check for cancellation,
            // then report LOADED with the playlist id or NOT_LOADED with whatever status
            // loadPlaylist left.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(fileName, maxAge);
                // Checked after loading because a cancel arrives asynchronously during load; the
                // expander flag counts too, so a previously cancelled expansion turns this load
                // into CANCELLED_LOADING.
                if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before sending so receivers that call getCurrentPlaylist see the
                        // new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                } else {
                    broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // For example NOT_FOUND, STALE or ERROR_LOADING, or still LOADING when the
                    // loader reports failure without throwing.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
                return;
            }
            if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Snapshot of the shared playlist; without one the request ends as ERROR_EXPANDING
                // with neither file name nor id.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty name disables saving; a null name passes this test and is then
                    // rejected by savePlaylist with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // A fresh expander per request, built from the source playlist's id
                            // and name, so its cancel flag starts clear.
                            playlistBuilder = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (playlistBuilder != null) {
                                final String[] filesDefinition = resources.getStringArray(filesResId);
                                final String[] titlesDefinition = resources.getStringArray(titlesResId);
                                final String[] descriptionsDefinition = resources.getStringArray(descriptionsResId);
                                final String[] trackTypesDefinition = resources.getStringArray(trackTypesResId);
                                // Carries over settings the expansion does not define: media type,
                                // sort order, shuffle and repeat mode.
                                playlistBuilder.extras.put("mediaType", playlist.extras.get("mediaType"));
                                playlistBuilder.extras.put("sortOrder", playlist.extras.get("sortOrder"));
                                playlistBuilder.shuffleMode = playlist.shuffleMode;
                                playlistBuilder.repeatMode = playlist.repeatMode;
                                expandedPlaylist = playlistBuilder.expand(filesDefinition, titlesDefinition, descriptionsDefinition, trackTypesDefinition).build();
                            }
                        }
                    }
                    // A cancel that landed during expansion wins even if a playlist was built.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    setStatus(PlaylistStatus.EXPANDED);
                    // The listener receives the expanded result.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                    // savePlaylist sends its own SAVED or ERROR broadcast after the EXPANDED one.
                    if (saveAfterExpanding)
                        savePlaylist(expandedPlaylist, fileName);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // Saves whatever is current; a null playlist or empty name becomes ERROR_SAVING inside
            // savePlaylist.
            if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, fileName);
                return;
            }
            if (ACTION_CANCEL.equals(action))
                return;
        }
    }

    /** Loads the playlist */
    private Playlist loadPlaylist(final String fileName, final long maxAge) {
        // Stays null unless the load finished, was neither cancelled nor failed, and is within
        // maxAge; the reason is left in status.
        Playlist playlist = null;
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // Example: maxAge 86,400,000 (one day) and a file stamped 25 hours before now
                // gives age 90,000,000, above the limit, so status becomes STALE and null is
                // returned.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, fileName);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    final long age = now - playlistStore.timestamp;
                    // Zero or negative maxAge skips the check, as createLoadIntent does with 0; a
                    // timestamp later than now gives a negative age and also counts as STALE.
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist here, before onHandleIntent
                        // broadcasts LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException and is caught first, so a
                // missing file gets NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String fileName) {
        // Validates before replacing playlistStore, so an invalid save leaves the previous loader
        // in place.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        // Set again because the expand path calls this without passing through ACTION_SAVE;
        // onDestroy spares the store while this status holds.
        setStatus(PlaylistStatus.SAVING);
        // Assigned to the field so a cancel during the save still reaches this loader through
        // onStartCommand.
        playlistStore = new Playlist.PlaylistLoader(playlist);
        if (playlistStore == null) {
            return;
        }
        try {
            playlistStore.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(fileName);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when save threw an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    private void setStatus(final PlaylistStatus status) {
        // broadcastError reads this field, so callers set the status before broadcasting.
        this.status = status;
        persistStatus(PREFS_KEY_STATUS, status);
    }

    private void persistStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the following broadcast goes out.
                editor.commit();
            }
        }
    }

    static PlaylistStatus readStatus(final ContextWrapper context) {
        // UNKNOWN when no status has ever been written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // name.
            if (preferences.contains(PREFS_KEY_STATUS))
                status = PlaylistStatus.valueOf(preferences.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * These helpers reflect the last persisted status, which stays at LOADING, EXPANDING or SAVING
     * until the worker writes another.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Intent createLoadIntent(final Context context, final String fileName) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592590857_c733139e96_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // A max-age of zero disables the max-age feature
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(final String fileName, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the current status, so setStatus must come first; file name and id extras are added
        // only when non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) intent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }
}
