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
import android.graphics.Color;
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

import com.ixlerel.dev423122.app794532.AudioService.PlaybackState;
import com.ixlerel.dev423122.app794532.CacheItem.CacheState;
import com.ixlerel.dev423122.app794532.Playlist.AdvanceReason;
import com.ixlerel.dev423122.app794532.Playlist.LoadMode;
import com.ixlerel.dev423122.app794532.Playlist.RepeatMode;
import com.ixlerel.dev423122.app794532.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the control buttons and also the adapter's item-click
 * and context-menu listener, so every button press and row event ends up in a method of this
 * class. The adapter is given this instance three times in setupAdapter for exactly that reason.
 */
public class Audioplayer_1592590857_921d116eb7 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean isFirstRun = true;

    // Checks whether the parent activity can be reached
    private static ParentChecker parentChecker = new ParentChecker();

    @Override
    protected boolean isParentReachable() {
        // The static ParentChecker is shared by every instance of this activity and is always
        // asked with the fixed key "material".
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
        return getString(R.string.Audioplayer_1592590857_921d116eb7_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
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

    /**
     * The body is empty and does not call the superclass method, so any handling AndromoActivity
     * does for this hint is skipped for this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Holds the last toolbar swatch color that was not white. Only onToolbarSwatchReady sets it,
     * and it is used as the background of the music controls bar.
     */
    private int toolbarColor;

    /**
     * Mirrors the text most recently passed to setTrackTitle. It survives recreation through the
     * instance state, and updateSeekBar and the now-playing receiver compare it against the
     * no_track string to decide whether a new now-playing text may replace what is shown.
     */
    private String statusText;


    // =========================================
    // CONSTANTS
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    private static final int TRACK_INFO_DIALOG = 2;

    /**
     * These values are used as context menu group ids, while the item id carries the row position.
     * The ringtone, notification and alarm values double as permission request codes, and
     * onRequestPermissionsResult maps them back to a ringtone type.
     */
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_ALARM = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_CACHE_PLAY = 11;
    private static final int CONTEXT_MENU_CACHE_START = 12;
    private static final int CONTEXT_MENU_CACHE_STOP = 13;
    private static final int CONTEXT_MENU_PLAY = 14;
    private static final int CONTEXT_MENU_RESUME = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_REWIND = 18;
    private static final int CONTEXT_MENU_CACHE_DELETE = 19;

    /**
     * Request code for the system write-settings screen. It is kept apart from the values 1 to 3,
     * which are used as runtime permission request codes, so onActivityResult can tell this case
     * apart.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    /**
     * The texts shown in the track info dialog. onTrackInfoReady fills them, onPrepareDialog reads
     * them, and onSaveInstanceState stores them so the dialog can be rebuilt after a configuration
     * change.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;


    // =========================================
    // MEMBERS

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Taken from the binder in the matching ServiceConnection and null until then. audioService is
     * kept after unbinding and only cleared in onDestroy, so a non-null value does not by itself
     * mean the service is bound.
     */
    private AudioService audioService;
    private AudioCacheService cacheService;
    private LocalBroadcastManager localBroadcast;

    /**
     * Non-null exactly while the receiver is registered. onStart registers it only when the field
     * is null and onStop nulls it after unregistering, which prevents a second registration.
     */
    private AudioServiceReceiver audioReceiver;

    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * These two fields remember which ringtone action and which row are waiting for a permission
     * or the settings screen; -1 in both means nothing is pending. They carry the request across
     * the system dialogs and are reset to -1 once the request is handled, denied or dismissed.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;

    private PlaylistManagerReceiver playlistReceiver;
    private View trackInfoView;
    /**
     * True while the track info dialog is meant to be visible. onTrackInfoReady sets it, the
     * dialog's OK and cancel handlers clear it, and it is saved so the dialog content and scroll
     * position can be restored.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    private boolean playlistExpandable;
    /**
     * pendingItem is the track whose info is being looked up and pendingTask is the lookup itself.
     * Both are cleared when the result arrives or the lookup is cancelled; a non-null pendingItem
     * in the saved state marks a lookup that was interrupted.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingTask;
    /**
     * Saved to and restored from the instance state and compared by isNewHtml. When a live item's
     * uri equals this value, the lookup is skipped and an empty result is shown at once.
     */
    volatile String lastBadHtml;
    /**
     * True on a fresh launch that did not come from the notification. It is consumed once, by
     * whichever of the service connection or setupAdapter first finds both a playlist and the
     * service.
     */
    private boolean autoPlayPending;

    private CacheSyncTask cacheSyncTask;
    /**
     * Set from the bindService return value, so it can be true while cacheService is still null,
     * before onServiceConnected has run.
     */
    private boolean cacheBound;

    /**
     * Set to true in onRetainCustomNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingConfig;

    /**
     * Records that the refresh spinner was requested before the options menu existed.
     * onCreateOptionsMenu starts the spinner once it has found refreshMenuItem.
     */
    private boolean startProgressWhenReady;
    private MenuItem refreshMenuItem;
    /**
     * Decides whether the options menu keeps its refresh item. It is true for expandable playlists
     * and is saved across recreation.
     */
    private boolean needRefreshAction;
    private Playlist playlist;
    private MetadataTask cacheSession;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Passed to AppLabels.getLabel when a share message falls back to the app label.
     */
    int defaultArtId = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A single Toast that showToast reuses, so each new message updates the same toast instead of
     * creating a new one.
     */
    private Toast toast = null;

    /**
     * accentColor tints the transport buttons, the times, the title and any active shuffle or
     * repeat indicator. iconColor is the dimmed tint for inactive indicators. applyColors replaces
     * both starting values once a toolbar theme resolves.
     */
    private int accentColor = 0xDFFFFFFF;
    private int iconColor = 0xDFFFFFFF;

    /**
     * bindRequested is set before bindService is called, so onStart does not bind a second time
     * while the first connection is still pending. onStop clears both flags after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags control which entries the row context menu offers and whether the toolbar share
     * item is kept. With all of them false, the context menu offers only track info.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    private boolean shareVisible = false;

    /**
     * The visibility the next blink tick applies to the elapsed time; each tick flips it.
     */
    private boolean blinkVisible = false;

    /**
     * Created while the activity is constructed, so it posts to that thread's looper. Task
     * callbacks use it to run dialog and toast work there.
     */
    private final Handler mainHandler = new Handler();

    // Display rotation at creation
    private int lastRotation = -1;

    /**
     * Track index taken from the "AutoPlayTrack" extra on first creation, with -1 meaning none. It
     * takes priority over autoPlayPending and is reset to -1 once it has been acted on.
     */
    private int autoPlayIndex = -1;

    /**
     * Gets the cache service through the binder's serviceRef and then prepares its cache files.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.startLoadIfNotNotFound("Audioplayer_1592590857_921d116eb7_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the flag lets the next onStart bind again.
            cacheBound = false;
            cacheSession = null;
        }
    };

    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // audioService must be assigned before updateSeekBar runs, because updateSeekBar and
            // isPlayingThisPlaylist read it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            updateSeekBar();

            // Blink the elapsed time while paused
            if (audioService != null &&
                    isPlayingThisPlaylist() &&
                    audioService.getState() == PlaybackState.Paused) {
                if (blinkController != null) {
                    blinkController.start();
                }
            }

            // if service has a playlist, use it and turn off auto-play
            // otherwise, set the service's playlist to this one
            if (playlist != null && audioService != null) {
                // If the service already holds a non-empty copy of the same playlist, the activity
                // adopts the service's instance. Both then share one current index and one shuffle
                // order, and the adapter is pointed at it.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service has no playlist, or an empty one, so this playlist becomes the
                    // service's playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                }

                // This is evaluated after the branch above, so a playlist that was just handed to
                // the service compares as the same, and then only a stopped service triggers
                // playback.
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-play only starts when the service is stopped, or when it is paused on some
                // other playlist, so a track of this playlist that is already playing or paused is
                // not restarted. Example: launched with AutoPlayTrack 3 while the service is
                // paused on this same playlist gives no playback, and both flags are cleared
                // anyway so the request never fires later.
                if (autoPlayIndex >= 0) {
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !isSamePlaylist)) {
                        playIndex(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (audioService.isStopped() ||
                            (audioService.isPaused() && !isSamePlaylist)) {
                        playIndex(0);
                    }
                    autoPlayPending = false;
                }
            }

            // The icons are refreshed here because getShuffleMode and getRepeatMode can now fall
            // back to the service's values.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; the audioService reference is kept.
            serviceBound = false;
        }
    };

    /**
     * Each tick flips the elapsed-time view between visible and invisible. It is started when the
     * player is paused, and stopBlinking stops it and forces the view visible again.
     */
    private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service position and reposts itself every 1000 ms while the service is playing;
     * once playback stops, it stops rescheduling. A position of -1 shows "0:00". It is posted on
     * the seek bar, so it runs on that view's thread.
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


    // =========================================
    // LIFECYCLE
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Local broadcasts go through this instance; onStart and onStop register and unregister
        // the three receivers with it.
        localBroadcast = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_921d116eb7_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with the id its own layout gives it, instead of
            // replacing that id.
            stub.setInflatedId(ViewStub.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons are cached in fields because updatePlayButtons toggles their
        // visibility on every state change.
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

        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) { prev.setOnClickListener(this); }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) { next.setOnClickListener(this); }
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) { shuffle.setOnClickListener(this); }
        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null) { repeat.setOnClickListener(this); }


        // LinearLayoutManager is used here, this will layout the elements in a similar fashion
        // to the way ListView would layout elements. The RecyclerView.LayoutManager defines how
        // elements are laid out.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);

        // If it's not the first time through, restore the saved state
        boolean gettingTrackInfo = false;
        // The keys read here must match those written in onSaveInstanceState, including the
        // unusual "LastBad7Html".
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pendingItem means a lookup was still running. gettingTrackInfo then
            // forces a playlist load with maximum age 0 further down.
            if (pendingItem != null) {
                gettingTrackInfo = true;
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
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is only read on first creation, so a configuration change does not replay
            // the requested track.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // start playing immediately upon creation unless returning from configuration change
        // or started from notification
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // If the manager is already loading or expanding, no new load is started; its broadcast
        // will deliver the playlist to PlaylistManagerReceiver.
        boolean usePlaylistManager = Audioplayer_1592590857_921d116eb7_PlaylistManager.isLoadingOrExpanding(this);

        if (!usePlaylistManager) {
            // Figure out if playlist is expandable.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_921d116eb7_track_types,
                    R.array.Audioplayer_1592590857_921d116eb7_track_files);

            // Expandable playlists are loaded through the manager, and the playlist only arrives
            // later as a broadcast.
            if (playlistExpandable) { // playlist is expandable
                needRefreshAction = true;

                // Now actually load the playlist if one exists.
                loadPlaylist(showingTrackInfo || gettingTrackInfo ?
                        0L : 86400000L);
            } else { // playlist is not expandable
                // Non-expandable playlists are built at once from the four parallel arrays. They
                // get the stored shuffle and repeat modes and this class name as creatorId, and
                // setupAdapter can run immediately.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_921d116eb7/playlist_84";
                Playlist.PlaylistExpander loaded = expander.addTracks(this,
                        R.array.Audioplayer_1592590857_921d116eb7_track_files,
                        R.array.Audioplayer_1592590857_921d116eb7_track_titles,
                        R.array.Audioplayer_1592590857_921d116eb7_track_descriptions,
                        R.array.Audioplayer_1592590857_921d116eb7_track_types);
                loaded.loadMode = LoadMode.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = getRepeatMode();
                loaded.creatorId = getClass().getName();
                playlist = loaded.build();

                setupAdapter();
            }
        } else {
            // Figure out if playlist is expandable.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_921d116eb7_track_types,
                        R.array.Audioplayer_1592590857_921d116eb7_track_files);
                // This runs only on a fresh start; after recreation the restored needRefreshAction
                // is kept.
                needRefreshAction = playlistExpandable;
            }

            // The spinner reflects an expansion already running in the manager. If the menu does
            // not exist yet, startRefreshAction postpones it.
            if (Audioplayer_1592590857_921d116eb7_PlaylistManager.isExpanding(this)) {
                startRefreshAction();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdContainer);

        Display display  = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The display rotation is recorded when the activity is created.
            lastRotation = display.getRotation();
        }

        // White here means "no override": applyColors takes the accent from the toolbar theme.
        applyColors(Color.WHITE);
    }

    /**
     * Color.WHITE means "use the toolbar theme's primary color"; any other value becomes the
     * accent as given. If white is passed and no toolbar theme resolves, the accent keeps its
     * earlier value. Example: a textColor of black makes play, pause, prev, next, the title and
     * both times black, while shuffle and repeat get the secondary color that ThemeUtils derives
     * from black.
     */
    private void applyColors(int color) {
        if (color == Color.WHITE) {
            int themeRes = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeRes != 0) {
                Context themedContext = ThemeUtils.getThemedContext(this, themeRes);
                accentColor = ThemeUtils.getPrimaryColor(themedContext);
            }
        } else {
            accentColor = color;
        }

        // iconColor starts equal to the accent and is replaced only when a toolbar theme exists.
        iconColor = accentColor;

        // Dimmed variant of the accent color for the shuffle and repeat indicators.
        int themeRes = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeRes != 0) {
            Context themedContext = ThemeUtils.getThemedContext(this, themeRes);
            iconColor = ThemeUtils.getSecondaryColor(themedContext, accentColor);
        }

        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            // SRC_IN keeps the icon's shape and replaces its colors with the tint.
            playView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(accentColor);
        }

        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(accentColor);
        }

        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(accentColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
        // A white swatch leaves the controls background unchanged, but the text color is always
        // applied, and a white text color falls back to the theme primary in applyColors.
        if (toolbarColor != Color.WHITE) {
            this.toolbarColor = toolbarColor;
            LinearLayout controlsView = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsView != null) {
                controlsView.setBackgroundColor(this.toolbarColor);
            }
        }
        applyColors(textColor);
    }

    private static String getAnalyticsEvent() {
        // Always returns "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Initialize the audio service if it's not already bound
        if (!serviceBound && !bindRequested) {
            // Start the background service
            bindRequested = true;
            // The START action together with PLAYER_TYPE 0 is what the service receives on
            // binding; BIND_AUTO_CREATE creates the service if it is not running.
            Intent intent = new Intent(
                    "com.ixlerel.dev423122.app794532.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // cacheBound takes the bindService result, so a refused bind leaves it false and the
            // next onStart tries again.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null. Since onStop nulls the field
        // after unregistering, an onStart without a preceding onStop cannot register it twice.
        if (audioReceiver == null) {
            // Register for broadcasts from the audio service
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcast.registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            // Register for ringtone messages
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcast.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            // Register for playlist messages
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcast.registerReceiver(playlistReceiver, filter);
            }
        }

        // The receivers were unregistered while the activity was stopped, so the controls are
        // resynced from the service directly.
        updateSeekBar();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Sync the playlist with the playlist manager
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1592590857_921d116eb7_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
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
        // The scroll position is saved on every pause so that restoreListPosition in setupAdapter
        // can return to it.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdContainer);
    }

    @Override
    public void onStop() {
        super.onStop();

        // No save is queued while the manager is already saving or expanding.
        if (playlistExpandable && !Audioplayer_1592590857_921d116eb7_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // cancel(true) lets the sync loop's isCancelled check end it early, and onPostExecute then
        // skips the adapter refresh.
        if (cacheSyncTask != null ) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            // bindRequested is cleared along with serviceBound so the next onStart binds again.
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheService = null;
        }

        if (audioReceiver != null) {
            localBroadcast.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcast.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // These views are dropped so that setTrackTitle and updateSeekBar look them up again;
        // currentTimeView and totalTimeView stay cached.
        trackTitleView = null;
        seekBar = null;

        hideRefreshAction();
    }

    @Override
    public void onDestroy() {
        // Cancels a running info lookup before the activity goes away.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // pendingItem is saved only while a lookup is running. Its presence on restore marks
        // gettingTrackInfo in onCreate.
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live from the dialog's scroll view, so the description reopens
        // where the user left it.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    // =========================================
    // HELPERS


    private void expandPlaylist() {
        // Asks the manager to rebuild the playlist from the four array resources and save it to
        // the JSON file afterwards. The result arrives as PLAYLIST_EXPANDED, or as ERROR with
        // ERROR_EXPANDING.
        Intent intent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1592590857_921d116eb7_PlaylistManager.class);
        // This playlist is built without addTracks and carries only the id, the load mode and the
        // current modes. It is handed to the manager through setLoadedPlaylist before the service
        // starts.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_921d116eb7/playlist_84";
        expander.loadMode = LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = getClass().getName();

        Audioplayer_1592590857_921d116eb7_PlaylistManager.setLoadedPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1592590857_921d116eb7_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1592590857_921d116eb7_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1592590857_921d116eb7_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1592590857_921d116eb7_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_921d116eb7_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        // The spinner runs until the EXPANDED or ERROR_EXPANDING broadcast calls
        // hideRefreshAction.
        startRefreshAction();
    }

    /**
     * Creates the adapter the first time and only retargets it afterwards, then scrolls to the
     * saved position. The auto-play check repeats the one in onServiceConnected, because auto-play
     * needs both a playlist and the service, and whichever of the two arrives second has to
     * trigger it.
     */
    private void setupAdapter() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                    this,
                    this, // ItemClickListener
                    this, // ContextMenuListener
                    playlist,
                    R.layout.audio_list_row_audioplayer_1592590857_921d116eb7
            ));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        // Auto-play when the service is stopped, or paused on another playlist
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isSamePlaylist)) {
                    playIndex(autoPlayIndex);
                }
                autoPlayIndex = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isSamePlaylist)) {
                    playIndex(0);
                }
                autoPlayPending = false;
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }

        playIndex(position);

        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_921d116eb7");
    }

    /**
     * Sets the current index on this playlist, then takes the item from the adapter. Nothing is
     * sent when there is no item or no service reference, so a tap before the service connects
     * only moves the selection. Otherwise the service receives this playlist and a play intent
     * with TRACK_INDEX, and is bound again with the same intent if the binding was lost.
     */
    private void playIndex(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(trackIndex) : null;

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);

            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", trackIndex);
            startService(intent);

            // Force the title view to be looked up again
            trackTitleView = null;

            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * A preference file shared under a fixed name, holding the REPEAT_MODE and PLAYLIST_MODE enum
     * names.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Pushes the mode to the service and to this playlist, updates the icon, and commits the enum
     * name synchronously so getSavedRepeatMode reads it back at once. A toast appears only for a
     * non-empty message, which is the case for button presses but not for menu selections.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Choosing SHUFFLE reshuffles this playlist, and the service's copy too unless hasSameOrder
     * reports that the two already match, which avoids shuffling a shared list twice in one call.
     * SEQUENTIAL only sets the mode and reorders nothing here.
     */
    private void setShuffleMode(ShuffleMode mode, String msg) {
        Playlist servicePlaylist = null;

        if (playlist != null) {
            playlist.shuffleMode = mode;

            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;

            if (mode == ShuffleMode.SHUFFLE) {
                boolean areSamePlaylists = playlist != null && servicePlaylist.hasSameOrder(playlist);
                if (!areSamePlaylists) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * getSavedRepeatMode returns null only when getAudioPrefs does, because the preference read
     * defaults to OFF. In practice the stored value, or OFF, wins, and the playlist and service
     * fallbacks apply only without preferences.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    private ShuffleMode getShuffleMode() {
        ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * valueOf throws IllegalArgumentException for a stored string that is not a constant name;
     * setRepeatMode writes name(), so values round-trip.
     */
    private RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getAudioPrefs();
        return prefs != null ? RepeatMode.valueOf(
                prefs.getString("REPEAT_MODE",
                        RepeatMode.OFF.name())) : null;
    }

    private ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getAudioPrefs();
        return prefs != null ? ShuffleMode.valueOf(
                prefs.getString("PLAYLIST_MODE",
                        ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private void restoreListPosition() {
        // The list position uses the activity's own preference file, separate from the shared mode
        // preferences in getAudioPrefs.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            // With nothing saved yet, the default 0 scrolls to the top.
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first completely visible row. When there is none, for example in an empty list,
     * findFirstCompletelyVisibleItemPosition gives NO_POSITION and 0 is stored. The playlist's
     * player state and current index are written in the same commit.
     */
    private void saveListPosition() {
        LinearLayoutManager llm = layoutManager;
        if (llm != null) {
            int listIndex = llm.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState",
                                playlist.playerState.name());
                        editor.putInt("currentTrack",
                                playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }


    // =========================================
    // OPTIONS MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Share menu item
        if (shareVisible) {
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

        // Refresh menu item
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // Start the refresh progress requested before the menu existed
            if (startProgressWhenReady) {
                startRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Check the current shuffle mode
        MenuItem itemOpt = menu.findItem(R.id.shuffle_mode);
        // Marks the checked shuffle option: SEQUENTIAL maps to off, and every other mode maps to
        // on.
        if (itemOpt != null) {
            SubMenu subOpt = itemOpt.getSubMenu();
            if (subOpt != null) {
                ShuffleMode shuffleMode = getShuffleMode();
                int resId = shuffleMode == ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                itemOpt = subOpt.findItem(resId);
                if (itemOpt != null) {
                    itemOpt.setChecked(true);
                }
            }
        }

        // Check the current repeat mode
        itemOpt = menu.findItem(R.id.repeat_mode);
        if (itemOpt != null) {
            SubMenu subOpt = itemOpt.getSubMenu();
            if (subOpt != null) {
                int resId;
                RepeatMode repeatMode = getRepeatMode();
                // Marks the checked repeat option; the default case covers OFF.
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
                itemOpt = subOpt.findItem(resId);
                if (itemOpt != null) {
                    itemOpt.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            // Repeat choices apply only when a playlist exists, and only then is the item reported
            // as handled.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            // This item always shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            // The share text comes from the service's now-playing text unless that text is empty
            // or equals no_track, and a stream uri is appended after a space. Without a service
            // track, describeItem of this playlist's current item is used; if the text is still
            // empty, it falls back to listening_to with the app label.
            case R.id.share:
                String msg = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null &&
                            nowPlayingText.length() > 0 &&
                            !nowPlayingText.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, nowPlayingText);
                    }

                    AudioItem current = audioService.getCurrentItem();
                    if (current != null && current.isStream()) {
                        if (msg.length() > 0) {
                            msg += " ";
                        }

                        msg += current.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    msg = describeItem(playlist.getCurrentItem());
                }

                if (msg.length() == 0) {
                    String appName = AppLabels.getLabel(this, defaultArtId);
                    msg = getString(R.string.listening_to, appName);
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(sendIntent);
                result = true;
                break;
            // The scroll position is saved before expanding, so the rebuilt list can return to it.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_921d116eb7");
                result = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                result = true;
                break;
        }

        // Anything not handled here, or reported unhandled, goes to the superclass.
        return result || super.onOptionsItemSelected(item);
    }


    // =========================================
    // CONTEXT MENU FOR PLAYLIST ITEM

    private boolean isPlayingThisPlaylist() {
        // True only when both the service and the playlist exist and the service holds the same
        // playlist. Service commands and the seek bar check it so they never act on another
        // playlist's playback.
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // An invalid position yields an empty menu. Each entry uses the action as its group id and
        // the row position as its item id, which onContextItemSelected decodes.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            String title;
            if (item != null) {
                title = item.title;
                menu.setHeaderTitle(title);
                menu.add(CONTEXT_MENU_TRACK_INFO, position,
                        Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone
            // Do not show on Wi-Fi only devices
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CONTEXT_MENU_RINGTONE, position,
                        Menu.NONE, R.string.audio_context_menu_ringtone);
            }

            //---| NOTIFICATION AND ALARM SOUND |----------------------------------------------------

            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_NOTIFICATION, position, Menu.NONE,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_ALARM, position, Menu.NONE,
                        R.string.audio_context_menu_alarm_sound);
            }

            //---| SHARE |---------------------------------------------------------------------------

            if (shareEnabled) {
                menu.add(CONTEXT_MENU_SHARE, position, Menu.NONE,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id holds the row position and the group id holds the action.
        final int position = item.getItemId();
        if (position != -1) {
            final int id = item.getGroupId();
            if (id == CONTEXT_MENU_TRACK_INFO) {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        // The item is stored before showDialog, because onPrepareDialog for
                        // GETTING_TRACK_INFO_DIALOG reads pendingItem to start the lookup.
                        pendingItem = track;
                        showDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                }

            } else {
                switch (id) {
                    case CONTEXT_MENU_RINGTONE:
                        if (ringtoneEnabled) {
                            // Write-settings access is needed first. When it is missing, the
                            // settings screen is opened and onActivityResult continues with the
                            // storage permission.
                            if (canWriteSettings()) {
                                requestStoragePermission(CONTEXT_MENU_RINGTONE, position);
                            } else {
                                requestWriteSettings(CONTEXT_MENU_RINGTONE, position);
                            }
                        }
                        break;

                    case CONTEXT_MENU_NOTIFICATION:
                        if (notificationEnabled) {
                            if (canWriteSettings()) {
                                requestStoragePermission(CONTEXT_MENU_NOTIFICATION, position);
                            } else {
                                requestWriteSettings(CONTEXT_MENU_NOTIFICATION, position);
                            }
                        }
                        break;

                    case CONTEXT_MENU_ALARM:
                        if (alarmEnabled) {
                            if (canWriteSettings()) {
                                requestStoragePermission(CONTEXT_MENU_ALARM, position);
                            } else {
                                requestWriteSettings(CONTEXT_MENU_ALARM, position);
                            }
                        }
                        break;

                    // Shares a single row. A null track or playlist shows an error toast and sends
                    // nothing.
                    case CONTEXT_MENU_SHARE:
                        if (shareEnabled) {
                            Intent sendIntent = null;
                            if (playlist != null) {
                                AudioItem track = playlist.getItem(position);
                                if (track != null) {
                                    String msg = describeItem(track);
                                    if (msg.length() == 0) {
                                        String appName = AppLabels.getLabel(this, defaultArtId);
                                        msg = getString(R.string.listening_to, appName);
                                    }

                                    sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist,
                                        Toast.LENGTH_LONG).show();
                            }
                            if (sendIntent != null) {
                                startActivity(sendIntent);
                            }
                        }
                        break;
                    // Play and resume both restart through playIndex, which sends the play action
                    // with this index.
                    case CONTEXT_MENU_PLAY:
                        playIndex(position);
                        getAnalyticsEvent();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_921d116eb7");
                        break;
                    case CONTEXT_MENU_RESUME:
                        playIndex(position);
                        getAnalyticsEvent();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_921d116eb7");
                        break;
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service is playing; otherwise the selection is ignored.
                    case CONTEXT_MENU_PAUSE:
                        if (audioService != null && playlist != null &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position)) {
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);
                            startService(new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass()));
                        }
                        break;
                    case CONTEXT_MENU_STOP:
                        if (audioService != null && playlist != null &&
                                playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position)) {
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);
                            startService(new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass()));
                        }
                        break;
                    // For the current track, this seeks to 0 and resets the cache progress. For
                    // any other track only the cache progress is reset, which requires the bound
                    // cache service. The adapter is redrawn only when something changed.
                    case CONTEXT_MENU_REWIND:
                        if (audioService != null && playlist != null) {
                            boolean changed = false;
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                    playlist.isCurrentIndex(position)) {
                                audioService.startPosition = 0;
                                audioService.setKeepPosition(false);
                                audioService.seekTo(0);

                                if (cacheService != null) {
                                    cacheService.setProgress(playlist.getUri(position), 0);
                                }
                                changed = true;
                            } else if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(position), 0);
                                changed = true;
                            }

                            if (changed) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    // Only downloadable, non-live tracks qualify. A play intent for the service is
                    // wrapped in a PendingIntent and given to the cache download, so playback
                    // starts once the download allows it.
                    case CONTEXT_MENU_CACHE_PLAY:
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null && track.isDownloadable() && !track.type.isLive()) {
                                // Each PendingIntent here gets its own RequestCodes.next value.
                                int requestCode = RequestCodes.next();
                                Playlist p = playlist;
                                String title = track.title;
                                Intent playIntent = new Intent(
                                        "com.ixlerel.dev423122.app794532.audio.action.PLAY",
                                        null, this, AudioService.class);
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX",
                                        position);
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE",
                                        0);

                                if (p != null) {
                                    playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID",
                                            p.id);
                                }
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1592590857_921d116eb7_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                                }

                                // This nested PendingIntent lets the service ask the manager to
                                // load the playlist file when it needs it.
                                Intent loadIntent = Audioplayer_1592590857_921d116eb7_PlaylistManager.createLoadIntent(this,
                                        "Audioplayer_1592590857_921d116eb7_playlist.json");
                                PendingIntent pendingLoadIntent = PendingIntent.getService(
                                        this,
                                        RequestCodes.next(),
                                        loadIntent, 0);
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                                        pendingLoadIntent);

                                PendingIntent pendingPlayIntent = PendingIntent.getService(
                                        this,
                                        requestCode,
                                        playIntent, 0);
                                if (pendingPlayIntent != null) {
                                    // With the cache service bound the download is queued
                                    // directly; otherwise a DOWNLOAD intent carries the same uri
                                    // and play intent with AUTOPLAY true.
                                    if (cacheService != null) {
                                        cacheService.enqueueDownload(track.uri, false, true,
                                                pendingPlayIntent);
                                    } else {
                                        Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                        startService(intent);
                                    }
                                    getAnalyticsEvent();
                                    getActivityTitleForAnalytics();
                                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_921d116eb7");
                                } else {
                                    Toast.makeText(this,
                                            R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    // Same eligibility as cache play, but the download is started without
                    // auto-play.
                    case CONTEXT_MENU_CACHE_START:
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null && track.isDownloadable() && !track.type.isLive()) {
                                if (cacheService != null) {
                                    cacheService.download(track.uri);
                                } else {
                                    Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                        break;
                    case CONTEXT_MENU_CACHE_STOP:
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(position);
                            // Cancelling needs the bound cache service; there is no intent
                            // fallback here.
                            if (track != null && cacheService != null) {
                                cacheService.cancelDownload(track.uri);
                            }
                        }
                        break;
                    case CONTEXT_MENU_CACHE_DELETE:
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null) {
                                if (cacheService != null) {
                                    cacheService.deleteCached(track.uri);
                                } else {
                                    Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                                    startService(intent);
                                }
                            }
                        }
                        break;
                    default:
                        // Unknown groups go to the superclass; every handled group returns true.
                        return super.onContextItemSelected(item);
                }

            }

            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Stores the request as pending. If the storage permission is missing, it shows a rationale or
     * asks directly, using requestCode 1, 2 or 3 as the permission request code, and the answer
     * arrives in onRequestPermissionsResult. If the permission is already granted, the ringtone is
     * set at once and the pending state is cleared. Example: CONTEXT_MENU_ALARM with the
     * permission granted calls setRingtone(position, TYPE_ALARM).
     */
    private void requestStoragePermission(int requestCode, int position) {
        pendingRingtoneType = requestCode;
        pendingItemIndex = position;

        int hasStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The field is read here because the listener runs later,
                                        // once the dialog has been answered.
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1592590857_921d116eb7.this,
                                                new String[] {
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                },
                                                pendingRingtoneType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        requestCode);
            }
        } else {
            switch (requestCode) {
                case CONTEXT_MENU_RINGTONE:
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case CONTEXT_MENU_NOTIFICATION:
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CONTEXT_MENU_ALARM:
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * The same listener serves OK and Cancel and switches on the button. Back or tapping outside
     * goes to cancelListener, so every path either continues or clears the pending state.
     */
    private void showPermissionRationale(String message,
                                         DialogInterface.OnClickListener listener,
                                         DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(Audioplayer_1592590857_921d116eb7.this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * The request codes are the context menu ids. An empty grantResults, which happens when the
     * request is interrupted, is treated as a denial. The pending state is cleared in every case,
     * including the default.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case CONTEXT_MENU_RINGTONE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_MENU_NOTIFICATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_MENU_ALARM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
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
     * The pending state is kept while the system settings screen is open; onActivityResult picks
     * it up under REQUEST_CODE_WRITE_SETTINGS.
     */
    private void requestWriteSettings(int requestCode, int position) {
        pendingRingtoneType = requestCode;
        pendingItemIndex = position;

        showPermissionRationale(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                    }
                });

    }

    private boolean canWriteSettings() {
        // Below API 23 (M) this access is granted at install time, so the check passes without
        // asking.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                Settings.System.canWrite(this));
    }

    private boolean isNewHtml(String html) {
        // A null uri counts as not new.
        return html != null && !html.equals(lastBadHtml);
    }

    private boolean cacheFileExists(String fileName) {
        // A null or empty name, or an unbound cache service, counts as missing; otherwise the file
        // path comes from the cache service.
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Clears the pending lookup at once, so a state save after this point does not restart it. The
     * UI work is posted to mainHandler, so it runs there whichever thread delivers the callback.
     */
    private void onTrackInfoReady(final AudioItem item, final LoadResult result) {
        pendingTask = null;
        pendingItem = null;

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(GETTING_TRACK_INFO_DIALOG);

                    // The result is compared with LoadResult.empty() by reference. Example: item
                    // title "Radio X" and song title "Tune" give "Radio X", a blank line, then
                    // "Tune"; a non-zero status selects the online string.
                    if (result != null && result != LoadResult.empty()) {
                        String titleWithDetails = "";
                        String newLine = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            titleWithDetails = item.title
                                    + newLine + newLine
                                    + result.getSongTitle();
                        } else {
                            titleWithDetails = item.title;
                        }

                        trackInfoTitle = titleWithDetails;
                        trackInfoShoutcast = ""
                                + getString(result.status != 0 ?
                                R.string.metadata_status_online : R.string.metadata_status_offline)
                                + newLine

                                + getString(R.string.metadata_current_listeners,
                                result.currentListeners,
                                result.uniqueListeners)
                                + newLine

                                + getString(R.string.metadata_peak_listeners, result.peakListeners)
                                + newLine

                                + getString(R.string.metadata_max_listeners, result.maxListeners)
                                + newLine

                                + getString(R.string.metadata_bitrate, result.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are always cleared here, so onPrepareDialog hides
                    // those sections for these results.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    // The flag is set before showDialog, because onPrepareDialog fills the view
                    // only while showingTrackInfo is true.
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Managed dialogs are created once per id and reused until removeDialog, while onPrepareDialog
     * runs on every show. The inflated trackInfoView is kept in a field because onPrepareDialog
     * and onSaveInstanceState both read it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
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

            case GETTING_TRACK_INFO_DIALOG:
                // Cancelling the progress dialog cancels the running task and removes the dialog,
                // so the next lookup creates a fresh one.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog)
                        .setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);

                // Allow the user to cancel the task.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(GETTING_TRACK_INFO_DIALOG);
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

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case TRACK_INFO_DIALOG:
                // Every section is shown only when its text is non-empty and is set to GONE
                // otherwise; the title falls back to track_has_no_title.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }

                    }

                    final View artistHeading = trackInfoView
                            .findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView
                            .findViewById(R.id.artist_line);
                    final TextView artistText = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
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

                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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

                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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

                    final View shoutcastHeading = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    final TextView shoutcastText = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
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

                    final View descriptionHeading = trackInfoView
                            .findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView
                            .findViewById(R.id.description_line);
                    final TextView descriptionText = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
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

                            // Restore the saved scroll position
                            final ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so that it runs after the new text has been
                                // laid out; scrolling earlier would be limited by the old content
                                // height.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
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

                break;

            case GETTING_TRACK_INFO_DIALOG:
                // This runs each time the progress dialog is shown, including when the framework
                // restores it after recreation, so an interrupted lookup starts again from the
                // restored pendingItem.
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Live items whose uri matches lastBadHtml skip the network lookup and go
                    // straight to an empty result; new ones run StreamInfoTask2.
                    if (item.type.isLive()) {
                        boolean isNew = isNewHtml(item.uri);
                        if (isNew) {
                            pendingItem = item;
                            StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
                                @Override
                                public void onResult(LoadResult result) {
                                    onTrackInfoReady(item, result);
                                }
                            };
                            StreamInfoTask2 task = new StreamInfoTask2(callback);
                            pendingTask = task;
                            task.execute(new String[] {item.uri});
                        } else {
                            // We already know metadata is not available.
                            onTrackInfoReady(item, LoadResult.empty());
                        }
                    } else {
                        pendingItem = item;

                        StreamInfoTask2.ResultListener[] callback = new StreamInfoTask2.ResultListener[1];
                        callback[0] = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult result) {
                                onTrackInfoReady(item, result);
                            }
                        };
                        // Assets are opened relative to the playlist folder. Example: folder
                        // "music" and uri "a.mp3" open "music/a.mp3". An empty or null folder uses
                        // the uri alone.
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback[0]);
                            pendingTask = task;
                            try {
                                String filename = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    filename = folder + "/" + filename;
                                }
                                task.execute(getAssets().openFd(filename));
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;

                                if (mainHandler != null) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(GETTING_TRACK_INFO_DIALOG);

                                            String msg = getString(R.string.audio_asset_not_found,
                                                    item.title);
                                            Toast.makeText(
                                                    Audioplayer_1592590857_921d116eb7.this,
                                                    msg, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        } else {
                            StreamInfoTask task = new StreamInfoTask(callback[0]);
                            pendingTask = task;
                            task.execute(new String[] {item.uri});
                        }
                    }
                } else {
                    // Reached when no item is pending, for example after a restore without one;
                    // the dialog is closed with a failure toast.
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(GETTING_TRACK_INFO_DIALOG);

                                Toast.makeText(Audioplayer_1592590857_921d116eb7.this,
                                        R.string.track_info_failed,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS:
                // Back from the settings screen: if access is now granted and a request is
                // pending, it continues with the storage permission step; if not, the pending
                // state is dropped.
                if (canWriteSettings()) {
                    if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                        requestStoragePermission(pendingRingtoneType, pendingItemIndex);
                    }
                } else {
                    pendingRingtoneType = -1;
                    pendingItemIndex = -1;
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony() {
        TelephonyManager tm =
                (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as having telephony; only PHONE_TYPE_NONE counts
        // as no phone.
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Requires mounted external storage, a valid row and a non-live track, and refuses a ringtone
     * on devices without telephony. Otherwise the item, the playlist folder and the type go to
     * SetRingtoneService, whose outcome is broadcast to SetRingtoneReceiver.
     */
    private void setRingtone(int position, int type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        // No telephony on this device.
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER",
                                playlist.folder);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String name = ringtoneTypeName(type);
            String msg = getString(R.string.unable_to_set_no_external_storage, name);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    private String ringtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                // Only the three RingtoneManager types used by the menu are accepted; anything
                // else throws.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds "title (details)" from whichever of album, artist and year are present, in that order
     * and separated by commas, then appends the uri for streams and wraps the result in
     * listening_to. Example: title "Song", album "LP", artist "Band" and no year give "Song (LP,
     * Band)". With no title the uri is used instead.
     */
    private String describeItem(AudioItem item) {
        String msg = "";
        if (item != null) {
            String title = item.title;
            String album = item.album;
            String artist = item.artist;
            String year = item.year;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;

            if (title != null && title.length() > 0) {
                if (hasAlbum || hasArtist || hasYear) {
                    String details = "";
                    if (hasAlbum) {
                        details = album;

                        if (hasArtist) {
                            details += ", " + artist;
                        }

                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasArtist) {
                        details = artist;

                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details = year;
                    }

                    title += " (" + details + ")";
                }

                if (item.isStream()) {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    msg = title + item.uri;
                } else {
                    msg = title;
                }
            } else {
                String filePath = item.uri;
                if (filePath != null && filePath.length() > 0) {
                    msg = item.uri;
                } else {
                    msg = "";
                }
            }
        }

        msg = getString(R.string.listening_to, msg);

        return msg;
    }

    /**
     * Play hands this playlist to the service and plays the current index, or 0 without a
     * playlist. Prev and next go to the service only when it plays this playlist; otherwise they
     * just move this playlist's selection and redraw the list. Repeat cycles OFF to ONE_TRACK to
     * ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent playIntent = new Intent(
                        audioService.getPlayAction(),
                        null, this, audioService.getClass());
                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                startService(playIntent);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_921d116eb7");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(
                        audioService.getPauseAction(),
                        null, this, audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            // When another playlist is playing, the service is not touched and only the local
            // selection changes.
            if (isPlayingThisPlaylist()) {
                Intent prevIntent = new Intent(
                        audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                startService(prevIntent);
            } else {
                if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent nextIntent = new Intent(
                        audioService.getNextAction(),
                        null, this, audioService.getClass());
                startService(nextIntent);
            } else {
                if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                setShuffleMode(ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            switch (getRepeatMode()) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
            }
        }
    }


    // =========================================
    // SUB CLASSES

    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Every piece of state the task reads is reached through this field rather than the
         * enclosing instance.
         */
        Audioplayer_1592590857_921d116eb7 activity;

        // AsyncTask overrides

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread and reconciles the cache service's entry for each playlist
            // track with the files on disk and with what the audio service is doing. It returns
            // true when anything changed, so onPostExecute redraws the list. Each loop pass checks
            // isCancelled, so onStop's cancel ends it early.
            boolean shouldUpdate = false;
            Playlist playlist = activity.playlist;
            if (playlist != null && activity.cacheService != null) {
                boolean useCache = CacheSettings.isEnabled();
                boolean autoCache = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // An empty item stands in when another playlist is playing, so no track of
                    // this playlist matches as current.
                    AudioItem playingItem = isCurrentPlaylist ?
                            activity.audioService.getCurrentItem() :
                            AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; !isCancelled() && i < count; i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String itemKey = item.uri;
                            boolean isCurrentTrack = item.isSameTrack(playingItem);

                            // Update Cache Item for NON PLAYING tracks
                            if (activity.cacheService.isInMap(itemKey)) {
                                CacheItem info = activity.cacheService.getItem(itemKey);

                                // Check if download file still exists (user may have deleted file)
                                if (info.partial) {
                                    boolean cacheFileStillExists = useCache && activity.cacheFileExists(info.fileName);

                                    if (!cacheFileStillExists) {
                                        activity.cacheService.setFlag(itemKey, false);
                                        shouldUpdate = true;
                                    }
                                } else if (info.state == CacheState.DOWNLOADED) {
                                    boolean cacheFileStillExists = useCache && activity.cacheFileExists(info.fileName);

                                    if (cacheFileStillExists) {
                                        activity.cacheService.setFlag(itemKey, true);
                                    } else {
                                        activity.cacheService.setState(itemKey, CacheState.NONE);
                                    }

                                    shouldUpdate = true;
                                }

                                CacheState state = info.state;
                                // With auto-download on, queued downloadable non-live tracks are
                                // started. Tracks marked PLAYING or STREAMING that are not the
                                // service's current track are set to STOPPED.
                                if (autoCache && state == CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.cacheService.download(item.uri);
                                    }
                                } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                    if (!isCurrentPlaylist || !isCurrentTrack) {
                                        activity.cacheService.setState(itemKey, CacheState.STOPPED);
                                        shouldUpdate = true;
                                    }
                                }
                            }

                            // Update Cache Item for the currently playing track
                            if (isCurrentPlaylist && isCurrentTrack) {
                                if (activity.audioService.isPlaying()) { // playing
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(itemKey, CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(itemKey, CacheState.PLAYING);
                                    }
                                    shouldUpdate = true;
                                } else if (activity.audioService.isPaused()) { // paused
                                    activity.cacheService.setState(itemKey, CacheState.PAUSED);
                                    shouldUpdate = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without the audio service only the file checks run. The continue statements
                    // skip shouldUpdate for entries that need no change, such as a partial file
                    // that still exists.
                    int count = activity.playlist.size();
                    for (int i = 0; !isCancelled() && i < count; i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String itemKey = item.uri;
                            if (activity.cacheService.isInMap(itemKey)) {
                                CacheItem info = activity.cacheService.getItem(itemKey);

                                // Check if download file still exists (user may have deleted file)
                                if (info.partial) {
                                    if (useCache && activity.cacheFileExists(info.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setFlag(itemKey, false);
                                } else if (info.state == CacheState.DOWNLOADED) {
                                    if (useCache && activity.cacheFileExists(info.fileName)) {
                                        activity.cacheService.setFlag(itemKey, true);
                                    } else {
                                        activity.cacheService.setState(itemKey, CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }

                                shouldUpdate = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            return shouldUpdate;
        }

        @Override
        protected void onPostExecute(Boolean haveUpdates) {
            // A cancelled task leaves the adapter alone.
            if (!isCancelled()) {
                if (haveUpdates) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Every broadcast is ignored while the service is not playing this playlist. State names are
     * parsed with PlaybackState.valueOf, which throws for a missing or unknown name.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra(
                        "com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra(
                        "com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                switch (PlaybackState.valueOf(state)) {
                    // Preparing shows the pause button, stops the blink and resets the time to
                    // 0:00 before playback begins.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayButtons(false);
                        stopBlinking();
                        // On stop the title is cleared unless it already reads no_track.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateSeekBar reposts progressUpdater, which resumes the one-second
                        // polling.
                        updateSeekBar();
                        updatePlayButtons(true);
                        stopBlinking();

                        break;
                    case Paused:
                        updatePlayButtons(false);
                        // Paused is the only state that starts the blink. Every other state stops
                        // it through stopBlinking and leaves the time visible.
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                }

                // The list is redrawn after every state change so rows can reflect the new
                // playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra moves the bar to 0.
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String msg = intent.getStringExtra(
                        "com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track. A non-empty text that arrives while the service
                // is stopped blanks the title unless it reads no_track. Example: stopped, showing
                // "Song A", receiving "Song B" gives an empty title.
                if (msg != null && msg.length() != 0) {
                    if (audioService != null &&
                            audioService.getState() == PlaybackState.Stopped &&
                            statusText != null &&
                            !statusText.equals(getString(R.string.no_track))) {
                        msg = "";
                    }
                } else {
                    msg = getString(R.string.no_track);
                }

                setTrackTitle(msg);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra(
                        "com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (msg != null) {
                    setTrackTitle(msg);
                }
            }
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
     * Installs the playlists the manager delivers; the extras are plain strings shared with the
     * manager service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Compared against the old playlist before it is replaced. A service without a
                // playlist also counts as the same, so it receives the new one.
                boolean sameAsService = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));

                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1592590857_921d116eb7_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    // The loaded playlist takes on the current modes, is synced to the service's
                    // track, becomes the adapter's list and is saved again.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncWithServicePlaylist(playlist);

                    setupAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    savePlaylist();

                    if (sameAsService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    updateSeekBar();

                    // Blink the elapsed time while paused
                    if (audioService != null &&
                            isPlayingThisPlaylist() &&
                            audioService.getState() == PlaybackState.Paused) {
                        if (blinkController != null) {
                            blinkController.start();
                        }
                    }
                }

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no saved playlist can be loaded, it is rebuilt from resources instead.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean sameAsService = audioService != null &&
                        (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().isSamePlaylist(playlist));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1592590857_921d116eb7_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncWithServicePlaylist(playlist);

                    setupAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // Unlike the loaded case, nothing is saved here; expandPlaylist already asks
                    // the manager to save after expanding through SAVE_AFTER_EXPANDING.
                    if (sameAsService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                hideRefreshAction();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (status != null) {

                    // valueOf throws for a status name that is not a PlaylistStatus constant. Only
                    // a failed expansion needs the UI reset, which stops the spinner.
                    PlaylistStatus savedStatus = PlaylistStatus.valueOf(status);
                    switch (savedStatus) {
                        case ERROR_LOADING: {
                            break;
                        }
                        case ERROR_EXPANDING: {
                            hideRefreshAction();
                            break;
                        }
                        case ERROR_SAVING: {
                            break;
                        }
                    }
                }
            }
        }
    }

    // Moves the loaded playlist to the track the service is on and hands it to the service.
    private void syncWithServicePlaylist(Playlist loadedPlaylist) {
        // When the service holds a different instance of the same playlist, the track is located
        // by the service's index if its item still matches the current item; otherwise it is
        // searched in the loaded list by item and then by uri. Example: service index -1 and the
        // current item's uri at loaded index 2 make index 2 current.
        if (audioService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        // A service playing some other playlist keeps it, and the loaded playlist
                        // is not handed over.
                        return;
                    }

                    int currentTrackIndex = servicePlaylist.getCurrentIndex();
                    if (currentTrackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentTrackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrackIndex = loadedPlaylist.indexOf(currentItem);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }

                    if (loadedPlaylist.isValidIndex(currentTrackIndex)) {
                        loadedPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // The player state is copied so the new list shows the service's current state.
                loadedPlaylist.playerState = audioService.getState();
            }

            audioService.setPlaylist(loadedPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to an
     * expansion.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1592590857_921d116eb7_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_921d116eb7_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_921d116eb7.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1592590857_921d116eb7_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_921d116eb7_playlist.json");
        // The playlist reaches the manager through this static handoff; it must be set before the
        // service starts handling SAVE.
        Audioplayer_1592590857_921d116eb7_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Looks up the seek bar again on every call. When the service plays this playlist and has a
     * track, the bar's maximum is the duration, the title is refreshed only if it is missing or
     * reads no_track, and polling starts while playing. Otherwise every control is reset to its
     * idle state.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (!audioService.hasTrack()) {
                    seekBar.setProgress(0);
                } else {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null ||
                            statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int total = audioService.getDuration();
                    if (total != -1) {
                        setTotalTime(TimeFormatter.format(total));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }

                // The listener is replaced on each call. It seeks only for user drags and only
                // while this playlist plays, but the time label follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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

                // Show the pause button while playing
                updatePlayButtons(audioService.isPlaying());
            } else {
                // Nothing from this playlist is playing: reset the controls.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                updatePlayButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Without the menu item the request is only remembered, and onCreateOptionsMenu starts it
     * later.
     */
    private void startRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressWhenReady = false;
    }

    /**
     * Exactly one of play and pause ends up visible. playing is forced false when the service is
     * not on this playlist.
     */
    private void updatePlayButtons(boolean playing) {
        playing = playing && isPlayingThisPlaylist();

        // Show the pause button while playing and the play button otherwise
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE keeps the current drawable and applies the accent; every other mode resets the
     * drawable and applies the dimmed iconColor.
     */
    private void updateShuffleIcon(ShuffleMode shuffleMode) {
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffle.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable. ONE_TRACK and ALL_TRACKS are tinted with the
     * accent, while OFF and any other mode get the dimmed color.
     */
    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            switch (repeatMode) {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_one_black_24dp));
                    repeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(
                                R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeat.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void showToast(String msg) {
        // Empty or null messages are dropped, and the Toast is created lazily on first use.
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    private void setTotalTime(String time) {
        // The view is looked up only once and stays cached, including across onStop.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTrackTitle(String title) {
        // Make sure the UI status does not get out of sync
        // by always storing status text in the member itself.
        statusText = title;

        // statusText is updated even when the view cannot be found, so later comparisons see the
        // intended text.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    // Stops the elapsed-time blink and leaves the time visible.
    private void stopBlinking() {
        // Returns early while currentTimeView has not been looked up yet.
        if (blinkController == null || currentTimeView == null) {
            return;
        }
        blinkController.stop();
        currentTimeView.setVisibility(View.VISIBLE);
    }
}
