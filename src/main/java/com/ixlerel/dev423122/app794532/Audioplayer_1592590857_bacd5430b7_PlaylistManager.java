/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and handles a cancel action at once on the main thread. Each request records its progress as a
 * PlaylistStatus, held in a field and also written to shared preferences, so static helpers can
 * read it from other components without a service instance. Results go out as local broadcasts
 * that carry a file name, playlist id or status name. Successful loads and expansions also replace
 * the static current playlist and notify AudioService. An expand takes its skeleton from the
 * current playlist, and a save writes the current playlist, so a load or setCurrentPlaylist has to
 * come first.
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

import static com.ixlerel.dev423122.app794532.PlaylistStatus.*;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1592590857_bacd5430b7_PlaylistManager extends IntentService {
	/**
	 * Every action, broadcast and preference name below, and the value returned by
	 * getActionPrefix, is built from this string, so receivers that match on these actions depend
	 * on it.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bacd5430b7.PlaylistManager.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    /**
     * Public so callers can build a cancel intent; unlike the other actions it is acted on in
     * onStartCommand rather than waiting in the worker queue.
     */
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * The status survives in this preferences file under STATUS_KEY, which is where loadStatus and
     * the isBusy helpers read it.
     */
    private static final String STATUS_PREFS_NAME = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_bacd5430b7.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    private static final String EXTRA_FILENAME = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILE_LIST_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLE_LIST_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTION_LIST_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPE_LIST_RES_ID = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS";

    /**
     * Static, so it is shared by every instance and the package. setCurrentPlaylist and the loaded
     * and expanded broadcasts write it; expand and save requests read it.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    /**
     * These are volatile because onDestroy and onStartCommand run on the main thread while
     * onHandleIntent runs on the worker. The main thread reads loader and expander to cancel work
     * in progress.
     */
    private volatile PlaylistStatus status = UNKNOWN;
    /**
     * This is only ever set to true, so after one cancel every later load or expand handled by the
     * same instance reports cancellation.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

	public Audioplayer_1592590857_bacd5430b7_PlaylistManager() {
		super(Audioplayer_1592590857_bacd5430b7_PlaylistManager.class.getSimpleName());
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1592590857_bacd5430b7_PlaylistManager.currentPlaylist = currentPlaylist;
	}

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // An active loader is marked cancelled unless the status is SAVING, so a save in progress,
        // which also uses the loader field, is not marked cancelled.
        if (status != SAVING && loader != null && (loader.isRunning() || loader.isPending()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect at
        // once instead of waiting behind the request the worker is running.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent does nothing with it
        // when it arrives.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
	 * This method is invoked on the worker thread with a request to process. Only one Intent is
	 * processed at a time, but the processing happens on a worker thread that runs independently
	 * from other application logic. So, if this code takes a long time, it will hold up other
	 * requests to the same IntentService, but it will not hold up anything else. When all requests
	 * have been handled, the IntentService stops itself, so you should not call {@link #stopSelf}.
	 *
	 * @param intent the value passed to {@link android.content.Context#startService(android.content.Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);
				final String fileName =
                        intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the maximum age is one day (86400000 ms). createLoadIntent
                // sends 0, which switches the age check off.
                final long maxAge =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty name is rejected before any file access. When the name is null,
                // the error broadcast carries no file name extra.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

				final Playlist playlist =
                        loadPlaylist(fileName, maxAge);

                // Check if the operation was cancelled, or it failed
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    // Reached when the cancelled flag is set, when this request's loader reports
                    // cancellation, or when an expander left over from an earlier expand in this
                    // instance was cancelled.
                    setStatus(CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                // A null playlist means loadPlaylist left a status such as NOT_FOUND, STALE or
                // ERROR_LOADING, and the not-loaded broadcast carries that status.
                if (playlist != null)
                    broadcastPlaylistLoaded(fileName, playlist);
                else
                    broadcastPlaylistNotLoaded(fileName);
			}
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);
                final Playlist skeleton =
                        currentPlaylist;
                if (skeleton == null) {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = skeleton.id;
                final int fileListResId = intent.getIntExtra(
                        EXTRA_FILE_LIST_RES_ID, 0);
                final int titleListResId = intent.getIntExtra(
                        EXTRA_TITLE_LIST_RES_ID, 0);
                final int descListResId = intent.getIntExtra(
                        EXTRA_DESCRIPTION_LIST_RES_ID, 0);
                final int trackTypeListResId = intent.getIntExtra(
                        EXTRA_TRACK_TYPE_LIST_RES_ID, 0);
                final String fileName =
                        intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs both the flag and a name that is not empty. A null name passes this
                // test, and savePlaylist then rejects it with ERROR_SAVING after the expansion has
                // been broadcast.
                final boolean saveAfterExpanding = !"".equals(fileName) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                final Playlist expandedPlaylist;
                if (cancelled) {
                    // If cancelled, don't even attempt to expand
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else {
                    expandedPlaylist = expandPlaylist(
                            skeleton,
                            fileListResId,
                            titleListResId,
                            descListResId,
                            trackTypeListResId);
                }

                // Check if the operation was cancelled
                if (expander != null && expander.isCancelled()) {
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    // EXPANDED is stored and broadcast before any save. A save failure afterwards
                    // changes the stored status but does not withdraw the expanded broadcast.
                    setStatus(EXPANDED);
					// The expanded playlist is passed here.
					AudioService.onPlaylistExpanded(expandedPlaylist);
                    broadcastPlaylistExpanded(expandedPlaylist);
                    if (saveAfterExpanding)
                        savePlaylist(expandedPlaylist, fileName);
                }
                else {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(SAVING);
                final String fileName =
                        intent.getStringExtra(EXTRA_FILENAME);
                // Saves the static current playlist; a null playlist or a null or empty name ends
                // in ERROR_SAVING and an error broadcast.
                savePlaylist(currentPlaylist, fileName);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Do nothing, because it has been handled in onStartCommand()
            }
		}
	}

    /**
     * Replaces the loader field on every call, so onStartCommand and onDestroy cancel the loader
     * this request is using. The playlist is returned only when loading was neither cancelled nor
     * failed and the age check passed. Every other outcome returns null after setting a status.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                final long startedAt =
                        System.currentTimeMillis();

                loader.load(this, fileName);

                // Skip if the loading has been either cancelled or failed. Any error handling
                // will be performed later
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Age of the stored playlist at the moment loading began. With maxAge 86400000
                    // and a timestamp two days before startedAt, the age is 172800000, above the
                    // limit, so the status is STALE and null is returned. A timestamp later than
                    // startedAt gives a negative age, which is also stale.
                    final long loadingDuration = startedAt - loader.timestamp;
                    if (maxAge > 0 && (loadingDuration < 0 || loadingDuration > maxAge))
                        // If the playlist is older than specified, then indicate a need to refresh
                        // its contents
                        setStatus(STALE);
                    else {
                        playlist =
                                loader.getPlaylist(this);
                        setStatus(FRESH);
						// AudioService hears about a fresh playlist before onHandleIntent sends
						// the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
                } else if (loader.hasFailed()) {
                    setStatus(ERROR_LOADING);
                }
            }
            // FileNotFoundException is a subtype of IOException, so this catch clause must be first
            catch (FileNotFoundException fnfe) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING, and callers
                // see it through the not-loaded broadcast.
                setStatus(NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Builds the full playlist from the skeleton's id, name, folder, title, and its filePath and
     * options extras, plus four string arrays read from the given resource ids. Returns null only
     * when getResources gives null. The expander is kept in a field so a cancel from the main
     * thread can reach it.
     */
    private Playlist expandPlaylist(
            Playlist aSkeleton,
            int aFileListResId,
            int aTitleListResId,
            int aDescriptionListResId,
            int aTrackTypeListResId
    ) {
        Playlist expanded = null;
        final Resources resources = getResources();
        if (resources != null) {
            expander = new Playlist.PlaylistExpander(
                    aSkeleton.id,
                    aSkeleton.name);
            if (expander != null) {
                final String[] files =
                        resources.getStringArray(aFileListResId);
                final String[] titles =
                        resources.getStringArray(aTitleListResId);
                final String[] descriptions =
                        resources.getStringArray(aDescriptionListResId);
                final String[] trackTypes =
                        resources.getStringArray(aTrackTypeListResId);

                // aSkeleton should not be null at this point
                expander.folder = aSkeleton.folder;
                expander.extras.put("filePath", aSkeleton.extras.get("filePath"));
                // The name given to the constructor is replaced here by the skeleton's title.
                expander.name = aSkeleton.title;
	            expander.extras.put("options", aSkeleton.extras.get("options"));
                expanded = expander.expand(files, titles, descriptions, trackTypes).build();
            }
        }
        return expanded;
    }

    /**
     * Wraps the playlist in a new loader that performs the write. This replaces the loader field,
     * which is why onDestroy leaves the loader alone while the status is SAVING. Rejected input
     * and an IOException both fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist playlistToSave, final String fileName) {
        if (playlistToSave != null
            && fileName != null && !"".equals(fileName)) {
            setStatus(SAVING);
            loader = new Playlist.PlaylistLoader(playlistToSave);
            if (loader == null)
                return;
            try {
                loader.save(this, fileName);
                setStatus(SAVED);
                broadcastPlaylistSaved(fileName);
                return;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Keeps the in-memory status and the stored one in step: broadcasts read the field, while
     * other components read the stored value.
     */
    private void setStatus(final PlaylistStatus aStatus) {
        status = aStatus;
        saveStatus(STATUS_KEY, aStatus);
    }

	private void saveStatus(String aKey, PlaylistStatus aStatus) {
		final SharedPreferences sp = getSharedPreferences(STATUS_PREFS_NAME,
                Context.MODE_PRIVATE);
		if (sp != null) {
			final SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
                editor.putString(aKey, aStatus.name());
                // commit writes synchronously, so the new status is stored before the worker goes
                // on to broadcast.
                editor.commit();
			}
		}
	}

    /**
     * Returns the status left by the last setStatus, read through any context, or UNKNOWN when
     * none was stored. saveStatus stores PlaylistStatus names, so valueOf maps them back.
     */
    static PlaylistStatus loadStatus(final ContextWrapper context) {
        PlaylistStatus status = UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY))
            status = PlaylistStatus.valueOf(
                    prefs.getString(STATUS_KEY, UNKNOWN.name()));
        return status;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return loadStatus(contextWrapper) == EXPANDING;
    }

    static boolean isBusyLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = loadStatus(contextWrapper);
        return status == LOADING ||
                status == EXPANDING;
    }

    /**
     * EXPANDING counts as busy for both loading and saving, because an expand request can end in a
     * save.
     */
    static boolean isBusySaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = loadStatus(contextWrapper);
        return status == SAVING ||
                status == EXPANDING;
    }

    /**
     * Creates an intent that starts this service to load the playlist from
     * the given file, regardless of its age.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        // Max age 0 switches off the staleness check in loadPlaylist, so the file is accepted
        // however old it is.
        Intent intent = new Intent(
                ACTION_LOAD,
                null, context,
                Audioplayer_1592590857_bacd5430b7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastPlaylistLoaded(final String fileName, final Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(Audioplayer_1592590857_bacd5430b7_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
	        // The static playlist is replaced before sending, so receivers can fetch it with
	        // getCurrentPlaylist; the broadcast itself carries only the file name and id.
	        currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, fileName);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction(Audioplayer_1592590857_bacd5430b7_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction(Audioplayer_1592590857_bacd5430b7_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers why nothing was loaded, for example NOT_FOUND or STALE as set
        // by loadPlaylist.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(Audioplayer_1592590857_bacd5430b7_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
	        currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Receivers learn which step failed from the status name. The file name and playlist id extras
     * are added only when known; for example, a failed expand sends only the id.
     */
    private void broadcastError(final String failedFileName, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(Audioplayer_1592590857_bacd5430b7_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (failedFileName != null)
            intent.putExtra(EXTRA_FILENAME, failedFileName);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
