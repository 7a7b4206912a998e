/*
 * Shows a playlist of audio tracks in a RecyclerView under a row of transport controls, and drives
 * playback through a bound AudioService and track caching through a bound AudioCacheService. The
 * playlist is either built at once from resource arrays or, when expandable, loaded or expanded by
 * a separate playlist manager service whose results come back as local broadcasts handled by
 * PlaylistManagerReceiver. AudioServiceReceiver and refreshSeekBar copy the service's state,
 * position and now-playing text into the seek bar, time labels and play or pause button, but only
 * while this activity's playlist is the one the service is playing. Services are bound and
 * receivers registered in onStart and released in onStop, while shuffle and repeat modes persist
 * in shared preferences. The context menu adds ringtone setting behind permission checks, sharing,
 * downloads and a track info dialog filled by background metadata tasks.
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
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

public class Audioplayer_1592590857_5cdfe8a841 extends
        AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    private static boolean firstLaunch = true;
    /**
     * One checker is shared by all instances of this activity; isParentReachable passes it this
     * activity and the "material" key.
     */
    private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();

    /**
     * The playlist shown in the list and sent to the service. Playlist manager broadcasts replace
     * it with a new instance. onServiceConnected also replaces it with the service's own instance
     * when both describe the same playlist. Code should re-read this field rather than keep an
     * older reference.
     */
    private Playlist playlist;
    /**
     * Passed to AppLabels.getLabel to build the fallback share text when neither the service nor
     * the playlist yields any listening text.
     */
    int sourceId = -1;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Sound type waiting on a permission or the system settings screen: 1 ringtone, 2
     * notification, 3 alarm, matching the context menu group ids and the permission request codes.
     * -1 means nothing is pending, and it is reset together with pendingItemIndex.
     */
    private int pendingRingtoneType = -1;
    /**
     * Playlist index of the track waiting to become a sound, or -1. onRequestPermissionsResult and
     * onActivityResult read it after the user answers, so it must be set before either request is
     * made.
     */
    private int pendingItemIndex = -1;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tint for the play, pause, previous, next, title and time views. applyTheme overwrites it
     * before tinting them, and the shuffle and repeat indicators use it for an active mode.
     */
    private int primaryColor = -0x20000001;
    /**
     * Tint for the shuffle and repeat indicators when their mode is off. applyTheme derives it
     * from primaryColor through the toolbar theme, or copies primaryColor when no toolbar theme is
     * set.
     */
    private int secondaryColor = -0x20000001;
    /**
     * serviceBound turns true in onServiceConnected, and serviceStarting turns true as soon as
     * bindService is called. onStart binds only when both are false, so a bind still in progress
     * is not requested twice. onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceStarting = false;

    /**
     * Switches for the ringtone, notification-sound, alarm-sound and share entries of the context
     * menu. Each is checked when the menu is built and checked again when an entry is chosen.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;

    /**
     * In onCreateOptionsMenu, decides whether the toolbar share action is shown with its icon or
     * removed.
     */
    private boolean shareActionEnabled = false;

    /**
     * Last text written to the track title view. It is kept apart from the view so it survives
     * recreation and so the broadcast handlers can compare it with the no-track string before
     * clearing it.
     */
    private String statusText;
    /**
     * Fields of the track info dialog (id 2). The metadata callbacks fill them,
     * onSaveInstanceState saves them, and onPrepareDialog hides each section whose field is null
     * or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Compared in isNewHtml with a live item's uri. When they are equal, the stream info fetch is
     * skipped and only the item's own title is shown. Saved across recreation, and volatile since
     * isNewHtml may read it off the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * True while the track info dialog should be on screen; its OK and cancel handlers clear it.
     * In onCreate, a true value or a pending track makes loadPlaylist use a max age of 0 instead
     * of one day.
     */
    boolean showingTrackInfo;
    /**
     * Set from bindService's return value in onStart and set true on connection. A failed bind
     * therefore leaves it false, and the bind is tried again on the next onStart.
     */
    private boolean cacheBound;

    /**
     * Item whose metadata the progress dialog (id 3) is fetching. It must be set before
     * showDialog(3), because onPrepareDialog reads it to pick a task. It is cleared when a result
     * arrives, the fetch fails or the dialog is cancelled.
     */
    AudioItem pendingTrack;
    /**
     * Content view inflated in onCreateDialog(2). onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info text. A posted scrollTo restores it after the
     * dialog is filled, and it is reset to 0 whenever new track info arrives.
     */
    int trackInfoScrollY;
    /**
     * True only on a fresh launch that did not come from a notification. It asks bindAdapter or
     * onServiceConnected, whichever runs with both a playlist and a service, to start track 0. It
     * is cleared after that one attempt even if playback did not start.
     */
    private boolean autoPlayFirst;
    /**
     * True when the tracks come from the playlist manager rather than being built in onCreate.
     * Restored across recreation and checked in onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * Phase of the paused-time blink, flipped on each blinkTimer tick.
     */
    private boolean blinkState = false;
    /**
     * Remembers a request to show refresh progress made before the refresh menu item existed;
     * onCreateOptionsMenu acts on it once the item is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the refresh menu item is kept. onCreate sets it together with playlistExpandable,
     * and it is saved across recreation.
     */
    private boolean needRefreshAction;
    private boolean configChanging;

    /**
     * Both receivers are created and registered in onStart, then unregistered and nulled in
     * onStop, so a non-null value means registered.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only when there is no
     * saved state; -1 means none. It takes precedence over autoPlayFirst and, like it, is cleared
     * after one attempt.
     */
    private int autoPlayIndex = -1;
    /**
     * Display rotation recorded near the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Background color of the music controls, taken from the toolbar swatch when one is supplied.
     */
    private int swatchColor;

    /**
     * Local broadcasts from the player, ringtone and playlist manager services arrive through this
     * manager.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Reference taken from the cache service's binder. It is null until connected and set to null
     * again in onStop.
     */
    private AudioCacheService audioCacheService;
    /**
     * Cleared when the cache service disconnects.
     */
    private MetadataTask cacheListener;
    /**
     * Running metadata fetch for the track info dialog. It is cancelled in onDestroy and when the
     * progress dialog is cancelled.
     */
    TrackInfoTask metadataTask;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask syncTask;
    /**
     * Reference to the player service taken from its binder. It stays set after onStop's unbind
     * and is dropped only in onDestroy.
     */
    private AudioService audioService;
    /**
     * The refresh item found in onCreateOptionsMenu, or null when the menu has not been built or
     * refresh was removed. showRefreshAction and hideRefreshAction work on it.
     */
    private MenuItem refreshMenuItem;

    /**
     * Receives the playlist manager service's results. A loaded or expanded playlist replaces the
     * current one but keeps the saved shuffle and repeat modes. A failed load starts an expansion
     * instead, and the end or failure of an expansion stops the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5cdfe8a841.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // True when a service exists and either has no playlist or is on the playlist
                // being replaced; it does not look at playback state. For example, a service with
                // no playlist gives !(false || false) = true, while a service on some other
                // playlist gives false and is left alone.
                boolean servicePlaying = !(audioService == null || audioService.getPlaylist() != null &&
                        !audioService.getPlaylist().isSamePlaylist(playlist));
                // Modes are read before the swap so the new playlist inherits them. With
                // preferences present they come from the stored names, not from the loaded file.
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_5cdfe8a841_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Carries the service's current track and player state onto the new playlist
                    // and points the service at it. This happens before the adapter rebinds, so
                    // the list shows that selection.
                    syncServicePlaylist(playlist);
                    bindAdapter();
                    updateShuffleIndicator(currentShuffleMode());
                    updateRepeatIndicator(currentRepeatMode());
                    // Stores the loaded playlist through the manager service.
                    savePlaylist();
                    if (servicePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    // The playlist instance changed, so the seek bar and play or pause state are
                    // recomputed against it, and a paused queue restarts the time blink.
                    refreshSeekBar();
                    if (audioService != null && isPlayingQueue() &&
                            audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5cdfe8a841.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be used, so one is expanded from the resource arrays.
                // The outcome arrives later as PLAYLIST_EXPANDED or ERROR.
                expandPlaylist();

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5cdfe8a841.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as for a loaded playlist, but without a save here, since
                // expandPlaylist asks the manager to save after expanding.
                boolean servicePlaying = !(audioService == null || audioService.getPlaylist() != null &&
                        !audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_5cdfe8a841_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    bindAdapter();
                    updateShuffleIndicator(currentShuffleMode());
                    updateRepeatIndicator(currentRepeatMode());
                    if (servicePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // Expansion has finished, so the refresh progress started by expandPlaylist is
                // stopped whether or not a playlist arrived.
                hideRefreshAction();

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5cdfe8a841.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5cdfe8a841.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must be the name of a PlaylistStatus constant, since valueOf
                // throws for any other text. Only an expansion error changes the screen, by
                // stopping the refresh progress.
                String statusName = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_SAVING:
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Connection to the player service. On connect it takes the service reference and syncs the
     * seek bar. It then settles which playlist instance both sides use and runs any pending
     * autoplay.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service whose get() can yield null, which is
            // why the steps below test audioService again.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // With the service present, refreshSeekBar can fill in duration and position for the
            // queue instead of the no-track defaults from onStart.
            refreshSeekBar();

            if (audioService != null && isPlayingQueue() &&
                    audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A service with no playlist, or an empty one, is handed this activity's playlist
                // from its start, with no position kept.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                } else {
                    // When both describe the same playlist, the service's instance is adopted so
                    // the list shows the service's live current index, and the adapter is pointed
                    // at it. A different playlist on the service is left as it is.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist; // use service playlist instance
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                // Autoplay may start only when the service is stopped or still preparing, or is
                // paused on some other playlist, so running playback or a pause on this queue is
                // not interrupted. For example, a service paused on this playlist gives onQueue
                // true and canAutoPlay false.
                boolean onQueue = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || audioService.isPreparing()
                        || (audioService.isPaused() && !onQueue);
                // Mirrors the autoplay step in bindAdapter, because either the service or the
                // playlist may be ready last. The request is consumed here either way, so it runs
                // at most once.
                if (autoPlayIndex >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayFirst = false;
                }
            }

            // Indicators are redrawn from the current modes once the service can be reached.
            updateShuffleIndicator(currentShuffleMode());
            updateRepeatIndicator(currentRepeatMode());
        }

        // Only the flag changes; audioService keeps its last reference.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Connection to the cache service. Once connected, it selects the cache data file and starts
     * loading the file named for this screen.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_5cdfe8a841_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheListener = null;
        }
    };

    /**
     * Copies player service broadcasts into the controls, but only while this activity's playlist
     * is the one the service is playing. Broadcasts about any other queue are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingQueue()) {
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                // The extra must hold an AudioService.PlaybackState name. valueOf rejects anything
                // else.
                String stateName = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // A new track is loading: show the now-playing text, switch to the pause
                    // button, stop any blink and reset the time to zero.
                    case Preparing:
                        if (audioService != null) {
                            setStatusText(audioService.getNowPlayingText());
                        }
                        setPlayPauseVisible(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Stopped:
                        // onStop drops the seek bar reference, so it is looked up again before
                        // being reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        setPlayPauseVisible(false);
                        stopBlink();
                        // The title is cleared unless it already shows the no-track text, which
                        // keeps that message visible.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setStatusText("");
                        }
                        break;

                    case Playing:
                        // refreshSeekBar reads duration and position from the service and starts
                        // the once-a-second progress updates.
                        refreshSeekBar();
                        setPlayPauseVisible(true);
                        stopBlink();
                        break;

                    case Paused:
                        // Pause shows the play button and starts blinking the current time.
                        setPlayPauseVisible(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;

                    default:
                        break;
                }
                // Rows are rebound so each one reflects the new playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra is used directly as seek bar progress, whose maximum
                    // refreshSeekBar set from the service's duration.
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }

            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string. A real text that arrives
                // while the service is stopped becomes an empty title unless the title already
                // shows no-track. For example, with status "Song A" and the service Stopped, the
                // new text "Song B" becomes "".
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setStatusText(nowPlayingText);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // A message without text leaves the current title in place.
                String message = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (message != null) {
                    setStatusText(message);
                }
            }
        }
    }

    /**
     * Background pass that matches the cache entry of each playlist item against the files on disk
     * and against what the service is playing. The activity field must be assigned before execute,
     * since doInBackground dereferences it and reads the activity's fields from the worker thread.
     */
    final class CacheSyncTask extends AsyncTask<Object, String, Boolean> {

        Audioplayer_1592590857_5cdfe8a841 activity;

        /**
         * Returns true when any cache entry was changed, which tells onPostExecute to rebind the
         * list.
         */
        @Override
        protected final Boolean doInBackground(Object... args) {
            boolean persistRequired = false;
            // Needs both a playlist and a bound cache service. With only a playlist nothing is
            // changed and false is returned.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean useLocal = CacheSettings.isEnabled();
                boolean autoDownloads = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean onQueue = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service is on another playlist, each item is compared with
                    // AudioItem.empty() instead of the service's current item.
                    AudioItem serviceItem = onQueue ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int itemCount = activity.playlist.size();
                    // The loop checks isCancelled on each item, so a cancel from onStop ends it
                    // between items.
                    for (int i = 0; i < itemCount && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            boolean isServiceItem = item.isSameTrack(serviceItem);
                            if (activity.audioCacheService.isCached(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                // A complete entry marked DOWNLOADED keeps its flag only if local
                                // playback is enabled and its file still exists; otherwise its
                                // state falls back to NONE. A partial entry has its flag cleared
                                // when either condition fails.
                                if (!cacheItem.partial) {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (useLocal && isCachedFile(activity, cacheItem.fileName)) {
                                            activity.audioCacheService.setFlag(url, true);
                                        } else {
                                            activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                        }
                                        persistRequired = true;
                                    }
                                } else {
                                    if (!useLocal || !isCachedFile(activity, cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(url, false);
                                        persistRequired = true;
                                    }
                                }
                                CacheItem.CacheState state = cacheItem.state;

                                // With auto-download on, a queued entry starts downloading if the
                                // item can be downloaded and is not a live stream.
                                if (autoDownloads && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!onQueue || !isServiceItem) {
                                        activity.audioCacheService.setState(url, CacheItem.CacheState.STOPPED);
                                        persistRequired = true;
                                    }
                                }
                            }

                            // The service's current item on this queue gets STREAMING or PLAYING
                            // while it plays and PAUSED while paused. Other states leave it
                            // unchanged.
                            if (onQueue && isServiceItem) {
                                if (activity.audioService.isPlaying()) {
                                    CacheItem.CacheState state = activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                    activity.audioCacheService.setState(url, state);
                                    persistRequired = true;

                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setState(url, CacheItem.CacheState.PAUSED);
                                    persistRequired = true;

                                }
                            }
                        }
                    }

                } else {
                    // Without a player service, only the file checks run and no playback states
                    // are changed.
                    final int itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.uri;
                            if (activity.audioCacheService.isCached(url)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(url);
                                if (!cacheItem.partial) {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (useLocal && isCachedFile(activity, cacheItem.fileName)) {
                                            activity.audioCacheService.setFlag(url, true);
                                        } else {
                                            activity.audioCacheService.setState(url, CacheItem.CacheState.NONE);
                                        }
                                        persistRequired = true;
                                    }
                                } else {
                                    if (!useLocal || !isCachedFile(activity, cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(url, false);
                                        persistRequired = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return persistRequired;
        }

        @Override
        protected final void onPostExecute(Boolean persistRequired) {
            // A cancelled run does not refresh the list, even if it changed entries before
            // stopping.
            if (!isCancelled() && persistRequired) {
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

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
     * A primaryColor of -1 means: take the toolbar theme's primary color; any other value is used
     * as it is. The secondary color is then derived from the primary one, and all control views
     * are re-tinted. onCreate passes -1, and onToolbarSwatchReady passes the swatch's text color.
     */
    private void applyTheme(int primaryColor) {
        // If -1 is given and no toolbar theme exists, the current primaryColor is kept.
        if (primaryColor == -1) {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                Context toolbarContext = ThemeUtils.getThemedContext(this, toolbarTheme);
                this.primaryColor = ThemeUtils.getPrimaryColor(toolbarContext);
            }
        } else {
            this.primaryColor = primaryColor;
        }
        // Without a toolbar theme, the secondary tint equals the primary one, so active and
        // inactive indicators share a color.
        secondaryColor = this.primaryColor;
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            Context context = ThemeUtils.getThemedContext(this, toolbarTheme);
            secondaryColor = ThemeUtils.getSecondaryColor(context, this.primaryColor);
        }
        ImageView playImageView = (ImageView) findViewById(R.id.play);
        if (playImageView != null) {
            playImageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImageView = (ImageView) findViewById(R.id.pause);
        if (pauseImageView != null) {
            pauseImageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleTextView = (TextView) findViewById(R.id.track_title);
        if (trackTitleTextView != null) {
            trackTitleTextView.setTextColor(this.primaryColor);
        }
        TextView currentTimeTextView = (TextView) findViewById(R.id.time_current);
        if (currentTimeTextView != null) {
            currentTimeTextView.setTextColor(this.primaryColor);
        }
        ImageView prevImageView = (ImageView) findViewById(R.id.prev);
        if (prevImageView != null) {
            prevImageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextImageView = (ImageView) findViewById(R.id.next);
        if (nextImageView != null) {
            nextImageView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleImageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImageView != null) {
            shuffleImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatImageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImageView != null) {
            repeatImageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeTextView = (TextView) findViewById(R.id.time_total);
        if (totalTimeTextView != null) {
            totalTimeTextView.setTextColor(this.primaryColor);
        }
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    /**
     * The parent class names come from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * The analytics title and type identify this screen in logged events.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_5cdfe8a841_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The layout holds the ViewStub for the controls, the recycler list and the ad container that
     * onCreate looks up.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Builds the controls and restores saved fields. It then either starts an asynchronous
     * playlist load, builds the playlist at once, or waits on a load already in progress. Services
     * are not bound here; that happens in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed before onStart registers the receivers.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1592590857_5cdfe8a841_activity_title);

        // inflate the music controls from the stub
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The controls layout is inflated in the stub's place. If inflation yields nothing,
            // the stub is hidden.
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID, the inflated layout keeps its own id instead of taking a new one
            // from the stub.
            stub.setInflatedId(View.NO_ID);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Play and pause are cached in fields because setPlayPauseVisible toggles them often. The
        // other controls only need their click listener.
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

        ImageButton prevView = (ImageButton) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setOnClickListener(this);
        }
        ImageButton nextView = (ImageButton) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setOnClickListener(this);
        }
        ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setOnClickListener(this);
        }
        ImageButton repeatView = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setOnClickListener(this);
        }
        // The layout manager is kept in a field because saveState and restoreScroll read it, and
        // onPause's saveState depends on it.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Restored fields must use the same keys that onSaveInstanceState writes.
        boolean restoring = savedInstanceState != null;
        boolean startedFromNotification = false;
        if (restoring) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is pushed to the view at once, before any service broadcast
            // arrives.
            if (statusText != null) {
                setStatusText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Autoplay from the intent is honored only on a fresh launch, so recreation does not
            // restart the track.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            startedFromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // A launch from the notification returns to playback already under way, so it does not
        // start track 0.
        autoPlayFirst = savedInstanceState == null && !startedFromNotification;

        // When the playlist manager is not already busy, the playlist is either loaded or built
        // now. Otherwise its pending result will arrive by broadcast.
        if (!Audioplayer_1592590857_5cdfe8a841_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_5cdfe8a841_track_types,
                    R.array.Audioplayer_1592590857_5cdfe8a841_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. A max age of 0 is used instead
                // while track info is shown or being fetched.
                long maxAgeMillis = !showingTrackInfo && pendingTrack == null ? 24 * 60 * 60 * 1000 : 0;
                // The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled by
                // PlaylistManagerReceiver.
                loadPlaylist(maxAgeMillis);// 24h

            } else {
                // A playlist that is not expandable is built from the four resource arrays of
                // files, titles, descriptions and types, with the current modes. It is bound to
                // the list at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_5cdfe8a841/playlist_130";
                int playlistFilesResId = R.array.Audioplayer_1592590857_5cdfe8a841_track_files;
                int playlistNamesResId = R.array.Audioplayer_1592590857_5cdfe8a841_track_titles;
                int playlistInfosResId = R.array.Audioplayer_1592590857_5cdfe8a841_track_descriptions;
                int playlistTypesResId = R.array.Audioplayer_1592590857_5cdfe8a841_track_types;
                Playlist.PlaylistExpander tracksExpander = expander.addTracks(this, playlistFilesResId, playlistNamesResId, playlistInfosResId, playlistTypesResId);
                tracksExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                tracksExpander.shuffleMode = currentShuffleMode();
                tracksExpander.repeatMode = currentRepeatMode();
                tracksExpander.creatorId = getClass().getName();
                playlist = tracksExpander.build();
                bindAdapter();
            }

        } else {
            // During a running load or expansion, the flags are recomputed only on a fresh launch;
            // after recreation the saved values already hold them.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_5cdfe8a841_track_types,
                        R.array.Audioplayer_1592590857_5cdfe8a841_track_files);
            }
            // An expansion in progress shows refresh progress, deferred until the menu exists if
            // needed.
            if (Audioplayer_1592590857_5cdfe8a841_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The content ad is loaded into its container once the layout exists.
        AdManager.loadContentAd(this, adLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // getDefaultDisplay can return null, so the rotation is read only from a display that
            // exists.
            lastRotation = display.getRotation();
        }

        // -1 asks applyTheme to derive the colors from the toolbar theme.
        applyTheme(-1);
    }

    /**
     * A swatch of -1 leaves the controls background unchanged. The text color goes to applyTheme,
     * which treats -1 as a request to use the theme colors.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.swatchColor);
            }
        }
        applyTheme(textColor);
    }

    /**
     * Returns "audio_event": "Audio" lowercased, plus the suffix.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * True only when a service is connected, a playlist exists and the service is playing that
     * same playlist. Most control updates and the seek listener depend on this test.
     */
    private boolean isPlayingQueue() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Binds the player and cache services and registers the three receivers, each only if not
     * already done, then shows the current seek state.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            // start the player service
            Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            // connect to the audio service
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // bindService's return value is stored, so a bind that fails is retried on the next
        // onStart.
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // set the audio receiver
        if (audioServiceReceiver == null) {
            // Each filter lists the actions its receiver's onReceive compares against; an action
            // missing from the filter does not reach that receiver.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // set the ringtone receiver
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // set the playlist-loaded receiver
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5cdfe8a841.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5cdfe8a841.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5cdfe8a841.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5cdfe8a841.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5cdfe8a841.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Until the service connects, this shows the no-track defaults.
        refreshSeekBar();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_5cdfe8a841_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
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

    @Override
    public void onPause() {
        super.onPause();
        saveState();// requires layoutManager
        configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audioplayer_1592590857_5cdfe8a841_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            // The cache reference is dropped right away so later code does not use an unbound
            // service.
            audioCacheService = null;
        }
        // unregister since the activity is about to be closed
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so they are looked up again next time. A null seekBar also ends
        // the progressUpdater loop.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingTrack != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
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
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Registers a playlist built with only an id, load mode, modes and creator as the manager's
     * current playlist. It then asks the manager service to expand it from the four resource
     * arrays and save the result to the playlist file. Refresh progress shows until
     * PLAYLIST_EXPANDED or an expansion error arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5cdfe8a841.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1592590857_5cdfe8a841_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_5cdfe8a841/playlist_130";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = currentRepeatMode();
        expander.creatorId = getClass().getName();
        Audioplayer_1592590857_5cdfe8a841_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_5cdfe8a841_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_5cdfe8a841_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_5cdfe8a841_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_5cdfe8a841_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_5cdfe8a841_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Creates the adapter on first use; after that it only swaps the adapter's playlist. It
     * restores the saved scroll position, then runs a pending autoplay if the service is already
     * connected; if not, onServiceConnected runs it.
     */
    private void bindAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(
                    this, this,
                    this, playlist, R.layout.audio_list_row_audioplayer_1592590857_5cdfe8a841
            );
            recyclerView.setAdapter(adapter);

        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScroll();
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean onQueue = playlist.isSamePlaylist(audioService.getPlaylist());
                // Autoplay starts only if the service is stopped or still loading, or is paused on
                // a different queue. It never interrupts playback, but the request is cleared
                // either way.
                if (audioService.isStopped()
                        || audioService.isPreparing() || (audioService.isPaused() && !onQueue)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
                autoPlayFirst = false;
            } else if (autoPlayFirst) {
                boolean onQueue = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || audioService.isPreparing() || (audioService.isPaused() && !onQueue)) {
                    playTrack(0);
                }
                autoPlayFirst = false;
            }
        }
    }

    /**
     * A negative index, such as -1 for no position, is ignored. Otherwise the track is played and
     * a Play event is logged.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_5cdfe8a841");
    }

    /**
     * Selects the index locally. If the adapter has an item there and a service is connected, it
     * hands the playlist to the service and starts the service with the index. Without a service,
     * only the local selection changes.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                audioService.setKeepPosition(false);
                // The play action and service class come from the service itself, and the index
                // travels as an extra on the start intent.
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
                startService(intent);
                // The title view is looked up again on the next status update.
                trackTitleView = null;
                // If the connection has dropped, the same intent is used to bind again; otherwise
                // the seek bar is refreshed at once.
                if (!serviceBound) {
                    serviceStarting = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshSeekBar();
                }
            }
        }
    }

    private SharedPreferences getPrefs() {
        // The same file holds both saved modes.
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and the local playlist, redraws the indicator and stores the
     * name for the next session. It shows the message only if one is given. commit writes the
     * preference synchronously.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        // store value for session init
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets the mode on the local playlist and on the service's playlist, shuffling each when the
     * mode is SHUFFLE, then redraws and stores it. The service's copy is shuffled only when its
     * order differs from the local one, or when there is no local playlist.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // store value for session init
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Looks at the saved preference first, then the local playlist, then the service, and finally
     * uses OFF. savedRepeatMode returns a value whenever preferences exist (OFF by default), so
     * the fallbacks are reached only when getPrefs returns null.
     */
    private Playlist.RepeatMode currentRepeatMode() {
        Playlist.RepeatMode repeatMode = savedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup order as currentRepeatMode, ending at SEQUENTIAL. The stored name, defaulting to
     * SEQUENTIAL, wins whenever preferences exist.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode shuffleMode = savedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * A stored name that is not a RepeatMode constant makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.RepeatMode savedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String repeatModeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
        }
        return repeatMode;
    }

    /**
     * As in savedRepeatMode, a stored name that is not a ShuffleMode constant makes valueOf throw.
     */
    private Playlist.ShuffleMode savedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String shuffleModeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeName);
        }
        return shuffleMode;
    }

    /**
     * Set up in onCreate; saveState, restoreScroll and bindAdapter read them.
     */
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * The list position lives in the activity's own preferences, separate from the file getPrefs
     * opens for the modes. A missing value scrolls to row 0.
     */
    private void restoreScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row and, when there is a playlist, its player state name and
     * current index. For example, if rows 3 to 7 are fully visible, 3 is stored and restoreScroll
     * later scrolls there.
     */
    private void saveState() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION means no row is fully visible, for example before layout or with an empty
            // list. In that case it is stored as 0.
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            // Save list state.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                int resId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = shuffleMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                int resId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        resId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem item = repeatMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for the items it marks as handled; all others go on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Jumping to the current track is not offered here; it only tells the user there is
            // none.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved before expansion replaces the playlist.
                saveState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_5cdfe8a841");
                handled = true;
                break;

            case R.id.share:
                // Share text comes from the service's now-playing text when it has a track, with
                // the stream address added for a stream. Otherwise it comes from the playlist's
                // current item. When both yield nothing, it comes from the app label.
                String nowPlayingText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String text = audioService.getNowPlayingText();
                    // The no-track placeholder is not shared as a title.
                    if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
                        nowPlayingText = getString(R.string.listening_to, text);
                    }
                    AudioItem currentTrack = audioService.getCurrentItem();
                    if (currentTrack != null && currentTrack.isStream()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += currentTrack.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlayingText = buildListeningText(playlist.getCurrentItem());
                }

                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                startActivity(shareIntent);
                handled = true;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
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

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Builds the long-press menu for a row. Each entry's item id is the playlist index, and its
     * group id selects the action: 6 track info, 1 ringtone, 2 notification sound, 3 alarm sound,
     * 4 share. An invalid index gets no entries.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs a device with phone hardware.
            if (ringtoneEnabled && isPhone()) {
                menu.add(1, index, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, index, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on the group id, with the item id as the playlist index. An id of -1 and unknown
     * groups go to the base class, and each handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        // groups 1..3 are also the request codes for ringtone, notification and alarm sounds
        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    // The system write-settings grant is checked first; only then does
                    // setSoundWithPermission check storage permission.
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, index);
                    } else {
                        requestWriteSettings(1, index);
                    }
                }
                break;

            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, index);
                    } else {
                        requestWriteSettings(2, index);
                    }
                }
                break;

            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, index);
                    } else {
                        requestWriteSettings(3, index);
                    }
                }
                break;

            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            String content = buildListeningText(track);
                            // A blank share text falls back to the app label.
                            if (content.length() == 0) {
                                content = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, content);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    // start Activity
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 6:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        // pendingTrack must be set before showDialog(3), because onPrepareDialog
                        // starts the fetch for it.
                        pendingTrack = track;
                        showDialog(3);
                    }
                }
                break;

            // Queues a download that starts playback when it is done. Two pending intents are
            // built: one reloads the playlist file through the manager, and it is carried inside
            // the other, which plays this index. Each gets its own request code from
            // RequestCodes.next.
            case 11:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isDownloadable() && !track.type.isLive()) {
                        int requestCode = RequestCodes.next();
                        Playlist queue = playlist;
                        String trackTitle = track.title;
                        Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        if (queue != null) {
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", queue.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_5cdfe8a841_PlaylistManager.getActionPrefix());
                        if (trackTitle != null && !trackTitle.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", trackTitle);
                        }
                        Intent loadIntent = Audioplayer_1592590857_5cdfe8a841_PlaylistManager.createLoadIntent(
                                this, "Audioplayer_1592590857_5cdfe8a841_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        // With a bound cache service the download is queued directly. Otherwise
                        // the cache service is started with a DOWNLOAD intent carrying the address
                        // and the autoplay intent.
                        if (pendingIntent != null) {
                            // start or queue download
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(track.uri, false, true, pendingIntent);

                            } else {
                                Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_5cdfe8a841");

                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Same download, but without autoplay.
            case 12:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isDownloadable() && !track.type.isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(track.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            // Cancelling works only through a bound cache service; without one nothing happens.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.uri);
                    }
                }
                break;

            // Groups 14 and 15 both play the chosen index and log a Play event.
            case 14:
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_5cdfe8a841");
                break;

            case 15:
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_5cdfe8a841");
                break;

            // Pause acts only when the chosen row is the current track of the queue the service is
            // playing.
            case 16:
                if (audioService != null && playlist != null) {
                    boolean onQueue = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (onQueue && playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        // pause the player
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            // Stop has the same condition as pause: the chosen row must be the service's current
            // track on this queue.
            case 17:
                if (audioService != null && playlist != null) {
                    boolean onQueue = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (onQueue && playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        // stop the player
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            // Resets the chosen track's progress to 0. The current track on the service's queue is
            // also seeked to 0, and the cached progress is reset when the cache service is bound.
            // The list is redrawn only if something changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean handled = false;
                    boolean onQueue = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (onQueue && playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        handled = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            handled = true;
                        }
                    }
                    if (handled) {
                        // refresh here
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                // remove downloaded file
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(track.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Records the pending request, then sets the sound if storage write permission is granted.
     * Otherwise it asks for the permission, first through a rationale dialog if the system advises
     * one. The type (1 to 3) is the request code, so onRequestPermissionsResult can finish the
     * job.
     */
    private void setSoundWithPermission(int type, int index) {
        pendingRingtoneType = type;
        pendingItemIndex = index;
        boolean hasWriteExternalStorage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasWriteExternalStorage) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1592590857_5cdfe8a841.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRingtoneType);
                                break;
                            default:
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                    }
                };
                showConfirmDialog(getString(R.string.file_save_permission_request), clickListener, cancelListener);
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
            return;
        }
        // Maps the menu type to RingtoneManager's constant: 1 ringtone, 2 notification, 3 alarm.
        // For example, type 2 calls setSound with TYPE_NOTIFICATION.
        switch (type) {
            case 1:
                setSound(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setSound(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setSound(index, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    /**
     * One listener serves both buttons, and its which argument tells positive from negative. A
     * back press or outside touch goes to the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * The request code is the sound type from setSoundWithPermission. An empty results array, as
     * when the request is interrupted, sets nothing. The pending request is cleared in each case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Request code for the system write-settings screen, kept apart from the permission codes 1 to
     * 3.
     */
    static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    /**
     * Stores the pending request and asks the user to allow writing system settings. OK opens the
     * system screen for this package, and onActivityResult handles its result. Cancel or dismissal
     * clears the pending request.
     */
    private void requestWriteSettings(int type, int index) {
        pendingRingtoneType = type;
        pendingItemIndex = index;
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                        break;
                    default:
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        };
        showConfirmDialog(getString(R.string.write_settings_permission_request), clickListener, cancelListener);
    }

    /**
     * Before Android 6.0 (M) there is no runtime grant for writing settings, so true is returned.
     */
    private boolean canWriteSettings() {
        boolean can = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            can = Settings.System.canWrite(this);
        }
        return can;
    }

    /**
     * One Toast is reused, so a new message replaces the text of the last one instead of queueing
     * behind it. Null or empty messages show nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The view is looked up lazily and cached; a missing view is skipped.
     */
    private void setTotalTime(String totalTime) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    private void setCurrentTime(String currentTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }

    /**
     * The text is stored even when the view cannot be found, so it can be saved and compared
     * later.
     */
    private void setStatusText(String statusText) {
        this.statusText = statusText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * The blink stops only when the time view is known, and the view is then left visible.
     */
    private void stopBlink() {
        if (blinkTimer != null) {
            if (timeCurrentView != null) {
                blinkTimer.stop();
                timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Created with the looper of the thread that builds the activity, the main thread, so posted
     * work runs on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Base for the metadata callbacks. Each delivers its result once, then nulls its references so
     * later calls are ignored and the activity is not held. onError reports an empty result, which
     * shows just the item's title.
     */
    abstract static class MetadataTaskCallback<Result> {

        Audioplayer_1592590857_5cdfe8a841 activity;
        AudioItem mediaItem;

        MetadataTaskCallback(Audioplayer_1592590857_5cdfe8a841 activity, AudioItem mediaItem) {
            this.activity = activity;
            this.mediaItem = mediaItem;
        }

        public void onError(String source, int code) {
            if (activity != null) {
                activity.onTrackInfoLoaded(mediaItem, LoadResult.empty());
                activity = null;
                mediaItem = null;
            }
        }
    }

    /**
     * Receives stream statistics for a live item.
     */
    static final class PlayerItemCallback extends MetadataTaskCallback<LoadResult> implements StreamInfoTask2.ResultListener {

        PlayerItemCallback(Audioplayer_1592590857_5cdfe8a841 activity, AudioItem mediaItem) {
            super(activity, mediaItem);
        }

        @Override
        public void onResult(LoadResult result) {
            if (activity != null) {
                activity.onTrackInfoLoaded(mediaItem, result);
                activity = null;
                mediaItem = null;
            }
        }
    }

    /**
     * Closes the progress dialog when there was no item to fetch.
     */
    static final class PlayerTrackInfoErrorRunnable implements Runnable {

        private final Audioplayer_1592590857_5cdfe8a841 activity;

        public PlayerTrackInfoErrorRunnable(Audioplayer_1592590857_5cdfe8a841 activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity != null) {
                activity.removeDialog(3);
            }
        }
    }

    /**
     * Reports an empty result for an item whose asset could not be opened.
     */
    static final class PlayerTrackLoadRunnable implements Runnable {

        private final Audioplayer_1592590857_5cdfe8a841 activity;
        private final AudioItem mediaItem;

        public PlayerTrackLoadRunnable(Audioplayer_1592590857_5cdfe8a841 activity, AudioItem mediaItem) {
            this.activity = activity;
            this.mediaItem = mediaItem;
        }

        @Override
        public void run() {
            if (activity != null) {
                activity.onTrackInfoLoaded(mediaItem, LoadResult.empty());
            }
        }
    }

    // this method has to run on the UI thread
    private void onTrackInfoLoaded(AudioItem mediaItem, LoadResult result) {
        // Clears the task and pending item, then posts the dialog update to the UI handler.
        metadataTask = null;
        pendingTrack = null;
        if (uiHandler != null) {
            uiHandler.post(runnableFor(mediaItem, result));
        }
    }

    /**
     * Builds the track info from a stream result. With no result, only the item's title is set.
     * Otherwise the song title is appended after a blank line, and the stream statistics are
     * formatted into one block. For example, item "Radio" and song "Tune" give "Radio", two line
     * separators, then "Tune".
     */
    private Runnable runnableFor(final AudioItem mediaItem, final LoadResult result) {
        return new Runnable() {

            @Override
            public void run() {
                removeDialog(3);
                // An empty result is matched by identity with LoadResult.empty(). Only the item's
                // own title is shown then.
                if (result == null || result == LoadResult.empty()) {
                    trackInfoTitle = mediaItem.title;
                    trackInfoShoutcast = "";
                } else {
                    String newline = System.getProperty("line.separator");
                    String songTitle = result.getSongTitle();
                    if (songTitle.length() > 0) {
                        trackInfoTitle = mediaItem.title
                                + newline + newline
                                + result.getSongTitle();
                    } else {
                        trackInfoTitle = mediaItem.title;
                    }

                    // A non-zero status is shown as online, zero as offline.
                    trackInfoShoutcast = getString(result.status != 0 ?
                            R.string.metadata_status_online : R.string.metadata_status_offline) + newline +
                            getString(R.string.metadata_current_listeners,
                                    result.currentListeners,
                                    result.uniqueListeners) + newline +
                            getString(R.string.metadata_peak_listeners, result.peakListeners) + newline +
                            getString(R.string.metadata_max_listeners, result.maxListeners) + newline +
                            getString(R.string.metadata_bitrate, result.bitrate);
                }
                // Stream results carry no artist, album or year, so those sections are hidden.
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = mediaItem.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(2);// show dialog
                isNewHtml(mediaItem.uri);
            }
        };
    }

    // this method can run on any thread
    private boolean isNewHtml(String rawHtml) {
        // True when the address is present and differs from lastBadHtml. With lastBadHtml null,
        // any non-null address counts as new.
        return rawHtml != null && !rawHtml.equals(lastBadHtml);
    }

    /**
     * Receives tag data for a non-live item. A missing or blank title, such as "  ", only closes
     * the progress dialog. A non-blank title fills the fields and shows the info dialog.
     */
    static final class PlayerTrackInfoCallback extends MetadataTaskCallback<TrackInfo> implements TrackInfoCallback {

        public PlayerTrackInfoCallback(Audioplayer_1592590857_5cdfe8a841 activity, AudioItem mediaItem) {
            super(activity, mediaItem);
        }

        @Override
        public void onTrackInfo(TrackInfo result) {
            if (activity == null) {
                return;
            }
            activity.metadataTask = null;
            activity.pendingTrack = null;
            activity.removeDialog(3);// dismiss progressDialog
            String title = result != null ? result.title : null;
            if (title != null && title.trim().length() > 0) {
                activity.trackInfoTitle = title;
                activity.trackInfoAlbum = result.album;
                activity.trackInfoArtist = result.artist;
                activity.trackInfoYear = result.year;
                activity.trackInfoShoutcast = "";
                activity.trackInfoDescription = result.description;
                activity.trackInfoScrollY = 0;
                activity.showingTrackInfo = true;
                activity.showDialog(2);// show dialog
            }
            activity = null;
            mediaItem = null;
        }
    }

    /**
     * Creates dialog 2, the track info view, and dialog 3, the indeterminate progress shown while
     * fetching. The managed dialog system calls this once per id and calls onPrepareDialog on
     * every show. removeDialog(3) discards the progress dialog, so the next showDialog(3) creates
     * a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // create the view and text we need
                LayoutInflater factory = LayoutInflater.from(this);
                // Kept in a field for onPrepareDialog and for saving the scroll offset.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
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

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the fetch and forgets the pending
                        // item.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrack = null;
                            removeDialog(3);// dismiss progressDialog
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
     * For dialog 2, fills each section from the fields, hiding a section's heading, rule and text
     * when its field is empty. For dialog 3, starts the fetch suited to the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = null;
                if (titleView == null) {
                    titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                }
                if (titleView != null) {
                    // An empty title shows the no-title string instead.
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        titleView.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleView.setText(trackInfoTitle);
                    }
                }
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistHLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistHLineView != null) {
                        artistHLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistHLineView != null) {
                        artistHLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumHLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumHLineView != null) {
                        albumHLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumHLineView != null) {
                        albumHLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearHLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearHLineView != null) {
                        yearHLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearHLineView != null) {
                        yearHLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastHLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastHLineView != null) {
                        shoutcastHLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastHLineView != null) {
                        shoutcastHLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionHLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionHLineView != null) {
                        descriptionHLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionHLineView != null) {
                        descriptionHLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        // The scroll offset is applied in a post so it runs after the text has
                        // been laid out.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
            }

        } else if (id == 3) {// get track info
            AudioItem item = pendingTrack;
            if (item != null) {
                // A live item whose address matches lastBadHtml gets an empty result at once.
                // Other live items fetch stream statistics.
                if (item.type.isLive()) {
                    if (!isNewHtml(item.uri)) {
                        onTrackInfoLoaded(item, LoadResult.empty());
                    } else {
                        pendingTrack = item;
                        PlayerItemCallback callback = new PlayerItemCallback(this, item);
                        StreamInfoTask2 task = new StreamInfoTask2(callback);
                        metadataTask = task;
                        task.execute(new String[]{item.uri});
                    }
                } else {
                    pendingTrack = item;
                    PlayerTrackInfoCallback callback = new PlayerTrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        metadataTask = task;
                        try {
                            String assetPath = item.uri;
                            // An asset path is prefixed with the playlist folder when one is set:
                            // folder "tracks" and uri "a.mp3" open "tracks/a.mp3".
                            String playlistDir = playlist != null ? playlist.folder : null;
                            if (playlistDir != null && !"".equals(playlistDir)) {
                                assetPath = playlistDir + "/" + assetPath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(assetPath);
                            task.execute(new AssetFileDescriptor[]{afd});

                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            pendingTrack = null;
                            if (uiHandler != null) {
                                uiHandler.post(new PlayerTrackLoadRunnable(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        metadataTask = task;
                        task.execute(new String[]
                                {
                                        item.uri
                                });
                    }
                }

            } else {
                // With no pending item, the progress dialog is closed by a posted runnable.
                if (uiHandler != null) {
                    uiHandler.post(new PlayerTrackInfoErrorRunnable(this));
                }
            }
        }
    }


    /**
     * Back from the write-settings screen: if the grant is now in place and a request is pending,
     * it continues into the storage permission check; otherwise the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                    setSoundWithPermission(pendingRingtoneType, pendingItemIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Check if phone or tablet.
     *
     * @return
     *      true if there is a phone, false otherwise
     */
    private boolean isPhone() {
        // A missing TelephonyManager counts as a phone, and so does any phone type other than
        // NONE.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks, in order: external storage mounted, a playlist, a valid index, a non-live item, and,
     * for ringtones, a phone. When all pass, SetRingtoneService receives the item, the playlist
     * folder and the RingtoneManager type. Each failed check shows its own toast.
     */
    private void setSound(int index, int type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (!item.type.isLive()) {
                        if (isPhone() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only RingtoneManager's ringtone, notification and alarm types; any other value
     * throws IllegalArgumentException. The callers in this class pass only those three.
     */
    private String getTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
    }

    private static boolean isStorageMounted() {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY, which does not equal MEDIA_MOUNTED,
        // so it returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Wraps the item's title in the listening_to string, with details in brackets and, for a
     * stream, its address. Details are joined with commas in album, artist, year order: title
     * "Song", album "A", artist "B" gives "Song (A, B)", and artist "B" alone gives "Song (B)". An
     * item without a title uses its address alone, and a null item uses an empty string.
     */
    private String buildListeningText(AudioItem item) {
        String listeningText = "";
        if (item != null) {
            listeningText = item.title;
            if (listeningText != null && listeningText.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    // add details if any
                    listeningText += " (";
                    if (hasAlbum) {
                        listeningText += album;

                        if (hasArtist) {
                            listeningText += ", " + artist;
                        }
                        if (hasYear) {
                            listeningText += ", " + year;
                        }
                    } else if (hasArtist) {
                        listeningText += artist;

                        if (hasYear) {
                            listeningText += ", " + year;
                        }
                    } else if (hasYear) {
                        listeningText += year;
                    }
                    listeningText += ")";
                }
                if (item.isStream()) {
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }
                    listeningText += item.uri;
                }
            } else {
                listeningText = "";
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    listeningText = item.uri;
                }
            }
        }
        listeningText = getString(R.string.listening_to, listeningText);
        return listeningText;
    }

    /**
     * Play pushes the playlist to the service and starts it at the current index, or at 0 without
     * a playlist. Previous and next go through the service when it plays this queue; otherwise
     * they only move the local selection. Shuffle toggles and repeat cycles.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_5cdfe8a841");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // tell the service to pause
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    // tell the service to stop
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingQueue()) {
                    // only works if we're playing the queue the service is playing
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingQueue()) {
                    // only works if we're playing the queue the service is playing
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                // Shuffle flips between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
                // becomes SEQUENTIAL.
                shuffleMode = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ?
                        Playlist.ShuffleMode.SHUFFLE : Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(
                        shuffleMode,
                        shuffleMode == Playlist.ShuffleMode.SHUFFLE ?
                                getString(R.string.audio_shuffle_is_on) :
                                getString(R.string.audio_shuffle_is_off)
                );
            } else if (id == R.id.indicator_repeat) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step.
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        repeatMode = Playlist.RepeatMode.ONE_TRACK;
                        setRepeatMode(
                                repeatMode,
                                getString(R.string.repeating_current_song)
                        );
                        break;
                    case ONE_TRACK:
                        repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                        setRepeatMode(
                                repeatMode,
                                getString(R.string.repeating_all_songs)
                        );
                        break;
                    case ALL_TRACKS:
                        repeatMode = Playlist.RepeatMode.OFF;
                        setRepeatMode(
                                repeatMode,
                                getString(R.string.repeat_is_off)
                        );
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Expands the refresh item's action view to show progress. If the menu is not built yet, the
     * request is stored in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the progress and drops any deferred request.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Looks up the seek bar again on each call. When the service is not on this queue, the
     * controls reset to zero and the no-track title. Otherwise duration, position and title come
     * from the service, progress updates are scheduled while playing, and dragging seeks the
     * service.
     */
    private void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingQueue()) {
                seekBar.setEnabled(false);
                // reset values
                seekBar.setProgress(0);
                setPlayPauseVisible(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setStatusText(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The seek bar's maximum is the duration, so positions from the service map
                    // directly to progress.
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The title is taken from the service only when it shows nothing or the
                    // no-track text, so a newer broadcast title is not replaced.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setStatusText(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // A position of -1 means none is known, and it is shown as 0.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Starts the once-a-second progressUpdater loop.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {// A value of true indicates that the change was initiated by the user.
                        // Only user drags seek, and only on the service's queue; the time label
                        // follows the drag either way.
                        if (fromUser && audioService != null) {
                            if (isPlayingQueue()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                setPlayPauseVisible(audioService.isPlaying());
            }
        }
    }

    /**
     * Asks the manager service to load the playlist file, passing the max age in milliseconds. The
     * outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5cdfe8a841.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1592590857_5cdfe8a841_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_5cdfe8a841_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The playlist to save is handed over through setCurrentPlaylist before the service starts,
     * since the intent carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_5cdfe8a841.PlaylistManager.action.SAVE", null,
                this, Audioplayer_1592590857_5cdfe8a841_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_5cdfe8a841_playlist.json");
        Audioplayer_1592590857_5cdfe8a841_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Carries the service's current track and state over to a freshly loaded playlist
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Runs only when a service and a new playlist exist. If the service's playlist is another
        // instance of a different playlist, nothing changes. Otherwise the service's current track
        // is located in the new playlist, first by item and then by address, and selected there.
        // The player state is then copied, and the service switches to the new instance.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The service playlist's own index is kept when its item still matches the one
                    // being played. For example, if index 3 holds a different item than
                    // getCurrentItem, the current item is searched for in the new playlist; if
                    // found at 5, index 5 is selected. An index not valid in the new playlist is
                    // not applied.
                    if (currentIndex == -1 ||
                            !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            currentIndex = newPlaylist.indexOf(item);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // Copied even when the service already used the same instance.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Each tick toggles the current-time label between visible and invisible. It is started while
     * paused and stopped by stopBlink.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {

        @Override
        public void run() {
            if (timeCurrentView != null) {
                if (blinkState) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkState = !blinkState;
            }
        }
    });

    /**
     * The pause button shows only while playing and while the service is on this queue; the play
     * button shows otherwise.
     */
    private void setPlayPauseVisible(boolean playing) {
        boolean showPause = playing && isPlayingQueue();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SEQUENTIAL and unknown modes get the shuffle icon in the secondary tint. SHUFFLE keeps the
     * current icon and switches to the primary tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF and unknown modes show the repeat icon in the secondary tint. ONE_TRACK shows the
     * repeat-one icon and ALL_TRACKS the repeat icon, both in the primary tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            switch (mode) {
                case OFF:
                    repeatView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Static and given the activity because CacheSyncTask calls it from its worker thread. True
     * only when the cache service is bound, the name is non-empty and a file exists at the path
     * the service builds for it.
     */
    static boolean isCachedFile(Audioplayer_1592590857_5cdfe8a841 activity, String localFile) {
        return activity.audioCacheService != null && localFile != null && localFile.length() > 0
                && new File(activity.audioCacheService.getFilePath(localFile)).exists();
    }

    /**
     * Copies the service's position into the seek bar and time label. While playing, it re-posts
     * itself one second later, so the loop ends when playback stops or when onStop drops the seek
     * bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };
}
