/*
 * Shows one audio playlist in a RecyclerView under a control bar (play, pause, previous, next,
 * shuffle, repeat, seek bar, times and title) that drives a bound AudioService. onStart binds
 * AudioService and AudioCacheService and registers local broadcast receivers for playback,
 * ringtone and playlist-manager events, and onStop undoes all of it. In onCreate the playlist is
 * either built at once from resource arrays or, when expandable, handed to the playlist manager
 * service, whose broadcasts return the loaded or expanded list through PlaylistManagerReceiver.
 * Shuffle and repeat modes live in shared preferences and are pushed into both the local and the
 * service playlist. Long-press actions share a track, fetch track info in background tasks, or set
 * it as a ringtone, notification or alarm sound after the write-settings and storage permission
 * steps.
 */
package com.ixlerel.dev423122.app794532;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own button click listener and the PlaylistAdapter's item-click and
 * context-menu listener, so every user action ends up in the methods below and works on the shared
 * fields playlist, audioService and cacheService.
 */
public class Audioplayer_1592590857_ee0d283086 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean sEnabled = true;
    /**
     * Static, so one checker instance serves every instance of this activity.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        // Delegates the reachability test to the shared checker, passing the fixed key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string-array resource, so changing them needs no code
        // change here.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same string resource is passed to setToolbarTitle in onCreate, so the analytics
        // title and the toolbar title always match.
        return getString(R.string.Audioplayer_1592590857_ee0d283086_activity_title);
    }

    @Override
    protected void setContentView() {
        // recyclerView is dereferenced without a check in onCreate and in several handlers, so
        // this layout must contain R.id.recycler; the seekbar, music_controls stub and
        // contentAdLayout are looked up by id as well.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    private static String getAnalyticsEventName() {
        // Lower-cases "Audio" and appends the suffix, giving "audio_event".
        return ("Audio").toLowerCase() + "_event";
    }

    /**
     * Obtained in onCreate; every receiver registration in onStart and unregistration in onStop
     * goes through it, so it must be set before onStart runs.
     */
    private LocalBroadcastManager localBroadcastManager;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Context menu group ids: onCreateContextMenu puts the action in the group id and the row
     * position in the item id, and onContextItemSelected switches on the group id, so the values
     * must stay distinct from one another.
     */
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_DELETE = 19;
    private static final int MENU_PLAY = 14;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_RESTART = 18;
    private static final int MENU_SET_RINGTONE = 1;
    private static final int MENU_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_SET_ALARM_SOUND = 3;
    private static final int MENU_TRACK_INFO = 6;
    private static final int MENU_PLAY_WHEN_READY = 11;
    private static final int MENU_REMOVE_FROM_QUEUE = 13;
    private static final int MENU_PLAY_FROM_CACHE = 15;
    private static final int MENU_SHARE = 4;

    /**
     * Values 1, 2 and 3 serve both as the runtime-permission request code and as
     * pendingPermissionGroup, and onRequestPermissionsResult maps each back to a RingtoneManager
     * type; for example PERM_SET_ALARM is 3 and ends in TYPE_ALARM.
     */
    private static final int PERM_SET_RINGTONE = 1;
    private static final int PERM_SET_NOTIFICATION = PERM_SET_RINGTONE + 1;
    private static final int PERM_SET_ALARM = PERM_SET_NOTIFICATION + 1;

    /**
     * Request code for the system write-settings screen, matched in onActivityResult to continue
     * the ringtone flow.
     */
    private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;

    /**
     * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_INFO = 3;

    /**
     * Refresh menu item, held only while needRefresh is set; startProgressWhenReady records a
     * progress request made before the menu existed, and onCreateOptionsMenu acts on it.
     */
    private MenuItem refreshItem;
    private boolean startProgressWhenReady;
    private boolean needRefresh;

    /**
     * Track info dialog contents; they are written before the dialog is shown and saved in
     * onSaveInstanceState, so the dialog can be rebuilt after a configuration change.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Running info lookup and the item it is for; the progress dialog's cancel listener and
     * onDestroy cancel infoTask, and pendingItem is saved so an interrupted lookup restarts.
     */
    TrackInfoTask infoTask;
    AudioItem pendingItem;

    private Playlist playlist;
    /**
     * Track index asked for by the launching intent, -1 when none; it is consumed once, when both
     * the playlist and the service are available.
     */
    private int autoPlayTrack = -1;
    private boolean activityRetained;
    /**
     * True only on a fresh launch not coming from a notification; makes track 0 start once if
     * nothing else is playing.
     */
    private boolean initialAutoPlay;
    private MetadataTask cacheHelper;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheService cacheService;
    private boolean cacheBound = false;
    /**
     * Background cache pass; onStop cancels it and clears the field.
     */
    private CacheSyncTask cacheTask;

    private boolean playlistExpandable;

    /**
     * Walks the playlist on a worker thread to bring cache entries in line with the files on disk
     * and with the service's playback state, then refreshes the list on the main thread. The
     * activity field must be set before execute, since doInBackground dereferences it at once.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        Audioplayer_1592590857_ee0d283086 activity;

        /**
         * Returns true when at least one cache entry changed, so onPostExecute redraws the list
         * only after a pass that changed something.
         */
        @Override
        protected final Boolean doInBackground(Void... params) {
            Boolean refreshAdapter = false;
            if (activity.playlist != null && activity.cacheService != null) {
                final boolean cacheEnabled = CacheSettings.isEnabled();
                final boolean queueEnabled = CacheSettings.isAutoDownloadEnabled();
                // With a bound service the pass also starts queued downloads and updates playing
                // states; without one it only reconciles files, in the else branch below.
                if (activity.audioService != null) {
                    // Playback states are touched only when the service is playing this very
                    // playlist; any other playlist's entries in PLAYING or STREAMING are demoted
                    // below.
                    final boolean playingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When another playlist is playing an empty item stands in; isCurrentItem then
                    // matters only together with playingThisPlaylist in the checks below.
                    final AudioItem currentItem = playingThisPlaylist ?
                            activity.audioService.getCurrentItem() :
                            AudioItem.empty();
                    final int playlistCount = activity.playlist.size();
                    int i;
                    for (i = 0; i < playlistCount; ++i) {

                        // Tested once per item so a cancel from onStop ends the loop early rather
                        // than after the whole list.
                        if (isCancelled()) {
                            break;
                        }

                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        final String uri = item.uri;
                        final boolean isCurrentItem = item.isSameTrack(currentItem);

                        if (activity.cacheService.isCached(uri)) {
                            final CacheItem cacheItem = activity.cacheService.getItem(uri);
                            if (cacheItem.partial) { // Marked offline: check if file exists
                                // With caching disabled, or with no file name, hasLocalFilePath is
                                // false, fileExists is false too, and the offline mark is cleared.
                                final boolean hasLocalFilePath = cacheEnabled &&
                                        activity.cacheService != null &&
                                        cacheItem.fileName != null &&
                                        cacheItem.fileName.length() > 0;
                                final boolean fileExists = hasLocalFilePath &&
                                        new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                if (!fileExists) { // File does not exist, so undo the offline mark
                                    activity.cacheService.setFlag(uri, false);
                                    refreshAdapter = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                final boolean hasLocalFilePath = cacheEnabled &&
                                        activity.cacheService != null &&
                                        cacheItem.fileName != null &&
                                        cacheItem.fileName.length() > 0;
                                final boolean fileExists = hasLocalFilePath &&
                                        new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                if (fileExists) { // File exists, so set it to offline
                                    activity.cacheService.setFlag(uri, true);
                                } else {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                refreshAdapter = true;
                            }

                            final CacheItem.CacheState state = cacheItem.state;
                            // Queued entries start downloading only while auto-download is on, and
                            // only for downloadable, non-live items.
                            if (queueEnabled && state == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLive()) {
                                    activity.cacheService.download(item.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING ||
                                    state == CacheItem.CacheState.STREAMING) {
                                // Keeps at most the current track of the playing playlist in
                                // PLAYING or STREAMING; every other such entry becomes STOPPED.
                                if (!playingThisPlaylist || !isCurrentItem) {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    refreshAdapter = true;
                                }
                            }
                        }

                        // Past this point only the playlist's current track, while the service
                        // plays this playlist, is processed.
                        if (!playingThisPlaylist || !isCurrentItem) {
                            continue;
                        }

                        // A current track that is neither playing nor paused keeps whatever cache
                        // state it had.
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                            } else {
                                activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                            }
                            refreshAdapter = true;
                        } else if (activity.audioService.isPaused()) {
                            activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                            refreshAdapter = true;
                        }
                    }
                } else {
                    // Service not bound: only the offline mark and file checks run, the same rules
                    // as above, with no queue or playback handling.
                    final int playlistCount = activity.playlist.size();
                    int i;
                    for (i = 0; i < playlistCount; ++i) {

                        if (isCancelled()) {
                            break;
                        }

                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        final String uri = item.uri;
                        if (activity.cacheService.isCached(uri)) {
                            final CacheItem cacheItem = activity.cacheService.getItem(uri);
                            if (cacheItem.partial) { // Marked offline: check if file exists
                                final boolean hasLocalFilePath = cacheEnabled && activity.cacheService != null &&
                                        cacheItem.fileName != null && cacheItem.fileName.length() > 0;
                                final boolean fileExists = hasLocalFilePath &&
                                        new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                if (!fileExists) { // File does not exist, so undo the offline mark
                                    activity.cacheService.setFlag(uri, false);
                                    refreshAdapter = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                final boolean hasLocalFilePath = cacheEnabled && activity.cacheService != null &&
                                        cacheItem.fileName != null && cacheItem.fileName.length() > 0;
                                final boolean fileExists = hasLocalFilePath &&
                                        new File(activity.cacheService.getFilePath(cacheItem.fileName)).exists();
                                if (fileExists) { // File exists, so set it to offline
                                    activity.cacheService.setFlag(uri, true);
                                } else {
                                    activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                refreshAdapter = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.cacheService;
            }
            return refreshAdapter;
        }

        @Override
        protected final void onPostExecute(Boolean refreshAdapter) {
            if (isCancelled()) {
                return;
            }

            // A single notifyDataSetChanged covers every change made during the pass.
            if (refreshAdapter) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Uri of the last live stream whose info lookup came back null or empty; it is volatile
     * because a stream-info callback writes it, and isNewNowPlaying uses it to skip asking again
     * for the same uri.
     */
    volatile String lastBadHtml;
    /**
     * True while the track info dialog is meant to be open; it is cleared by the dialog's OK and
     * cancel handlers and saved across recreation.
     */
    boolean showingTrackInfo;

    private int toolbarColor;
    /**
     * View of the track info dialog, kept so onPrepareDialog and onSaveInstanceState can reach its
     * children.
     */
    private View trackInfoView;
    /**
     * Control views are looked up lazily and cached; onStop drops trackTitleView and seekBar so
     * they are fetched again.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private TextView totalTimeView;
    private SeekBar seekBar;

    /**
     * Last text passed to setTrackTitle; several places compare it to the no_track string to
     * decide whether a new title may replace it.
     */
    private String statusText;

    /**
     * Passed to AppLabels.getLabel when building the last-resort share text.
     */
    int defaultArtId = -1;

    /**
     * Read from preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast is reused so a new message replaces the one on screen instead of queueing behind
     * it.
     */
    private Toast toast = null;
    // Default until a theme or toolbar swatch color is applied
    private int primaryColor = -536870913;
    private int accentColor = -536870913;

    /**
     * Each flag gates both adding its context menu entry and acting on it in
     * onContextItemSelected; shareMenuEnabled decides whether the toolbar share item is pinned or
     * removed.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = false;
    private boolean shareMenuEnabled = false;

    /**
     * Returns false, so false is what reaches setKeepPosition wherever this result is passed.
     */
    private static boolean cacheEnabledForPlayList() {
        return false;
    }

    private static boolean canDownloadPlaylistItems() {
        return false;
    }

    private static boolean seekBarBindingEnabled() {
        return true;
    }

    private static boolean nowPlayingTextEnabled() {
        return true;
    }

    /**
     * serviceBound is set in onServiceConnected; bindRequested stops a second bind while one is
     * pending. onStop resets both after unbinding, so onStart binds again.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private AudioService audioService;
    /**
     * Connection to AudioService; its callback reconciles this activity's playlist with the
     * service's and runs any pending auto play.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        // Runs on the main thread after bindService, either from onStart or from playTrack.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service comes through the binder's reference; audioService may therefore be
            // null, which the checks below allow for.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // Brings the seek bar, times, title and buttons in line with the service before the
            // playlist reconciliation.
            bindSeekBarToPlayer();
            canDownloadPlaylistItems();

            // While paused on this playlist the elapsed time blinks. It is started here as well as
            // in the paused broadcast, because the bind can arrive after that broadcast.
            if (audioService != null && isPlayingThisPlaylist() &&
                    audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTask != null) {
                    blinkTask.start();
                }
            }

            // An empty service playlist takes this activity's list; if the service already holds
            // the same playlist, its instance replaces ours, so current index and state come from
            // the service, and the adapter is switched to it.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(cacheEnabledForPlayList());
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.startPosition = 0;
                    // setKeepPosition must follow the object swap so the service drops state tied to
                    // the replaced playlist.
                    audioService.setKeepPosition(cacheEnabledForPlayList()); // Important! Playlist object changed above
                    cacheEnabledForPlayList();
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                cacheEnabledForPlayList();

                // playingThis is computed after the swap above, so it compares against the
                // playlist the service now holds.
                boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto play runs only when the service is stopped, or paused on another playlist;
                // for example a launch with AutoPlayTrack 3 while the service is stopped plays
                // track 3. The request is cleared either way so a later reconnect does not repeat
                // it.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playingThis)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    initialAutoPlay = false;
                } else if (initialAutoPlay) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playingThis)) {
                        playTrack(0);
                    }
                    initialAutoPlay = false;
                }
            }

            // Set indicators
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        // Only the bound flag is cleared; audioService keeps its last value until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the connection with the service disconnects unexpectedly
            serviceBound = false;
        }
    };

    /**
     * Connection to the cache service; binding starts in onStart and onStop unbinds and drops
     * cacheService.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // onStart binds cacheConnection and onStop unbinds it. While it is not bound,
            // cacheService is null, and the null-checked fallbacks below start the cache service
            // with intents instead.
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // The current file is set before the load request is made with the activity-specific
            // cache file name.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.startLoadIfNotNotFound("Audioplayer_1592590857_ee0d283086_cache.dat");
            cacheEnabledForPlayList();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // cacheService itself is not cleared here; onStop clears it.
            cacheBound = false;
            cacheHelper = null;
            cacheEnabledForPlayList();
        }
    };

    /**
     * Toggled on each blink tick; starting false means the first tick hides the elapsed time and
     * the next shows it again.
     */
    private boolean blinkOn = false;
    /**
     * The blink runnable only flips the visibility of the elapsed-time view, and does nothing
     * before that view has been looked up; stopBlinking stops the timer and leaves the view
     * visible.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Negative indexes, such as RecyclerView.NO_POSITION, are ignored; any other index plays that
     * row and logs a Play event.
     */
    @Override
    public final void onItemClick(int trackIndex) {
        if (trackIndex < 0) return;

        playTrack(trackIndex);

        // Log event for analytics
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_ee0d283086");
    }

    /**
     * Marks the track current in the local playlist even when the adapter or service is missing,
     * so the choice is kept until the service binds. Otherwise the service gets this playlist and
     * a play intent with the index, and is bound if needed.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        // The item comes from the adapter, which may hold the service's playlist instance after a
        // reconnect; no item or no service means nothing is sent.
        AudioItem item = adapter != null ? adapter.getItem(trackIndex) : null;
        if (item == null || audioService == null) {
            return;
        }

        // Replacing the service playlist and calling setKeepPosition must happen before the play
        // intent. Otherwise the service would start the index on its previous list.
        audioService.setPlaylist(playlist);
        audioService.startPosition = 0;
        audioService.setKeepPosition(false); // Important! previous playlist values replaced above

        Intent playIntent = new Intent(audioService.getPlayAction(),
                null, this, audioService.getClass());
        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", trackIndex);
        startService(playIntent);
        // Clearing the cached view makes bindSeekBarToPlayer, through its trackTitleView == null
        // test, rewrite the title with the new track's now-playing text.
        trackTitleView = null; // Forces update of track title
        // When not bound, the bind is requested with the same play intent and onServiceConnected
        // refreshes the controls; when bound, the controls refresh right away.
        if (!serviceBound) {
            bindRequested = true;
            bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
        } else {
            bindSeekBarToPlayer();
        }
    }

    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Fixed-name preference file holding shuffle and repeat modes; the list scroll position goes
     * to the activity's own getPreferences store instead.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Sets the mode in service and local playlist, redraws the indicator, persists the enum name
     * synchronously with commit, and toasts only a non-empty message; the menu passes null, the
     * repeat button passes text.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences appPreferences = getAudioPrefs();
        if (appPreferences != null) {
            SharedPreferences.Editor editor = appPreferences.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shuffles the local list first; the service's list is shuffled only when its order differs
     * from the local one, so a shared instance is shuffled once, not twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ?
                audioService.getPlaylist() :
                null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences appPreferences = getAudioPrefs();
        if (appPreferences != null) {
            SharedPreferences.Editor editor = appPreferences.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * loadRepeatMode yields OFF when nothing is stored and is null only when getAudioPrefs returns
     * null, so the playlist and service fallbacks serve only that case.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatMode();
        if (repeatMode != null) {
            // Use saved preference...
        } else if (playlist != null) {
            repeatMode = playlist.repeatMode;
        } else if (audioService != null) {
            repeatMode = audioService.getRepeatMode();
        } else {
            repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Same lookup order as getRepeatMode, defaulting to SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShuffleMode();
        if (shuffleMode != null) {
            // Use saved preference...
        } else if (playlist != null) {
            shuffleMode = playlist.shuffleMode;
        } else if (audioService != null) {
            shuffleMode = audioService.getShuffleMode();
        } else {
            shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name, so only
     * names written by setRepeatMode should be stored.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences appPreferences = getAudioPrefs();
        return (appPreferences != null) ?
                Playlist.RepeatMode.valueOf(appPreferences.getString(
                        PREF_REPEAT_MODE,
                        Playlist.RepeatMode.OFF.name())) :
                null;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences appPreferences = getAudioPrefs();
        return (appPreferences != null) ?
                Playlist.ShuffleMode.valueOf(appPreferences.getString(
                        PREF_PLAYLIST_MODE,
                        Playlist.ShuffleMode.SEQUENTIAL.name())) :
                null;
    }

    /**
     * Scrolls to the row saved by savePlayerState, or to row 0 when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            int currentListIndex = sharedPreferences.getInt("listIndex", 0);
            if(layoutManager != null) {
                layoutManager.scrollToPosition(currentListIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, using 0 when no row is fully visible (NO_POSITION), and
     * with a playlist also its state name and current index; nothing is saved before layoutManager
     * exists.
     */
    private void savePlayerState() {
        if (layoutManager != null) {
            int itemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (itemIndex == RecyclerView.NO_POSITION) {
                itemIndex = 0;
            }
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", itemIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * The share item is pinned with an icon only when shareMenuEnabled, otherwise removed; the
     * refresh item is kept only when needRefresh, and a progress request made earlier is started
     * now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu from XML resource
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshItem();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the submenu entries for the current modes before the menu opens; any repeat mode
     * other than ONE_TRACK or ALL_TRACKS checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                int resId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on;
                MenuItem subMenuItem = subMenu.findItem(resId);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int resId;
                switch (repeatMode) {
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    default:
                        resId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem subMenuItem = subMenu.findItem(resId);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Cases that leave handled false fall through to the superclass in the final return.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        switch (item.getItemId()) {
            // This entry only shows the no_current_track message.
            case R.id.goto_current_track:
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Repeat changes from the menu need a loaded playlist; without one handled stays false
            // and the superclass gets the item.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            // Saves the scroll position, then starts a new expansion, which shows refresh progress
            // until the manager reports back.
            case R.id.refresh:
                savePlayerState();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_ee0d283086");
                handled = true;
                break;
            // The shuffle cases do not set handled, so after the mode change the item is also
            // passed to the superclass.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            // Prefers the service's now-playing text wrapped in listening_to, then adds a space
            // and the uri for streams; a now-playing text equal to no_track is left out.
            case R.id.share:
                String shareText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 &&
                            !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isStream()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += currentItem.uri;
                    }
                } else {
                    // Without a service track the playlist's current item is described by
                    // buildShareText.
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        shareText = buildShareText(currentItem);
                    }
                }
                // This is the last fallback when nothing else produced text, which is a label
                // looked up by defaultArtId.
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to,
                            AppLabels.getLabel(this, defaultArtId));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            // Sends the stop action; handled is set even with no service bound.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Gate used by the controls and by the service receiver: true only when the bound service
     * holds the same playlist as this activity.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds entries only for a valid position; the group id carries the action and the item id
     * the position, which onContextItemSelected relies on. The ringtone entry also needs a device
     * with phone capability.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_TRACK_INFO, position, Menu.NONE,
                        R.string.audio_context_menu_track_info);
            } else { // Unable to get item for selected index
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && isPhoneCapable()) {
                menu.add(MENU_SET_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(MENU_SET_NOTIFICATION_SOUND, position, Menu.NONE,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(MENU_SET_ALARM_SOUND, position, Menu.NONE,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(MENU_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The item id carries the playlist position set in onCreateContextMenu, and the group id
     * carries the action. An id of -1 belongs to some other menu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The index of the item in the list that has been long-pressed
        int index = item.getItemId();
        // Ids of -1 are handed to the superclass.
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        switch (groupId) {
            // Showing the progress dialog is what starts the lookup: onPrepareDialog reads
            // pendingItem and launches the matching task.
            case MENU_TRACK_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_INFO);
                    }
                }
                break;
            // When settings cannot be written yet, the system screen is asked for first and
            // onActivityResult continues; otherwise the storage permission step runs at once.
            case MENU_SET_RINGTONE:
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        setAudioWithStoragePermission(PERM_SET_RINGTONE, index);
                    } else {
                        requestWriteSettingsThenSet(PERM_SET_RINGTONE, index);
                    }
                }
                break;
            case MENU_SET_NOTIFICATION_SOUND:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        setAudioWithStoragePermission(PERM_SET_NOTIFICATION, index);
                    } else {
                        requestWriteSettingsThenSet(PERM_SET_NOTIFICATION, index);
                    }
                }
                break;
            case MENU_SET_ALARM_SOUND:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        setAudioWithStoragePermission(PERM_SET_ALARM, index);
                    } else {
                        requestWriteSettingsThenSet(PERM_SET_ALARM, index);
                    }
                }
                break;
            // Without text from buildShareText the label for defaultArtId is used; a missing item
            // or playlist shows an error instead of sharing.
            case MENU_SHARE:
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            String shareText = buildShareText(selectedItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        AppLabels.getLabel(this, defaultArtId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Queues a download whose completion fires a pending play intent; that intent carries
            // track index, playlist id, manager prefix, title and a pending load intent so the
            // service can reload the playlist before playing.
            case MENU_PLAY_WHEN_READY:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        // Each PendingIntent gets its own request code from RequestCodes.next(),
                        // so with flags 0 a new one is not matched to an earlier pending intent of
                        // the same shape.
                        final int afterRequestCode = RequestCodes.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = audioItem.title;
                        Intent playTrackIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY",
                                null, this, AudioService.class);
                        playTrackIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
                        playTrackIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playTrackIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playTrackIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1592590857_ee0d283086_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playTrackIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1592590857_ee0d283086_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_ee0d283086_playlist.json");
                        PendingIntent loadPlaylistIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
                        playTrackIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", loadPlaylistIntent);
                        PendingIntent afterDownload = PendingIntent.getService(this, afterRequestCode, playTrackIntent, 0);
                        if (afterDownload != null) {
                            // A bound cache service takes the request directly; otherwise it is
                            // started with a DOWNLOAD intent carrying the same autoplay intent.
                            if (cacheService != null) {
                                cacheService.enqueueDownload(audioItem.uri, false, true, afterDownload);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", afterDownload);
                                startService(intent);
                            }
                            // Log event for analytics
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_ee0d283086");
                        } else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Plain download with no autoplay, limited to downloadable non-live items, through the
            // bound service or a DOWNLOAD intent.
            case MENU_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Needs a bound cache service; without one nothing happens.
            case MENU_REMOVE_FROM_QUEUE:
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // Both play entries go through playTrack, the same path as a row tap.
            case MENU_PLAY: {
                playTrack(index);
                // Log event for analytics
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_ee0d283086");
                break;
            }
            case MENU_PLAY_FROM_CACHE: {
                playTrack(index);
                // Log event for analytics
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_ee0d283086");
                break;
            }
            // Pause and stop act only when the row is the current track of the playlist the
            // service is playing.
            case MENU_PAUSE:
                if (audioService != null && isPlayingThisPlaylist() &&
                        playlist != null && playlist.isCurrentIndex(index)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case MENU_STOP:
                if (audioService != null && isPlayingThisPlaylist() &&
                        playlist != null && playlist.isCurrentIndex(index)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // For the current track the player seeks to 0 and the cached progress is reset; for
            // any other track only the cached progress is reset, which needs a bound cache
            // service. The list is redrawn only after one of these.
            case MENU_RESTART:
                if (audioService != null && playlist != null) {
                    boolean sameTrack = isPlayingThisPlaylist() && playlist.isCurrentIndex(index);
                    boolean handled = false;
                    if (sameTrack) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                        }
                        handled = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(index), 0);
                        handled = true;
                    }
                    if (handled) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Removes the cached copy through the bound service or a DELETE intent.
            case MENU_DELETE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCached(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Return true to consume the click event.
        return true;
    }

    /**
     * Pending group and index for the ringtone flow, -1 for none; they are stored first because
     * the dialog, permission and settings callbacks arrive later and need them.
     */
    private int pendingPermissionGroup = -1;
    private int pendingPermissionIndex = -1;

    /**
     * Records the request, then either runs the action at once when storage writing is granted, or
     * asks for the permission, first through an explanation dialog when the system wants a
     * rationale.
     */
    private void setAudioWithStoragePermission(int permissionGroup, int index) {
        pendingPermissionGroup = permissionGroup;
        pendingPermissionIndex = index;
        boolean permissionGranted = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted) {
            boolean showExplanation = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showExplanation) {
                // Show an explanation first; the permission is requested once the user accepts it.
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button requests the permission with the stored group as
                        // request code; any other button clears the pending request.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // User clicked OK button
                                ActivityCompat.requestPermissions(
                                        Audioplayer_1592590857_ee0d283086.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionGroup);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionGroup = -1;
                                pendingPermissionIndex = -1;
                                break;
                            default:
                                pendingPermissionGroup = -1;
                                pendingPermissionIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionGroup = -1;
                        pendingPermissionIndex = -1;
                    }
                };
                showPermissionDialog(message, okListener, cancelListener);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionGroup);
            }
        } else {
            // A group outside the three known values runs no action, and the pending request is
            // still cleared.
            switch (permissionGroup) {
                case PERM_SET_RINGTONE:
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERM_SET_NOTIFICATION:
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERM_SET_ALARM:
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionGroup = -1;
            pendingPermissionIndex = -1;
        }
    }

    /**
     * Both buttons share okListener, which tells them apart by the which argument; a back press or
     * outside tap goes to cancelListener.
     */
    private void showPermissionDialog(
            String message,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * The request code is the group stored earlier and the position comes from
     * pendingPermissionIndex; the pending request is cleared after any result, including unknown
     * codes sent to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case PERM_SET_RINGTONE: {
                // If request is canceled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    setAsRingtone(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case PERM_SET_NOTIFICATION: {
                // If request is canceled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    setAsRingtone(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case PERM_SET_ALARM: {
                // If request is canceled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    setAsRingtone(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionGroup = -1;
        pendingPermissionIndex = -1;
    }

    /**
     * Stores the request and, after the user agrees, opens the system write-settings screen for
     * this package; the result arrives in onActivityResult.
     */
    private void requestWriteSettingsThenSet(int permissionGroup, int index) {
        pendingPermissionGroup = permissionGroup;
        pendingPermissionIndex = index;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // User clicked OK button
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingPermissionGroup = -1;
                        pendingPermissionIndex = -1;
                        break;
                    default:
                        pendingPermissionGroup = -1;
                        pendingPermissionIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionGroup = -1;
                pendingPermissionIndex = -1;
            }
        };
        showPermissionDialog(message, okListener, cancelListener);
    }

    /**
     * Below API 23 writing system settings needs no special grant, so true is returned.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                true :
                Settings.System.canWrite(this);
    }

    /**
     * The outcome is read from canWriteSettings rather than resultCode; when granted, the stored
     * request continues to the storage permission step, otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS_PERMISSION) {
            if (canWriteSettings()) {
                if (pendingPermissionGroup != -1 && pendingPermissionIndex != -1) {
                    setAudioWithStoragePermission(pendingPermissionGroup, pendingPermissionIndex);
                }
            } else {
                pendingPermissionGroup = -1;
                pendingPermissionIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager counts as capable; only PHONE_TYPE_NONE rules it out.
     */
    private boolean isPhoneCapable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
     * and phone capability for the ringtone type; the first failure shows its message. The work
     * itself is done by SetRingtoneService.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLive()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * Throws IllegalArgumentException for any type but alarm, ringtone or notification;
     * setAsRingtone passes only those three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Appends whichever of artist, album and year exist in brackets: title T with artist A and
     * year 1999 gives "T (A, 1999)". Streams add a space and the uri; with no title the uri alone
     * is used. The text always goes through listening_to, even when empty.
     */
    private String buildShareText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                text = item.isStream() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Clears the task and pending item at once, then on the main thread closes the progress
     * dialog, builds title and stream status text, and opens the info dialog.
     */
    void showTrackInfo(final AudioItem item, final LoadResult result) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_INFO);
                    if (result != null && result != LoadResult.empty()) {
                        // The platform line separator joins the item title and the stream's song
                        // title with a blank line between them.
                        String nl = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + nl + nl + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A status other than 0 selects the online text, followed by listener
                        // counts, peak, maximum and bitrate.
                        trackInfoShoutcast =
                                getString(result.status != 0 ?
                                        R.string.metadata_status_online :
                                        R.string.metadata_status_offline) + nl +
                                        getString(R.string.metadata_current_listeners,
                                                result.currentListeners, result.uniqueListeners) + nl +
                                        getString(R.string.metadata_peak_listeners, result.peakListeners) + nl +
                                        getString(R.string.metadata_max_listeners, result.maxListeners) + nl +
                                        getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are emptied for streams so onPrepareDialog hides
                    // those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewNowPlaying(item.uri);
                }
            });
        }
    }

    // True unless the uri is the one stored in lastBadHtml.
    private boolean isNewNowPlaying(String uri) {
        // A null uri counts as not new, so a live item without a uri shows empty info without
        // starting a lookup.
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Managed dialogs are built once per id and reused until removeDialog; the progress dialog is
     * removed after each lookup, so showing it again runs onPrepareDialog and starts a new lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_GETTING_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the progress dialog stops the running lookup and forgets the pending
                // item; with no task running it does nothing.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_INFO);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The info dialog is filled from the trackInfo fields; the progress dialog starts the lookup
     * for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Each optional section (artist, album, year, stream status, description) shows
                // heading, divider and text only when its value is non-empty, and hides all three
                // otherwise.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Restore the scroll position saved with the instance state
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                        // A shown description returns after posting the scroll restore; the scroll
                        // is posted so it runs after the new text has been laid out.
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
                return;
            }
        } else if (id == DIALOG_GETTING_INFO) {
            // Live items are looked up once per uri; a uri already recorded as bad shows empty
            // info at once. A null or empty result records the uri before the dialog is shown.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isLive()) {
                    if (isNewNowPlaying(item.uri)) {
                        pendingItem = item;
                        StreamInfoTask2 streamTask = new StreamInfoTask2(new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult result) {
                                if (result == null || result == LoadResult.empty()) {
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfo(item, result);
                            }
                        });
                        infoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, LoadResult.empty());
                    return;
                }
                pendingItem = item;
                // Falls back to an empty TrackInfo on null and to the item's own title when the
                // tags have none; the fields are set in the callback and the dialog swap is posted
                // to the main thread.
                TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        final TrackInfo tags = (info != null) ? info : new TrackInfo();
                        final String title = tags.title, artist = tags.artist, album = tags.album, year = tags.year;
                        infoTask = null;
                        pendingItem = null;
                        trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                        trackInfoArtist = artist;
                        trackInfoAlbum = album;
                        trackInfoYear = year;
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_INFO);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    }
                };
                // Assets are opened relative to the playlist folder when it is non-empty: folder
                // "audio" and uri "a.mp3" give "audio/a.mp3". If opening fails, the dialog shows
                // the item without tags.
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    infoTask = assetTask;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showTrackInfo(item, null);
                                }
                            });
                        }
                        return;
                    }
                }
                // Any other non-live item has its tags read from its uri.
                StreamInfoTask uriTask = new StreamInfoTask(listener);
                infoTask = uriTask;
                uriTask.execute(new String[]{item.uri});
                return;
            }
            // With no pending item, as after cancellation, the progress dialog is only removed.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_INFO);
                    }
                });
            }
        }
    }

    // Carries the service's current track and state over to a newly loaded playlist
    private void syncWithServicePlaylist(Playlist loadedPlaylist) {
        // A service holding another playlist is left alone; otherwise its current item is found in
        // the loaded list, trusting the service index only when that index still points at the
        // item being played, else matching by item and then by uri. The service then receives the
        // loaded list.
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // Example: the service is at index 5 but its current item now sits at row 2 of
                    // the loaded list, so indexOf gives 2 and row 2 becomes current.
                    int itemIndex = servicePlaylist.getCurrentIndex();
                    //If no item is selected or the item is NOT current in service
                    if (itemIndex == -1 ||
                            !AudioItem.areSame(servicePlaylist.getItem(itemIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            itemIndex = loadedPlaylist.indexOf(audioItem);
                            if (itemIndex == -1) {
                                itemIndex = loadedPlaylist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            itemIndex = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(itemIndex)) {
                        loadedPlaylist.setCurrentIndex(itemIndex);
                    }
                }
                // The playback state is copied even when the service already holds this instance.
                loadedPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Receives the playlist manager's results. Load and expand replace the playlist while keeping
     * the saved modes, sync it with the service and rebuild the list; a failed load starts an
     * expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed against the old playlist, before it is replaced: the service is pointed
                // at the new list only when it held nothing or the same playlist.
                boolean resetServicePlaying = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                // Modes are read before the swap so the loaded playlist takes the user's current
                // choice rather than values stored with it.
                Playlist.RepeatMode preRepeatMode = getRepeatMode();
                Playlist.ShuffleMode preShuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1592590857_ee0d283086_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = preRepeatMode;
                    playlist.shuffleMode = preShuffleMode;
                    syncWithServicePlaylist(playlist);
                    setupPlaylistAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // After a load the list is saved back through the manager, and the seek bar
                    // and pause blinking are refreshed.
                    savePlaylist();
                    if (resetServicePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    seekBarBindingEnabled();
                    bindSeekBarToPlayer();
                    canDownloadPlaylistItems();
                    if (audioService != null && isPlayingThisPlaylist() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTask != null) {
                            blinkTask.start();
                        }
                    }
                    cacheEnabledForPlayList();
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean resetServicePlaying = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode preRepeatMode = getRepeatMode();
                Playlist.ShuffleMode preShuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1592590857_ee0d283086_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = preRepeatMode;
                    playlist.shuffleMode = preShuffleMode;
                    syncWithServicePlaylist(playlist);
                    setupPlaylistAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (resetServicePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    cacheEnabledForPlayList();
                }
                // The refresh progress stops after an expansion whether or not a playlist came
                // back.
                hideRefreshItem();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.broadcast.ERROR".equals(action)) {
                String reason = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (reason != null) {
                    // PlaylistStatus.valueOf throws if the status extra is not a known name; only
                    // ERROR_EXPANDING changes the UI, by stopping the refresh progress.
                    PlaylistStatus status = PlaylistStatus.valueOf(reason);
                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshItem();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Built when the activity is constructed on the main thread, so runnables posted from task
     * callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Registered in onStart for the set-ringtone service's RINGTONE_SET and ERROR actions.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Updates the control bar from service broadcasts; every broadcast is ignored unless the
     * service is playing this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState name, since valueOf throws on a
                // missing or unknown value.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing and Playing pass true, so the pause button shows; Preparing also
                    // resets progress and time to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayButtonVisible(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        seekBarBindingEnabled();
                        bindSeekBarToPlayer();
                        setPlayButtonVisible(true);
                        stopBlinking();
                        break;
                    case Paused:
                        setPlayButtonVisible(false);
                        if (blinkTask != null) {
                            blinkTask.start();
                        }
                        break;
                    // The seek bar is looked up again because onStop drops the cached reference.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        setPlayButtonVisible(false);
                        stopBlinking();
                        // An error or track text is cleared on stop, while the no_track text is
                        // left as it is.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows so their playing markers follow the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    canDownloadPlaylistItems();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                nowPlayingTextEnabled();
                String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            cacheEnabledForPlayList();
        }
    }

    /**
     * Binds the player once per start cycle with a START intent, binds the cache service, and
     * registers the three receivers; the null checks keep a receiver from being registered twice,
     * and onStop reverses each step.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startAudioIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START",
                    null, this, AudioService.class);
            startAudioIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(startAudioIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // bindService's return value sets cacheBound at once, before the connection callback
            // arrives.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Runs before the service connects as well, so the controls start in their idle state
        // until onServiceConnected refreshes them.
        bindSeekBarToPlayer();
    }

    /**
     * For an expandable playlist, an EXPANDED status expands again and a SAVED status reloads the
     * saved file if it is under 86,400,000 ms, one day, old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_ee0d283086_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The scroll position is saved on every pause, so restoreListPosition finds it after
     * recreation.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePlayerState();
        activityRetained = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Saves the playlist unless the manager is busy saving or expanding, cancels the cache pass,
     * unbinds both services, unregisters the receivers and drops cached views so the next start
     * begins clean.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            boolean operationInProgress = Audioplayer_1592590857_ee0d283086_PlaylistManager.isSavingOrExpanding(this);
            if (!operationInProgress) {
                savePlaylist();
            }
        }
        // Blinking is started again by the rebind in onStart when playback is still paused.
        stopBlinking();
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Dropping these views makes the next lookups fetch them again from the current layout.
        trackTitleView = null;
        seekBar = null;
        hideRefreshItem();
    }

    /**
     * Cancels any info lookup and drops the service reference before the superclass tears down.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Marks that the instance is being kept for a configuration change; onPause clears the flag
     * again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        activityRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys written here must match those read in onCreate, including the spelling
     * "LastBad7Html".
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is read from the live dialog view so onPrepareDialog can
                // restore it after recreation.
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Registers an empty placeholder playlist with the manager, carrying the current modes, then
     * asks the manager service to fill it from the track resource arrays and save it; refresh
     * progress runs until an EXPANDED or ERROR_EXPANDING broadcast or onStop hides it.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audioplayer_1592590857_ee0d283086_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_ee0d283086/playlist_102";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = getClass().getName();

        Audioplayer_1592590857_ee0d283086_PlaylistManager.setCurrentPlaylist(expander.build());

        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1592590857_ee0d283086_track_files);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1592590857_ee0d283086_track_titles);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1592590857_ee0d283086_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1592590857_ee0d283086_track_types);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_ee0d283086_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandIntent);

        showRefreshItem();
    }

    /**
     * The adapter is created on first use and gets the new playlist on later calls. Auto play then
     * runs only when the service is stopped, or paused on another playlist, and the request is
     * cleared either way.
     */
    private void setupPlaylistAdapter() {
        // Does nothing before onCreate has found the recycler view.
        if (recyclerView == null) {
            return;
        }
        // Assign our PlaylistAdapter to our RecyclerView.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this,
                    this, /* click listener */
                    this, /* context menu */
                    playlist, /* contents */
                    R.layout.audio_list_row_audioplayer_1592590857_ee0d283086));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // The saved scroll is applied after the adapter holds the playlist so the row exists.
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThis)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                initialAutoPlay = false;
            } else if (initialAutoPlay) {
                boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingThis)) {
                    playTrack(0);
                }
                initialAutoPlay = false;
            }
        }
    }

    /**
     * The seek bar is fetched again on each call. When the service is not playing this playlist
     * the bar is disabled and the controls reset; otherwise max, progress, times and title come
     * from the service, and while playing progressUpdater is scheduled one second later.
     */
    private void bindSeekBarToPlayer() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingThisPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayButtonVisible(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                // The title is replaced only when none is cached or the no_track text is showing,
                // so error or now-playing text is kept.
                if (trackTitleView == null || statusText == null ||
                        statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int totalDuration = audioService.getDuration();
                if (totalDuration != -1) {
                    setTotalTime(TimeFormatter.format(totalDuration));
                } else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Only user drags seek, and only while this playlist is playing; the elapsed time
                // label follows the drag either way.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            setPlayButtonVisible(audioService.isPlaying());
        }
    }

    /**
     * maxAge is in milliseconds: a saved playlist older than that is not used; onCreate passes one
     * day, or 0 while track info is being restored.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1592590857_ee0d283086_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_ee0d283086_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The manager's current playlist is set before the SAVE intent, since the save service works
     * from that shared value.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_ee0d283086.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1592590857_ee0d283086_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_ee0d283086_playlist.json");
        Audioplayer_1592590857_ee0d283086_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Updates the seek bar and time once per second and reposts itself only while playing, so the
     * loop ends when playback stops, the service is gone or the seek bar has been dropped.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }

            if (seekBar != null) {
                int progress = audioService.getPosition();
                if (progress != -1) {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.format(progress));
                } else {
                    seekBar.setProgress(progress);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                canDownloadPlaylistItems();
            }
        }
    };

    /**
     * Handles the control bar. Play sends the current index, or 0 with no playlist; previous and
     * next go to the service only when it plays this playlist, otherwise they move the local
     * selection.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The playlist is handed to the service first so the index in the play intent
                    // refers to this list.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    // Log event for analytics
                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_ee0d283086");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    return;
                }
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between the two modes, with a toast for each.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    return;
                }
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The argument means playing: play hides and pause shows only when it is true and the service
     * is playing this playlist.
     */
    private void setPlayButtonVisible(boolean isPlaying) {
        boolean isPlayingNow = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingNow) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingNow) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE keeps the current icon and tints it primary; any other mode resets the shuffle icon
     * and tints it accent.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF and unknown modes use the repeat icon in accent, ONE_TRACK the repeat-one icon in
     * primary, ALL_TRACKS the repeat icon in primary.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (repeatMode) {
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_one_black_24dp));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(ThemeUtils.resolveColor(this,
                            R.attr.colorPrimary));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatButton.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Empty or null messages are dropped; the shared toast has its text replaced and is shown
     * again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The time and title setters find their view on first use and do nothing while the view is
     * missing.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * statusText is updated even when the view is not found, so later checks see the newest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void stopBlinking() {
        // Blinking stops once the time view has been found, and the view is left visible.
        if (blinkTask != null && currentTimeView != null) {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * A swatch of -1 leaves the control bar background as it is; the text and icon color is
     * applied to the controls either way.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int toolbarTextIconColor) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            LinearLayout playerButtons =
                    (LinearLayout) findViewById(R.id.music_controls);
            if (playerButtons != null) {
                playerButtons.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(toolbarTextIconColor);
    }

    /**
     * Before the menu exists the request is only remembered; onCreateOptionsMenu starts it once
     * the refresh item is available.
     */
    private void showRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears any deferred start as well, so a later menu creation does not start the progress.
     */
    private void hideRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Wires the controls, restores saved track-info and menu state, works out auto play from the
     * intent, then builds, loads or waits for the playlist, and finally loads ads and applies
     * theme colors.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_ee0d283086_activity_title);

        ViewStub musicControls;
        View inflated = null;
        // The control bar comes from a ViewStub; if inflation yields no view the stub is hidden.
        musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(View.NO_ID);
            inflated = musicControls.inflate();
            if (inflated == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean pendingTrackInfo = false;
        // pendingTrackInfo becomes true when the info dialog was open or a lookup was under way;
        // it then makes the playlist load accept a saved file of any age.
        if (savedInstanceState != null) {
            pendingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = pendingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                pendingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack is honored only on a fresh launch, so rotation does not restart
            // playback.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // A launch from a notification does not auto-play track 0, so tapping it leaves playback
        // alone.
        initialAutoPlay = savedInstanceState == null && !fromNotification;

        // When the manager is idle, a non-expandable playlist is built now from the resource
        // arrays and shown; an expandable one is requested from the saved file, and its result
        // comes through PlaylistManagerReceiver.
        if (!Audioplayer_1592590857_ee0d283086_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_ee0d283086_track_types,
                    R.array.Audioplayer_1592590857_ee0d283086_track_files
            );
            if (!playlistExpandable) {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_ee0d283086/playlist_102";
                Playlist.PlaylistExpander withTracks = expander.addTracks(this,
                        R.array.Audioplayer_1592590857_ee0d283086_track_files,
                        R.array.Audioplayer_1592590857_ee0d283086_track_titles,
                        R.array.Audioplayer_1592590857_ee0d283086_track_descriptions,
                        R.array.Audioplayer_1592590857_ee0d283086_track_types);
                withTracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                withTracks.shuffleMode = getShuffleMode();
                withTracks.repeatMode = getRepeatMode();
                withTracks.creatorId = getClass().getName();
                playlist = withTracks.build();
                setupPlaylistAdapter();
            } else {
                // Enables the refresh menu item for expandable playlists.
                needRefresh = true;
                // A saved playlist up to one day old is used, any age while track info is restored
                requestPlaylistLoad(!showingTrackInfo && !pendingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
            }
        } else {
            // When the manager is busy, expandability is worked out only on a fresh launch, since
            // a restored state already holds it, and progress is shown while an expansion runs.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_ee0d283086_track_types,
                        R.array.Audioplayer_1592590857_ee0d283086_track_files
                );
                needRefresh = playlistExpandable;
            }
            if (Audioplayer_1592590857_ee0d283086_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }

        // Allows volume to be controlled with hardware buttons
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);

        AdManager.loadContentAd(this, contentAdLayout);

        // The display rotation at creation time is kept in displayRotation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 makes the first coloring use the toolbar theme's primary color.
        applyThemeColors(-1);

    }

    private int displayRotation = -1;

    // -1 takes the primary color from the toolbar theme
    private void applyThemeColors(int toolbarTextIconColor) {
        // The accent is derived from the primary through the theme's secondary color and stays
        // equal to the primary when there is no toolbar theme; play, pause, previous, next and the
        // time and title text take the primary, shuffle and repeat the accent.
        if (toolbarTextIconColor == -1) {
            int themeRes = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeRes != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(
                        ThemeUtils.getThemedContext(this, themeRes));
            }
        } else {
            primaryColor = toolbarTextIconColor;
        }
        accentColor = primaryColor;
        int themeRes = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeRes != 0) {
            accentColor = ThemeUtils.getSecondaryColor(
                    ThemeUtils.getThemedContext(this, themeRes),
                    primaryColor);
        }
        ImageView playImage =
                (ImageView) findViewById(R.id.play);
        if (playImage != null) {
            playImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImage =
                (ImageView) findViewById(R.id.pause);
        if (pauseImage != null) {
            pauseImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle =
                (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }
        TextView currentTime =
                (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(primaryColor);
        }
        ImageView prevImage =
                (ImageView) findViewById(R.id.prev);
        if (prevImage != null) {
            prevImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextImage =
                (ImageView) findViewById(R.id.next);
        if (nextImage != null) {
            nextImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleImage =
                (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null) {
            shuffleImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatImage =
                (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            repeatImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime =
                (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(primaryColor);
        }
    }

}
