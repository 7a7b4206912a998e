/*
 * Drives an audio playlist screen: it builds or loads a playlist, binds to an audio playback
 * service and an audio cache service, and shows their state in a list, a seek bar, transport
 * buttons and shuffle and repeat indicators. Playlists come either straight from resource arrays
 * or, when expandable, through a separate playlist manager service whose results arrive as local
 * broadcasts and are pushed into the playback service by syncServicePlaylist. Playback commands go
 * out as service intents, and state, position, text and error broadcasts come back through
 * AudioServiceReceiver, which ignores them unless the service is playing this activity's playlist.
 * Bindings and receivers are set up in onStart and released in onStop. Context-menu actions cover
 * track info dialogs, cache downloads, sharing and setting a track as a system sound behind a
 * write-settings step and then a storage permission step.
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
import android.support.annotation.NonNull;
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
 * The activity itself is the adapter's item-click and context-menu listener, which is why
 * setupAdapter passes this for both roles when it builds the PlaylistAdapter.
 */
public class Audioplayer_1592590857_f91e42832a extends AndromoActivity implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * Label resource id handed to AppLabels.getLabel to build the fallback share text, both in the
     * toolbar share action and in the context-menu share, when no track text can be built.
     */
    int defaultArtId = -1;
    private static boolean sFirstRun = true;

    /**
     * Also used as the "no position" value for pendingPermissionIndex, so a valid pending position
     * must never be -1.
     */
    private static final int PERMISSION_TYPE_NONE = -1;
    /**
     * These three values serve as the permission type, as the request code passed to
     * ActivityCompat.requestPermissions and as the case keys in onRequestPermissionsResult, so
     * they must stay distinct from each other, from -1 and from request code 50 used for the
     * settings screen.
     */
    private static final int PERMISSION_TYPE_RINGTONE = 1;
    private static final int PERMISSION_TYPE_NOTIFICATION = 2;
    private static final int PERMISSION_TYPE_ALARM = 3;

    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog; the progress dialog
     * starts the info fetch and the info dialog displays what the fetch stored in the trackInfo
     * fields.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Remembers which system sound and which track a permission flow is for while the user is away
     * on the settings screen or in the runtime permission prompt; every branch that ends the flow
     * resets both to PERMISSION_TYPE_NONE.
     */
    private int pendingPermissionType = PERMISSION_TYPE_NONE;
    private int pendingPermissionIndex = PERMISSION_TYPE_NONE;

    protected RecyclerView recyclerView;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;

    protected LinearLayoutManager layoutManager;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Static, so one checker instance is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentChecker sParentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with this activity and the fixed key "material".
        return sParentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Returns the class names listed in the activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_f91e42832a_activity_title);
    }

    /**
     * Starts as STREAM and is overwritten from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The list the screen shows; it may be replaced by the manager's loaded playlist or by the
     * service's own instance when both describe the same list, so the activity and service can end
     * up sharing one object.
     */
    private Playlist playlist;

    /**
     * Created lazily by showToast and reused so repeated mode changes update one toast.
     */
    private Toast statusToast = null;
    /**
     * Set only while the refresh action is in the menu; null means a refresh animation request is
     * remembered in startProgressWhenReady instead of shown.
     */
    private MenuItem refreshMenuItem;

    private LocalBroadcastManager broadcastManager;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * When set, cancelled and cleared in onStop.
     */
    private PlaylistCacheTask playlistCacheTask;

    /**
     * Both colors start equal and are replaced by applyThemeColors: active tints the main controls
     * and text, inactive tints the shuffle and repeat indicators when those modes are off.
     */
    private int activeColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;

    /**
     * Decides in onCreateOptionsMenu whether the refresh action stays in the menu; it is true only
     * for expandable playlists and is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True when the track resources need the playlist manager to expand them; it selects between
     * the asynchronous load and expand path and the direct build in onCreate, and gates saving and
     * reloading in onStop and onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both the playlist and the service exist; consumed by the
     * service connection or by setupAdapter, whichever runs with both available.
     */
    private boolean pendingAutoPlay;
    /**
     * bindRequested blocks a second bindService between the request and onServiceConnected, while
     * serviceBound is set only once the connection arrives; onStop clears both so the next onStart
     * binds again.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean ringtoneAllowed = false;

    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = false;

    private boolean shareActionVisible = false;

    /**
     * Records that the refresh animation was asked for before refreshMenuItem existed;
     * onCreateOptionsMenu replays it, and it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Current phase of the paused-time blink; the blink runnable flips it on each tick.
     */
    private boolean timeLabelVisible = false;

    private AudioService audioService;

    private String statusText;

    /**
     * Set true when the framework asks for a non-configuration instance and false again in
     * onPause.
     */
    private boolean activityRetained;
    /**
     * View of the track info dialog, kept so onSaveInstanceState can read its scroll offset and
     * onPrepareDialog can fill its fields.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields hold the content of the track info dialog; they are written by
     * onTrackInfoLoaded, saved in onSaveInstanceState and restored in onCreate so the dialog can
     * be refilled after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched; a non-null value in saved state tells onCreate that a
     * fetch was in progress.
     */
    AudioItem pendingTrackItem;
    /**
     * Task fetching track info; cancelled from the progress dialog's cancel listener and in
     * onDestroy.
     */
    TrackInfoTask infoTask;
    /**
     * True from the moment the info dialog is shown until it is dismissed with OK or cancelled.
     */
    boolean showingTrackInfo;

    /**
     * Compared with track URIs by isNewHtml and carried across recreation under its bundle key.
     */
    volatile String lastBadHtml;

    /**
     * Reference obtained in the cache connection callback; cleared on unbind in onStop, and many
     * cache actions fall back to starting AudioCacheService with an intent while it is null.
     */
    private AudioCacheService audioCacheService;

    private boolean cacheBound;
    private TrackInfoTask trackInfoLoader;
    /**
     * Created with the activity on the main thread, so runnables posted here run on the UI thread,
     * which onTrackInfoLoaded needs because task results may arrive from elsewhere.
     */
    private final Handler handler = new Handler();

    /**
     * Toolbar swatch color, also applied as the background of the music controls.
     */
    private int tintColor;

    /**
     * Track to start automatically, read from the launch intent only on a fresh creation; -1 means
     * none, and it is reset to -1 after one attempt.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Display rotation captured at creation.
     */
    private int lastRotation = -1;

    @Override
    protected void setContentView() {
        // Inflates the layout that holds the stub for the music controls, the recycler and the
        // content ad area.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first because it calls setContentView, and every findViewById
        // below depends on the inflated layout.
        super.onCreate(savedInstanceState);

        // Every receiver in this class goes through this local manager, so only broadcasts sent
        // within the app reach them.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_f91e42832a_activity_title);

        // The controls are inflated from a stub so the rest of the screen can look them up by id
        // afterwards.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated view keeps the stub's own id, so later lookups of
            // R.id.music_controls find the controls layout.
            controlsStub.setInflatedId(View.NO_ID);

            // If inflation yields nothing the stub is hidden so it takes no space.
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // The fields are checked for null first because setPlayPauseVisible may already have
        // looked the buttons up; each button is wired only if the layout contains it.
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
        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        final ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The recycler must exist in the layout: it is dereferenced here and by later adapter
        // calls without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Declares that adapter content changes do not change the recycler's own size, letting it
        // skip relayout of itself.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean infoTaskRunning = false;
        // Restores the track info dialog state, the status text and the refresh flags written by
        // onSaveInstanceState; the keys must match those used there.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A saved pending track means a track info fetch was under way; this shortens the
            // playlist age limit below.
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                infoTaskRunning = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Shows the restored status text right away so the title area is not blank until the
            // service connects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();
        if (intent != null) {
            // Only a fresh start reads AutoPlayTrack; after recreation it stays -1, so a rotation
            // does not start the track again.
            autoPlayTrackIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            intent.getBooleanExtra("fromNotification", false);
        }

        // Cleared here; the connection callback and setupAdapter only act on it when set
        // elsewhere.
        pendingAutoPlay = false;

        // When the playlist manager is idle this activity decides how to obtain the playlist; when
        // it is already loading or expanding the result will arrive by broadcast, so no new
        // request is sent.
        if (!Audioplayer_1592590857_f91e42832a_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_f91e42832a_track_types,
                    R.array.Audioplayer_1592590857_f91e42832a_track_files);
            // Expandable playlists are loaded from the saved JSON file through the manager, and
            // the result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
            if (playlistExpandable) {
                needRefreshAction = true;

                // The age limit is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; when the info
                // dialog is showing or an info fetch was pending, 0 is passed instead.
                final long maxAgeMilliSeconds =
                        !showingTrackInfo && !infoTaskRunning ? (1000L * 60 * 60 * 24) : 0L;
                // No playlist exists yet on this path, so the adapter is attached only when the
                // manager's broadcast arrives.
                loadPlaylistFile(maxAgeMilliSeconds);
            } else {
                // Non-expandable playlists are built synchronously from four parallel resource
                // arrays (files, titles, descriptions, types) and attached at once.
                final Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
                // This id must match the one used in expandPlaylist, since both describe the same
                // list.
                playlistBuilder.id = "Audioplayer_1592590857_f91e42832a/playlist_5";

                final Playlist.PlaylistExpander pe = playlistBuilder.addTracks(this,
                        R.array.Audioplayer_1592590857_f91e42832a_track_files,
                        R.array.Audioplayer_1592590857_f91e42832a_track_titles,
                        R.array.Audioplayer_1592590857_f91e42832a_track_descriptions,
                        R.array.Audioplayer_1592590857_f91e42832a_track_types);
                pe.loadMode = Playlist.LoadMode.AUTOMATIC;
                // Modes come from saved preferences, so the user's last shuffle and repeat choice
                // carry over.
                pe.shuffleMode = getShuffleMode();
                pe.repeatMode = getRepeatMode();
                pe.creatorId = getClass().getName();
                playlist = pe.build();
                setupAdapter();
            }
        } else {
            // Expandability is recomputed only on a fresh start; after recreation the restored
            // values stand.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_f91e42832a_track_types,
                        R.array.Audioplayer_1592590857_f91e42832a_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Resumes the refresh animation for an expansion already running; if the menu is not
            // built yet, the request is deferred through startProgressWhenReady.
            if (Audioplayer_1592590857_f91e42832a_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The rotation is recorded only when the window manager returns a display.
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to derive the control colors from the toolbar theme.
        applyThemeColors(-1);
    }

    // A color of -1 means: derive the control colors from the toolbar theme.
    private void applyThemeColors(int toolbarColor) {
        // With -1 the active color comes from the toolbar theme's primary color; if no toolbar
        // theme is set, the field keeps its previous value.
        if (toolbarColor == -1) {
            final int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                activeColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            activeColor = toolbarColor;
        }
        // Inactive starts equal to active and is replaced by the theme's secondary color, derived
        // from the active one, when a toolbar theme exists.
        inactiveColor = activeColor;
        final int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), activeColor);
        }

        // Play, pause, prev and next buttons, the title and both time labels use the active color;
        // shuffle and repeat start with the inactive color, which updateShuffleIcon and
        // updateRepeatIcon later set per mode.
        final ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(activeColor);
        }
        final TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(activeColor);
        }
        final ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(activeColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        // A swatch of -1 leaves the background and tint color as they are; the text color is still
        // passed on, and there -1 again means derive from the theme.
        if (swatchColor != -1) {
            tintColor = swatchColor;
            final LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(tintColor);
            }
        }

        applyThemeColors(textColor);
    }

    private static String getEventName() {
        // Produces "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read on every start so a preference changed elsewhere applies when the screen returns.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds the playback service with a START action and player type 0; BIND_AUTO_CREATE
        // creates the service if it is not running, and the result arrives in
        // audioServiceConnection.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            // cacheBound takes bindService's return value, so a failed bind leaves it false and
            // the next onStart tries again.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The null checks make registration idempotent within one start; onStop unregisters each
        // receiver and nulls the field so the next onStart registers afresh.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            // The filters also require the default category on incoming broadcasts.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f91e42832a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f91e42832a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f91e42832a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f91e42832a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f91e42832a.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Refreshes the controls with whatever service reference is held now; the connection
        // callback refreshes again once the service is bound.
        updatePlaybackUi();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on return: an already expanded playlist is
        // expanded again from resources, and a saved one is reloaded with a one-day age limit of
        // 86,400,000 ms; other manager states trigger nothing.
        if (playlistExpandable) {
            AdManager.refresh();
            final PlaylistStatus playlistStatus = Audioplayer_1592590857_f91e42832a_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylistFile(1000L * 60 * 60 * 24);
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

        // Scroll position, player state and current index are written on every pause, so
        // restoreListPosition can return the list to where it was.
        saveListPosition();

        // Cleared so the flag only reports a retain request made after the last pause.
        this.activityRetained = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads a content ad into the same layout used in onCreate.
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is handed back to the manager for saving, unless the manager is
        // already saving or expanding, so a running job is not overlapped.
        if (playlistExpandable) {
            if (!Audioplayer_1592590857_f91e42832a_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // A running cache reconciliation is cancelled because it works on the services that are
        // unbound just below.
        if (playlistCacheTask != null) {
            playlistCacheTask.cancel(true);
            playlistCacheTask = null;
        }

        // Unbinding clears both flags so onStart binds again; audioService itself stays set until
        // onDestroy.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound   = false;
            bindRequested  = false;
        }

        // The cache service reference is dropped at once, so cache actions after this point go
        // through startService intents.
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            audioCacheService = null;
        }

        // Receivers are unregistered so service broadcasts do not reach a stopped activity.
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping the cached views forces the next lookup; a null trackTitleView also makes
        // updatePlaybackUi reload the title from the service.
        trackTitleView = null;
        seekBar = null;

        // Collapses the refresh action and clears any deferred request.
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // A running info fetch is cancelled so its result does not reach a destroyed activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the framework is retaining state across a configuration change.
        this.activityRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every key written here is read back in onCreate under the same name, including the
        // "LastBad7Html" spelling.
        super.onSaveInstanceState(outState);

        // The pending track is saved only while a fetch is running, so its presence alone signals
        // the running fetch on restore.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live from the dialog's scroll view, and saved only while the
        // dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // The status text is restored into the title area by onCreate before the service connects.
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Sends the manager an EXPAND request naming the four resource arrays and the JSON file; the
     * outcome arrives as PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
        final Intent i = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f91e42832a.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1592590857_f91e42832a_PlaylistManager.class);
        // The manager is first given a playlist that carries only the id, load mode, saved modes
        // and creator, and it is the manager's job to fill in the tracks.
        final Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
        playlistBuilder.id = "Audioplayer_1592590857_f91e42832a/playlist_5";
        playlistBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
        playlistBuilder.shuffleMode = getShuffleMode();
        playlistBuilder.repeatMode = getRepeatMode();
        playlistBuilder.creatorId = getClass().getName();
        Audioplayer_1592590857_f91e42832a_PlaylistManager.setCurrentPlaylist(playlistBuilder.build());
        i.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1592590857_f91e42832a_track_files);
        i.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1592590857_f91e42832a_track_titles);
        i.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1592590857_f91e42832a_track_descriptions);
        i.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1592590857_f91e42832a_track_types);
        i.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_f91e42832a_playlist.json");
        // Asks the manager to write the expanded result to the JSON file, which is why the
        // expanded branch of the receiver does not call savePlaylist itself.
        i.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);

        // The animation runs until PLAYLIST_EXPANDED or an ERROR with status ERROR_EXPANDING stops
        // it.
        startRefreshAnimation();
    }

    /**
     * Reconciles cache entries with the files on disk and with the playback service's current
     * track, then redraws the list if any entry changed; activity must be assigned before execute,
     * because doInBackground dereferences it without a check.
     */
    final class PlaylistCacheTask extends AsyncTask<Object, Object, Object> {
        Audioplayer_1592590857_f91e42832a activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean performedUpdate = false;
            // Nothing is done unless both the playlist and the cache service exist; the task then
            // returns false and the list is not redrawn.
            if (activity.playlist != null && activity.audioCacheService != null) {
                final boolean cacheAllowed = CacheSettings.isEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // When the service plays a different list, nowPlaying is the empty item, so no
                    // track of this list matches it.
                    final boolean isPlayingWithService = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    final AudioItem nowPlaying = isPlayingWithService ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        // Cancellation is checked once per track, so cancel(true) in onStop ends
                        // the loop at the next item.
                        if (isCancelled()) {
                            break;
                        }
                        final AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }
                        final String key = audioItem.uri;
                        final boolean nowPlayingMatch = audioItem.isSameTrack(nowPlaying);
                        if (activity.audioCacheService.isInMap(key)) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            // A partial entry keeps its flag only while its file exists; when
                            // caching is disabled, the file counts as absent and the flag is
                            // cleared.
                            if (cacheItem.partial) {
                                boolean cachedFileExists = false;
                                if (cacheAllowed) {
                                    if (activity.audioCacheService != null && cacheItem.fileName != null &&
                                            (cacheItem.fileName.length() > 0)) {
                                        final String cacheFilepath = activity.audioCacheService.getFilePath(cacheItem.fileName);
                                        cachedFileExists = new File(cacheFilepath).exists();
                                    }
                                }
                                if (!cachedFileExists) {
                                    activity.audioCacheService.setFlag(key, false);
                                    performedUpdate = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean cachedFileExists = false;
                                if (cacheAllowed) {
                                    if (activity.audioCacheService != null && cacheItem.fileName != null &&
                                            (cacheItem.fileName.length() > 0)) {
                                        final String cacheFilepath = activity.audioCacheService.getFilePath(cacheItem.fileName);
                                        cachedFileExists = new File(cacheFilepath).exists();
                                    }
                                }
                                if (cachedFileExists) {
                                    activity.audioCacheService.setFlag(key, true);
                                } else {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                }
                                performedUpdate = true;
                            }
                            final CacheItem.CacheState cacheState = cacheItem.state;
                            // Queued entries are started only with auto download on, and only for
                            // downloadable, non-live items.
                            if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                if (audioItem.isDownloadable()) {
                                    if (!audioItem.type.isLive()) {
                                        activity.audioCacheService.download(audioItem.uri);
                                    }
                                }
                            } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                if (!isPlayingWithService || !nowPlayingMatch) {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
                                    performedUpdate = true;
                                }
                            }
                        }
                        // The service's current track gets its live state written whether or not
                        // it was already in the cache map: STREAMING or PLAYING while playing,
                        // PAUSED while paused.
                        if (isPlayingWithService && nowPlayingMatch) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.PLAYING);
                                }
                                performedUpdate = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(key, CacheItem.CacheState.PAUSED);
                                performedUpdate = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run, since there is no current track
                    // to compare.
                    final int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        final AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }
                        final String key = audioItem.uri;
                        if (activity.audioCacheService.isInMap(key)) {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            if (cacheItem.partial) {
                                boolean cachedFileExists = false;
                                if (cacheAllowed) {
                                    if (activity.audioCacheService != null && cacheItem.fileName != null &&
                                            (cacheItem.fileName.length() > 0)) {
                                        final String cacheFilepath = activity.audioCacheService.getFilePath(cacheItem.fileName);
                                        cachedFileExists = new File(cacheFilepath).exists();
                                    }
                                }
                                if (!cachedFileExists) {
                                    activity.audioCacheService.setFlag(key, false);
                                    performedUpdate = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean cachedFileExists = false;
                                if (cacheAllowed) {
                                    if (activity.audioCacheService != null && cacheItem.fileName != null &&
                                            (cacheItem.fileName.length() > 0)) {
                                        final String cacheFilepath = activity.audioCacheService.getFilePath(cacheItem.fileName);
                                        cachedFileExists = new File(cacheFilepath).exists();
                                    }
                                }
                                if (cachedFileExists) {
                                    activity.audioCacheService.setFlag(key, true);
                                } else {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                }
                                performedUpdate = true;
                            }
                        }
                    }
                }
            }
            // Autoboxed to Boolean, which onPostExecute unboxes.
            return performedUpdate;
        }

        @Override
        protected void onPostExecute(Object result) {
            final boolean performedUpdate = (Boolean) result;
            // The list is redrawn only for a finished, uncancelled run that changed at least one
            // entry.
            if (!isCancelled()) {
                if (performedUpdate) {
                    if (activity.recyclerView != null) {
                        final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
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

    /**
     * Receives the bound playback service and reconciles its playlist with this screen's, then
     * handles any pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder localBinder) {
            final ServiceBinder serviceBinder = (ServiceBinder) localBinder;
            // The service comes from the binder's serviceRef; it can be null after this line,
            // which the following checks guard against.
            audioService = (AudioService) serviceBinder.serviceRef.get();
            serviceBound = true;

            // Controls are refreshed now that the service state can be read.
            updatePlaybackUi();

            // A paused service on this list resumes the blinking time display.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            if (playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                // A service without tracks simply takes this playlist, starting from position 0.
                if (servicePlaylist == null || (servicePlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                } else {
                    // When both lists describe the same playlist, the activity adopts the
                    // service's instance, so the current index and playback state are shared, and
                    // the adapter is pointed at it too.
                    final boolean match = playlist.isSamePlaylist(servicePlaylist);
                    if (match) {
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                final boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
                // Example: launched with AutoPlayTrack 3 while the service is stopped, or paused
                // on another list, track 3 starts; if the service is playing anything, or paused
                // on this list, nothing starts. The index is cleared in either case so it is tried
                // once.
                if (autoPlayTrackIndex >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !isPlayingList)) {
                        playTrackAt(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    pendingAutoPlay = false;
                } else {
                    // Without a requested track, a pending auto-play starts track 0
                    // unconditionally.
                    if (pendingAutoPlay) {
                        playTrackAt(0);
                        pendingAutoPlay = false;
                    }
                }
            }

            // Indicators follow the saved modes, which getShuffleMode and getRepeatMode prefer.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    /**
     * Receives the cache service and starts loading its saved state.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder localBinder) {
            final ServiceBinder serviceBinder = (ServiceBinder) localBinder;
            audioCacheService = (AudioCacheService) serviceBinder.serviceRef.get();
            cacheBound = true;
            // The current file is set first, then the activity's own cache file is loaded if
            // present.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_f91e42832a_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the binding flag and the loader field; audioCacheService itself keeps its
            // reference here.
            cacheBound = false;
            trackInfoLoader = null;
        }
    };

    // Toggles the visibility of the current time while playback is paused.
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                // Each tick applies the current phase and then flips it, so the time label
                // alternates between visible and hidden.
                if (timeLabelVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeLabelVisible = !timeLabelVisible;
            }
        }
    });

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onStart for the ringtone service's success and error actions.
            final String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    // Hands the given playlist to the service, keeping the service's current track selected in it.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens until both the service and the new list exist.
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            // A service without a playlist skips the index matching and simply receives the new
            // list below.
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // When the service already holds this very instance, its index is already right
                // and only the state copy and handover follow.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // A service playing some other list is left alone: the method returns before
                    // handing over anything.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service list's own index is trusted only if the item there is the
                    // service's current item; otherwise the current item is searched in the new
                    // list, by item and then by URI. Example: service index 4 no longer holds the
                    // playing track, which is found at 7 in the new list, so 7 becomes its current
                    // index.
                    int newListIndex = servicePlaylist.getCurrentIndex();
                    if (newListIndex == -1
                            || !AudioItem.areSame(servicePlaylist.getItem(newListIndex), audioService.getCurrentItem())) {
                        final AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            newListIndex = newPlaylist.indexOf(currentTrack);
                            if (newListIndex == -1) {
                                newListIndex = newPlaylist.indexOfUri(currentTrack.uri);
                            }
                        } else {
                            newListIndex = -1;
                        }
                    }
                    // An index of -1, from no current item or no match, leaves the new list's
                    // index unchanged.
                    if (newPlaylist.isValidIndex(newListIndex)) {
                        newPlaylist.setCurrentIndex(newListIndex);
                    }
                }
                // The service's playback state is copied so the list can draw the current row in
                // the right state.
                newPlaylist.playerState = audioService.getState();
            }
            // The service receives the list even when it had none before, with the start position
            // reset.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A loaded playlist replaces the current one, is synced into the service, re-attached
            // to the adapter and saved again with the user's modes.
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f91e42832a.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Evaluated before the playlist field changes: true when the service has no list
                // or is on the old version of this one.
                final boolean prevPlaylistIsCurrent = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // Saved modes are read first and written onto the loaded list, overriding whatever
                // it carried.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                final Playlist loadedPlaylist = Audioplayer_1592590857_f91e42832a_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    setupAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The loaded list is saved back through the manager, now carrying the applied
                    // modes.
                    savePlaylist();

                    if (audioService != null) {
                        // Ensures the service switches to the loaded list whenever it was idle or
                        // on the old version, including when syncServicePlaylist returned early
                        // because the lists no longer compare as the same.
                        if (prevPlaylistIsCurrent) {
                            audioService.setPlaylist(playlist);
                            audioService.startPosition = 0;
                        }
                    }

                    updatePlaybackUi();

                    // Resumes blinking when the service is paused on the newly loaded list.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f91e42832a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No usable saved file, so the playlist is rebuilt from resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f91e42832a.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Follows the loaded case, without savePlaylist because the expand request asked
                // the manager to save; the refresh animation stops even when no playlist came
                // back.
                final boolean prevPlaylistIsCurrent = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                final Playlist loadedPlaylist = Audioplayer_1592590857_f91e42832a_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    setupAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (audioService != null) {
                        if (prevPlaylistIsCurrent) {
                            audioService.setPlaylist(playlist);
                            audioService.startPosition = 0;
                        }
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f91e42832a.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f91e42832a.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The status extra must name a PlaylistStatus constant exactly, because valueOf
                // throws for any other string; a missing extra is ignored.
                final String statusString = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
                    switch (playlistStatus) {
                        case ERROR_LOADING:

                            break;
                        // Only an expansion error stops the refresh animation, since only
                        // expansion starts it.
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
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

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Broadcasts are dropped unless the service plays this activity's playlist, so
            // playback of another list never changes this screen.
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                final String playbackStateString = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // The state extra must name a PlaybackState constant exactly, since valueOf throws
                // for any other string.
                final AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(playbackStateString);
                switch (playbackState) {
                    // Stopped: the seek bar is looked up again because onStop nulls it, progress
                    // and time reset, the play button is shown, and the title is blanked unless it
                    // already reads "no track".
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        setPlayPauseVisible(false);
                        // stopBlinking stops the blink and shows the time. Only Paused starts
                        // blinking.
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Preparing: the service's now-playing text becomes the title and the pause
                    // button shows while the new track loads from zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayPauseVisible(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // Playing: updatePlaybackUi resets the seek bar range and times and schedules
                    // progressUpdater.
                    case Playing:
                        updatePlaybackUi();
                        setPlayPauseVisible(true);
                        stopBlinking();
                        break;
                    // Paused: the play button returns and the current time starts blinking.
                    case Paused:
                        setPlayPauseVisible(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    default:
                        break;
                }
                // Every state change redraws the list so each row's state indicator follows.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are skipped while no seek bar has been looked up since onStop.
                if (seekBar != null) {
                    final int seekPos = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTime(TimeFormatter.format(seekPos));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // An empty text shows the "no track" string; a real text arriving while stopped
                // blanks the title instead, unless it already shows "no track".
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        AudioService.PlaybackState playbackState = audioService.getState();
                        if (playbackState == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }

                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // Error messages replace the title; a broadcast without a message changes nothing.
                final String errorMessage = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Updates the seek bar and time once per second while playing: each run reschedules itself on
     * the seek bar after 1000 ms only if the service still plays, so the chain ends on pause,
     * stop, or when the service or seek bar is gone.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getPosition();
                    // A position of -1 from the service is shown as 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Attaches or updates the adapter, restores the saved scroll position, then tries any pending
     * auto-play now that the playlist exists.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }

        // The first call creates the adapter with this activity as both listeners and the app's
        // row layout; later calls swap in the current playlist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this,
                    this, playlist, R.layout.audio_list_row_audioplayer_1592590857_f91e42832a));
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scrolls to the position saved by saveListPosition, 0 if none.
        restoreListPosition();

        if (playlist != null && audioService != null) {
            // Uses the same rule as the connection callback: a requested track starts only when
            // the service is stopped, or paused on another list, and the request is cleared either
            // way.
            if (autoPlayTrackIndex >= 0) {
                final boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingList)) {
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else if (pendingAutoPlay) {
                final boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isPlayingList)) {
                    playTrackAt(0);
                }
            } else {
                // Returns early when no auto-play is pending, leaving pendingAutoPlay untouched.
                return;
            }
            pendingAutoPlay = false;
        }
    }

    @Override
    public final void onItemClick(int trackIndex) {
        // Negative indexes, such as RecyclerView.NO_POSITION, are ignored.
        if (trackIndex < 0) {
            return;
        }

        playTrackAt(trackIndex);

        getEventName();
        getActivityTitleForAnalytics();
        // Logs a Play event for this player.
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f91e42832a");
    }

    /**
     * Starts a track by index: the local cursor moves, the service takes the playlist, and a play
     * intent carrying the index goes to the service.
     */
    private void playTrackAt(int trackIndex) {
        // The cursor moves even if nothing plays afterwards, which only happens when the adapter
        // has an item there and the service reference exists.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = adapter.getItem(trackIndex);
        }

        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                audioService.setKeepPosition(false);

                // The action and class come from the service itself, so the intent reaches the
                // running service instance.
                final Intent i = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                i.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", trackIndex);
                startService(i);

                // Nulling the cached title view makes the next updatePlaybackUi reload the title
                // from the service.
                trackTitleView = null;

                // If not bound, binding with the play intent lets the connection callback refresh
                // the UI; otherwise the refresh happens now.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    private SharedPreferences getPrefs() {
        // Private shared preferences holding REPEAT_MODE and PLAYLIST_MODE; the scroll position
        // lives separately in the activity's own getPreferences file.
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service, the local playlist and the indicator, persists it and
     * shows the message as a toast; menu calls pass null, so no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode newMode, String statusMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.repeatMode = newMode;
        }
        updateRepeatIcon(newMode);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                // commit writes synchronously, so getRepeatMode reads the new value at once.
                editor.commit();
            }
        }

        if (statusMessage != null && statusMessage.length() > 0) {
            showToast(statusMessage);
        }
    }

    /**
     * Applies a shuffle mode to the local and service playlists, updates the indicator and
     * persists the choice.
     */
    private void setShuffleMode(Playlist.ShuffleMode newMode, String statusMessage) {
        if (playlist != null) {
            playlist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                // Switching to SHUFFLE reorders the local list right away.
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = audioService != null ?
                audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = newMode;
            if (newMode == Playlist.ShuffleMode.SHUFFLE) {
                // A service list whose order already matches the freshly shuffled local list is
                // left as is; otherwise it is shuffled too.
                final boolean same = playlist != null && servicePlaylist.hasSameOrder(playlist);
                if (!same) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(newMode);

        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        if (statusMessage != null && statusMessage.length() > 0) {
            showToast(statusMessage);
        }
    }

    /**
     * The saved preference wins; loadSavedRepeatMode returns OFF when nothing was stored, so the
     * playlist and service fallbacks are reached only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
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
     * Same precedence as getRepeatMode: the saved value, with SEQUENTIAL as the stored default,
     * then the playlist, then the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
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

    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final String repeatModeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            // A stored name that is not a RepeatMode constant makes valueOf throw.
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        final SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final String shuffleModeName = prefs.getString("PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name());
            // A stored name that is not a ShuffleMode constant makes valueOf throw.
            shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeName);
        }
        return shuffleMode;
    }

    private void restoreListPosition() {
        // Reads listIndex, default 0, from the activity's private preferences.
        final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is saved; with none visible, NO_POSITION is stored as 0.
            int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                firstVisiblePosition = 0;
            }
            final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                final SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisiblePosition);
                    // The player state name and current index are saved with the scroll position
                    // whenever a playlist exists.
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
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share action is forced into the toolbar with the share icon only when
        // shareActionVisible; otherwise it is removed from the menu.
        if (shareActionVisible) {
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

        // The refresh action exists only for expandable playlists; keeping its reference lets a
        // deferred animation start now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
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
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                // SEQUENTIAL checks the "off" item; any other shuffle mode checks "on".
                final int itemId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem currentItem = subMenu.findItem(itemId);
                if (currentItem != null) {
                    currentItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                int itemId;
                // Maps OFF, ONE_TRACK and ALL_TRACKS to the off, single and all items; an unknown
                // mode checks off.
                switch (repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem currentItem = subMenu.findItem(itemId);
                if (currentItem != null) {
                    currentItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The share text is built from the service's now-playing text, adding the track URL
            // when the item allows it. Otherwise the local current item is used, and if both are
            // empty a generic title by defaultArtId.
            case R.id.share: {
                // Example: now-playing text "Song" on a stream with URI u gives the listening_to
                // text for "Song", a space, then u.
                String title = "";
                if (audioService != null && audioService.hasTrack()) {
                    final String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 &&
                            !nowPlayingText.equals(getString(R.string.no_track))) {
                        title = getString(R.string.listening_to, nowPlayingText);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isStream()) {
                        if (title.length() > 0) {
                            title += " ";
                        }
                        title += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    title = buildListeningText(playlist.getCurrentItem());
                }

                // The generic text from defaultArtId is used when neither the service nor the
                // local playlist gave any text.
                if (title.length() == 0) {
                    title = getString(R.string.listening_to, AppLabels.getLabel(this, defaultArtId));
                }

                final Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, title);
                startActivity(share);
                handled = true;
                break;
            }
            case R.id.refresh:
                // The scroll position is saved first so restoreListPosition, run when the expanded
                // list arrives, returns to the same place.
                saveListPosition();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_f91e42832a");

                handled = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            // Repeat choices apply only when a playlist exists; otherwise the item falls through
            // to the base class.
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
            case R.id.stop:
                if (audioService != null) {
                    // Sent through the service's own stop action; it is reported as handled even
                    // without a service.
                    final Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                // Shows the "no current track" toast and nothing else.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        // Items not handled here go to the base class.
        return handled ? true : super.onOptionsItemSelected(item);
    }

    private boolean isPlayingThisPlaylist() {
        boolean positiveMatch = false;
        // A local copy keeps the null check and the call on the same object.
        final Playlist currentPlaylist = playlist;
        if (audioService != null && currentPlaylist != null) {
            positiveMatch = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
        }
        return positiveMatch;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // The track position becomes each item's id and the action its group id, which
        // onContextItemSelected decodes; an invalid position shows no menu.
        if (playlist != null) {
            if (!playlist.isValidIndex(position)) {
                return;
            }
            final AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(GROUP_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);

            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone choice appears only on devices with a phone radio, as isVoiceCapable
            // reports.
            if (ringtoneAllowed && isVoiceCapable()) {
                menu.add(GROUP_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(GROUP_NOTIFICATION, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(GROUP_ALARM, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(GROUP_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Group ids name context-menu actions; onContextItemSelected switches on them, and the item id
     * carries the track position.
     */
    static final int GROUP_RINGTONE = 1;
    static final int GROUP_NOTIFICATION = 2;
    static final int GROUP_ALARM = 3;
    static final int GROUP_SHARE = 4;
    static final int GROUP_TRACK_INFO = 6;
    static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    static final int GROUP_DOWNLOAD = 12;
    static final int GROUP_CANCEL_DOWNLOAD = 13;
    static final int GROUP_PLAY = 14;
    static final int GROUP_PLAY_ALTERNATE = 15;
    static final int GROUP_PAUSE = 16;
    static final int GROUP_STOP = 17;
    static final int GROUP_RESET_POSITION = 18;
    static final int GROUP_DELETE_FROM_CACHE = 19;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // An item id of -1 carries no position and goes to the base class.
        if (id != -1) {
            final int position = item.getItemId();
            final int groupId = item.getGroupId();
            switch (groupId) {
                // Track info: the item becomes pending and showDialog triggers onPrepareDialog,
                // which starts the fetch.
                case GROUP_TRACK_INFO:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Download and play: a play intent is wrapped in a PendingIntent for the cache
                // service to fire after the download completes; live and non-downloadable items
                // are skipped.
                case GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.type.isLive()) {
                                    // Each PendingIntent takes a fresh request code from
                                    // RequestCodes.next, so two with otherwise matching intents
                                    // are not treated as one.
                                    final int requestCode = RequestCodes.next();
                                    final Playlist currentPlaylist = playlist;
                                    final String currentTrackName = audioItem.title;

                                    Intent i = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null,
                                            this, AudioService.class);
                                    i.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                                    i.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                                    if (currentPlaylist != null) {
                                        i.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", currentPlaylist.id);
                                    }
                                    i.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                            Audioplayer_1592590857_f91e42832a_PlaylistManager.getActionPrefix());
                                    if (currentTrackName != null && !currentTrackName.isEmpty()) {
                                        i.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", currentTrackName);
                                    }
                                    {
                                        // The play intent also carries a PendingIntent that
                                        // reloads the playlist JSON file.
                                        final Intent loadIntent = Audioplayer_1592590857_f91e42832a_PlaylistManager.createLoadIntent(this,
                                                "Audioplayer_1592590857_f91e42832a_playlist.json");
                                        final int loadRequestCode = RequestCodes.next();
                                        final PendingIntent loadPendingIntent =
                                                PendingIntent.getService(this, loadRequestCode, loadIntent, 0);
                                        i.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                                    }

                                    final PendingIntent pendingIntent =
                                            PendingIntent.getService(this, requestCode, i, 0);
                                    if (pendingIntent != null) {
                                        final String key = audioItem.uri;
                                        // A bound cache service queues the download directly;
                                        // otherwise the download action is sent by intent with
                                        // autoplay on and the play PendingIntent attached.
                                        if (audioCacheService != null) {
                                            audioCacheService.enqueueDownload(key, false, true, pendingIntent);
                                        } else {
                                            i = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                                    null, getApplicationContext(), AudioCacheService.class);
                                            i.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                            i.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                            i.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingIntent);

                                            startService(i);
                                        }

                                        getEventName();
                                        getActivityTitleForAnalytics();
                                        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f91e42832a");
                                    } else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                    break;
                case GROUP_DOWNLOAD:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.type.isLive()) {
                                    // Plain download, same eligibility rules, with autoplay off on
                                    // the intent path.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.uri);
                                    } else {
                                        Intent i = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        i.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                        i.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                        startService(i);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case GROUP_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            final String key = audioItem.uri;
                            audioCacheService.cancelDownload(key);
                        }
                    }
                    break;
                case GROUP_PLAY:
                case GROUP_PLAY_ALTERNATE:
                    playTrackAt(position);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f91e42832a");
                    break;
                case GROUP_PAUSE:
                    // Pause acts only when the service plays this list and the position is its
                    // current track.
                    if (audioService != null && playlist != null) {
                        final boolean isPlayingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isPlayingThisList && playlist.isCurrentIndex(position)) {
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);
                            final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case GROUP_STOP:
                    // Stop follows the same rule as pause: this list, current track only.
                    if (audioService != null && playlist != null) {
                        final boolean isPlayingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isPlayingThisList && playlist.isCurrentIndex(position)) {
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);
                            final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case GROUP_RESET_POSITION:
                    // For the playing track the service seeks to 0 and stored progress is cleared;
                    // for any other track only the stored progress is cleared, which needs the
                    // cache service. The list is redrawn when either happens.
                    if (audioService != null && playlist != null) {
                        boolean needDataSetUpdate = false;
                        final boolean isPlayingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
                        if (isPlayingThisList && playlist.isCurrentIndex(position)) {
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            needDataSetUpdate = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            needDataSetUpdate = true;
                        }
                        if (needDataSetUpdate) {
                            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case GROUP_DELETE_FROM_CACHE:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // A bound cache service deletes directly; otherwise the delete action
                            // is sent by intent.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(audioItem.uri);
                            } else {
                                Intent i = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                startService(i);
                            }
                        }
                    }
                    break;
                case GROUP_RINGTONE:
                    // System sound choices check write-settings access first; only with it does
                    // the storage permission step follow, otherwise the user is sent to settings
                    // and onActivityResult continues the flow.
                    if (ringtoneAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(PERMISSION_TYPE_RINGTONE, position);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_TYPE_RINGTONE, position);
                        }
                    }
                    break;
                case GROUP_NOTIFICATION:
                    if (notificationAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(PERMISSION_TYPE_NOTIFICATION, position);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_TYPE_NOTIFICATION, position);
                        }
                    }
                    break;
                case GROUP_ALARM:
                    if (alarmAllowed) {
                        if (canWriteSettings()) {
                            requestStoragePermission(PERMISSION_TYPE_ALARM, position);
                        } else {
                            requestWriteSettingsPermission(PERMISSION_TYPE_ALARM, position);
                        }
                    }
                    break;
                case GROUP_SHARE:
                    // Builds share text for the chosen track with buildListeningText, using the
                    // generic defaultArtId text when that comes back empty.
                    if (shareAllowed) {
                        Intent share = null;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = buildListeningText(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, AppLabels.getLabel(this, defaultArtId));
                                }

                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                // Unknown groups go to the base class; every handled group returns true.
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Records the pending request, then asks for storage permission, showing the rationale first
     * when the system suggests it; if permission is already granted, the sound is set at once.
     */
    private void requestStoragePermission(int permissionType, int position) {
        pendingPermissionType = permissionType;
        pendingPermissionIndex = position;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is the permission type, which
                                        // onRequestPermissionsResult uses to pick the sound type.
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_f91e42832a.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    // Declining or dismissing the rationale ends the flow and
                                    // clears the pending values.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionType = PERMISSION_TYPE_NONE;
                                        pendingPermissionIndex = PERMISSION_TYPE_NONE;
                                        break;
                                    default:
                                        pendingPermissionType = PERMISSION_TYPE_NONE;
                                        pendingPermissionIndex = PERMISSION_TYPE_NONE;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = PERMISSION_TYPE_NONE;
                                pendingPermissionIndex = PERMISSION_TYPE_NONE;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionType);
            }
        } else {
            // Maps each permission type to its RingtoneManager type.
            switch (permissionType) {
                case PERMISSION_TYPE_RINGTONE:
                    setSystemSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case PERMISSION_TYPE_NOTIFICATION:
                    setSystemSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case PERMISSION_TYPE_ALARM:
                    setSystemSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            // The flow ends here after a direct set.
            pendingPermissionType = PERMISSION_TYPE_NONE;
            pendingPermissionIndex = PERMISSION_TYPE_NONE;
        }
    }

    /**
     * One listener serves both the OK and the Cancel button, distinguished by which; the cancel
     * listener covers back presses.
     */
    private void showRationale(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code equals the permission type, and the track comes from
        // pendingPermissionIndex; an empty or denied result sets nothing.
        switch (requestCode) {
            case PERMISSION_TYPE_RINGTONE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case PERMISSION_TYPE_NOTIFICATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case PERMISSION_TYPE_ALARM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Pending values are cleared after every result, granted or not.
        pendingPermissionType = PERMISSION_TYPE_NONE;
        pendingPermissionIndex = PERMISSION_TYPE_NONE;
    }

    /**
     * Sends the user to the system write-settings screen for this package with request code 50;
     * onActivityResult picks up from there.
     */
    private void requestWriteSettingsPermission(int permissionType, int position) {
        pendingPermissionType = permissionType;
        pendingPermissionIndex = position;

        showRationale(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingPermissionType = PERMISSION_TYPE_NONE;
                                pendingPermissionIndex = PERMISSION_TYPE_NONE;
                                break;
                            default:
                                pendingPermissionType = PERMISSION_TYPE_NONE;
                                pendingPermissionIndex = PERMISSION_TYPE_NONE;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = PERMISSION_TYPE_NONE;
                        pendingPermissionIndex = PERMISSION_TYPE_NONE;
                    }
                });
    }

    private boolean canWriteSettings() {
        boolean canWriteSettings = true;
        // Below Android M write access is assumed, as there is no runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        }
        return canWriteSettings;
    }

    /**
     * Receives a track info result, clears the task references at once, then posts the dialog work
     * to the UI thread handler.
     */
    void onTrackInfoLoaded(final AudioItem item, final LoadResult result) {
        infoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    // With no result, only the track title and an empty metadata block are used.
                    if (result == null || result == LoadResult.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        final String newLine = System.getProperty("line.separator");
                        // Example: item title "Morning" with song title "Tune" gives "Morning", an
                        // empty line, then "Tune".
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + newLine + newLine + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        final StringBuilder sb = new StringBuilder();

                        // The metadata block holds lines for status, current and unique listeners,
                        // peak listeners, maximum listeners and bitrate.
                        sb.append(getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(newLine);

                        sb.append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)).append(newLine);
                        sb.append(getString(R.string.metadata_peak_listeners, result.peakListeners)).append(newLine);
                        sb.append(getString(R.string.metadata_max_listeners, result.maxListeners)).append(newLine);

                        sb.append(getString(R.string.metadata_bitrate, result.bitrate));

                        trackInfoShoutcast = sb.toString();
                    }

                    // Artist, album and year are cleared so their sections are hidden; the
                    // description comes from the item, and the scroll offset restarts at the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;

                    // showDialog leads to onPrepareDialog, which fills the views from these
                    // fields.
                    showDialog(DIALOG_TRACK_INFO);

                    // The return value is discarded, and lastBadHtml is never assigned in
                    // this class.
                    isNewHtml(item.uri);
                }
            });
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // An indeterminate progress dialog is shown while fetching; cancelling it cancels the
            // task and removes the dialog.
            case DIALOG_GETTING_TRACK_INFO:
                final ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView for onPrepareDialog and
                // onSaveInstanceState.
                trackInfoView =
                        LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK and cancel both mark the dialog as closed, so it is not
                                // restored after recreation.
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
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on every showDialog, so each display of the progress dialog starts a new fetch.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_GETTING_TRACK_INFO: {
                final AudioItem audioItem = pendingTrackItem;
                if (audioItem != null) {
                    // Live items query stream info through StreamInfoTask2; otherwise the empty
                    // result goes straight to onTrackInfoLoaded.
                    if (audioItem.type.isLive()) {
                        // Always true for a non-null URI while lastBadHtml stays null, so a
                        // live stream is queried every time.
                        if (isNewHtml(audioItem.uri)) {
                            pendingTrackItem = audioItem;

                            final StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                                @Override
                                public void onResult(LoadResult result) {
                                    onTrackInfoLoaded(audioItem, result);
                                }
                            };
                            final StreamInfoTask2 streamInfoTask = new StreamInfoTask2(listener);
                            infoTask = streamInfoTask;
                            streamInfoTask.execute(audioItem.uri);
                        } else {
                            onTrackInfoLoaded(audioItem, LoadResult.empty());
                        }
                    } else {
                        pendingTrackItem = audioItem;
                        final StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult result) {
                                onTrackInfoLoaded(audioItem, result);
                            }
                        };
                        // Asset tracks are read from the app's assets by file descriptor; other
                        // tracks are fetched by URI through StreamInfoTask.
                        if (audioItem.isAsset()) {
                            final AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                            infoTask = assetInfoTask;
                            try {
                                final String audioUri = audioItem.uri;
                                final String assetDir = playlist != null ? playlist.folder : null;
                                String assetPath;
                                // The asset path is the playlist folder joined with the item URI
                                // when a folder is set, for example "music/a.mp3", or the URI
                                // alone.
                                if (assetDir != null && !"".equals(assetDir)) {
                                    assetPath = assetDir + '/' + audioUri;
                                } else {
                                    assetPath = audioUri;
                                }
                                final AssetFileDescriptor afd =
                                        getAssets().openFd(assetPath);
                                assetInfoTask.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        } else {
                            final StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                            infoTask = streamInfoTask;
                            streamInfoTask.execute(audioItem.uri);
                        }
                    }
                } else {
                    // With no pending item, such as after a restore without a fetch, the progress
                    // dialog is removed, again through a post.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }
            }
            break;
            case DIALOG_TRACK_INFO:
                // Fills the info dialog only while it is marked showing; an empty title shows the
                // "no title" text.
                if (showingTrackInfo && trackInfoView != null) {
                    final TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    {
                        final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                        final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                        final TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        // Each section shows its heading, divider and text only when its value is
                        // non-empty, and hides all three otherwise; the same pattern follows for
                        // album, year, metadata and description.
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (artistHeadingView != null) {
                                artistHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (artistLineView != null) {
                                artistLineView.setVisibility(View.VISIBLE);
                            }
                            if (artistView != null) {
                                artistView.setText(trackInfoArtist);
                                artistView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (artistHeadingView != null) {
                                artistHeadingView.setVisibility(View.GONE);
                            }
                            if (artistLineView != null) {
                                artistLineView.setVisibility(View.GONE);
                            }
                            if (artistView != null) {
                                artistView.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                        final View albumLineView = trackInfoView.findViewById(R.id.album_line);
                        final TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (albumHeadingView != null) {
                                albumHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (albumLineView != null) {
                                albumLineView.setVisibility(View.VISIBLE);
                            }
                            if (albumView != null) {
                                albumView.setText(trackInfoAlbum);
                                albumView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (albumHeadingView != null) {
                                albumHeadingView.setVisibility(View.GONE);
                            }
                            if (albumLineView != null) {
                                albumLineView.setVisibility(View.GONE);
                            }
                            if (albumView != null) {
                                albumView.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                        final View yearLineView = trackInfoView.findViewById(R.id.year_line);
                        final TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (yearHeadingView != null) {
                                yearHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (yearLineView != null) {
                                yearLineView.setVisibility(View.VISIBLE);
                            }
                            if (yearView != null) {
                                yearView.setText(trackInfoYear);
                                yearView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (yearHeadingView != null) {
                                yearHeadingView.setVisibility(View.GONE);
                            }
                            if (yearLineView != null) {
                                yearLineView.setVisibility(View.GONE);
                            }
                            if (yearView != null) {
                                yearView.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                        final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                        final TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (shoutcastHeadingView != null) {
                                shoutcastHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastLineView != null) {
                                shoutcastLineView.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastView != null) {
                                shoutcastView.setText(trackInfoShoutcast);
                                shoutcastView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (shoutcastHeadingView != null) {
                                shoutcastHeadingView.setVisibility(View.GONE);
                            }
                            if (shoutcastLineView != null) {
                                shoutcastLineView.setVisibility(View.GONE);
                            }
                            if (shoutcastView != null) {
                                shoutcastView.setVisibility(View.GONE);
                            }
                        }
                    }

                    {
                        final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                        final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                        final TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (descriptionHeadingView != null) {
                                descriptionHeadingView.setVisibility(View.VISIBLE);
                            }
                            if (descriptionLineView != null) {
                                descriptionLineView.setVisibility(View.VISIBLE);
                            }
                            if (descriptionView != null) {
                                descriptionView.setText(trackInfoDescription);
                                descriptionView.setVisibility(View.VISIBLE);
                                // The saved scroll offset is applied in a posted runnable so it
                                // lands after the text has been laid out.
                                final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    scrollView.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    scrollView.scrollTo(0, trackInfoScrollY);
                                                }
                                            });
                                }
                            }
                        } else {
                            if (descriptionHeadingView != null) {
                                descriptionHeadingView.setVisibility(View.GONE);
                            }
                            if (descriptionLineView != null) {
                                descriptionLineView.setVisibility(View.GONE);
                            }
                            if (descriptionView != null) {
                                descriptionView.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 returns from the write-settings screen; if access is now granted and a
        // request is pending, the storage permission step follows, otherwise the pending values
        // are cleared.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != PERMISSION_TYPE_NONE
                        && pendingPermissionIndex != PERMISSION_TYPE_NONE) {
                    requestStoragePermission(pendingPermissionType, pendingPermissionIndex);
                }
            } else {
                pendingPermissionType = PERMISSION_TYPE_NONE;
                pendingPermissionIndex = PERMISSION_TYPE_NONE;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isVoiceCapable() {
        // Without a TelephonyManager the device counts as voice capable; otherwise any phone type
        // other than PHONE_TYPE_NONE does.
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null ? true : tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ?
                true : false;
    }

    /**
     * Checks in order: external storage mounted, playlist present, index valid, not a live stream,
     * and a phone radio for ringtones; then SetRingtoneService is started with the item, the
     * folder and the type, and each failed check shows its own toast.
     */
    private void setSystemSound(int position, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                final AudioItem selectedAudioItem =
                        playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (selectedAudioItem != null) {
                    if (selectedAudioItem.type.isLive()) {
                        final String msg = getString(R.string.unable_to_set_live_stream,
                                getTypeLabel(type));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        if (!isVoiceCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, getString(R.string.unable_to_set_ringtone_on_wifi), Toast.LENGTH_LONG).show();
                        } else {
                            final Intent i = new Intent(this, SetRingtoneService.class);
                            i.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", selectedAudioItem);
                            i.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            i.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(i);
                        }
                    }
                } else {
                    Toast.makeText(this, getString(R.string.error_could_not_get_selected_item), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
            }
        } else {
            final String msg = getString(R.string.unable_to_set_no_external_storage,
                    getTypeLabel(type));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the ringtone, notification and alarm types have labels; any other type throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    private static boolean isExternalStorageMounted() {
        // True only in the mounted state, so read-only or absent storage counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the listening_to text from the item: the title followed by album, artist and year in
     * parentheses, joined with commas. Example: title "Song", album "Album", artist "Band" gives
     * "Song (Album, Band)"; artist alone gives "Song (Band)".
     */
    private String buildListeningText(AudioItem audioItem) {
        String listeningText = "";
        if (audioItem != null) {
            final String title = audioItem.title;
            if (title != null && title.length() > 0) {
                listeningText = title;
                final String album = audioItem.album;
                final String artist = audioItem.artist;
                final String year = audioItem.year;

                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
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
                // Streams append their URI after a space.
                if (audioItem.isStream()) {
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }
                    listeningText += audioItem.uri;
                }
            } else {
                // Without a title the URI alone is used; a null item yields the format applied to
                // an empty string.
                final String url = audioItem.uri;
                if (url != null && url.length() > 0) {
                    listeningText = audioItem.uri;
                }
            }
        }

        return getString(R.string.listening_to, listeningText);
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
    protected void onUserLeaveHint() {

    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                // Play hands the service this playlist and starts at its current index, or 0 when
                // there is no playlist.
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;

                        final Intent playIntent = new Intent(audioService.getPlayAction(), null,
                                this, audioService.getClass());
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ?
                                playlist.getCurrentIndex() : 0);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        startService(playIntent);

                        getEventName();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_f91e42832a");
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        final Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        final Intent stopIntent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case R.id.prev:
                    // When the service plays this list it moves to the previous track; otherwise
                    // only the local cursor moves and the list redraws, without starting playback.
                    if (isPlayingThisPlaylist()) {
                        final Intent prevIntent = new Intent(audioService.getPreviousAction(),
                                null, this, audioService.getClass());
                        startService(prevIntent);
                    } else if (playlist != null) {
                        playlist.previous();

                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    // Next mirrors prev: the service advances when it plays this list; otherwise
                    // the local cursor advances as a manual step.
                    if (isPlayingThisPlaylist()) {
                        final Intent nextIntent = new Intent(audioService.getNextAction(),
                                null, this, audioService.getClass());
                        startService(nextIntent);
                    } else if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);

                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle:
                    // Toggles between SEQUENTIAL and SHUFFLE with a confirming toast.
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat:
                    final Playlist.RepeatMode repeatMode = getRepeatMode();

                    // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with
                    // its own toast.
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
                    break;
                default:
                    break;
            }
        }
    }

    private void startRefreshAnimation() {
        // Without the menu item yet, the request is remembered and replayed by
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // Clearing the flag prevents a later menu build from restarting the animation.
        startProgressWhenReady = false;
    }

    private void updatePlaybackUi() {
        // The seek bar is looked up on every call because onStop nulls it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The active branch runs only when the service plays this list; otherwise every
            // control resets to the stopped, "no track" state.
            final boolean isPlayingWithService = audioService != null && isPlayingThisPlaylist();
            if (isPlayingWithService) {
                seekBar.setEnabled(true);
                final boolean hasMedia = audioService.hasTrack();
                if (hasMedia) {
                    // The seek bar range is the track duration from the service.
                    seekBar.setMax(audioService.getDuration());
                    boolean forceRefresh = false;
                    // The title is reloaded from the service when the cached view was dropped or
                    // the status is empty or "no track".
                    if (trackTitleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        forceRefresh = true;
                    }
                    if (forceRefresh) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    // Position and duration of -1 are shown as 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // Playing starts the progress chain one second later.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Seeks only on user drags, and only while the service plays this list;
                        // the time label follows the drag either way.
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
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
                // The button pair follows the service's playing state.
                setPlayPauseVisible(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayPauseVisible(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");

                setTrackTitle(getString(R.string.no_track));
                stopBlinking();

                // The list is redrawn so no row still shows a playing state.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private boolean isNewHtml(String url) {
        // True for any non-null URL that differs from lastBadHtml.
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Asks the manager to load the JSON playlist file if it is no older than the given age; the
     * answer is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylistFile(long maxPlaylistAgeMilliSecs) {
        final Intent i = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f91e42832a.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1592590857_f91e42832a_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_f91e42832a_playlist.json");
        i.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAgeMilliSecs);
        startService(i);
    }

    private void savePlaylist() {
        final Intent i = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_f91e42832a.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1592590857_f91e42832a_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_f91e42832a_playlist.json");
        // The playlist goes to the manager through its static setter rather than the intent, so it
        // is set before the save request is sent.
        Audioplayer_1592590857_f91e42832a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    private void setPlayPauseVisible(boolean isPlaying) {
        // The pause button shows only when playing and the service is on this list; in every other
        // case the play button shows.
        final boolean playing = isPlaying && isPlayingThisPlaylist();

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

    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        final ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            switch (shuffleMode) {
                // Shuffle off uses the plain icon in the inactive color; SHUFFLE keeps the current
                // icon and tints it active.
                case SEQUENTIAL:
                    shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        final ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            // Off uses the plain repeat icon in the inactive color; ONE_TRACK swaps to the
            // single-repeat icon and ALL_TRACKS keeps the plain icon, both in the active color.
            switch (repeatMode) {
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void showToast(String toastText) {
        // Empty or null text shows nothing; otherwise one Toast instance is reused, with its text
        // updated before each show.
        if (toastText != null && toastText.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(toastText);
                statusToast.show();
            }
        }
    }

    private void setTotalTime(String totalTime) {
        // The time labels are looked up lazily and cached; setting them is a no-op when the layout
        // lacks them.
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

    private void setTrackTitle(String title) {
        // statusText is saved across recreation and compared with the "no track" string elsewhere,
        // so it is updated even when no title view exists.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    // Stops the blinking and leaves the current time visible.
    private void stopBlinking() {
        if (blinker != null) {
            // The blinker is stopped only once currentTimeView has been looked up by
            // setCurrentTime.
            if (currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }
}
