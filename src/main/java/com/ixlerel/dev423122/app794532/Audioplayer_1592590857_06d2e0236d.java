/*
 * Plays a playlist of audio tracks on one screen. The playlist is built from resource arrays, or
 * loaded and expanded by a playlist-manager service, and is shown in a RecyclerView. Playback
 * commands go to a bound AudioService as action intents, and downloads and cache deletion go to a
 * bound AudioCacheService. Both services are bound and three local broadcast receivers are
 * registered in onStart, and all of that is undone in onStop. The receivers feed service state
 * back into the seek bar, title, buttons and list. Track-info dialogs, ringtone setting with a
 * two-step permission flow, persisted shuffle and repeat modes, and a blinking paused-time display
 * all share the activity fields.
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
 * Audio player activity that hosts the playlist and the media controls.
 */
public class Audioplayer_1592590857_06d2e0236d extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Static, so every instance of this activity shares one checker; isParentReachable asks it
     * about the fixed key "material".
     */
    private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();
    private static boolean initialFlag = true;
    /**
     * Passed to AppLabels.getLabel to build the fallback share text used when no track text is
     * available.
     */
    int sourceId = -1;
    /**
     * Cancelled and cleared in onStop so a background cache reconciliation does not outlive the
     * visible activity.
     */
    private CacheSyncTask syncTask;
    /**
     * Set to true when the framework asks for a retained non-configuration instance, and reset to
     * false at the end of onPause.
     */
    private boolean configChanging;
    /**
     * Looked up again on each refreshTrackUi call and nulled in onStop, so a stale view from an
     * earlier start is not kept.
     */
    private SeekBar seekBar;
    /**
     * Found lazily by setCurrentTimeText; the blink runnable and stopBlink toggle its visibility.
     */
    private TextView timeCurrentView;
    /**
     * Found lazily by setTotalTimeText the first time a total time is shown.
     */
    private TextView timeTotalView;
    /**
     * Local broadcast manager used for registering and unregistering the three receivers.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Nulled in playTrack and onStop so setTrackTitle finds the view again; refreshTrackUi also
     * treats null as a reason to take the service's now-playing text.
     */
    private TextView trackTitleView;
    /**
     * Cached so updatePlayPauseButtons can switch play and pause visibility without repeated
     * lookups.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * True only on a fresh launch that did not come from a notification; cleared once an auto-play
     * decision has been made with a bound service and a playlist.
     */
    private boolean autoPlayFirst;
    /**
     * Whether the track arrays need expansion by the playlist manager; when true the playlist
     * comes from the manager's file or an expansion rather than being built inline.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; saved and restored across
     * rotation.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a request to show refresh progress made before the refresh menu item existed, so
     * onCreateOptionsMenu can replay it.
     */
    private boolean startProgressWhenReady;

    /**
     * Null whenever the menu has no refresh item; showRefreshAction and stopRefreshProgress check
     * it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Ringtone request kind (a context-menu id) kept across permission dialogs and the settings
     * screen; -1 means nothing is pending.
     */
    private int pendingRingtoneType = -1;
    /**
     * Playlist position paired with pendingRingtoneType; -1 means nothing is pending. Both are
     * reset together on every completion or cancellation path.
     */
    private int pendingItemIndex = -1;
    /**
     * Track to start playing, taken from the "AutoPlayTrack" extra only on a fresh create; -1
     * means none. Consumed once the service and playlist are both present.
     */
    private int autoPlayIndex = -1;
    /**
     * Toolbar swatch colour painted on the controls panel by onToolbarSwatchReady.
     */
    private int swatchColor;
    /**
     * The playlist this screen displays; it may be replaced by the service's instance or by one
     * the playlist manager delivers.
     */
    private Playlist playlist;
    private MetadataTask cacheListener;
    /**
     * True between a successful service connection and onStop or a disconnect.
     */
    private boolean serviceBound = false;
    /**
     * Set when bindService has been requested but no connection has arrived yet, so onStart does
     * not bind a second time.
     */
    private boolean serviceStarting = false;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * These flags gate the ringtone, notification, alarm and share context-menu entries and their
     * handlers; they start false.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    /**
     * When true, onCreateOptionsMenu keeps the share item as an always-visible action; otherwise
     * the item is removed.
     */
    private boolean showShareAction = false;
    /**
     * Last text given to setTrackTitle; it is saved in instance state and compared with the
     * no_track string to decide when the title may be overwritten.
     */
    private String statusText;

    /**
     * One reusable Toast, so each new message replaces the previous text instead of queueing
     * another toast.
     */
    private Toast toast = null;
    /**
     * Default until applyColors takes a colour from the toolbar theme or the toolbar swatch.
     */
    private int primaryColor = 0xdfffffff;
    /**
     * Colour for the shuffle and repeat indicators in their inactive state, derived from
     * primaryColor by applyColors.
     */
    private int secondaryColor = 0xdfffffff;

    /**
     * Display rotation captured in onCreate; -1 until a display is available.
     */
    private int lastRotation = -1;

    /**
     * Also forms the prefix of the playlist file name below.
     */
    private static final String LOG_TAG = "Audioplayer_1592590857_06d2e0236d";

    /**
     * File name handed to the playlist manager for every load, save and expand request.
     */
    private static final String PLAYLIST_NAME = LOG_TAG + "_playlist.json";

    // audio service

    private AudioService audioService;
    /**
     * Connection to the audio service. On connect it syncs playlists with the service and decides
     * whether to auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to ServiceBinder and the service is taken from its serviceRef;
            // audioService is null-checked below before any use.
            ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // Runs first so the seek bar, title and buttons reflect the service before the
            // playlists are reconciled.
            refreshTrackUi();

            // start blink if paused
            if (audioService != null) {
                // The paused-time blink is started only when the service is paused on this
                // screen's own playlist.
                if (isPlayingCurrentPlaylist()) {
                    AudioService.PlaybackState playbackState = audioService.getState();
                    if (playbackState == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }

            // sync playlists
            if (playlist != null && audioService != null) {
                // There are three outcomes: an empty service gets this playlist, the same playlist
                // makes this screen adopt the service's instance, and a different playlist is left
                // alone in the service.
                Playlist servicePlaylist = audioService.getPlaylist();
                // is audio service playlist empty or not yet initialized?
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // copy playlist to audio service
                    audioService.setPlaylist(playlist);
                    // Resets the service's start offset to 0 and turns off position keeping before
                    // anything is played.
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                }
                else if (playlist.isSamePlaylist(servicePlaylist)) {
                    // Sharing the service's instance means the current index and modes seen here
                    // are the ones the service is using.
                    playlist = servicePlaylist;
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    // bind to adapter
                    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // An explicit auto-play index wins over autoPlayFirst. Playback starts only if the
                // service is stopped, or is paused on another playlist, so a track already playing
                // or paused from this list is not restarted.
                if (autoPlayIndex >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !isPlayingCurrentPlaylist())) {
                        playTrack(autoPlayIndex);
                    }
                    // Both auto-play requests are cleared, so a later reconnect does not start
                    // playback again.
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                }
                else if (autoPlayFirst) {
                    // Same rule as above, but starts from index 0.
                    if (audioService.isStopped() || (audioService.isPaused() && !isPlayingCurrentPlaylist())) {
                        playTrack(0);
                    }
                    autoPlayFirst = false;
                }
            }

            // update UI
            updateIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared here; the audioService reference itself is kept.
            serviceBound = false;
        }
    };

    // audio cache service

    private boolean cacheBound;
    /**
     * Bound cache service; set to null in onStop after unbinding.
     */
    private AudioCacheService audioCacheService;
    /**
     * Connection to the cache service. On connect it selects a cache file and starts loading
     * another named cache file.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder)service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            // The current file is set before the load starts, so the load runs against the
            // selected file.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_06d2e0236d_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // The metadata task reference is dropped together with the bound flag when the cache
            // service goes away.
            cacheListener = null;
        }
    };

    // track info task

    TrackInfoTask metadataTask;
    /**
     * Track whose info the loader dialog is fetching; it is parcelled into instance state so a
     * rotation can restart the fetch.
     */
    AudioItem pendingTrack;
    /**
     * Volatile because it is written from the info task's result callback and read on the UI
     * thread. It holds the URI of the last live stream whose info lookup came back empty.
     */
    volatile String lastBadHtml;
    /**
     * True while the track-info dialog should be displayed; it is saved so the dialog is
     * repopulated after rotation.
     */
    boolean showingTrackInfo;
    /**
     * These strings are the text onPrepareDialog puts into the info dialog; empty or null fields
     * hide their section.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Inflated content of the info dialog; onPrepareDialog fills it and onSaveInstanceState reads
     * its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info text; restored after rotation and reset to 0 for each new info
     * result.
     */
    int trackInfoScrollY;

    // broadcast receivers

    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Receivers are non-null only while registered; onStart registers them and onStop unregisters
     * and nulls them.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    // timers

    private BlinkTimer blinkTimer = new BlinkTimer(
            new Runnable() {
                // Each tick flips blinkState and shows or hides the current-time text, so the
                // elapsed time flashes while playback is paused.
                @Override
                public void run() {
                    if (timeCurrentView != null) {
                        if (blinkState) {
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        else {
                            timeCurrentView.setVisibility(View.INVISIBLE);
                        }
                        blinkState = !blinkState;
                    }
                }
            }
    );

    /**
     * Starts false, so the first tick hides the time and the next one shows it.
     */
    private boolean blinkState = false;

    // dialog ids

    private static final int TRACK_INFO_DIALOG = 2;
    /**
     * Ids for the dialogs managed through showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int TRACK_INFO_LOADER_DIALOG = 3;

    // context menu

    private static final int CONTEXT_MENU_SET_RINGTONE            = 1;
    /**
     * Each context-menu action id is used as the menu item's group id, and the item id carries the
     * playlist position.
     */
    private static final int CONTEXT_MENU_SET_NOTIFICATION_SOUND  = 2;
    private static final int CONTEXT_MENU_SET_ALARM_SOUND         = 3;
    private static final int CONTEXT_MENU_SHARE                   = 4;
    private static final int CONTEXT_MENU_GET_TRACK_INFO          = 6;
    private static final int CONTEXT_MENU_PRECACHE                = 11;
    private static final int CONTEXT_MENU_FORCE_PRECACHE          = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD         = 13;
    private static final int CONTEXT_MENU_PLAY_CURRENT_TRACK      = 14;
    private static final int CONTEXT_MENU_PLAY_SELECTED_TRACK     = 15;
    private static final int CONTEXT_MENU_PAUSE_TRACK             = 16;
    private static final int CONTEXT_MENU_STOP_TRACK              = 17;
    private static final int CONTEXT_MENU_REWIND_TRACK            = 18;
    private static final int CONTEXT_MENU_REMOVE_FROM_CACHE       = 19;

    // handler for deferred actions

    private final Handler uiHandler = new Handler();

    /**
     * Found in onCreate; many methods call getAdapter on it without checking for null.
     */
    protected RecyclerView recyclerView;
    /**
     * Used to restore the list scroll position and to read the first fully visible row when saving
     * state.
     */
    protected LinearLayoutManager layoutManager;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_06d2e0236d_activity_title);
    }

    // material design

    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent screen is delegated to the shared static checker.
        return parentReachability.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of possible parent screens come from an array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }


    /**
     * Builds the controls, restores dialog and title state after rotation, and decides auto-play.
     * It then either builds the playlist directly or asks the playlist manager to load it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        // init toolbar
        setToolbarTitle(R.string.Audioplayer_1592590857_06d2e0236d_activity_title);

        // add player body UI code
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        // The controls layout lives in a ViewStub. NO_ID as the inflated id keeps the inflated
        // layout's own id, which applyColors and onToolbarSwatchReady look up.
        if (viewStub != null) {
            // initialize view stub
            viewStub.setLayoutResource(R.layout.music_controls);
            // Inflate and set the layout
            viewStub.setInflatedId(View.NO_ID);
            // If inflation yields nothing, the stub is hidden so it takes no space.
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // set player buttons
        if (playButton == null) {
            // The play and pause buttons are stored in fields because updatePlayPauseButtons later
            // swaps which one is visible.
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton btnPrev = (ImageButton)findViewById(R.id.prev);
        if (btnPrev != null) {
            btnPrev.setOnClickListener(this);
        }

        ImageButton btnNext = (ImageButton)findViewById(R.id.next);
        if (btnNext != null) {
            btnNext.setOnClickListener(this);
        }

        ImageButton btnShuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (btnShuffle != null) {
            btnShuffle.setOnClickListener(this);
        }

        ImageButton btnRepeat = (ImageButton)findViewById(R.id.indicator_repeat);
        if (btnRepeat != null) {
            btnRepeat.setOnClickListener(this);
        }

        // Fixed size lets RecyclerView skip re-measuring itself when only the item contents
        // change.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        // A vertical linear layout; saveState and restoreListScroll read and set positions through
        // it.
        recyclerView.setLayoutManager(layoutManager);

        // see any dialogs were showing before a device rotation
        boolean restoringTrackInfo = false;
        // The keys read here must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending track means the loader was open at rotation, so it is treated like visible
            // track info; that makes the playlist load below skip the age check.
            if (pendingTrack != null) {
                restoringTrackInfo = true; // treat it as a pending request to show info
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Restores the title text right away, before any service connection reports one.
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Notification launches must not auto-play the first track.
        boolean fromNotification = false;
        if (getIntent() != null) {
            // The extra is read only on a fresh create, so a rotation does not restart a track
            // that was already requested.
            autoPlayIndex = savedInstanceState == null ? getIntent().getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        }
        // Example: a launcher start gives true, a start from a notification gives false, and any
        // recreation with saved state gives false.
        autoPlayFirst = savedInstanceState == null && !fromNotification;

        // load playlist
        if (!Audioplayer_1592590857_06d2e0236d_PlaylistManager.isLoadingOrExpanding(this)) {
            // Runs only when the playlist manager is neither loading nor expanding, so no request
            // is sent twice.
            playlistExpandable = Playlist.isExpandable(
                    this, // context
                    R.array.Audioplayer_1592590857_06d2e0236d_track_types,
                    R.array.Audioplayer_1592590857_06d2e0236d_track_files
            );

            // An expandable list is loaded from the saved file with a maximum age of 24*60*60*1000
            // = 86,400,000 ms, one day. 0 is passed instead while track info is shown or being
            // restored.
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(
                        (showingTrackInfo || restoringTrackInfo) ?
                                0 :
                                24 * 60 * 60 * 1000 // check age
                );
            }
            else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and bound to the adapter at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // The same id string is used in expandPlaylist, so both paths produce playlists
                // with the same id.
                expander.id = "Audioplayer_1592590857_06d2e0236d/playlist_62";
                Playlist.PlaylistExpander expanded = expander.addTracks(
                            this, // context
                            R.array.Audioplayer_1592590857_06d2e0236d_track_files,
                            R.array.Audioplayer_1592590857_06d2e0236d_track_titles,
                            R.array.Audioplayer_1592590857_06d2e0236d_track_descriptions,
                            R.array.Audioplayer_1592590857_06d2e0236d_track_types
                        );
                expanded.loadMode = Playlist.LoadMode.AUTOMATIC;
                // The modes come from saved preferences first; see getShuffleMode and
                // getRepeatMode.
                expanded.shuffleMode = getShuffleMode();
                expanded.repeatMode = getRepeatMode();
                expanded.creatorId = getClass().getName();
                playlist = expanded.build();

                setupAdapter();
            }
        }
        else {
            // The manager is busy, so no new request is sent. On a fresh create the expandable
            // flag is recomputed; otherwise the restored value stands.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this, // context
                        R.array.Audioplayer_1592590857_06d2e0236d_track_types,
                        R.array.Audioplayer_1592590857_06d2e0236d_track_files
                );
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1592590857_06d2e0236d_PlaylistManager.isExpanding(this)) {
                // If an expansion is in progress, the refresh spinner is shown or queued until the
                // menu exists.
                showRefreshAction();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // load ads: banner ad for content area
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Records the current display rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 selects the toolbar theme colours.
        applyColors(-1);
    }

    /**
     * With color -1 the primary colour comes from the toolbar theme; otherwise the given colour is
     * used. The transport buttons and texts get the primary colour; the shuffle and repeat
     * indicators get the secondary colour.
     */
    private void applyColors(int color) {
        // get theme colors
        if (color == -1) {
            // If no toolbar theme is found, primaryColor keeps its previous value.
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0)
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
        }
        else {
            primaryColor = color;
        }
        // paint controls
        secondaryColor = primaryColor;
        // The secondary colour starts equal to the primary and is replaced only when a toolbar
        // theme exists.
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
        }

        // Each view is looked up and tinted only if it exists, so layouts without some controls
        // still work.
        ImageView play = (ImageView)findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }

        TextView currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(primaryColor);
        }

        // paint controls
        ImageView prev = (ImageView)findViewById(R.id.prev);
        // SRC_IN tinting replaces the icon's colour while keeping its shape.
        if (prev != null) {
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView next = (ImageView)findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // The indicators get the secondary colour; updateShuffleIndicator and
        // updateRepeatIndicator later switch active modes to the primary colour.
        ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(primaryColor);
        }

    }

    /**
     * A swatch of -1 leaves the panel background unchanged; the controls are repainted with the
     * supplied primary colour in both cases.
     */
    @Override
    protected void onToolbarSwatchReady(int swatch, int primaryColor) {
        if (swatch != -1) {
            swatchColor = swatch;

            LinearLayout body = (LinearLayout)findViewById(R.id.music_controls);
            if (body != null) {
                body.setBackgroundColor(swatchColor);
            }
        }
        applyColors(primaryColor);
    }

    /**
     * Gives "audio_event": "Audio" is lower-cased to "audio" and "_event" is appended.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Empty override: the superclass implementation is not called.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Reads the player type, binds both services unless already bound or binding, registers the
     * receivers, and refreshes the track UI.
     */
    @Override
    public void onStart() {
        super.onStart();

        // get user selected player type
        playerType = PodcastPreferences.getPlayerType(this);

        // start audio service if necessary
        if (!serviceBound && !serviceStarting) {
            // Marked before binding, so a second onStart before the connection arrives does not
            // bind again.
            serviceStarting = true;
            Intent audioServiceIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            audioServiceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if needed; the rest of the setup happens in
            // audioServiceConnection.onServiceConnected.
            bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // cacheBound holds bindService's return value, so it is true once a bind has been
            // requested, before the connection arrives.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // register for audio service broadcasts
        if (audioServiceReceiver == null) {
            // Receivers are registered only when null, so a repeated onStart without an onStop
            // does not register twice.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // register for set ringtone service broadcasts
        if (ringtoneReceiver == null) {
            // Actions sent by the ringtone service after it sets a sound or fails.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        // register for playlist manager broadcasts
        if (playlistReceiver == null) {
            // Load, not-loaded, saved, expanded and error results from the playlist manager are
            // all handled by PlaylistManagerReceiver.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // If the service is not bound yet, this shows the idle "no track" state until the
        // connection refreshes it.
        refreshTrackUi();
    }

    /**
     * Coming back to this screen with an expandable list, the manager's last status decides the
     * next step: EXPANDED triggers a fresh expansion, and SAVED reloads the file with a one-day
     * age limit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // need to reload playlist after returning from parent activity?
        if (playlistExpandable) {
            // The ads are refreshed before the playlist status is checked.
            AdManager.refresh();
            // Reads the status the manager last recorded for this playlist.
            PlaylistStatus playlistStatus = Audioplayer_1592590857_06d2e0236d_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000); // check age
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
     * Saves the list scroll and playlist state on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        // saveState writes to this activity's own preferences; restoreListScroll reads them back.
        saveState();

        configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // load ads: banner ad for content area
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Saves the playlist if needed, cancels the sync task, unbinds both services, unregisters the
     * receivers and drops cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        // save playlist?
        if (playlistExpandable) {
            // save playlist file now (but not if we're still expanding playlist)
            if (!Audioplayer_1592590857_06d2e0236d_PlaylistManager.isSavingOrExpanding(this)) {
                // The save is skipped while the manager is saving or expanding, so this request
                // does not compete with one already running.
                savePlaylistFile();
            }
        }

        // cancel(true) also interrupts doInBackground if it is running.
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        // serviceStarting is reset too, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        // audioCacheService is nulled, so code that reaches the cache service falls back to
        // sending intents until the next bind.
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            audioCacheService = null;
        }

        // unregister for broadcasts
        if (audioServiceReceiver != null) {
            // Each receiver is unregistered and nulled, so onStart registers a fresh one.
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

        // clear references to context
        trackTitleView = null;
        seekBar = null;

        // Collapses any refresh spinner and clears the queued progress request.
        stopRefreshProgress();
    }

    /**
     * Cancels any running info task and drops the pending track, so no info request survives the
     * activity.
     */
    @Override
    public void onDestroy() {

        // cancel(true) may interrupt the background fetch.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrack = null;

        // Drops the service reference before the superclass finishes destroying the activity.
        audioService = null;
        super.onDestroy();
    }

    /**
     * Called during configuration changes, so configChanging is set before the activity is
     * recreated.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the dialog, title and refresh state that onCreate reads back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only when a fetch was pending; onCreate treats its presence as a request to show
        // info again.
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }

        // The key string is used as it stands and must match the one read in onCreate.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog view only while the dialog is showing.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        // Null strings are stored as null and restored as null, which hides those sections.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the resource arrays and save
     * it afterwards. The result comes back as a PLAYLIST_EXPANDED broadcast, which
     * PlaylistManagerReceiver handles.
     */
    private void expandPlaylist() {
        Intent expandPlaylistIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1592590857_06d2e0236d_PlaylistManager.class);

        // pass expansion parameters needed by playlist manager service to create organized playlist
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // The same id as the inline build in onCreate.
        expander.id = "Audioplayer_1592590857_06d2e0236d/playlist_62";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = getClass().getName();
        // The playlist settings are passed through a static setter because an object is needed;
        // the resource ids and file name go as intent extras.
        Audioplayer_1592590857_06d2e0236d_PlaylistManager.setCurrentPlaylist(expander.build()); // pass parameters in an object

        // Resource ids of the four parallel arrays that the manager expands.
        expandPlaylistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_06d2e0236d_track_files);
        expandPlaylistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_06d2e0236d_track_titles);
        expandPlaylistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_06d2e0236d_track_descriptions);
        expandPlaylistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_06d2e0236d_track_types);
        expandPlaylistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
        // Asks the manager to write the expanded list to PLAYLIST_NAME when it finishes.
        expandPlaylistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // startService lets the expansion continue even if this activity stops.
        startService(expandPlaylistIntent);

        // Shows the refresh spinner now, or queues it until the options menu exists.
        showRefreshAction();
    }

    /**
     * Binds the current playlist to the list, restores scroll, and applies the same auto-play
     * rules as onServiceConnected. When the service is not bound yet, auto-play waits for the
     * connection.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }
        // The first call creates the adapter; later calls only swap the playlist, so the existing
        // adapter and its listeners stay in place.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_06d2e0236d));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // The scroll is restored after binding, so the saved row index exists in the adapter.
        restoreListScroll();

        // Auto-play needs both a playlist and a bound service; otherwise onServiceConnected
        // decides later.
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean matchingPlaylist = playlist.isSamePlaylist(servicePlaylist);
                // Example: service stopped gives play; paused on another playlist gives play;
                // paused or playing on this playlist leaves it alone.
                if ((audioService.isStopped()) ||(audioService.isPaused() && !matchingPlaylist)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            }
            else if (autoPlayFirst) {
                // autoPlayFirst starts from track 0 under the same conditions.
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean matchingPlaylist = playlist.isSamePlaylist(servicePlaylist);
                if ((audioService.isStopped()) ||(audioService.isPaused() && !matchingPlaylist)) {
                    playTrack(0);
                }
            }
            else {
                // With no auto-play request, the method returns here, so autoPlayFirst is not
                // touched.
                return;
            }
            // Reached after either auto-play branch, so autoPlayFirst is consumed once a decision
            // has been made.
            autoPlayFirst = false;
        }
    }

    /**
     * Tapping a row plays it and logs a play event.
     */
    @Override
    public final void onItemClick(int adapterPosition) { // PlaylistAdapter.ItemClickListener
        // Negative positions such as RecyclerView.NO_POSITION are ignored.
        if (adapterPosition < 0) {
            return;
        }

        playTrack(adapterPosition);

        // log event
        getEventName();
        // Its return value is not used; the analytics call below takes literal strings.
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_06d2e0236d");
    }

    /**
     * Moves the playlist cursor to index, then has the service start that track. Nothing is sent
     * when the adapter has no item at index or the service is not bound.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The track is taken from the adapter, so the index refers to the displayed list.
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem track = null;
        if (adapter != null) {
            track = adapter.getItem(index);
        }

        // The cursor has already moved even when no track is found at this point.
        if (track != null) {
            if (audioService != null) {
                // The whole playlist is handed over, so the service plays from this screen's list
                // and its next and previous follow it.
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                audioService.setKeepPosition(false);

                // start play
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // The service receives the index to play as an extra.
                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
                startService(playIntent);

                // Forces setTrackTitle to look the title view up again.
                trackTitleView = null;
                // If not bound yet, the same play intent is used to bind; onServiceConnected then
                // refreshes the UI. Otherwise the UI is refreshed now.
                if (!serviceBound) {
                    serviceStarting = true;
                    // bind to audio service
                    bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    refreshTrackUi();
                }
            }
        }
    }

    /**
     * Named preferences file holding the REPEAT_MODE and PLAYLIST_MODE keys. The list scroll uses
     * getPreferences instead.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the repeat mode to the service and the playlist, updates the indicator, saves the
     * mode name, and shows the message if one is given.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        // The indicator is updated from the requested mode, not by reading it back.
        updateRepeatIndicator(repeatMode);

        // Stored as the enum name; loadSavedRepeatMode parses it with valueOf.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously, so a getRepeatMode call right after sees the new
                // value.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the shuffle mode on the local playlist and the service's playlist, shuffling each when
     * turned on, then updates the indicator, saves the mode name and shows the message.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // Null when no service is bound or the service has no playlist.
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    // When both references point to the same instance, it was already shuffled
                    // above, so it is not shuffled a second time.
                    if (!servicePlaylist.isSameInstance(playlist)) {
                        servicePlaylist.shuffle();
                    }
                }
                else {
                    servicePlaylist.shuffle();
                }
            }
        }
        // The indicator is updated from the requested mode.
        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The saved preference is consulted first; the playlist, the service and finally OFF are
     * fallbacks used only when the saved value is null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode;
        // A missing key yields OFF from the default inside loadSavedRepeatMode.
        repeatMode = loadSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            }
            else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                }
                else {
                    repeatMode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the last fallback.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode;
        shuffleMode = loadSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            }
            else {
                if (audioService != null) {
                    shuffleMode = audioService.getShuffleMode();
                }
                else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    /**
     * Parses the stored enum name; with no stored value the default name "OFF" parses to
     * RepeatMode.OFF.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode repeatMode;
        repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Enum.valueOf throws IllegalArgumentException for a string that is not a constant
            // name.
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    /**
     * Parses the stored shuffle name; with no stored value the default gives SEQUENTIAL.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode;
        shuffleMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            shuffleMode = Playlist.ShuffleMode.valueOf(
                    prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())
            );
        }
        return shuffleMode;
    }

    /**
     * Scrolls the list to the row index saved by saveState, or to 0 if none was saved.
     */
    private void restoreListScroll() {
        // getPreferences is the file private to this activity class.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {

            int i = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(i);
            }
        }
    }

    /**
     * Saves the first fully visible row plus the playlist's player state and current index.
     */
    private void saveState() {
        if (layoutManager == null) {
            return;
        }
        // Returns NO_POSITION when no row is completely visible, for example when a single tall
        // row fills the screen.
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        // That case is stored as 0, so restoreListScroll always gets a valid index.
        if (index == RecyclerView.NO_POSITION) {
            index = 0;
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Read back by restoreListScroll.
                editor.putInt("listIndex", index);

                // The player state is stored by its enum name.
                if (playlist != null) {
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Inflates the options menu, then keeps or removes the share and refresh items according to
     * the flags, and replays a refresh spinner request made before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When shown, share is forced into the toolbar as an always-visible action with the share
        // icon.
        if (showShareAction) {
            MenuItem itemShare = menu.findItem(R.id.share);
            if (itemShare != null) {
                itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (itemShare != null) {
                    itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    itemShare.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            // The item is removed rather than hidden, so later findItem(R.id.share) calls return
            // null.
            menu.removeItem(R.id.share);
        }

        // refreshMenuItem is kept only while a refresh action is wanted; null tells
        // showRefreshAction to queue the request instead.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A request queued by showRefreshAction before the menu existed is carried out now.
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        }
        else {
            // Clears the reference so no code expands a removed item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // allow super to add items
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Runs each time the menu is shown, so the checked radio items always follow the current
     * shuffle and repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // shuffle options
        MenuItem itemShuffleMode = menu.findItem(R.id.shuffle_mode);
        // The shuffle and repeat choices are submenus of radio items.
        if (itemShuffleMode != null) {
            SubMenu subMenu = itemShuffleMode.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                // Any mode other than SEQUENTIAL checks the "on" item.
                MenuItem radioItem = subMenu.findItem(mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (radioItem != null) {
                    radioItem.setChecked(true);
                }
            }
        }
        // repeat options
        MenuItem itemRepeatMode = menu.findItem(R.id.repeat_mode);
        if (itemRepeatMode != null) {
            SubMenu subMenu = itemRepeatMode.getSubMenu();
            if (subMenu != null) {
                // Example: ONE_TRACK checks repeat_mode_single, ALL_TRACKS checks repeat_mode_all,
                // and OFF or anything else leaves repeat_mode_off checked.
                Playlist.RepeatMode mode = getRepeatMode();
                int item = R.id.repeat_mode_off;
                switch(mode) {
                    case ONE_TRACK:
                        item = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        item = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem radioItem = subMenu.findItem(item);
                if (radioItem != null) {
                    radioItem.setChecked(true);
                }
            }
        }

        // allow super to add items
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles toolbar items. didAction stays false for unhandled items and for the shuffle
     * choices, and in those cases the superclass is asked as well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean didAction = false;
        switch (item.getItemId()) {
            // Stop is sent as an intent to the service rather than as a direct call.
            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                didAction = true;
                break;
            }
            // Saves the scroll position first, then requests a fresh expansion, which shows the
            // spinner.
            case R.id.refresh:
                saveState();
                expandPlaylist();

                // log event
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_06d2e0236d");
                didAction = true;
                break;
            // Builds "listening to" text from the service's now-playing text or the local current
            // track, with the label from AppLabels as the last fallback.
            case R.id.share: {
                String listeningTo = "";
                // The service's view is preferred when it has a track, even if that track belongs
                // to another playlist.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    // The no_track placeholder is not shared as a title.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        listeningTo = getString(R.string.listening_to, title);
                    }
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null) {
                        // For a stream, the URI is appended after a space, so the text also
                        // contains the stream address.
                        if (current.isStream()) {
                            if (listeningTo.length() > 0) {
                                listeningTo += " ";
                            }
                            listeningTo += current.uri;
                        }
                    }
                } else {
                    // An index of -1 means the local playlist has no current track.
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        listeningTo = getListeningToText(playlist.getCurrentItem());
                    }
                }

                // The fallback names the app label instead of a track.
                if (listeningTo.length() == 0) {
                    listeningTo = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                }

                // A plain-text ACTION_SEND, so the user picks the target app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                startActivity(shareIntent);
                didAction = true;
                break;
            }

            // Choosing a shuffle radio item applies it without a toast.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            // The repeat choices are applied only when a playlist exists.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    didAction = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    didAction = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    didAction = true;
                }
                break;
            // This choice always shows the no-current-track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                didAction = true;
                break;
        }

        // allow super to handle items
        return didAction || super.onOptionsItemSelected(item);
    }

    /**
     * True only when the service is bound, a playlist is loaded, and the service's playlist counts
     * as the same playlist as this screen's.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds the long-press menu for a row. Each entry uses its action as the group id and the row
     * position as the item id, which onContextItemSelected decodes.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int adapterPosition) { // PlaylistAdapter.ContextMenuListener
        if (playlist == null) {
            return;
        }
        // Invalid positions produce no menu entries.
        if (!playlist.isValidIndex(adapterPosition)) {
            return;
        }

        // Track info is offered for any item; the feature entries below depend on their flags.
        AudioItem audioItem = playlist.getItem(adapterPosition);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);

            // allow track info for all types of audio items
            menu.add(CONTEXT_MENU_GET_TRACK_INFO, adapterPosition, Menu.NONE, R.string.audio_context_menu_track_info);
        }
        else {
            // If no item exists at the position, a generic header is used.
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }


        // Ringtone also needs telephony; see hasPhone.
        if (ringtoneEnabled && hasPhone()) {
            menu.add(CONTEXT_MENU_SET_RINGTONE, adapterPosition, Menu.NONE, R.string.audio_context_menu_ringtone);
        }

        // Notification and alarm sounds do not need a phone.
        if (notificationEnabled) {
            menu.add(CONTEXT_MENU_SET_NOTIFICATION_SOUND, adapterPosition, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }

        if (alarmEnabled) {
            menu.add(CONTEXT_MENU_SET_ALARM_SOUND, adapterPosition, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }

        if (shareEnabled) {
            menu.add(CONTEXT_MENU_SHARE, adapterPosition, Menu.NONE, R.string.audio_context_menu_share);
        }

    }

    /**
     * Cases that finish with break fall through to return true at the end; only the default case
     * and position -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu items carry the adapter position as their item id and the action as their
        // group id; see onCreateContextMenu. The switch below therefore dispatches on the
        // group.
        int adapterPosition = item.getItemId();
        // -1 means the item did not come from onCreateContextMenu, so the superclass handles it.
        if (adapterPosition == -1) {
            return super.onContextItemSelected(item);
        }

        // Set only by the rewind case, to decide whether the list should be redrawn.
        boolean eventHandled = false;

        // The action is the group id, not the item id.
        switch (item.getGroupId()) {
            // Queues a download whose completion starts playback through a PendingIntent. This
            // applies only to downloadable tracks that are not live.
            case CONTEXT_MENU_PRECACHE: // download if needed then play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(adapterPosition);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
                            // PendingIntents that differ only in extras are treated as the same
                            // when the request code matches, so a fresh code keeps each play
                            // request separate.
                            int requestCode = RequestCodes.next(); // must be unique
                            Playlist p = playlist;
                            String asyncTitle = audioItem.title;

                            // The play intent carries the index, player type, playlist id, manager
                            // prefix and title, so the service can play without this activity.
                            Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, Audioplayer_1592590857_06d2e0236d.this, AudioService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", adapterPosition);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                            if (p != null) {
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", p.id);
                            }
                            // The manager prefix is sent along with the playlist id.
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_06d2e0236d_PlaylistManager.getActionPrefix());
                            if (asyncTitle != null && !asyncTitle.isEmpty()) {
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", asyncTitle);
                            }

                            // attach playlist load intent
                            Intent playlistManagerIntent = Audioplayer_1592590857_06d2e0236d_PlaylistManager.createLoadIntent(Audioplayer_1592590857_06d2e0236d.this, PLAYLIST_NAME);
                            // A second PendingIntent, with its own request code, lets the service
                            // ask the manager to load the saved playlist file.
                            PendingIntent playlistManagerPendingIntent = PendingIntent.getService(Audioplayer_1592590857_06d2e0236d.this, RequestCodes.next(), playlistManagerIntent, 0);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", playlistManagerPendingIntent);
                            // get pending intent after playlist has been set in intent
                            PendingIntent playIntent = PendingIntent.getService(Audioplayer_1592590857_06d2e0236d.this, requestCode, intent, 0);

                            // The PendingIntent was created after all extras were set, so it
                            // carries them all.
                            if (playIntent != null) {
                                // request file
                                if (audioCacheService != null) {
                                    // When the cache service is bound it is called directly;
                                    // otherwise a DOWNLOAD intent with AUTOPLAY set to true
                                    // carries the same PendingIntent.
                                    audioCacheService.enqueueDownload(audioItem.uri, false, true, playIntent);
                                }
                                else {
                                    // The fallback intent starts the cache service with the
                                    // application context.
                                    Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", playIntent);
                                    startService(cacheIntent);
                                }

                                // log event
                                getEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_06d2e0236d");
                            }
                            else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                            // Returns straight away on this path; if the track cannot be
                            // pre-cached, break leads to the final return true.
                            return true;
                        }
                    }
                }
                // Reached when the playlist, item, or downloadable check fails.
                break;

            // Same download path without auto-play, either through the bound service or an intent
            // with AUTOPLAY false.
            case CONTEXT_MENU_FORCE_PRECACHE: // download, don't play when done
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(adapterPosition);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
                            // A direct download call when bound; otherwise an intent.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                }
                // Returns true even when nothing was queued.
                return true;

            // Cancelling works only through a bound cache service; there is no intent fallback.
            case CONTEXT_MENU_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(adapterPosition);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                return true;

            // Both play choices start the row's track and log a play event.
            case CONTEXT_MENU_PLAY_CURRENT_TRACK:
                playTrack(adapterPosition);

                // log event
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_06d2e0236d");

                return true;

            // This case ends with break rather than return, but still returns true at the end.
            case CONTEXT_MENU_PLAY_SELECTED_TRACK:
                playTrack(adapterPosition);

                // log event
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_06d2e0236d");

                // Falls through to the final return true.
                break;

            // Pauses only when the selected row is the current track of the playlist the service
            // is playing.
            case CONTEXT_MENU_PAUSE_TRACK:
                if (audioService != null && playlist != null) {
                    // is selected track currently playing?
                    boolean isCurrentPlaylistPlaying = isPlayingCurrentPlaylist();
                    boolean isCurrentTrack = playlist.isCurrentIndex(adapterPosition);
                    // Both checks are required: the right playlist and the right track.
                    if (isCurrentPlaylistPlaying && isCurrentTrack) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                }
                break;

            // Stop uses the same guard as pause.
            case CONTEXT_MENU_STOP_TRACK:
                if (audioService != null && playlist != null) {
                    // is selected track currently playing?
                    boolean isCurrentPlaylistPlaying = isPlayingCurrentPlaylist();
                    boolean isCurrentTrack = playlist.isCurrentIndex(adapterPosition);
                    if (isCurrentPlaylistPlaying && isCurrentTrack) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                }
                break;

            // For the playing track, seeks to 0 and clears its saved cache progress. For any other
            // track, only the saved progress is cleared.
            case CONTEXT_MENU_REWIND_TRACK:
                if (audioService != null && playlist != null) {
                    // is selected track currently playing?
                    boolean isCurrentPlaylistPlaying = isPlayingCurrentPlaylist();
                    boolean isCurrentTrack = playlist.isCurrentIndex(adapterPosition);
                    if (isCurrentPlaylistPlaying && isCurrentTrack) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        // The seek is done directly on the bound service.
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(adapterPosition), 0);
                        }
                        eventHandled = true;
                    }
                    else {
                        // Without a bound cache service there is nothing to reset, so eventHandled
                        // stays false and the list is not redrawn.
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(adapterPosition), 0);
                            eventHandled = true;
                        }
                    }

                    // The list is redrawn so the row shows its reset progress.
                    if (eventHandled) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Only records the track and opens the loader dialog; onPrepareDialog starts the
            // actual fetch.
            case CONTEXT_MENU_GET_TRACK_INFO:
                if (playlist == null) {
                    break;
                }
                AudioItem trackToGetInfoFor = playlist.getItem(adapterPosition);
                if (trackToGetInfoFor != null) {
                    // pendingTrack is what onPrepareDialog reads and what onSaveInstanceState
                    // parcels.
                    pendingTrack = trackToGetInfoFor;
                    showDialog(TRACK_INFO_LOADER_DIALOG);
                }
                return true;

            // Deletes the cached file through the bound service, or through a DELETE intent when
            // not bound.
            case CONTEXT_MENU_REMOVE_FROM_CACHE:
                if (playlist == null) {
                    break;
                }
                AudioItem trackToRemoveFromCache = playlist.getItem(adapterPosition);
                if (trackToRemoveFromCache != null) {
                    if (audioCacheService != null) {
                        audioCacheService.deleteCached(trackToRemoveFromCache.uri);
                    }
                    else {
                        Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", trackToRemoveFromCache.uri);
                        startService(cacheIntent);
                    }
                }
                return true;

            // Step one checks the system write-settings permission; step two,
            // checkStoragePermission, checks storage and then sets the sound.
            case CONTEXT_MENU_SET_RINGTONE:
                if (ringtoneEnabled) {
                    // Without write-settings permission the request is parked and the user is sent
                    // to the settings screen first.
                    if (canWriteSettings() == false) {
                        requestWriteSettings(CONTEXT_MENU_SET_RINGTONE, adapterPosition);
                    }
                    else {
                        checkStoragePermission(CONTEXT_MENU_SET_RINGTONE, adapterPosition);
                    }
                }
                return true;

            case CONTEXT_MENU_SET_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    if (canWriteSettings() == false) {
                        requestWriteSettings(CONTEXT_MENU_SET_NOTIFICATION_SOUND, adapterPosition);
                    }
                    else {
                        checkStoragePermission(CONTEXT_MENU_SET_NOTIFICATION_SOUND, adapterPosition);
                    }
                }
                return true;

            case CONTEXT_MENU_SET_ALARM_SOUND:
                if (alarmEnabled) {
                    if (canWriteSettings() == false) {
                        requestWriteSettings(CONTEXT_MENU_SET_ALARM_SOUND, adapterPosition);
                    }
                    else {
                        checkStoragePermission(CONTEXT_MENU_SET_ALARM_SOUND, adapterPosition);
                    }
                }
                return true;

            // Shares text built by getListeningToText for the selected row, with a toast when
            // there is no item or no playlist.
            case CONTEXT_MENU_SHARE:
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(adapterPosition);
                        Intent shareIntent = null;
                        if (selectedItem != null) {
                            String listeningTo = getListeningToText(selectedItem);

                            // Fallback to the app label when the text is empty.
                            if (listeningTo.length() == 0) {
                                listeningTo = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                return true;

            // Groups this switch does not know go to the superclass.
            default:
                // unknown context menu option
                return super.onContextItemSelected(item);
        }
        // Shared exit for the cases that break.
        return true;
    }

    // check for and manage missing permissions

    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Parks the request in the pending fields. Without storage permission it shows a rationale
     * dialog or asks directly, using the request type as the permission request code. With
     * permission it sets the sound at once and clears the pending fields.
     */
    private void checkStoragePermission(int type, int index) {
        // save item for future call so we can pick up in our response
        pendingRingtoneType = type;
        pendingItemIndex = index;

        // get permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // show an explanation to the user; yes requests the permission, anything else clears the request
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            // OK asks for the permission; any other button drops the parked
                            // request.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        // pendingRingtoneType equals type here, so
                                        // onRequestPermissionsResult can route on the request
                                        // code.
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_06d2e0236d.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType
                                        );
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default: {
                                        // Negative or any other button clears the parked request,
                                        // so a later callback finds nothing pending.
                                        pendingRingtoneType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        (DialogInterface dialog) -> {
                            // Dismissing the dialog with back or a tap outside also clears the
                            // request.
                            pendingRingtoneType = -1;
                            pendingItemIndex = -1;
                        }
                );
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type); // pass the ringtone type so we know what to do when the callback is fired
            }
        }
        else { // already have permission so do whatever was asked for
            // Maps each menu id to its RingtoneManager type.
            switch (type) {
                case CONTEXT_MENU_SET_RINGTONE:
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case CONTEXT_MENU_SET_NOTIFICATION_SOUND:
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case CONTEXT_MENU_SET_ALARM_SOUND:
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // now that we've done caller's request, clear pending request
            pendingRingtoneType = -1;
            // Cleared only after the request has run.
            pendingItemIndex = -1;
        }
    }

    /**
     * One click listener serves both buttons and tells them apart by the which argument; the
     * cancel listener covers dismissal without a button.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * The request code is the context-menu type that checkStoragePermission passed, so each type
     * maps to its RingtoneManager sound.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // An empty grant array means the request was cancelled, so nothing is set.
        switch (requestCode) {
            case CONTEXT_MENU_SET_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case CONTEXT_MENU_SET_NOTIFICATION_SOUND: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case CONTEXT_MENU_SET_ALARM_SOUND: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        // Runs after every branch, including the default, so a permission result always clears the
        // parked request.
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Parks the request and asks before opening the system screen where this app can be allowed to
     * modify settings.
     */
    private void requestWriteSettings(int type, int index) {
        // save item for future call so we can pick up in our response
        pendingRingtoneType = type;
        pendingItemIndex = index;

        // prompt before sending user to settings to enable this feature
        showPermissionDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                // The user returns through onActivityResult with REQUEST_WRITE_SETTINGS, where the
                // permission is checked again.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            // ACTION_MANAGE_WRITE_SETTINGS opens the per-app write-settings
                            // switch.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The "package:" URI scheme points the settings screen at this
                            // package.
                            intent.setData(Uri.parse("package:" + "com.ixlerel.dev423122.app794532"));
                            // The result code is not used; onActivityResult checks canWrite again
                            // instead.
                            Audioplayer_1592590857_06d2e0236d.this.startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                            break;
                        }
                        case DialogInterface.BUTTON_NEGATIVE:
                        default: {
                            pendingRingtoneType = -1;
                            pendingItemIndex = -1;
                            break;
                        }
                    }
                }
            },
            (DialogInterface dialog) -> {
                // Dismissal drops the parked request.
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        );
    }

    /**
     * From API 23 (M) writing system settings needs user approval, checked with
     * Settings.System.canWrite; below that the method returns true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true; // write settings always permissible below API 23
    }

    /**
     * Called from an info task's result callback. It clears the task state, then posts the dialog
     * changes to the UI handler so they run on the main thread.
     */
    private void showTrackInfo(AudioItem track, LoadResult newInfo) {
        metadataTask = null;
        pendingTrack = null;
        // uiHandler was created with the activity, so posted work runs on the main looper.
        if (uiHandler != null) {
            uiHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Order matters: the loader closes, the fields are filled, the scroll
                            // resets, showingTrackInfo is set, and only then is the dialog shown,
                            // because onPrepareDialog reads those fields.
                            removeDialog(TRACK_INFO_LOADER_DIALOG);
                            updateTrackInfo(track, newInfo);
                            trackInfoScrollY = 0;
                            showingTrackInfo = true;
                            showDialog(TRACK_INFO_DIALOG);
                            // Its result is not used.
                            isNewHtml(track.uri);
                        }
                    }
            );
        }
    }

    /**
     * False for a null URI or for the URI recorded as the last empty live-stream lookup; true
     * otherwise. Example: after an empty result for URI u, isNewHtml(u) is false and any other URI
     * gives true.
     */
    private boolean isNewHtml(String url) {
        if (url == null) {
            return false;
        }
        // A string comparison, so only the most recent empty URI is remembered.
        if (url.equals(lastBadHtml)) {
            return false;
        }
        return true;
    }

    /**
     * Creates the indeterminate loader dialog and the info dialog; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // The loader has no buttons; cancelling it stops the fetch.
            case TRACK_INFO_LOADER_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Back or a tap outside cancels the dialog.
                progressDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // The dialog is removed only when a task exists; with no task,
                                // cancelling just dismisses it.
                                if (metadataTask != null) {
                                    metadataTask.cancel(true);
                                    metadataTask = null;
                                    pendingTrack = null;
                                    removeDialog(TRACK_INFO_LOADER_DIALOG);
                                }
                            }
                        }
                );
                break;
            }
            // The info view is kept in trackInfoView so onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll position.
            case TRACK_INFO_DIALOG: {
                // inflate layout
                LayoutInflater factory = LayoutInflater.from(this);
                // Inflated without a parent because the AlertDialog supplies the container.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                // create dialog
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Closing by OK or by cancel both clear showingTrackInfo,
                                        // so the dialog is not restored after the next rotation.
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Cancel path for the same flag.
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .create();
                } break;
            // Unknown ids go to the superclass.
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs before every show, including the automatic re-show after rotation. For the info dialog
     * it copies the saved strings into views; for the loader it starts or restarts the fetch.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The views are filled only while showingTrackInfo is true.
        if (id == TRACK_INFO_DIALOG) {
            // update dialog views
            if (showingTrackInfo) {
                // trackInfoView is set in onCreateDialog.
                if (trackInfoView != null) {
                    // title
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty or null title shows the track_has_no_title string instead.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        }
                        else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // artist
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // Heading, divider and text are shown or hidden together, so an empty artist
                    // leaves no gap; album, year, listener statistics and description use the same
                    // pattern.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    // album
                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    // Album section, same rule as artist.
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    // year
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    // Year section, same rule.
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    // shoutcast
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    // Listener-statistics section, built by updateTrackInfo; empty for non-stream
                    // results.
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    // description
                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    // Description section, plus the scroll restore.
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll is restored only in the description branch.
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so it runs after layout, when the content height is known
                                // and scrollTo can reach the saved offset.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                    else {
                        // No description, so its section is hidden.
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == TRACK_INFO_LOADER_DIALOG) {
            // Without a pending track there is nothing to fetch, so the loader closes itself.
            if (pendingTrack == null) {
                // track was not set
                if (uiHandler != null) {
                    // Posted rather than run inline because this code runs while the dialog is
                    // being prepared for showing.
                    uiHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(TRACK_INFO_LOADER_DIALOG);
                                }
                            }
                    );
                }
                return;
            }
            // (re)start pending task
            final AudioItem track = pendingTrack;

            // Live streams use StreamInfoTask2; an empty result records the URI so a repeat
            // request skips the network.
            if (track.type.isLive()) { // is track a live stream?
                StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                    @Override
                    public void onResult(LoadResult result) {
                        // Null or empty results set lastBadHtml before the dialog is shown.
                        if (result == null || result == LoadResult.empty()) {
                            lastBadHtml = track.uri;
                        }
                        showTrackInfo(track, result);
                    }
                };
                // A stream whose last lookup was empty shows empty info right away instead of
                // starting another task.
                if (isNewHtml(track.uri)) {
                    pendingTrack = track;
                    StreamInfoTask2 task = new StreamInfoTask2(listener);
                    metadataTask = task;
                    task.execute(track.uri);
                }
                else {
                    // The empty result leads to a dialog with only the track's own title and
                    // description.
                    showTrackInfo(track, LoadResult.empty());
                }
            }
            else { // not a stream
                // Non-live tracks always show whatever result arrives, with no bad-URI tracking.
                pendingTrack = track;
                StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                    @Override
                    public void onResult(LoadResult result) {
                        showTrackInfo(track, result);
                    }
                };

                // Assets are read from the APK through a file descriptor by AssetInfoTask; other
                // tracks go to StreamInfoTask with the URI.
                if (track.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    metadataTask = task;

                    try {
                        // get asset name from playlist folder + track name
                        String prefix = playlist != null ? playlist.folder : null;
                        String asset;
                        // Example: folder "music" and uri "a.mp3" give the asset "music/a.mp3"; a
                        // null or empty folder uses "a.mp3" as is.
                        if (prefix != null && !"".equals(prefix)) {
                            asset = prefix + "/" + track.uri;
                        }
                        else {
                            asset = track.uri;
                        }
                        // openFd throws IOException when the asset cannot be opened as a file
                        // descriptor.
                        task.execute(getAssets().openFd(asset));
                    }
                    catch (IOException ex) {
                        // On failure the task state is cleared and the info dialog shows only the
                        // track's own fields.
                        ex.printStackTrace();
                        metadataTask = null;
                        pendingTrack = null;
                        if (uiHandler != null) {
                            // Same posted sequence as showTrackInfo, with null info.
                            uiHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(TRACK_INFO_LOADER_DIALOG);
                                            updateTrackInfo(track, null);
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(TRACK_INFO_DIALOG);
                                        }
                                    }
                            );
                        }
                    }
                }
                else {
                    // The task reference is stored so cancelling the loader or onDestroy can stop
                    // it.
                    StreamInfoTask task = new StreamInfoTask(listener);
                    metadataTask = task;
                    task.execute(track.uri);
                }
            }
        }
    }


    /**
     * Back from the write-settings screen: if the permission is now granted, the parked request
     * continues to the storage step; otherwise it is dropped. The superclass always sees the
     * result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WRITE_SETTINGS) {

            // The permission is checked again because the screen's result code does not say
            // whether the switch was turned on.
            if (canWriteSettings()) {
                // we have permission, do as asked
                if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                    // Runs only when both parked values are set.
                    checkStoragePermission(pendingRingtoneType, pendingItemIndex);
                }
            }
            else {
                // no permission, clear pending request
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        }

        // Called for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ringtones and notifications

    private boolean hasPhone() {
        // A null manager is treated as having a phone.
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE, as on devices without telephony, returns false.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Starts SetRingtoneService for the track at the given position after checks for storage,
     * playlist, item, live stream and phone, each failure showing its own toast.
     */
    private void setRingtone(int adapterPosition, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                // The position is validated first, so an out-of-range index gives the
                // could-not-get-item toast.
                AudioItem trackToSetRingtoneFrom = playlist.isValidIndex(adapterPosition) ? playlist.getItem(adapterPosition) : null;
                if (trackToSetRingtoneFrom != null) {
                    if (trackToSetRingtoneFrom.type.isLive() == false) {
                        // Only the call ringtone needs a phone; notification and alarm sounds pass
                        // without one.
                        if (hasPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            // The service gets the item, the playlist folder and the type; its
                            // result broadcasts go to SetRingtoneReceiver.
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", trackToSetRingtoneFrom);
                            setRingtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            setRingtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(setRingtoneIntent);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gives the localized name of a sound type for the toasts; every caller here passes one of the
     * three RingtoneManager types.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                // Any other value throws IllegalArgumentException.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only mounts and other states return false.
     */
    private static boolean isExternalStorageMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }


    /**
     * Builds "title (artist, album, year)" with empty parts left out, appends the URI for streams,
     * and uses the URI alone when there is no title.
     */
    private String getListeningToText(AudioItem trackToShare) {
        String listeningTo = "";
        if (trackToShare != null) {
            // The title decides the branch: with a title, metadata and a stream URI are added;
            // without one, only the URI is used.
            String textPrefix = trackToShare.title;
            if (textPrefix != null && textPrefix.length() > 0) {
                // include any available metadata
                String metadataText = "";
                String artist;
                String album;
                String year;
                artist = trackToShare.artist;
                album = trackToShare.album;
                year = trackToShare.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Examples: artist A and year Y give " (A, Y)"; album B alone gives " (B)"; none
                // of the three gives no parentheses.
                if (hasArtist || hasAlbum || hasYear) {
                    metadataText = " (";
                    if (hasArtist) {
                        metadataText += artist;
                        if (hasAlbum) {
                            metadataText += ", " + album;
                        }
                        if (hasYear) {
                            metadataText += ", " + year;
                        }
                    }
                    else {
                        if (hasAlbum) {
                            metadataText += album;
                            if (hasYear) {
                                metadataText += ", " + year;
                            }
                        }
                        else {
                            if (hasYear) {
                                metadataText += year;
                            }
                        }
                    }
                    metadataText += ")";
                }
                // metadataText is empty when no metadata exists, so the title is then used alone.
                if (metadataText.length() > 0) {
                    textPrefix += metadataText;
                }
                // include track file, if any
                listeningTo = textPrefix;
                // Stream example: title "Radio" with URI u gives "Radio u".
                if (trackToShare.isStream()) {
                    if (textPrefix.length() > 0) {
                        textPrefix += " ";
                    }
                    listeningTo = textPrefix + trackToShare.uri;
                }
            }
            else {
                // With no title and no URI, listeningTo stays empty.
                String trackFile = trackToShare.uri;
                if (trackFile != null && trackFile.length() > 0) {
                    listeningTo = trackToShare.uri;
                }
            }
        }
        // The result always goes through the listening_to format string, including when
        // listeningTo is empty.
        return getString(R.string.listening_to, listeningTo);
    }

    /**
     * Routes control-button clicks by view id to service intents or local playlist moves; null
     * views are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Play hands this playlist to the service each time, so the button plays this list
                // even if the service held another one.
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                // start the track
                Intent playIntent = new Intent(audioService.getPlayAction(), null, Audioplayer_1592590857_06d2e0236d.this, audioService.getClass());
                // Starts the playlist's current index, or 0 when there is no playlist.
                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                startService(playIntent);

                // log event
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_06d2e0236d");
            }
        }
        else if (id == R.id.pause) {
            // Pause is sent only while a service is bound.
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audioplayer_1592590857_06d2e0236d.this, audioService.getClass());
                startService(pauseIntent);
            }
        }
        else if (id == R.id.stop) {
            // kill the service using stop action
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, Audioplayer_1592590857_06d2e0236d.this, audioService.getClass());
                startService(stopIntent);
            }
        }
        else if (id == R.id.prev) {
            // When the service plays this playlist it moves the track; otherwise only the local
            // cursor moves and the list is redrawn to show the new current row.
            if (isPlayingCurrentPlaylist()) {
                Intent previousIntent = new Intent(audioService.getPreviousAction(), null, Audioplayer_1592590857_06d2e0236d.this, audioService.getClass());
                startService(previousIntent);
            }
            else {
                // Without a playlist a toast explains that nothing can move.
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.next) {
            // Next follows the same split as previous, with MANUAL as the reason for the local
            // move.
            if (isPlayingCurrentPlaylist()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null, Audioplayer_1592590857_06d2e0236d.this, audioService.getClass());
                startService(nextIntent);
            }
            else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE and shows a toast with the new state.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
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

	/**
	 * Expands the refresh item's action view when the menu exists; otherwise it records the
	 * request for onCreateOptionsMenu.
	 */
	private void showRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else {
            // Replayed when the menu is created.
            startProgressWhenReady = true;
        }
    }

  	/**
  	 * Collapses the action view if present and always clears the queued request.
  	 */
  	private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

  	/**
  	 * Syncs the seek bar, times, title and buttons with the service. When the service is not
  	 * playing this playlist, everything is reset to the idle "no track" state.
  	 */
  	private void refreshTrackUi() {
        // get views
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        // update slider
        if (seekBar != null) {
            // Idle path: the bar is disabled at 0, times are 0:00, the title is no_track, the
            // blink stops and the list is redrawn.
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayPauseButtons(false);

                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                seekBar.setEnabled(true);
                // The seek bar's maximum is the track duration, so progress and duration share one
                // unit.
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // update track title?
                    if (trackTitleView == null || statusText == null) {
                        // The service's text is used when there is no cached view or no status.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    else if (statusText.equals(getString(R.string.no_track))) {
                        // It also replaces the no_track placeholder; any other status text, such
                        // as an error, is kept.
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // position
                    int position = audioService.getPosition();
                    // -1 means the position is unknown, shown as 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    // duration
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }

                    // continuous update
                    if (audioService.isPlaying()) {
                        // Starts the once-a-second progress loop only while playing;
                        // progressUpdater re-posts itself.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    // With no track the bar is enabled but stays at 0.
                    seekBar.setProgress(0);
                }

                // The listener is set on each refresh and replaces the previous one.
                seekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Only user drags seek; calls to setProgress from the code report
                                // fromUser false, so updates do not cause seeks.
                                if (fromUser) {
                                    if (audioService != null) {
                                        if (isPlayingCurrentPlaylist()) {
                                            audioService.seekTo(progress);
                                        }
                                        setCurrentTimeText(TimeFormatter.format(progress));
                                    }
                                }
                            }
                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        }
                );
                // updatePlayPauseButtons still checks that this is the current playlist.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

  	// manage playlist

  	private void loadPlaylist(long maxAgeMillis) {
        // Asks the manager to load PLAYLIST_NAME; the answer arrives as PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED, and the second one triggers an expansion.
        Intent loadPlaylistIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_06d2e0236d_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
        // Maximum file age in milliseconds; onCreate and onRestart pass one day, or 0 while track
        // info is being restored.
        loadPlaylistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadPlaylistIntent);
    }

  	/**
  	 * Hands the playlist over through the static setter, then starts a SAVE for PLAYLIST_NAME.
  	 */
  	private void savePlaylistFile() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_06d2e0236d_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);

        // set playlist object to be used by the intent service
        Audioplayer_1592590857_06d2e0236d_PlaylistManager.setCurrentPlaylist(playlist);

        // The setter call comes before startService, so the manager sees this playlist.
        startService(intent);
    }

  	/**
  	 * Exactly one of play and pause is visible: pause while playing this playlist, play otherwise.
  	 */
  	private void updatePlayPauseButtons(boolean isPlaying) {

        // Playback of another playlist counts as not playing here.
        isPlaying = isPlaying && isPlayingCurrentPlaylist();

    	// Looked up again if the field is still null.
    	if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

    	if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
        if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
    }

  	/**
  	 * Off shows the shuffle icon in the secondary colour; on keeps the current icon and tints it
  	 * with the primary colour.
  	 */
  	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
    	ImageButton btnShuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
    	if (btnShuffle != null) {
			switch (shuffleMode) {
		        case SEQUENTIAL: // shuffle off
		    		btnShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					btnShuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		            break;

		        // Only the tint changes, so the active state is shown by colour alone.
		        case SHUFFLE: // shuffle on
		        	btnShuffle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		        	break;

		        default: // shuffle off
		    		btnShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					btnShuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		        	break;
			}
		}
	}

	/**
	 * OFF uses the plain icon in the secondary colour; ONE_TRACK uses the repeat-one icon and
	 * ALL_TRACKS the plain icon, both in the primary colour.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
    	ImageView btnRepeat = (ImageView)findViewById(R.id.indicator_repeat);
    	if (btnRepeat != null) {
	        switch (repeatMode) {
	        case OFF:
	        	btnRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				btnRepeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
	            break;

	        // A distinct icon tells single-track repeat apart from repeat-all.
	        case ONE_TRACK:
	        	btnRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				btnRepeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
	            break;

	        // The final SRC_IN filter with primaryColor is the tint that stays on the icon.
	        case ALL_TRACKS:
	        	btnRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				btnRepeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				btnRepeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
	            break;

	        default:
	        	btnRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				btnRepeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
	        }
		}
	}

    /**
     * Ignores null or empty messages. One Toast is reused so quick toggles update its text instead
     * of stacking.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Created once with empty text, then given the message.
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
  	 * Finds the view lazily, then sets the text if it exists.
  	 */
  	private void setTotalTimeText(String text) {
    	if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * Same lazy lookup for the current time; the blink also uses this view.
	 */
	private void setCurrentTimeText(String text) {
    	if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

    /**
     * Records the title in statusText even when the view is missing, so the text is saved and
     * restored.
     */
    private void setTrackTitle(String title) {
        // statusText is updated before any view lookup.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Stops the blink and leaves the time visible. Nothing happens while timeCurrentView is still
     * null.
     */
    private void stopBlink() {
        if (blinkTimer != null) {
            // The view must exist so it can be made visible again.
            if (timeCurrentView != null) {
                blinkTimer.stop();
                timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }

    // refresh progress every second while playing
    private Runnable progressUpdater = new Runnable() {
        // Runs once a second while playing. It stops by itself once playback stops, or after
        // onStop nulls the seek bar.
        @Override
        public void run() {
            if (audioService != null) {

                // A null seekBar ends the loop.
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }

                    // can we continue to update progress?
                    if (audioService.isPlaying()) {
                        // Scheduled on the seek bar's own message queue.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    // UI-centric methods

    private void resetProgress() {
        // Puts the bar at 0 and the current time at 0:00, finding the bar if needed.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * True only with a bound cache service, a non-empty name, and an existing file at the
     * service's path for that name.
     */
    private boolean isCachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Fills the dialog fields from the track and an optional stream result. Artist, album and year
     * are always set empty, so those sections are hidden.
     */
    private void updateTrackInfo(AudioItem track, LoadResult info) {
        // An empty result is handled the same as null.
        if (info != null && info != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: track "Radio" with song "Tune" gives "Radio", two line separators, then
            // "Tune".
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = track.title + lineSeparator + lineSeparator + info.getSongTitle();
            }
            else {
                trackInfoTitle = track.title;
            }
            // Online or offline status, then listener counts, peak, maximum and bitrate, one per
            // line.
            trackInfoShoutcast = new StringBuilder()
                    .append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, info.peakListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, info.maxListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, info.bitrate))
                    .toString();
        }
        else {
            // Without a result only the track title is shown, and the statistics section is
            // hidden.
            trackInfoTitle = track.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // Whatever the result, the description comes from the track itself.
        trackInfoDescription = track.description;
    }

    /**
     * Receives the ringtone service's set and error broadcasts registered in onStart.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * A receiver type with an empty handler.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Reflects audio service broadcasts in the UI. Every action is ignored unless the service is
     * playing this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        // receive notifications from audio service
        @Override
        public void onReceive(Context context, Intent intent) {

            // get intent data
            String action = intent.getAction();
            // Checked first, so state, position and title updates for other playlists never reach
            // this UI.
            if (!isPlayingCurrentPlaylist()) {
                // ignore broadcasts about a different playlist
                return;
            }
            // The new state name comes in the STATE extra.
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                // state changed
                String state = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

                // The extra is parsed into a PlaybackState by name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Stopped resets progress and buttons, stops the blink, and blanks the title
                    // unless it already reads no_track.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlink();

                        // The no_track placeholder is kept; other text is cleared.
                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;

                    // Paused shows play and starts the time blink.
                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;

                    // Playing refreshes everything, which also restarts the progress loop, and
                    // stops the blink.
                    case Playing:
                        refreshTrackUi();
                        updatePlayPauseButtons(true);
                        stopBlink();
                        break;

                    // Preparing shows the upcoming title and pause, and resets progress to 0.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    default:
                        // ignore
                        break;
                }

                // refresh cache status
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // Every state change redraws the list so row cache and playing status update.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                // position changed
                if (seekBar != null) {
                    // A missing extra gives position 0.
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // update track title
                String title = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // An empty or missing title becomes no_track.
                if (title == null || title.length() == 0) {
                    title = getString(R.string.no_track);
                }
                else {
                    if (audioService != null) {
                        AudioService.PlaybackState playbackState = audioService.getState();
                        // When the service is stopped, the title is blanked unless it already
                        // reads no_track.
                        if (playbackState == AudioService.PlaybackState.Stopped) {
                            // clear the title when stopped, unless it already shows no-track
                            if (statusText != null) {
                                if (!statusText.equals(getString(R.string.no_track))) {
                                    title = "";
                                }
                            }
                        }
                    }
                }
                setTrackTitle(title);
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // error occurred, display on track text
                String error = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                // A null error message leaves the title as it is.
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Applies playlist manager results: a loaded or expanded playlist replaces the current one, a
     * not-loaded result starts an expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        // receive notifications from playlist manager service
        @Override
        public void onReceive(Context context, Intent intent) {

            // get intent data
            String action = intent.getAction();
            // Loaded: adopt the playlist, merge it with the service, rebind, save and refresh.
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // does the audio service use this playlist (or none)?
                boolean serviceUsesPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // The modes are read before the playlist is replaced, because getRepeatMode and
                // getShuffleMode may fall back to the current playlist.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // refresh playlist with values we want
                Playlist newPlaylist = Audioplayer_1592590857_06d2e0236d_PlaylistManager.getCurrentPlaylist();
                // The playlist is handed over through the manager's static getter.
                if (newPlaylist != null) {
                    playlist = newPlaylist;

                    // set intended values
                    playlist.repeatMode = repeatMode;
                    // The loaded file's modes are overridden with the saved preferences.
                    playlist.shuffleMode = shuffleMode;

                    // merge with the audio service state, if any
                    mergePlaylist(playlist);

                    // The adapter is rebound after the merge, so the current row reflects the
                    // service's track.
                    setupAdapter();

                    // with loaded playlist, we need to update UI indicators
                    updateIndicators();

                    // save playlist file
                    savePlaylistFile();

                    // serviceUsesPlaylist was computed against the previous playlist, before this
                    // replacement.
                    if (serviceUsesPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    // The UI is refreshed after the service has the new instance.
                    refreshTrackUi();

                    // start blink if paused
                    if (audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            AudioService.PlaybackState playbackState = audioService.getState();
                            if (playbackState == AudioService.PlaybackState.Paused) {
                                if (blinkTimer != null) {
                                    blinkTimer.start();
                                }
                            }
                        }
                    }
                }

            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the list is rebuilt from the resource arrays.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // does the audio service use this playlist (or none)?
                boolean serviceUsesPlaylist = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // Same adoption steps as a load, without saving, since the manager saves after
                // expanding; the spinner stops at the end.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1592590857_06d2e0236d_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // bind newly expanded playlist to playlist and adapter
                    playlist = newPlaylist;

                    // set intended values
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // merge with the audio service state, if any
                    mergePlaylist(playlist);

                    setupAdapter();

                    // with loaded playlist, we need to update UI indicators
                    updateIndicators();

                    // The service gets the expanded instance only if it held this playlist or
                    // none.
                    if (serviceUsesPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // Stops the spinner whether or not a playlist arrived.
                stopRefreshProgress();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_06d2e0236d.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The failure kind arrives as a PlaylistStatus name.
                String status = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // Parsed with valueOf, so the extra must be a constant name.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        // Only expansion errors change the UI, by stopping the spinner.
                        case ERROR_EXPANDING:
                            // stop progress if list was being expanded
                            stopRefreshProgress();
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reads the effective modes, preferences first, and repaints both indicators.
     */
    private void updateIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Reconciles a newly loaded playlist with the service. When the service holds a different
     * instance of the same playlist, its current track and player state are copied across; the
     * loaded playlist is then given to the service.
     */
    private void mergePlaylist(Playlist loadedPlaylist) {

        // Without a service or a loaded playlist nothing happens.
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // Callers assign this.playlist before the call, so this compares the service's
                // instance with the loaded one.
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    // The service is playing some other playlist: it is left untouched and the
                    // method returns.
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // carry the service's current track over to the loaded playlist
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if its item still matches the service's
                    // current item; otherwise the track is looked up in the loaded list.
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            // Matched first by item, then by URI; -1 if neither matches.
                            trackIndex = loadedPlaylist.indexOf(currentTrack);
                            if (trackIndex == -1) {
                                // The URI lookup covers items that are not equal as objects but
                                // point to the same file.
                                trackIndex = loadedPlaylist.indexOfUri(currentTrack.uri);
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // An invalid index leaves the loaded playlist's current position as it was.
                    if (loadedPlaylist.isValidIndex(trackIndex)) {
                        loadedPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The player state is copied whenever the service has a playlist, whichever branch
                // ran.
                loadedPlaylist.playerState = audioService.getState();
            }
            // Reached whenever the service is bound, the loaded playlist is non-null and the
            // service is not on a different playlist.
            audioService.setPlaylist(loadedPlaylist);
            audioService.startPosition = 0;
        }
    }

    // syncs the cache status of every playlist item with the cache and the audio service
    final class CacheSyncTask extends AsyncTask {
        /**
         * Activity whose playlist and services the task reads; doInBackground dereferences it.
         */
        Audioplayer_1592590857_06d2e0236d activity;

        /**
         * Redraws the list only when something changed and the task was not cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // The result is the Boolean changed flag from doInBackground.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Walks every playlist item, fixing cache flags against the files on disk, starting queued
         * downloads, and marking play states. It needs a playlist and a bound cache service.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // storageAvailable gates whether cached files count as present.
                boolean storageAvailable = CacheSettings.isEnabled();
                boolean downloadAllowed = CacheSettings.isAutoDownloadEnabled();
                // With the audio service bound, play states are reconciled too; otherwise only
                // file presence is checked.
                if (activity.audioService != null) {
                    boolean playingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // AudioItem.empty() stands in when this playlist is not playing, so no track
                    // counts as current.
                    AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    // Checks isCancelled on every iteration, so cancel stops the walk early.
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem track = activity.playlist.getItem(index);
                        if (track != null) {
                            String uri = track.uri;
                            // Compares this row with the service's current item.
                            boolean isCurrent = track.isSameTrack(currentItem);
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A partial entry whose file is gone, or whose storage is
                                // disabled, gets setFlag(uri, false).
                                if (cacheItem.partial) {
                                    if (!(storageAvailable && activity.isCachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A downloaded entry with its file gets setFlag(uri, true);
                                    // without it the entry is reset to NONE.
                                    if (storageAvailable && activity.isCachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState status = cacheItem.state;
                                // Queued entries are downloaded only when auto-download is on and
                                // the track is downloadable and not live.
                                if (downloadAllowed && status == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isLive()) {
                                        activity.audioCacheService.download(track.uri);
                                    }
                                } else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
                                    // PLAYING or STREAMING on a track that is not the current one
                                    // of this playlist is reset to STOPPED.
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track gets STREAMING or PLAYING while playing, or PAUSED
                            // while paused.
                            if (playingThisPlaylist && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    // Any other service state, such as stopped, leaves the row
                                    // unchanged.
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    // No audio service: only partial and downloaded entries are checked against
                    // the files.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int index = 0; index < count && !isCancelled(); index++) {
                        AudioItem track = activity.playlist.getItem(index);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A partial entry with its file present is skipped; otherwise its
                                // flag is cleared.
                                if (cacheItem.partial) {
                                    if (storageAvailable && activity.isCachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setFlag(uri, false);
                                } else {
                                    // Only DOWNLOADED entries are checked in the non-partial case.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }
            // Returned as a Boolean for onPostExecute.
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
