/*
 * Runs an audio playlist screen. It builds or loads a playlist from resource arrays, shows it in a
 * RecyclerView, and hands playback to a bound AudioService while a bound AudioCacheService tracks
 * downloads. Lifecycle callbacks carry most of the control: onStart binds both services and
 * registers three local broadcast receivers, and onStop saves state and undoes each of those
 * steps. Button, menu and context-menu handlers send action intents to the services. Results come
 * back through the service connection callbacks and the receivers, which refresh the seek bar,
 * play/pause buttons, track title and list. Shuffle and repeat modes persist in a named
 * preferences file, while the list scroll row persists in the activity's own preferences.
 */
package com.ixlerel.dev423122.app794532;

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
 * The activity is its own click, item-click and context-menu listener, so the playlist adapter and
 * each control button report back to this one instance. That is why onClick and
 * onContextItemSelected switch on view ids and menu group ids.
 */
public class Audioplayer_1592590857_2c5adc78f2 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean initialFlag = true;
    /**
     * Static, so one checker is shared by every instance of this screen; isParentReachable passes
     * it this activity and the style label to decide reachability.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    private int primaryColor;
    private int secondaryColor;
    private int accentColor;
    /**
     * Starts as STREAM in the constructor and is replaced by the stored player type each time
     * onStart runs.
     */
    private PlayerType playerMode;
    private LocalBroadcastManager broadcastManager;
    /**
     * True only between onServiceConnected and onStop or onServiceDisconnected; bindRequested
     * separately blocks a second bindService call while the first is still pending.
     */
    private boolean serviceBound;
    private boolean bindRequested;
    /**
     * Starts at -1 and is passed to AppLabels.getLabel when both share paths end with empty text.
     */
    int defaultArtId;
    private Toast toast;
    private Playlist playlist;
    /**
     * Set from the boolean that bindService returns, so it can be true before
     * cacheServiceConnection has delivered audioCacheService; code that needs the service itself
     * checks audioCacheService for null.
     */
    private boolean cacheServiceBound;
    private AudioService audioService;
    private ServiceConnection audioServiceConnection;
    private AudioCacheService audioCacheService;
    private ServiceConnection cacheServiceConnection;
    private MetadataTask metadataTask;
    /**
     * The trackInfo fields below hold what dialog 2 shows; onSaveInstanceState writes them and
     * onCreate reads them back, so the dialog text survives recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * Item whose track info is being fetched; saved under GettingTrackInfo, and a non-null value
     * on restore makes onCreate treat track info as showing.
     */
    AudioItem pendingItem;
    TrackInfoTask infoTask;
    /**
     * Compared with an item's uri by isNewStatusText; a live item whose uri equals this value
     * skips the network fetch and gets an empty result. Saved and restored under the key
     * LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * Last text given to setTrackTitleText, kept even when the title view is missing so it can be
     * saved, restored and compared with the no_track string.
     */
    private String statusText;
    /**
     * autoPlayFirst and autoPlayTrack are one-shot requests; whichever of onServiceConnected or
     * setupAdapter first sees both a playlist and a service consumes and clears them, and -1 in
     * autoPlayTrack means no request.
     */
    private boolean autoPlayFirst;
    private boolean playlistExpandable;
    private int autoPlayTrack;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and reset false in onPause.
     */
    private boolean configChanging;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Records a refresh animation requested before the refresh menu item existed;
     * onCreateOptionsMenu replays it once the item is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; true for expandable playlists.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private CacheRefreshTask refreshTask;
    /**
     * Group id (1, 2 or 3) and track index of a ringtone request waiting on a permission; -1 in
     * both means nothing is pending.
     */
    private int pendingPermissionType;
    private int pendingPermissionIndex;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    /**
     * Flipped on every blink tick; the current value chooses whether that tick shows or hides the
     * current-time text.
     */
    private boolean blinkState;
    private BlinkTimer blinkTimer;
    /**
     * Created in the constructor, so its posts run on the thread that constructed the activity;
     * onTrackInfoLoaded and onPrepareDialog post UI work through it.
     */
    private final Handler handler;
    private SeekBar seekBar;
    /**
     * Reschedules itself every 1000 ms while the service plays; see the constructor.
     */
    private Runnable progressUpdater;
    private int displayRotation;

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audioplayer_1592590857_2c5adc78f2_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    protected void setContentView() {
        // The audio_main layout must contain the recycler view, because onCreate calls
        // setHasFixedSize on it without a null check.
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Sets defaults before onCreate and builds four callback objects reused for the whole life of
     * the activity: the audio and cache service connections, the blink timer and the progress
     * updater. The -1 values for permission type, permission index, rotation and autoPlayTrack all
     * mean unset.
     */
    public Audioplayer_1592590857_2c5adc78f2() {
        this.defaultArtId = -1;
        this.pendingPermissionType = -1;
        this.pendingPermissionIndex = -1;
        this.playerMode = PlayerType.STREAM;
        this.toast = null;
        // secondaryColor is always replaced when applyThemeColors runs from onCreate; primaryColor
        // keeps this value only if no toolbar theme resolves and no colour is passed in.
        this.primaryColor = -536870913;
        this.secondaryColor = -536870913;
        this.serviceBound = false;
        this.bindRequested = false;
        this.ringtoneEnabled = false;
        this.notificationEnabled = false;
        this.alarmEnabled = false;
        this.shareEnabled = false;
        this.shareMenuEnabled = false;
        this.blinkState = false;
        this.handler = new Handler();
        this.displayRotation = -1;
        this.autoPlayTrack = -1;
        // Runs on each (re)bind. It takes the service, redraws the controls, then reconciles
        // playlists: an empty service gets this screen's playlist, and a service already holding
        // the same playlist lends its instance back so both sides share one object. Finally it
        // fires any pending auto-play request.
        this.audioServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                // The binder carries a reference to the service; the result may be null, which is
                // why the steps below check audioService before using it.
                Audioplayer_1592590857_2c5adc78f2.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
                Audioplayer_1592590857_2c5adc78f2.this.serviceBound = true;
                // Redraws before the playlist is reconciled, so the controls reflect the service's
                // current state at once.
                Audioplayer_1592590857_2c5adc78f2.this.refreshPlaybackUi();
                if (Audioplayer_1592590857_2c5adc78f2.this.audioService != null) {
                    // A service left paused on this same playlist makes the current-time text
                    // start blinking, matching what the Paused broadcast does.
                    if (Audioplayer_1592590857_2c5adc78f2.this.isPlayingCurrentPlaylist()) {
                        if (Audioplayer_1592590857_2c5adc78f2.this.audioService.getState() == AudioService.PlaybackState
                                .Paused && Audioplayer_1592590857_2c5adc78f2.this.blinkTimer != null) {
                            Audioplayer_1592590857_2c5adc78f2.this.blinkTimer.start();
                        }
                    }
                }
                if (Audioplayer_1592590857_2c5adc78f2.this.playlist != null && Audioplayer_1592590857_2c5adc78f2.this
                        .audioService != null) {
                    final Playlist servicePlaylist = Audioplayer_1592590857_2c5adc78f2.this.audioService.getPlaylist();
                    // An empty or missing service playlist is replaced with this screen's
                    // playlist, starting from position 0 without keeping the old position.
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        Audioplayer_1592590857_2c5adc78f2.this.audioService.setPlaylist(Audioplayer_1592590857_2c5adc78f2
                                .this.playlist);
                        Audioplayer_1592590857_2c5adc78f2.this.audioService.startPosition = 0;
                        Audioplayer_1592590857_2c5adc78f2.this.audioService.setKeepPosition(false);
                    } else {
                        // When the service already holds the same playlist, the activity adopts
                        // the service's instance and rebinds the adapter to it, so index changes
                        // made by either side are seen by both.
                        if (Audioplayer_1592590857_2c5adc78f2.this.playlist.isSamePlaylist(servicePlaylist)) {
                            Audioplayer_1592590857_2c5adc78f2.this.playlist = servicePlaylist;
                            Audioplayer_1592590857_2c5adc78f2.this.audioService.startPosition = 0;
                            Audioplayer_1592590857_2c5adc78f2.this.audioService.setKeepPosition(false);
                            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) Audioplayer_1592590857_2c5adc78f2.this.recyclerView.getAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.setPlaylist(servicePlaylist);
                            }
                        }
                    }
                    // Recomputed after the possible swap above, since playlist may now be the
                    // service's own instance.
                    final boolean samePlaylist = Audioplayer_1592590857_2c5adc78f2.this.playlist.isSamePlaylist(Audioplayer_1592590857_2c5adc78f2
                            .this.audioService.getPlaylist());
                    // Auto-play is allowed only if the service is stopped, or paused on a
                    // different playlist. For example, reopening the screen while the service is
                    // paused on this same playlist gives false, so the paused track is not
                    // restarted.
                    final boolean canAutoPlay = Audioplayer_1592590857_2c5adc78f2.this.audioService.isStopped()
                            || (Audioplayer_1592590857_2c5adc78f2.this.audioService.isPaused() && !samePlaylist);
                    // An explicit track index wins over autoPlayFirst. Both requests are cleared
                    // even when canAutoPlay is false, so a request never fires on a later bind.
                    if (Audioplayer_1592590857_2c5adc78f2.this.autoPlayTrack >= 0) {
                        if (canAutoPlay) {
                            Audioplayer_1592590857_2c5adc78f2.this.playTrackAt(Audioplayer_1592590857_2c5adc78f2.this
                                    .autoPlayTrack);
                        }
                        Audioplayer_1592590857_2c5adc78f2.this.autoPlayTrack = -1;
                        Audioplayer_1592590857_2c5adc78f2.this.autoPlayFirst = false;
                    } else if (Audioplayer_1592590857_2c5adc78f2.this.autoPlayFirst) {
                        if (canAutoPlay) {
                            Audioplayer_1592590857_2c5adc78f2.this.playTrackAt(0);
                        }
                        Audioplayer_1592590857_2c5adc78f2.this.autoPlayFirst = false;
                    }
                }
                // Refreshed after binding because getShuffleMode and getRepeatMode can fall back
                // to the service's modes.
                Audioplayer_1592590857_2c5adc78f2.this.updateShuffleIndicator(Audioplayer_1592590857_2c5adc78f2.this.getShuffleMode());
                Audioplayer_1592590857_2c5adc78f2.this.updateRepeatIndicator(Audioplayer_1592590857_2c5adc78f2.this.getRepeatMode());
            }

            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                // Only the flag is cleared; audioService keeps its reference until onDestroy.
                Audioplayer_1592590857_2c5adc78f2.this.serviceBound = false;
            }
        };
        this.cacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
                // Same binder pattern as the audio connection; the calls below dereference the
                // result without a null check.
                Audioplayer_1592590857_2c5adc78f2.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
                Audioplayer_1592590857_2c5adc78f2.this.cacheServiceBound = true;
                Audioplayer_1592590857_2c5adc78f2.this.audioCacheService.setCurrentFile("audio_cache.dat");
                Audioplayer_1592590857_2c5adc78f2.this.audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_2c5adc78f2_cache.dat");
            }

            @Override
            public final void onServiceDisconnected(final ComponentName componentName) {
                Audioplayer_1592590857_2c5adc78f2.this.cacheServiceBound = false;
                // Drops the metadata task together with the cache connection.
                Audioplayer_1592590857_2c5adc78f2.this.metadataTask = null;
            }
        };
        // Each tick flips blinkState, toggling the current-time text between VISIBLE and
        // INVISIBLE. INVISIBLE keeps its layout space, so the controls do not jump.
        this.blinkTimer = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                // currentTimeView is cached only after setCurrentTimeText first runs, so early
                // ticks do nothing.
                if (Audioplayer_1592590857_2c5adc78f2.this.currentTimeView != null) {
                    if (Audioplayer_1592590857_2c5adc78f2.this.blinkState) {
                        Audioplayer_1592590857_2c5adc78f2.this.currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        Audioplayer_1592590857_2c5adc78f2.this.currentTimeView.setVisibility(View.INVISIBLE);
                    }
                    Audioplayer_1592590857_2c5adc78f2.this.blinkState = !Audioplayer_1592590857_2c5adc78f2.this.blinkState;
                }
            }
        });
        this.progressUpdater = new Runnable() {
            @Override
            public final void run() {
                // Stops rescheduling when the service is gone or when seekBar is null; onStop
                // clears seekBar, which ends the loop while the screen is stopped.
                if (Audioplayer_1592590857_2c5adc78f2.this.audioService != null) {
                    if (Audioplayer_1592590857_2c5adc78f2.this.seekBar != null) {
                        final int position = Audioplayer_1592590857_2c5adc78f2.this.audioService.getPosition();
                        // -1 means the service reports no position; the time text then falls back
                        // to 0:00.
                        if (position != -1) {
                            Audioplayer_1592590857_2c5adc78f2.this.seekBar.setProgress(position);
                            Audioplayer_1592590857_2c5adc78f2.this.setCurrentTimeText(TimeFormatter.format(position));
                        } else {
                            Audioplayer_1592590857_2c5adc78f2.this.seekBar.setProgress(position);
                            Audioplayer_1592590857_2c5adc78f2.this.setCurrentTimeText("0:00");
                        }
                        // Reschedules only while playing, so pausing or stopping ends the loop
                        // until refreshPlaybackUi posts it again.
                        if (Audioplayer_1592590857_2c5adc78f2.this.audioService.isPlaying()) {
                            Audioplayer_1592590857_2c5adc78f2.this.seekBar.postDelayed(Audioplayer_1592590857_2c5adc78f2
                                    .this.progressUpdater, 1000L);
                        }
                    }
                }
            }
        };
    }

    /**
     * Builds the screen in order: inflate the music controls, wire buttons, set up the list,
     * restore saved state, then either build the playlist at once or ask the playlist manager to
     * load it. It finishes with volume routing, the content ad, the display rotation and the theme
     * colours.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audioplayer_1592590857_2c5adc78f2_activity_title);
        // The music controls live in a ViewStub so their layout can be chosen at run time.
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // The inflated view keeps the id its own layout gives it.
            viewStub.setInflatedId(View.NO_ID);
            final View inflated = viewStub.inflate();
            if (inflated == null) {
                // If inflation yields nothing, the stub stops taking space.
                viewStub.setVisibility(View.GONE);
            }
        }
        // The play and pause buttons are cached in fields because setPlayButtonVisible toggles
        // them often; other buttons are only looked up here to attach this activity as click
        // listener.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final ImageButton shuffleIndicator = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        final ImageButton repeatIndicator = (ImageButton)this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        // The recycler view must exist in audio_main; the next line dereferences it without a null
        // check.
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        boolean showTrackInfo = false;
        // Every key read here must match one written in onSaveInstanceState; a mismatch silently
        // yields null, false or 0.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showTrackInfo = this.showingTrackInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A non-null pending item means a track-info fetch was running when the activity was
            // destroyed, so the info display is treated as showing and the playlist load below
            // uses a zero max age.
            this.pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                showTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Restores the title text before the service binds, so the screen does not flash the
            // no-track text.
            if (this.statusText != null) {
                this.setTrackTitleText(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        final Intent intent = this.getIntent();
        if (intent != null) {
            // The AutoPlayTrack extra is honoured only on a fresh start; on recreation it is
            // forced to -1, so a rotation does not replay the track.
            this.autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayFirst = false;
        // When the playlist manager is not already loading, this screen starts the work itself;
        // otherwise it only restores flags and shows the refresh animation while the manager
        // expands.
        if (!Audioplayer_1592590857_2c5adc78f2_PlaylistManager.isLoading(this)) {
            // Decided from the track types and track files resource arrays.
            this.playlistExpandable = Playlist.isExpandable(this, R.array
                    .Audioplayer_1592590857_2c5adc78f2_track_types, R.array
                    .Audioplayer_1592590857_2c5adc78f2_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Max age is 0 when track info was showing or being fetched, otherwise 86,400,000
                // ms (24 × 60 × 60 × 1000, one day). The result arrives later through
                // PlaylistManagerReceiver.
                this.loadPlaylist((this.showingTrackInfo || showTrackInfo) ? 0L : 86400000L);
            } else {
                // A non-expandable playlist is built synchronously from the resource arrays, with
                // no manager round trip, and the adapter is attached straight away.
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // The same id is used in expandPlaylist, so both paths build what counts as the
                // same playlist.
                expander.id = "Audioplayer_1592590857_2c5adc78f2/playlist_6";
                final Playlist.PlaylistExpander configured = expander.addTracks(this, R.array
                        .Audioplayer_1592590857_2c5adc78f2_track_files, R.array
                        .Audioplayer_1592590857_2c5adc78f2_track_titles, R.array
                        .Audioplayer_1592590857_2c5adc78f2_track_descriptions, R.array
                        .Audioplayer_1592590857_2c5adc78f2_track_types);
                configured.loadMode = Playlist.LoadMode.AUTOMATIC;
                // Modes come from getShuffleMode and getRepeatMode, which read the saved
                // preferences first.
                configured.shuffleMode = this.getShuffleMode();
                configured.repeatMode = this.getRepeatMode();
                configured.creatorId = this.getClass().getName();
                this.playlist = configured.build();
                this.setupAdapter();
            }
        } else {
            // On recreation the restored playlistExpandable and needRefreshAction are kept; only a
            // fresh start recomputes them.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array
                        .Audioplayer_1592590857_2c5adc78f2_track_types, R.array
                        .Audioplayer_1592590857_2c5adc78f2_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // The options menu may not exist yet, so startRefreshAnimation may just set
            // startProgressWhenReady for onCreateOptionsMenu to replay.
            if (Audioplayer_1592590857_2c5adc78f2_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }
        // The volume keys adjust media volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        // "window" is the window service name; the rotation is recorded only when a default
        // display is returned.
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
        // -1 tells applyThemeColors to take the primary colour from the toolbar theme.
        this.applyThemeColors(-1);
    }

    /**
     * Tints the control icons and time texts. An argument of -1 means the primary colour comes
     * from the toolbar theme, and any other value is used as given. The secondary colour starts
     * equal to the primary and is then derived from it when a toolbar theme exists.
     */
    private void applyThemeColors(final int primaryColor) {
        if (primaryColor == -1) {
            final int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                this.primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, theme));
            }
        } else {
            this.primaryColor = primaryColor;
        }
        // Without a toolbar theme, both colours stay identical.
        this.secondaryColor = this.primaryColor;
        final int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, theme), this.primaryColor);
        }
        // Play, pause, prev, next, title and time texts use the primary colour; shuffle and repeat
        // use the secondary colour here, and their indicator update methods later recolour them by
        // mode.
        final ImageView playButton = (ImageView)this.findViewById(R.id.play);
        if (playButton != null) {
            // SRC_IN keeps the icon's shape and alpha and replaces its colour with the filter
            // colour.
            playButton.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pauseButton = (ImageView)this.findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView trackTitle = (TextView)this.findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.primaryColor);
        }
        final TextView currentTime = (TextView)this.findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(this.primaryColor);
        }
        final ImageView prevButton = (ImageView)this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView nextButton = (ImageView)this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView shuffleIndicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView repeatIndicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView totalTime = (TextView)this.findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(this.primaryColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(final int accentColor, final int toolbarTextIconColor) {
        if (accentColor != -1) {
            this.accentColor = accentColor;
            final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.accentColor);
            }
        }
        this.applyThemeColors(toolbarTextIconColor);
    }

    /**
     * Lower-cases the type label, yielding audio_event.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Each start reads the player type, binds the audio service once, binds the cache service, and
     * registers the three local receivers that onStop unregisters. It then redraws the controls,
     * which shows the no-track state until the service connects.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.playerMode = PodcastPreferences.getPlayerType(this);
        // Both flags are checked so a bind still in flight is not repeated; onStop resets them
        // after unbinding.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            // The bind intent carries the START action and player type 0; BIND_AUTO_CREATE creates
            // the service if it is not running.
            final Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheServiceBound) {
            // cacheServiceBound holds whether the bind request was accepted, not whether the
            // connection has arrived.
            this.cacheServiceBound = this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created only when its field is null, and onStop nulls the fields, so
        // each start registers every receiver exactly once.
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            // Adding DEFAULT lets broadcasts that carry that category still match; an intent with
            // a category missing from the filter would not be delivered.
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2c5adc78f2.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2c5adc78f2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2c5adc78f2.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2c5adc78f2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2c5adc78f2.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        this.refreshPlaybackUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus status = Audioplayer_1592590857_2c5adc78f2_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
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
     * Saves the list scroll row and the player state on every pause, before any chance of the
     * process being killed.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.savePlaylistState();
        this.configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Undoes onStart in reverse concerns: save the playlist when the manager is idle, cancel the
     * cache refresh, unbind both services, unregister the receivers, and drop cached views.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.playlistExpandable) {
            // Saving is skipped while the manager is busy, so a load or expansion in progress is
            // not overwritten.
            if (!Audioplayer_1592590857_2c5adc78f2_PlaylistManager.isBusy(this)) {
                this.savePlaylist();
            }
        }
        if (this.refreshTask != null) {
            this.refreshTask.cancel(true);
            this.refreshTask = null;
        }
        // serviceBound is reset together with bindRequested so the next onStart binds again.
        if (this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheServiceBound) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheServiceBound = false;
            // The cache service reference is dropped here, whereas audioService stays set until
            // onDestroy.
            this.audioCacheService = null;
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Dropping seekBar also stops the progress updater from rescheduling; both views are
        // looked up again on the next refresh.
        this.trackTitleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // A running track-info task is cancelled so its result is not delivered to a destroyed
        // activity.
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Only called when the activity is being recreated for a configuration change.
        this.configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back; the pending item is written only when non-null,
     * and the scroll offset only while the info dialog is showing and its view is present.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo) {
            if (this.trackInfoView != null) {
                // The scroll offset is read from the live dialog view so onPrepareDialog can
                // restore it after recreation.
                final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    this.trackInfoScrollY = scrollView.getScrollY();
                    bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
                }
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the resource arrays and save
     * it afterwards. The manager's current playlist is first seeded with an empty playlist
     * carrying this screen's id, modes and creator; the finished playlist comes back through the
     * PLAYLIST_EXPANDED broadcast.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2c5adc78f2.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1592590857_2c5adc78f2_PlaylistManager.class);
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_2c5adc78f2/playlist_6";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = this.getRepeatMode();
        expander.creatorId = this.getClass().getName();
        Audioplayer_1592590857_2c5adc78f2_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array
                .Audioplayer_1592590857_2c5adc78f2_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array
                .Audioplayer_1592590857_2c5adc78f2_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array
                .Audioplayer_1592590857_2c5adc78f2_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array
                .Audioplayer_1592590857_2c5adc78f2_track_types);
        // The same file name is used by loadPlaylist and savePlaylist, so an expansion replaces
        // what a later load reads.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_2c5adc78f2_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        // The animation is stopped again by the PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast, or
        // by onStop.
        this.startRefreshAnimation();
    }

    /**
     * Attaches the current playlist to the list, restores the scroll row, then consumes any
     * pending auto-play request if the service is already bound. An explicit track wins over
     * autoPlayFirst. For example, with autoPlayTrack 2 and a stopped service, track 2 plays and
     * autoPlayTrack resets to -1.
     */
    private void setupAdapter() {
        if (this.recyclerView == null) {
            return;
        }
        if (this.recyclerView.getAdapter() == null) {
            // The adapter gets this activity three times: as context, item-click listener and
            // context-menu listener.
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout
                    .audio_list_row_audioplayer_1592590857_2c5adc78f2));
        } else {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(this.playlist);
            }
        }
        this.restoreListIndex();
        if (this.playlist != null) {
            if (this.audioService != null) {
                if (this.autoPlayTrack >= 0) {
                    final boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                        this.playTrackAt(this.autoPlayTrack);
                    }
                    this.autoPlayTrack = -1;
                } else {
                    // With no request pending the method returns before autoPlayFirst is touched.
                    if (!this.autoPlayFirst) {
                        return;
                    }
                    final boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    // Same rule as onServiceConnected: play only if stopped, or paused on a
                    // different playlist.
                    if (this.audioService.isStopped() || (this.audioService.isPaused() && !samePlaylist)) {
                        this.playTrackAt(0);
                    }
                }
                this.autoPlayFirst = false;
            }
        }
    }

    @Override
    public final void onItemClick(final int position) {
        // Negative positions, such as the -1 RecyclerView uses for no position, are ignored.
        if (position < 0) {
            return;
        }
        this.playTrackAt(position);
        getEventName();
        this.getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_2c5adc78f2");
    }

    /**
     * Selects the track in this playlist, then hands the whole playlist to the service and starts
     * it with the track index. The item is taken from the adapter, so recyclerView must be
     * non-null; an index the adapter cannot resolve stops the call after the index is set.
     */
    private void playTrackAt(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.recyclerView.getAdapter();
        AudioItem audioItem;
        if (playlistAdapter != null) {
            audioItem = playlistAdapter.getItem(index);
        } else {
            audioItem = null;
        }
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            this.audioService.setKeepPosition(false);
            // The action string is taken from the service, so the activity does not depend on its
            // value.
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Clearing the cached title view makes the next setTrackTitleText look it up again.
            this.trackTitleView = null;
            // If the service is not bound yet, the same play intent is also used to bind; the
            // connection callback then redraws the controls.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.refreshPlaybackUi();
            }
        }
    }

    /**
     * Shared named preferences file holding REPEAT_MODE and PLAYLIST_MODE; separate from the
     * activity's own preferences that hold the scroll row.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode everywhere it lives, in order: the service, the local playlist, the
     * indicator icon, and the preferences. The toast appears only for a non-empty message, so menu
     * choices (null message) stay silent.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }
        this.updateRepeatIndicator(repeatMode);
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so getSavedRepeatMode reads the new value at once.
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Shuffles the local playlist, then aligns the service's playlist. The service copy is
     * reshuffled only when hasSameOrder reports its order differs from the local one, or when
     * there is no local playlist. Turning shuffle off only changes the mode field and does not
     * reorder either playlist here.
     */
    private void setShuffleMode(final Playlist.ShuffleMode mode, final String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean reshuffle;
                if (this.playlist == null) {
                    reshuffle = true;
                } else {
                    reshuffle = !servicePlaylist.hasSameOrder(this.playlist);
                }
                if (reshuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }
        this.updateShuffleIndicator(mode);
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                // Stored under PLAYLIST_MODE, which getSavedShuffleMode reads back.
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * The saved preference wins. Because getSavedRepeatMode defaults to OFF whenever the
     * preferences exist, the playlist, service and OFF fallbacks are reached only when getPrefs
     * returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = this.getSavedRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the default stored value and final
     * fallback.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = this.getSavedShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
            // name.
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        final SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored string is not a ShuffleMode
            // name.
            shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    /**
     * Reads the row saved by savePlaylistState from the activity's own preferences file,
     * defaulting to row 0, and scrolls the list there.
     */
    private void restoreListIndex() {
        final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final int index = preferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Saves the first fully visible row (0 when none is fully visible) plus the playlist's player
     * state and current index. Runs on every pause and before a manual refresh.
     */
    private void savePlaylistState() {
        if (this.layoutManager != null) {
            int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", index);
                    if (this.playlist != null) {
                        edit.putString("playerState", this.playlist.playerState.name());
                        edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * Builds the options menu from current flags: share is pinned to the bar only when
     * shareMenuEnabled, and refresh is kept only when needRefreshAction. A refresh animation
     * requested before the menu existed is started here once the item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Checks the submenu entries that match the current modes; for example ALL_TRACKS checks
     * repeat_mode_all, and any mode other than SEQUENTIAL checks shuffle_mode_on.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem shuffleOptionMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleOptionMenu != null) {
            final SubMenu subMenu = shuffleOptionMenu.getSubMenu();
            if (subMenu != null) {
                final MenuItem item = subMenu.findItem((this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        final MenuItem repeatOptionMenu = menu.findItem(R.id.repeat_mode);
        if (repeatOptionMenu != null) {
            final SubMenu subMenu = repeatOptionMenu.getSubMenu();
            if (subMenu != null) {
                int id;
                switch (this.getRepeatMode()) {
                    default: {
                        id = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        id = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        id = R.id.repeat_mode_all;
                        break;
                    }
                }
                final MenuItem item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu. Repeat choices need a playlist and are otherwise passed to the
     * superclass; shuffle, share, stop, refresh and go-to-current are always reported handled. Any
     * other id falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    handled = true;
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    break;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    handled = true;
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    break;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    handled = true;
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    break;
                }
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.share: {
                String text = "";
                // Without a playing track the share text is built from the playlist's current
                // item; with one, it is the service's now-playing text (unless that equals
                // no_track), plus the uri when the item is a stream, separated by one space.
                if (this.audioService == null || !this.audioService.hasTrack()) {
                    if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                        text = this.buildNowPlayingText(this.playlist.getCurrentItem());
                    }
                } else {
                    final String trackTitle = this.audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0) {
                        if (!trackTitle.equals(this.getString(R.string.no_track))) {
                            text = this.getString(R.string.listening_to, new Object[] { trackTitle });
                        }
                    }
                    final AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.isStream()) {
                            if (text.length() > 0) {
                                text += " ";
                            }
                            text += currentItem.uri;
                        }
                    }
                }
                // When nothing else produced text, the share falls back to the label looked up for
                // defaultArtId.
                if (text.length() == 0) {
                    text = this.getString(R.string.listening_to, new Object[] { AppLabels.getLabel(this, this.defaultArtId) });
                }
                final Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", text);
                this.startActivity(intent);
                handled = true;
                break;
            }
            case R.id.stop: {
                handled = true;
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    break;
                }
                break;
            }
            case R.id.refresh: {
                // The scroll row is saved before the playlist is rebuilt so setupAdapter can
                // restore it afterwards.
                this.savePlaylistState();
                this.expandPlaylist();
                handled = true;
                getEventName();
                this.getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_2c5adc78f2");
                break;
            }
            case R.id.goto_current_track: {
                handled = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * True only when the service exists and holds a playlist that isSamePlaylist matches to this
     * screen's; most playback controls check this before acting on the service.
     */
    private boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Builds the context menu for a list row. The group id names the action (6 track info, 1
     * ringtone, 2 notification, 3 alarm, 4 share) and the item id carries the row position, which
     * onContextItemSelected reads back. Invalid positions get no entries.
     */
    @Override
    public final void onCreateContextMenu(final ContextMenu contextMenu, final int position) {
        if (this.playlist != null) {
            if (this.playlist.isValidIndex(position)) {
                final AudioItem item = this.playlist.getItem(position);
                if (item != null) {
                    contextMenu.setHeaderTitle(item.title);
                    contextMenu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
                } else {
                    contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry appears only on devices isPhone accepts, since setRingtone
                // refuses a ringtone on other devices.
                if (this.ringtoneEnabled && this.isPhone()) {
                    contextMenu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
                }
                if (this.notificationEnabled) {
                    contextMenu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
                }
                if (this.alarmEnabled) {
                    contextMenu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
                }
                if (this.shareEnabled) {
                    contextMenu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dispatches a context-menu choice by group id, using the item id as the playlist position.
     * Groups 1–4 and 6 are those onCreateContextMenu adds; groups 11–19 handle cache and playback
     * actions for menu items that carry those ids. Any group not listed is passed to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        int isCurrentTrack = 0;
        final int itemId = menuItem.getItemId();
        boolean handled = false;
        // An item id of -1 carries no position, so the choice goes straight to the superclass.
        if (itemId != -1) {
            handled = true;
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (this.ringtoneEnabled) {
                        // Writing system settings is checked first; without it the user is sent to
                        // the system settings screen, and onActivityResult resumes with the
                        // storage step.
                        if (this.canWriteSettings()) {
                            this.requestStorageThenSetRingtone(1, itemId);
                        } else {
                            this.requestWriteSettingsThenSetRingtone(1, itemId);
                        }
                        break;
                    }
                    break;
                }
                default: {
                    handled = false;
                    break;
                }
                case 2: {
                    if (this.notificationEnabled) {
                        if (this.canWriteSettings()) {
                            this.requestStorageThenSetRingtone(2, itemId);
                        } else {
                            this.requestWriteSettingsThenSetRingtone(2, itemId);
                        }
                        break;
                    }
                    break;
                }
                case 3: {
                    if (this.alarmEnabled) {
                        if (this.canWriteSettings()) {
                            this.requestStorageThenSetRingtone(3, itemId);
                        } else {
                            this.requestWriteSettingsThenSetRingtone(3, itemId);
                        }
                        break;
                    }
                    break;
                }
                case 4: {
                    if (this.shareEnabled) {
                        Intent sendIntent = null;
                        if (this.playlist != null) {
                            // The item text goes through buildNowPlayingText; the empty-text
                            // fallback matches the options-menu share.
                            final AudioItem item = this.playlist.getItem(itemId);
                            if (item != null) {
                                String text = this.buildNowPlayingText(item);
                                if (text.length() == 0) {
                                    text = this.getString(R.string.listening_to, new Object[] { AppLabels.getLabel(this, this.defaultArtId) });
                                }
                                sendIntent = new Intent("android.intent.action.SEND");
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            this.startActivity(sendIntent);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            // Showing dialog 3 with pendingItem set makes onPrepareDialog start
                            // the info fetch.
                            this.pendingItem = item;
                            this.showDialog(3);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            // Download-then-play applies only to downloadable, non-live items;
                            // others do nothing.
                            if (item.isDownloadable()) {
                                if (!item.type.isLive()) {
                                    // Each PendingIntent gets its own request code from
                                    // RequestCodes.next, so the play and load PendingIntents are
                                    // not merged with earlier ones that share an equal intent.
                                    final int requestCode = RequestCodes.next();
                                    final Playlist playlist = this.playlist;
                                    final String title = item.title;
                                    // This play intent is wrapped in a PendingIntent that is fired
                                    // once the download completes; it names the track index,
                                    // playlist id, manager action prefix and, when present, the
                                    // title.
                                    final Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                                    playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", itemId);
                                    playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                                    if (playlist != null) {
                                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", playlist.id);
                                    }
                                    playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_2c5adc78f2_PlaylistManager.getActionPrefix());
                                    if (title != null && !title.isEmpty()) {
                                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                                    }
                                    // A second PendingIntent lets the audio service reload this
                                    // screen's playlist file if it no longer holds the playlist.
                                    final Intent loadIntent = Audioplayer_1592590857_2c5adc78f2_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_2c5adc78f2_playlist.json");
                                    playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                    final PendingIntent callbackIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                    if (callbackIntent != null) {
                                        // With the cache service bound the download is queued
                                        // directly; otherwise the same request goes out as a
                                        // DOWNLOAD intent with AUTOPLAY true.
                                        if (this.audioCacheService != null) {
                                            this.audioCacheService.enqueueDownload(item.uri, false, true, callbackIntent);
                                        } else {
                                            final Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                            cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
                                            cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                            cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", callbackIntent);
                                            this.startService(cacheIntent);
                                        }
                                        getEventName();
                                        this.getActivityTitleForAnalytics();
                                        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_2c5adc78f2");
                                    } else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            if (item.isDownloadable()) {
                                if (!item.type.isLive()) {
                                    // Download without playing: direct call when bound, otherwise
                                    // a DOWNLOAD intent with AUTOPLAY false.
                                    if (this.audioCacheService != null) {
                                        this.audioCacheService.download(item.uri);
                                        break;
                                    }
                                    final Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                    this.startService(cacheIntent);
                                }
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 13: {
                    // Cancelling a download needs the bound cache service; otherwise nothing
                    // happens.
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            this.audioCacheService.cancelDownload(item.uri);
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 14: {
                    this.playTrackAt(itemId);
                    getEventName();
                    this.getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_2c5adc78f2");
                    break;
                }
                case 15: {
                    this.playTrackAt(itemId);
                    getEventName();
                    this.getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_2c5adc78f2");
                    break;
                }
                case 16: {
                    // Pause applies only when the chosen row is the current track of the playlist
                    // the service holds; any other row is ignored.
                    if (this.audioService != null && this.playlist != null) {
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
                            if (this.playlist.isCurrentIndex(itemId)) {
                                isCurrentTrack = 1;
                            }
                        }
                        if (isCurrentTrack != 0) {
                            this.audioService.startPosition = 0;
                            this.audioService.setKeepPosition(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                            break;
                        }
                    }
                    break;
                }
                case 17: {
                    // Stop follows the same rule as pause: only the service's current track of
                    // this playlist is affected.
                    if (this.audioService != null && this.playlist != null) {
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
                            if (this.playlist.isCurrentIndex(itemId)) {
                                isCurrentTrack = 1;
                            }
                        }
                        if (isCurrentTrack != 0) {
                            this.audioService.startPosition = 0;
                            this.audioService.setKeepPosition(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                            break;
                        }
                    }
                    break;
                }
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed = false;
                        // Restarting the current track seeks the player to 0; for any row, the
                        // cache's saved progress for its uri is reset to 0 when the cache service
                        // is bound, and the list is redrawn if anything changed.
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
                            if (this.playlist.isCurrentIndex(itemId)) {
                                isCurrentTrack = 1;
                            }
                        }
                        if (isCurrentTrack != 0) {
                            this.audioService.startPosition = 0;
                            this.audioService.setKeepPosition(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                            }
                            changed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                            changed = true;
                        }
                        if (changed) {
                            final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(itemId);
                        if (item != null) {
                            // Deletes the cached file directly when bound, otherwise through a
                            // DELETE intent to the cache service.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCached(item.uri);
                                break;
                            }
                            final Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
                            this.startService(cacheIntent);
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
        }
        // Unhandled choices fall back to the superclass.
        return handled || super.onContextItemSelected(menuItem);
    }

    /**
     * type is the menu group (1, 2 or 3) and index is the track index. Both are kept in fields so
     * the asynchronous permission callbacks can finish the job.
     */
    private void requestStorageThenSetRingtone(final int type, final int index) {
        // Stored before any dialog or request so the later callbacks know which track and sound
        // type to set.
        this.pendingPermissionType = type;
        this.pendingPermissionIndex = index;
        // Without storage permission the flow either explains the request first (when the system
        // says a rationale should be shown) or asks directly; either way the ringtone is set later
        // from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        switch (which) {
                            // Anything except the positive button abandons the request.
                            case DialogInterface.BUTTON_NEGATIVE: {
                                Audioplayer_1592590857_2c5adc78f2.this.pendingPermissionType = -1;
                                Audioplayer_1592590857_2c5adc78f2.this.pendingPermissionIndex = -1;
                                break;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The group id doubles as the permission request code, so
                                // onRequestPermissionsResult can map codes 1, 2 and 3 back to the
                                // sound type.
                                ActivityCompat.requestPermissions(Audioplayer_1592590857_2c5adc78f2.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Audioplayer_1592590857_2c5adc78f2.this.pendingPermissionType);
                                break;
                            }
                            default: {
                                Audioplayer_1592590857_2c5adc78f2.this.pendingPermissionType = -1;
                                Audioplayer_1592590857_2c5adc78f2.this.pendingPermissionIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audioplayer_1592590857_2c5adc78f2.this.pendingPermissionType = -1;
                        Audioplayer_1592590857_2c5adc78f2.this.pendingPermissionIndex = -1;
                    }
                });
                return;
            }
            // Same request without the explanation dialog; the type is again the request code.
            ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, type);
            return;
        }
        // Maps menu groups 1, 2 and 3 to RingtoneManager types.
        switch (type) {
            case 1: {
                this.setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                this.setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                this.setRingtone(index, RingtoneManager.TYPE_ALARM);
                break;
            }
        }
        // Cleared after a synchronous set; the asynchronous paths clear these in their own
        // callbacks.
        this.pendingPermissionType = -1;
        this.pendingPermissionIndex = -1;
    }

    /**
     * The same click listener serves both buttons, and its which argument tells them apart;
     * dismissing the dialog goes to the cancel listener.
     */
    private void showPermissionDialog(final String message, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * Request codes 1, 2 and 3 are the ringtone, notification and alarm groups; the stored index
     * picks the track. An empty grantResults array counts as denied. The pending fields are
     * cleared for every request code, including ones passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setRingtone(this.pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        this.pendingPermissionType = -1;
        this.pendingPermissionIndex = -1;
    }

    /**
     * Stores the pending request, then asks the user to allow writing system settings. The
     * positive button opens the system write-settings screen for this app with request code 50,
     * which onActivityResult picks up; any other answer drops the request.
     */
    private void requestWriteSettingsThenSetRingtone(final int type, final int index) {
        this.pendingPermissionType = type;
        this.pendingPermissionIndex = index;
        this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE: {
                        Audioplayer_1592590857_2c5adc78f2.this.pendingPermissionType = -1;
                        Audioplayer_1592590857_2c5adc78f2.this.pendingPermissionIndex = -1;
                        break;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                        Audioplayer_1592590857_2c5adc78f2.this.startActivityForResult(intent, 50);
                        break;
                    }
                    default: {
                        Audioplayer_1592590857_2c5adc78f2.this.pendingPermissionType = -1;
                        Audioplayer_1592590857_2c5adc78f2.this.pendingPermissionIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialogInterface) {
                Audioplayer_1592590857_2c5adc78f2.this.pendingPermissionType = -1;
                Audioplayer_1592590857_2c5adc78f2.this.pendingPermissionIndex = -1;
            }
        });
    }

    /**
     * Before Android 6.0 the permission is granted at install, so the check always passes.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Receives a finished info fetch, possibly off the main thread, so all UI work is posted to
     * the handler. It dismisses the progress dialog, fills the track-info fields and shows dialog
     * 2. A null or empty result leaves only the item title and description.
     */
    private void onTrackInfoLoaded(final AudioItem audioItem, final LoadResult loadResult) {
        this.infoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1592590857_2c5adc78f2.this.removeDialog(3);
                    if (loadResult != null && loadResult != LoadResult.empty()) {
                        final String sep = System.getProperty("line.separator");
                        // A non-empty song title is appended after two line separators; for
                        // example item "Morning Show" with song "Track A" gives "Morning Show", a
                        // blank line, then "Track A".
                        if (loadResult.getSongTitle().length() > 0) {
                            Audioplayer_1592590857_2c5adc78f2.this.trackInfoTitle = audioItem.title + sep + sep + loadResult.getSongTitle();
                        } else {
                            Audioplayer_1592590857_2c5adc78f2.this.trackInfoTitle = audioItem.title;
                        }
                        // Builds the stream status block, one fact per line: online when status is
                        // non-zero, else offline, then current and unique listeners, peak
                        // listeners, maximum listeners and bitrate.
                        Audioplayer_1592590857_2c5adc78f2.this.trackInfoShoutcast = Audioplayer_1592590857_2c5adc78f2.this.getString(loadResult.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + sep + Audioplayer_1592590857_2c5adc78f2.this.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(loadResult.currentListeners), Integer.valueOf(loadResult.uniqueListeners) }) + sep + Audioplayer_1592590857_2c5adc78f2.this.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(loadResult.peakListeners) }) + sep + Audioplayer_1592590857_2c5adc78f2.this.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(loadResult.maxListeners) }) + sep + Audioplayer_1592590857_2c5adc78f2.this.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(loadResult.bitrate) });
                    } else {
                        Audioplayer_1592590857_2c5adc78f2.this.trackInfoTitle = audioItem.title;
                        Audioplayer_1592590857_2c5adc78f2.this.trackInfoShoutcast = "";
                    }
                    // Artist, album and year are always blanked here, so onPrepareDialog hides
                    // those sections for fetched info.
                    Audioplayer_1592590857_2c5adc78f2.this.trackInfoArtist = "";
                    Audioplayer_1592590857_2c5adc78f2.this.trackInfoAlbum = "";
                    Audioplayer_1592590857_2c5adc78f2.this.trackInfoYear = "";
                    Audioplayer_1592590857_2c5adc78f2.this.trackInfoDescription = audioItem.description;
                    Audioplayer_1592590857_2c5adc78f2.this.trackInfoScrollY = 0;
                    Audioplayer_1592590857_2c5adc78f2.this.showingTrackInfo = true;
                    Audioplayer_1592590857_2c5adc78f2.this.showDialog(2);
                    Audioplayer_1592590857_2c5adc78f2.this.isNewStatusText(audioItem.uri);
                }
            });
        }
    }

    /**
     * True when the uri is non-null and differs from lastBadHtml; for example with lastBadHtml
     * null, every non-null uri counts as new.
     */
    private boolean isNewStatusText(final String uri) {
        return uri != null && !uri.equals(this.lastBadHtml);
    }

    /**
     * Managed dialogs: id 2 is the track-info dialog and id 3 the indeterminate progress shown
     * while info loads. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            default: {
                return super.onCreateDialog(id);
            }
            case 2: {
                // The inflated view is kept in a field because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll offset.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int which) {
                        // Closing the dialog by OK or by cancelling clears showingTrackInfo, so it
                        // is not reshown after recreation.
                        Audioplayer_1592590857_2c5adc78f2.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        Audioplayer_1592590857_2c5adc78f2.this.showingTrackInfo = false;
                    }
                }).create();
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialogInterface) {
                        // Cancelling the progress dialog stops the running fetch and clears the
                        // pending item; with no task running, the dialog is only cancelled.
                        if (Audioplayer_1592590857_2c5adc78f2.this.infoTask != null) {
                            Audioplayer_1592590857_2c5adc78f2.this.infoTask.cancel(true);
                            Audioplayer_1592590857_2c5adc78f2.this.infoTask = null;
                            Audioplayer_1592590857_2c5adc78f2.this.pendingItem = null;
                            Audioplayer_1592590857_2c5adc78f2.this.removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
        }
    }

    /**
     * Runs each time a managed dialog is shown. For dialog 2 it fills each of five sections and
     * hides a section's heading, rule and text when that text is null or empty. For dialog 3 it
     * starts the info fetch that matches the pending item's kind.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows the track_has_no_title text instead of a blank line.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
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
                final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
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
                final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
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
                final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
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
                final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the dialog is laid out;
                            // scrolling earlier would be lost. It is restored only when a
                            // description is present.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1592590857_2c5adc78f2.this.trackInfoScrollY);
                                }
                            });
                        }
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
            }
        } else if (id == 3) {
            // A local copy is captured so the result listeners refer to the item that started the
            // fetch, even if pendingItem changes meanwhile.
            final AudioItem pendingItem = this.pendingItem;
            if (pendingItem != null) {
                // Live items fetch stream info only when isNewStatusText allows it; otherwise an
                // empty result is delivered at once.
                if (pendingItem.type.isLive()) {
                    if (this.isNewStatusText(pendingItem.uri)) {
                        this.pendingItem = pendingItem;
                        final StreamInfoTask2.ResultListener streamListener = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(final LoadResult result) {
                                Audioplayer_1592590857_2c5adc78f2.this.onTrackInfoLoaded(pendingItem, result);
                            }
                        };
                        final StreamInfoTask2 streamInfoTask = new StreamInfoTask2(streamListener);
                        this.infoTask = streamInfoTask;
                        streamInfoTask.execute(new String[] { pendingItem.uri });
                    } else {
                        this.onTrackInfoLoaded(pendingItem, LoadResult.empty());
                    }
                } else {
                    this.pendingItem = pendingItem;
                    final StreamInfoTask2.ResultListener fileListener = new StreamInfoTask2.ResultListener() {
                        @Override
                        public void onResult(final LoadResult result) {
                            Audioplayer_1592590857_2c5adc78f2.this.onTrackInfoLoaded(pendingItem, result);
                        }
                    };
                    // Bundled assets are read through a file descriptor; the playlist folder, when
                    // set, is prefixed with a slash, for example folder "music" and uri "a.mp3"
                    // open "music/a.mp3".
                    if (pendingItem.isAsset()) {
                        final AssetInfoTask assetInfoTask = new AssetInfoTask(fileListener);
                        this.infoTask = assetInfoTask;
                        try {
                            final String uri = pendingItem.uri;
                            final String folder = (this.playlist != null) ? this.playlist.folder : null;
                            String fileName;
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + uri;
                            } else {
                                fileName = uri;
                            }
                            assetInfoTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(fileName) });
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            this.infoTask = null;
                            this.pendingItem = null;
                            if (this.handler != null) {
                                this.handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // Shows the track's basic info when its metadata cannot be read
                                        Audioplayer_1592590857_2c5adc78f2.this.onTrackInfoLoaded(pendingItem, null);
                                    }
                                });
                            }
                        }
                    } else {
                        // Non-asset, non-live items are fetched by uri.
                        final StreamInfoTask fileInfoTask = new StreamInfoTask(fileListener);
                        this.infoTask = fileInfoTask;
                        fileInfoTask.execute(new String[] { pendingItem.uri });
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1592590857_2c5adc78f2.this.removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Code 50 is the write-settings screen. If the user granted it and a request is still
        // pending, the storage step runs next; otherwise the request is dropped.
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingPermissionType != -1) {
                    if (this.pendingPermissionIndex != -1) {
                        this.requestStorageThenSetRingtone(this.pendingPermissionType, this.pendingPermissionIndex);
                    }
                }
            } else {
                this.pendingPermissionType = -1;
                this.pendingPermissionIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only PHONE_TYPE_NONE counts as not a phone.
     */
    private boolean isPhone() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        // A missing TelephonyManager counts as a phone.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * index is the playlist position, and type is the RingtoneManager type.
     */
    private void setRingtone(final int index, final int type) {
        // Checks run in order: external storage mounted, a playlist exists, the index is valid,
        // the item is not live, and a ringtone is not requested on a non-phone. Each failure shows
        // a toast; success hands the item, folder and type to SetRingtoneService.
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getRingtoneTypeName(type) }), Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type is refused on non-phones; notification and alarm
                        // sounds still go ahead.
                        if (!this.isPhone()) {
                            if (type == RingtoneManager.TYPE_RINGTONE) {
                                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getRingtoneTypeName(type) }), Toast.LENGTH_LONG).show();
        }
    }

    private String getRingtoneTypeName(final int type) {
        switch (type) {
            default: {
                // Only the three RingtoneManager types are valid; any other type throws.
                throw new IllegalArgumentException("Invalid type: " + type);
            }
            case RingtoneManager.TYPE_ALARM: {
                return this.getString(R.string.alarm_sound);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return this.getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_RINGTONE: {
                return this.getString(R.string.ringtone);
            }
        }
    }

    /**
     * "mounted" is the value Environment reports for mounted storage.
     */
    private static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Builds share text inside the listening_to string. A title comes first, followed by whichever
     * of artist, album and year exist in parentheses, for example "Song (Artist, 2001)" or "Song
     * (Album)". A stream's uri is then appended after a space. With no title the uri alone is
     * used.
     */
    private String buildNowPlayingText(final AudioItem audioItem) {
        String result = "";
        if (audioItem != null) {
            final String title = audioItem.title;
            if (title != null && title.length() > 0) {
                result = title;
                final String artist = audioItem.artist;
                final String album = audioItem.album;
                final String year = audioItem.year;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    result += " (";
                    if (hasArtist) {
                        result += artist;
                        if (hasAlbum) {
                            result += ", " + album;
                        }
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasAlbum) {
                        result += album;
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasYear) {
                        result += year;
                    }
                    result += ")";
                }
                if (audioItem.isStream()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += audioItem.uri;
                }
            } else {
                final String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    result = audioItem.uri;
                }
            }
        }
        return this.getString(R.string.listening_to, new Object[] { result });
    }

    /**
     * Dispatches control button clicks by view id. Play, pause and stop send actions to the
     * service only when it is bound. Prev and next go through the service only when it plays this
     * playlist, and otherwise just move the local index and redraw the list. The shuffle and
     * repeat indicators cycle their modes with a toast.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startPosition = 0;
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Without a playlist the track index sent is 0.
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                    getEventName();
                    this.getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_2c5adc78f2");
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else {
                if (id == R.id.prev) {
                    if (this.isPlayingCurrentPlaylist()) {
                        this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                    } else if (this.playlist != null) {
                        this.playlist.previous();
                        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if (id == R.id.next) {
                    if (this.isPlayingCurrentPlaylist()) {
                        this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                    } else if (this.playlist != null) {
                        this.playlist.next(Playlist.AdvanceReason.MANUAL);
                        final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                if (id == R.id.indicator_shuffle) {
                    // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                    // SEQUENTIAL.
                    if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                    } else {
                        this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                    }
                } else if (id == R.id.indicator_repeat) {
                    // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                    switch (this.getRepeatMode()) {
                        case OFF: {
                            this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                            return;
                        }
                        case ONE_TRACK: {
                            this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                            return;
                        }
                        case ALL_TRACKS: {
                            this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise it records the
     * request so onCreateOptionsMenu can start it later.
     */
    private void startRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Always clears the deferred request, even when no menu item exists yet.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Brings the seek bar, times, title and play/pause buttons in line with the service.
     * Everything is enabled only while the service holds this playlist; otherwise the controls
     * reset to the no-track state and the list is redrawn. The seek bar is looked up again on each
     * call because onStop clears it.
     */
    private void refreshPlaybackUi() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingCurrentPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    // The maximum is the track duration, so progress and seek positions use the
                    // same units as getPosition.
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The service text replaces the title only when no title view is cached, no
                    // status is known, or the status still reads no_track, so text already set by
                    // broadcasts is kept.
                    if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(this.getString(R.string.no_track))) {
                        this.setTrackTitleText(this.audioService.getNowPlayingText());
                    }
                    final int position = this.audioService.getPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTimeText("0:00");
                    }
                    final int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        this.setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        this.setTotalTimeText("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        // Starts the progress loop; a call while the loop is already scheduled
                        // adds another posted run.
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // A fresh listener is set on each refresh. User drags seek the service only while
                // it plays this playlist, but the time text follows the drag in any case.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                        if (fromUser && Audioplayer_1592590857_2c5adc78f2.this.audioService != null) {
                            if (Audioplayer_1592590857_2c5adc78f2.this.isPlayingCurrentPlaylist()) {
                                Audioplayer_1592590857_2c5adc78f2.this.audioService.seekTo(progress);
                            }
                            Audioplayer_1592590857_2c5adc78f2.this.setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(final SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(final SeekBar seekBar) {
                    }
                });
                this.setPlayButtonVisible(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.setPlayButtonVisible(false);
                this.setCurrentTimeText("0:00");
                this.setTotalTimeText("0:00");
                this.setTrackTitleText(this.getString(R.string.no_track));
                this.stopBlinking();
                final RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks the playlist manager to load this screen's playlist file, accepting it only within the
     * given age; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
     * triggers an expansion.
     */
    private void loadPlaylist(final long maxAgeMillisecs) {
        final Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2c5adc78f2.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_2c5adc78f2_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_2c5adc78f2_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        this.startService(intent);
    }

    /**
     * The manager's current playlist must be set before the service starts, since the SAVE action
     * writes that playlist to the file.
     */
    private void savePlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2c5adc78f2.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_2c5adc78f2_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_2c5adc78f2_playlist.json");
        Audioplayer_1592590857_2c5adc78f2_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Exactly one of play and pause is made visible. Pause shows only when the argument is true
     * and the service holds this playlist; for example a true argument with another playlist
     * playing still shows play.
     */
    private void setPlayButtonVisible(final boolean isPlaying) {
        boolean showPause = false;
        if (isPlaying) {
            if (this.isPlayingCurrentPlaylist()) {
                showPause = true;
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shuffle on tints the indicator with the primary colour and keeps the current icon;
     * sequential and any other mode reset the icon and use the secondary colour.
     */
    private void updateShuffleIndicator(final Playlist.ShuffleMode shuffleMode) {
        final ImageButton indicator = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if (indicator == null) {
            return;
        }
        switch (shuffleMode) {
            case SEQUENTIAL: {
                indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                indicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            case SHUFFLE: {
                indicator.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            default: {
                indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                indicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * Repeat one swaps in the repeat-one icon; repeat all and repeat one use the primary colour,
     * and off uses the secondary colour.
     */
    private void updateRepeatIndicator(final Playlist.RepeatMode repeatMode) {
        final ImageView indicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (indicator == null) {
            return;
        }
        switch (repeatMode) {
            case OFF: {
                indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                indicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            case ONE_TRACK: {
                indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                indicator.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            case ALL_TRACKS: {
                indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                // The next line replaces this filter, so the primary colour is what shows.
                indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                indicator.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                return;
            }
            default: {
                indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                indicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * One Toast instance is reused and its text replaced, so rapid indicator taps update a single
     * toast instead of creating new ones; null or empty messages show nothing.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Views are looked up lazily and cached; a missing view makes the call do nothing.
     */
    private void setTotalTimeText(final String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    private void setCurrentTimeText(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * statusText is updated even when the title view is missing, so the text is still saved and
     * compared later.
     */
    private void setTrackTitleText(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }

    /**
     * Blinking may have left the time text INVISIBLE, so it is made visible again after the timer
     * stops; with no cached time view, nothing happens.
     */
    private void stopBlinking() {
        if (this.blinkTimer != null) {
            if (this.currentTimeView != null) {
                this.blinkTimer.stop();
                this.currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    // True when the cache service knows the file and it still exists on disk.
    private boolean isCached(final String fileName) {
        // getFilePath turns the cache file name into a path; a null or empty name counts as not
        // cached.
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(final Playlist newPlaylist) {
        // With no service or no new playlist nothing happens. Otherwise the new playlist is handed
        // to the service, after its current index is set to the service's track where one can be
        // found.
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // When the service still holds the activity's current instance, the index mapping
                // is skipped and only the player state is copied.
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    // A service playing some other playlist is left alone, and the new playlist is
                    // not handed over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's current index is trusted only if its item equals the service's
                    // current item; otherwise the item is searched in the new playlist, first by
                    // item and then by uri. For example, a stale index 3 is replaced by wherever
                    // that item now sits.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state so the list can mark the playing row.
                newPlaylist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startPosition = 0;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else {
                if (!"com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
                    return;
                }
            }
        }
    }

    /**
     * Applies the playlist manager's results. A loaded or expanded playlist replaces the local
     * one, keeping the current modes, and is synced to the service, attached to the list and
     * redrawn. A missing file triggers an expansion, and an expansion error stops the refresh
     * animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            boolean attachToService = true;
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2c5adc78f2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // && binds tighter than ||, so attaching is skipped when the service is missing,
                // or when it holds a non-null playlist different from the old local one. A service
                // with no playlist still gets this one.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    attachToService = false;
                }
                // Modes are read before the playlist is replaced, so the user's current choices
                // carry over to the loaded playlist.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist currentPlaylist = Audioplayer_1592590857_2c5adc78f2_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // The loaded playlist is saved straight back through the manager.
                    savePlaylist();
                    if (attachToService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlaybackUi();
                    // A service paused on this playlist makes the time text blink, as in
                    // onServiceConnected.
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2c5adc78f2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2c5adc78f2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same attach rule as the loaded case.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    attachToService = false;
                }
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist currentPlaylist = Audioplayer_1592590857_2c5adc78f2_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (attachToService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // Runs whether or not the manager had a playlist, so the animation never stays on
                // after an expansion finishes.
                stopRefreshAnimation();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2c5adc78f2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {}
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_2c5adc78f2.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String status = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws if the status extra is not a PlaylistStatus name.
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_SAVING: {
                            return;
                        }
                        case ERROR_LOADING: {
                            return;
                        }
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Applies playback broadcasts to the controls. Every broadcast is ignored unless the service
     * is playing this screen's playlist. State changes update buttons, blinking, title and
     * progress and then redraw the list; position, text and error broadcasts update only their own
     * views.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                final String rawState = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // A missing or unknown STATE extra makes valueOf throw.
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(rawState);
                switch (state) {
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitleText(audioService.getNowPlayingText());
                        }
                        // Preparing already shows pause and resets the progress to 0:00 before
                        // playback begins.
                        setPlayButtonVisible(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    }
                    case Paused: {
                        // Paused shows the play button and starts blinking the current time.
                        setPlayButtonVisible(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                            break;
                        }
                        break;
                    }
                    case Playing: {
                        // Playing re-syncs everything, including the duration and the progress
                        // loop.
                        refreshPlaybackUi();
                        setPlayButtonVisible(true);
                        stopBlinking();
                        break;
                    }
                    case Stopped: {
                        // The seek bar may have been cleared by onStop, so it is looked up again
                        // before being reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        setPlayButtonVisible(false);
                        stopBlinking();
                        // A real title is blanked on stop; the no_track text is left as is.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                            break;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // The list is redrawn after any state change so the playing row's marker follows
                // the state.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    final int seekMillis = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekMillis);
                    setCurrentTimeText(TimeFormatter.format(seekMillis));
                }
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track; while the service is stopped and a real title is
                // showing, the new text is replaced by a blank.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    text = "";
                }
                setTrackTitleText(text);
            }
            else if (!"com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action) && "com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                final String error = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitleText(error);
                }
            }
        }
    }

    // Brings the cache state of every playlist item in line with the files on disk and the player.
    final class CacheRefreshTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * Must be set before the task runs; the background work reads the activity's playlist and
         * services through it.
         */
        Audioplayer_1592590857_2c5adc78f2 activity;

        @Override
        protected final void onPostExecute(final Boolean changed) {
            // A cancelled task never redraws; otherwise the list is redrawn only when some cache
            // state changed.
            if (!this.isCancelled()) {
                if (changed) {
                    if (this.activity.recyclerView != null) {
                        final RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        protected final Boolean doInBackground(final Object[] params) {
            final Playlist currentPlaylist = this.activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && this.activity.audioCacheService != null) {
                final boolean offlineEnabled = CacheSettings.isEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    final boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                    // When the service holds another playlist, samePlaylist is false, so the
                    // checks below stop every PLAYING or STREAMING item and never mark one as
                    // playing.
                    final AudioItem playingItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int count = this.activity.playlist.size();
                    changed = false;
                    // The loop checks for cancellation on every item, so onStop ends it between
                    // items.
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        final AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean isPlayingItem = item.isSameTrack(playingItem);
                            if (this.activity.audioCacheService.isInMap(uri)) {
                                final CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                // A partial item whose file is missing, or when offline caching is
                                // off, has its flag cleared.
                                if (cacheItem.partial) {
                                    if (!(offlineEnabled && this.activity.isCached(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (offlineEnabled && this.activity.isCached(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                final CacheItem.CacheState state = cacheItem.state;
                                // Only queued, downloadable, non-live items are downloaded, and
                                // only when auto-download is enabled.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        this.activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!samePlaylist || !isPlayingItem)) {
                                    this.activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The playing row is marked STREAMING or PLAYING to match the player,
                            // or PAUSED when paused.
                            if (samePlaylist && isPlayingItem) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    // When the player is neither playing nor paused, the row is
                                    // left alone and does not count as a change.
                                    if (!this.activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the audio service only the partial and downloaded flags are
                    // reconciled; no downloads start and no play states change.
                    final int count = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !this.isCancelled(); i++) {
                        final AudioItem item = this.activity.playlist.getItem(i);
                        if (item != null) {
                            final String uri = item.uri;
                            if (this.activity.audioCacheService.isInMap(uri)) {
                                final CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                if (cacheItem.partial) {
                                    if (offlineEnabled && this.activity.isCached(cacheItem.fileName)) {
                                        continue;
                                    }
                                    this.activity.audioCacheService.setFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (offlineEnabled && this.activity.isCached(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (this.activity.playlist != null) {
                final AudioCacheService service = this.activity.audioCacheService;
            }
            // Tells onPostExecute whether the list needs redrawing.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
