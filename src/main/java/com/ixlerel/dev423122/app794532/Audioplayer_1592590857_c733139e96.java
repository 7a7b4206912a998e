/*
 * Shows one audio playlist in a RecyclerView above play, pause, previous, next, shuffle, repeat
 * and seek controls, and sends every playback command as an intent to a bound audio service. The
 * playlist is built directly from four string-array resources, unless those resources need
 * expanding. In that case a playlist manager service loads, expands or saves it and reports back
 * through local broadcasts, and each report replaces the playlist, syncs it with the service and
 * rebinds the adapter. onStart binds the audio and cache services and registers three receivers,
 * and onStop saves the playlist, unbinds the services and unregisters the receivers, so the two
 * calls must stay paired. The row context menu drives a track-info dialog fed by background
 * metadata tasks. It also drives a ringtone flow that can wait on a runtime storage permission or
 * on the system write-settings screen before it continues.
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
import android.content.res.Resources;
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

/**
 * Besides handling the control buttons as their click listener, the activity is passed to the
 * adapter as both item-click and context-menu listener. Row taps therefore arrive in onItemClick,
 * and long-press menus are built in onCreateContextMenu with the row position as the argument.
 */
public class Audioplayer_1592590857_c733139e96 extends AndromoActivity implements
        View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static final String ACTIVITY_TYPE_FOR_ANALYTICS = "Audio";
    private static final String PREFS_SUFFIX = "AudioActivity";
    /**
     * Named preferences file that holds the shuffle and repeat modes (keys PLAYLIST_MODE and
     * REPEAT_MODE). It is separate from the activity-private preferences from getPreferences,
     * which hold the list scroll index and player state.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532." + PREFS_SUFFIX;
    /**
     * File name that the playlist manager uses for LOAD, SAVE and EXPAND. It also goes into the
     * pending load intent attached to a play-from-cache request, so every path reads and writes
     * the same saved playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1592590857_c733139e96_playlist.json";
    /**
     * Assigned as the id of every playlist this activity builds, both directly in onCreate and as
     * the template in expandPlaylist, so the two builds carry the same id.
     */
    private static final String MODULE_KEY = "Audioplayer_1592590857_c733139e96/playlist_73";
    private static final String ANALYTICS_LABEL = "Audioplayer_1592590857_c733139e96";
    /**
     * CACHE_FILENAME is handed to the cache service's startLoadIfNotNotFound, and INDEX_FILENAME
     * is set as its current file, once each time the cache service connects.
     */
    private static final String CACHE_FILENAME = "Audioplayer_1592590857_c733139e96_cache.dat";
    private static final String INDEX_FILENAME = "audio_cache.dat";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate. A key renamed in one
     * place must be renamed in the other, or the value silently comes back as null, false or 0.
     */
    private static final String EXTRA_LAST_BAD7_HTML = "LastBad7Html";
    private static final String EXTRA_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String EXTRA_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String EXTRA_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String EXTRA_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String EXTRA_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String EXTRA_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String EXTRA_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String EXTRA_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String EXTRA_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String EXTRA_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String EXTRA_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String EXTRA_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String EXTRA_STATUS_TEXT = "StatusText";
    /**
     * Context-menu group ids. The group id selects the action in onContextItemSelected, while the
     * item id carries the playlist row. The ringtone, notification and alarm group values are
     * reused as permission request codes, so onRequestPermissionsResult matches them against the
     * same constants.
     */
    protected static final int CONTEXT_MENU_GRP_RINGTONE = 1;
    protected static final int CONTEXT_MENU_GRP_NOTIFICATION_SOUND = 2;
    protected static final int CONTEXT_MENU_GRP_ALARM_SOUND = 3;
    protected static final int CONTEXT_MENU_GRP_SHARE = 4;
    protected static final int CONTEXT_MENU_GRP_TRACK_INFO = 6;
    protected static final int CONTEXT_MENU_GRP_PLAY_FROM_CACHE = 11;
    protected static final int CONTEXT_MENU_GRP_DOWNLOAD = 12;
    protected static final int CONTEXT_MENU_GRP_CANCEL_DOWNLOAD = 13;
    protected static final int CONTEXT_MENU_GRP_PLAY = 14;
    protected static final int CONTEXT_MENU_GRP_PLAY_NOW = 15;
    protected static final int CONTEXT_MENU_GRP_PAUSE = 16;
    protected static final int CONTEXT_MENU_GRP_STOP = 17;
    protected static final int CONTEXT_MENU_GRP_RESTART = 18;
    protected static final int CONTEXT_MENU_GRP_DELETE_DOWNLOAD = 19;
    /**
     * Ids for the managed dialogs created in onCreateDialog and filled in onPrepareDialog.
     * DIALOG_GETTING_TRACK_INFO is the progress dialog shown while metadata is fetched.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Request code for the system write-settings screen. onActivityResult checks it and, if
     * writing is now allowed, resumes the pending ringtone request.
     */
    private static final int OPEN_WRITE_SETTINGS_REQUEST = 50;
    private static boolean initialFlag = true;
    /**
     * Static, so every instance of this activity shares one checker. isParentReachable asks it
     * with the key "material".
     */
    private static ParentChecker parentReachability = new ParentChecker();
    /**
     * Passed to AppLabels.getLabel to build the fallback share text when no track description is
     * available.
     */
    int sourceId = -1;

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return ACTIVITY_TYPE_FOR_ANALYTICS;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_c733139e96_activity_title);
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
     * The layout must contain the music_controls stub, the recycler and contentAdLayout, because
     * onCreate looks up all three. The recycler is used without a null check.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Remembers which context-menu group and row a ringtone request is for while a permission
     * dialog or the settings screen is open. A value of -1 in either field means nothing is
     * pending, and every outcome of the flow resets both to -1.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;
    /**
     * Set only in onServiceConnected from the binder, and cleared in onDestroy. Until the
     * connection arrives it is null, which is why nearly every playback path checks it first.
     */
    private AudioService audioService;
    /**
     * Refreshed from the podcast preferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private LocalBroadcastManager broadcastManager;
    /**
     * Each receiver is non-null exactly while it is registered. onStart registers only when the
     * field is null, and onStop unregisters and nulls it, so a start/stop cycle never registers
     * one twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * A single Toast is reused, so quick repeated taps on shuffle or repeat replace the message
     * instead of queuing new toasts.
     */
    private Toast toast = null;
    /**
     * Initial colors that applyThemeColor overwrites during onCreate. The secondary color tints
     * the shuffle and repeat indicators while they are off.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int swatchColor;

    /**
     * Views that are looked up lazily and cached. Each may stay null if the inflated controls
     * layout lacks that id, so every user checks for null.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView timeTotalView;
    private TextView timeCurrentView;
    private TextView trackTitleView;
    /**
     * The last text passed to setTrackTitle. It is kept even when the title view is missing, saved
     * in the instance state, and compared with the no_track string to decide whether the title
     * needs refreshing or clearing.
     */
    private String statusText;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * The playlist shown in the list. It can be replaced by a manager broadcast or by the
     * service's own instance on connection, and stays null until the first build or load finishes.
     */
    private Playlist playlist;
    /**
     * True when the track resources need the playlist manager. It selects the load/expand path in
     * onCreate, the reload in onRestart, the save in onStop and whether the refresh menu item is
     * kept.
     */
    private boolean playlistExpandable;
    private MetadataTask trackInfoLoader;
    /**
     * State of the track-info dialog. It survives recreation through the saved instance state so
     * the dialog can be refilled with the same text and scroll offset.
     */
    boolean showingTrackInfo;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist,
            trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The item whose metadata is being fetched. A non-null value means the progress dialog is
     * pending, and it is saved as a parcelable so a recreated activity can restart the fetch from
     * onPrepareDialog.
     */
    AudioItem pendingTrack;
    /**
     * The running metadata task. It is cancelled when the activity is destroyed or the progress
     * dialog is cancelled, and cleared by showTrackInfo once a result arrives.
     */
    TrackInfoTask metadataTask;
    /**
     * Compared in isNewHtml. A live item whose URI equals this value skips the network fetch and
     * shows an empty result instead. The field is volatile because task callbacks may touch this
     * state off the main thread.
     */
    volatile String lastBadHtml;


    /**
     * needRefreshAction keeps the refresh menu item. startProgressWhenReady records a request to
     * show the refresh spinner made before the menu existed, and onCreateOptionsMenu acts on it
     * once refreshMenuItem is found.
     */
    private boolean needRefreshAction;
    private boolean startProgressWhenReady;
    private MenuItem refreshMenuItem;

    /**
     * serviceBound turns true on connection. serviceStarting covers the gap between bindService
     * and the connection, and together they stop onStart and playTrack from binding twice.
     */
    private boolean serviceBound = false;
    private boolean serviceStarting = false;
    /**
     * Set from the result of bindService, so a failed bind stays false and is retried on the next
     * onStart.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    /**
     * autoPlayFirst asks for track 0 to start once both the playlist and the service are ready, on
     * a fresh launch that did not come from the notification. autoPlayIndex holds an explicit
     * track from the launch intent and takes precedence. Both are consumed on the first attempt.
     */
    private boolean autoPlayFirst;
    private int autoPlayIndex = -1;
    /**
     * Set when the activity hands over a non-configuration instance during a configuration change,
     * and cleared again in onPause.
     */
    private boolean configChanging;

    /**
     * Created with the activity on the main thread. Task callbacks post through it so dialog
     * changes run on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Feature switches that start false. They decide which ringtone, notification, alarm and share
     * entries the row context menu offers, and whether the share action appears in the options
     * menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    private boolean shareMenuEnabled = false;

    /**
     * Display rotation recorded when the activity is created.
     */
    private int lastRotation = -1;

    /**
     * Background cache reconciliation task. onStop cancels it with interruption and drops the
     * reference.
     */
    private CacheSyncTask syncTask;

    /**
     * Builds the UI, restores saved state, and either builds the playlist from resources or starts
     * or joins a playlist-manager load. The services are not bound yet at this point, so any
     * auto-play waits for onServiceConnected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained before anything else because onStart registers all three receivers with this
        // manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1592590857_c733139e96_activity_title);

        // Inflates the controls into the stub. NO_ID keeps the inflated root's own id instead of
        // replacing it. If inflation returns nothing the stub is hidden so it takes no space.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) stub.setVisibility(View.GONE);
        }

        // Each control is optional: findViewById returns null when the layout lacks that id, and
        // the listener is attached only to buttons that exist.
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
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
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
        // Fixed size lets RecyclerView skip re-measuring itself when only row contents change,
        // which happens on each notifyDataSetChanged from a state broadcast.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean showingTrackInfoFromInstanceState = false;
        boolean gettingTrackInfoFromInstanceState = false;
        // Restores state only when the activity is being recreated. On a fresh launch every
        // track-info field and flag keeps its default.
        if (savedInstanceState != null) {
            // The chained assignment sets both the field and the local copy that later decides the
            // load age.
            showingTrackInfoFromInstanceState = showingTrackInfo
                    = savedInstanceState.getBoolean(EXTRA_SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(EXTRA_LAST_BAD7_HTML);
            // A restored pending track means a fetch was interrupted. The system re-shows the
            // managed progress dialog, and onPrepareDialog restarts the fetch from this field.
            pendingTrack = savedInstanceState.getParcelable(EXTRA_GETTING_TRACK_INFO);
            if (pendingTrack != null) {
                gettingTrackInfoFromInstanceState = true;
            }
            trackInfoTitle = savedInstanceState.getString(EXTRA_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(EXTRA_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(EXTRA_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(EXTRA_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(EXTRA_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(EXTRA_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(EXTRA_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(EXTRA_STATUS_TEXT);
            // Reapplies the saved title to the freshly inflated view. setTrackTitle also stores it
            // back into statusText.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean(EXTRA_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedInstanceState.getBoolean(EXTRA_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE);
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The auto-play track is taken from the launch intent only on a fresh creation, so a
            // rotation does not restart playback. For example, a launch with AutoPlayTrack=3 gives
            // 3, while a recreated activity gets -1.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Launches from the notification return to a session that is already running, so they
        // never auto-start track 0.
        autoPlayFirst = savedInstanceState == null && !fromNotification;

        // Starts a load or build only while the manager is idle. If it is already loading or
        // expanding, this activity waits for that work's broadcast instead of starting a second
        // one.
        if (!Audioplayer_1592590857_c733139e96_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_c733139e96_track_types, R.array.Audioplayer_1592590857_c733139e96_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Passes a max age of 0 when the track-info dialog was showing or a fetch was
                // pending, otherwise 86,400,000 ms, which is 24 hours.
                loadPlaylist(showingTrackInfo || showingTrackInfoFromInstanceState
                        || gettingTrackInfoFromInstanceState ? 0L : 86400000L);
            } else {
                // Non-expandable path: the four parallel resource arrays (files, titles,
                // descriptions, types) are turned into the playlist here and now, with shuffle and
                // repeat taken from the saved preferences.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = MODULE_KEY;
                Playlist.PlaylistExpander sources = expander.addTracks(
                        this,
                        R.array.Audioplayer_1592590857_c733139e96_track_files,
                        R.array.Audioplayer_1592590857_c733139e96_track_titles,
                        R.array.Audioplayer_1592590857_c733139e96_track_descriptions,
                        R.array.Audioplayer_1592590857_c733139e96_track_types);
                sources.loadMode = Playlist.LoadMode.AUTOMATIC;
                sources.shuffleMode = currentShuffleMode();
                sources.repeatMode = currentRepeatMode();
                sources.creatorId = getClass().getName();
                playlist = sources.build();

                // Attaches the adapter right away. The service is normally not connected yet in
                // onCreate, so the auto-play part of bindAdapter usually waits for
                // onServiceConnected.
                bindAdapter();
            }
        } else {
            // When joining a load already in progress, the flags are recomputed only on a fresh
            // launch. A recreated activity keeps the values it restored above.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_c733139e96_track_types, R.array.Audioplayer_1592590857_c733139e96_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner for an expansion already running. The menu usually does not exist
            // yet, so startRefreshing only records startProgressWhenReady for onCreateOptionsMenu.
            if (Audioplayer_1592590857_c733139e96_PlaylistManager.isExpanding(this)) {
                startRefreshing();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // White is the sentinel for no explicit color, so the colors come from the toolbar theme.
        applyThemeColor(Color.WHITE);
    }

    /**
     * Chooses the primary color, either the given one or, for the white sentinel, the toolbar
     * theme's primary. It then derives the secondary color from it and tints the controls:
     * playback buttons and time and title texts take the primary color, the shuffle and repeat
     * indicators the secondary. With the sentinel and no toolbar theme, primaryColor keeps its
     * previous value.
     */
    private void applyThemeColor(int color) {
        if (color == Color.WHITE) {
            // No color given: take the primary color from the toolbar theme; the secondary color
            // starts from the primary one.
            int themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeId));
            }
        } else {
            primaryColor = color;
        }
        // The secondary color falls back to the primary when no toolbar theme is found.
        secondaryColor = primaryColor;
        int themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeId), primaryColor);
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(primaryColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(primaryColor);
        }
    }

    /**
     * White again means no usable swatch. Only then is the controls background left untouched. The
     * text color is forwarded either way, and applyThemeColor treats white as a request to use the
     * theme.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarSwatchColor, int textColor) {
        if (toolbarSwatchColor != Color.WHITE) {
            swatchColor = toolbarSwatchColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                final int secondColor = swatchColor;
                controlsLayout.setBackgroundColor(secondColor);
            }
        }
        applyThemeColor(textColor);
    }

    /**
     * Builds the analytics event name by lower-casing the activity type and appending "_event", so
     * "Audio" gives "audio_event".
     */
    private static String trackEvent() {
        String category = ACTIVITY_TYPE_FOR_ANALYTICS;
        return category.toLowerCase() + "_event";
    }

    /**
     * Binds both services and registers the receivers at the start of each visible period, then
     * draws the player state. onStop undoes each step.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Binds only when not already bound or binding. The START action with player type 0 is the
        // first request the service sees, and BIND_AUTO_CREATE creates the service if it is not
        // running.
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // bindService returns false if the cache service cannot be found. In that case cacheBound
        // stays false and the bind is retried on the next start.
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // The receivers are registered with the local broadcast manager, so they only get intents
        // sent in-process through the same manager.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c733139e96.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c733139e96.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c733139e96.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c733139e96.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c733139e96.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // Draws the controls from the current state. Before the service connects this shows the
        // idle state: a disabled seek bar, 0:00 times and the no_track title.
        updatePlayerState();
    }

    /**
     * Coming back from the stopped state, an expandable playlist is refreshed from the manager's
     * recorded status. EXPANDED re-runs the expansion, and SAVED reloads the file with the 24-hour
     * max age. Any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_c733139e96_PlaylistManager.readStatus(this);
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

    /**
     * Persists the scroll position and player state on every pause, so restoreListIndex can return
     * to the same row after the activity is recreated.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePosition();
        configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Tears down what onStart set up. An expandable playlist is saved first, unless the manager is
     * already saving or expanding. Unbinding leaves the service running if startService was used
     * for playback.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audioplayer_1592590857_c733139e96_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        // serviceStarting is reset together with serviceBound, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            audioCacheService = null;
        }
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
        // Dropping the cached title view and seek bar makes setTrackTitle and updatePlayerState
        // look them up again. updatePlayerState also treats a null title view as a sign that the
        // title needs refreshing.
        trackTitleView = null;
        seekBar = null;

        // Collapses the spinner and clears any deferred request to show it.
        stopRefreshing();
    }

    /**
     * Cancels the metadata fetch before the activity goes away, so its callback has no task left
     * to finish. It also drops the service and pending-track references.
     */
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

    /**
     * Records that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track-info dialog state, the pending fetch, the refresh flags and the status text
     * so that onCreate can restore them after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending track is written only while a fetch is in progress, so onCreate reads null,
        // and restarts nothing, once a fetch has finished.
        if (pendingTrack != null) {
            outState.putParcelable(EXTRA_GETTING_TRACK_INFO, pendingTrack);
        }
        outState.putString(EXTRA_LAST_BAD7_HTML, lastBadHtml);

        outState.putBoolean(EXTRA_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live dialog view only while the dialog is showing.
        // Otherwise the key is not written, and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(EXTRA_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(EXTRA_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(EXTRA_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(EXTRA_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(EXTRA_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(EXTRA_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(EXTRA_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(EXTRA_START_PROGRESS_WHEN_READY, startProgressWhenReady);
        outState.putBoolean(EXTRA_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(EXTRA_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(EXTRA_STATUS_TEXT, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the track resources and to save the
     * result. The outcome comes back as a PLAYLIST_EXPANDED or ERROR broadcast, handled in
     * PlaylistManagerReceiver, and the spinner shows until then.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c733139e96.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1592590857_c733139e96_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = MODULE_KEY;
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = currentShuffleMode();
        expander.repeatMode = currentRepeatMode();
        expander.creatorId = getClass().getName();
        // The template with this screen's id, load mode and current shuffle and repeat modes is
        // set as the manager's current playlist before the EXPAND intent is sent.
        Audioplayer_1592590857_c733139e96_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1592590857_c733139e96_track_files);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1592590857_c733139e96_track_titles);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1592590857_c733139e96_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1592590857_c733139e96_track_types);
        // SAVE_AFTER_EXPANDING is set, which is why the PLAYLIST_EXPANDED handler does not call
        // savePlaylist itself while the LOADED handler does.
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshing();
    }

    /**
     * Creates the adapter on first use and otherwise swaps its playlist, then scrolls to the saved
     * row. If both playlist and service are ready it also performs the one-time auto-play: an
     * explicit launch track first, otherwise track 0 for a fresh launch.
     */
    private void bindAdapter() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_c733139e96));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        restoreListIndex();

        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-play starts only while the service is stopped or preparing, or is paused on
                // a different playlist, so a track that is already playing is not interrupted.
                if (audioService.isStopped() || audioService.isPreparing() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayIndex);
                }
                // The launch track is consumed even when the play is skipped. For example, with
                // the service paused on this same playlist and autoPlayIndex 2, nothing starts and
                // the index becomes -1.
                autoPlayIndex = -1;
            } else if (autoPlayFirst) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPreparing() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            } else {
                // With neither auto-play request pending there is nothing to clear, so the method
                // returns without touching autoPlayFirst.
                return;
            }
            autoPlayFirst = false;
        }
    }

    /**
     * Plays the tapped row and logs a Play event. Negative positions, such as RecyclerView's
     * NO_POSITION (-1) for a row that has been detached, are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) return;
        playTrack(position);

        trackEvent();
        getActivityTitleForAnalytics();
        Analytics.logEvent(ACTIVITY_TYPE_FOR_ANALYTICS, "Play", ANALYTICS_LABEL);
    }

    /**
     * Moves the playlist cursor to the row, hands the playlist to the service and asks it to play
     * that index. startService is used so playback keeps running after this activity unbinds. If
     * the service is not bound yet, the same intent is used to bind it.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            // The cursor moves even when the method then returns because the item or the service
            // is missing, so the list highlight can change without playback starting.
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = playlistAdapter != null ? playlistAdapter.getItem(position) : null;
        if (item == null || audioService == null) return;

        audioService.setPlaylist(playlist);
        // Start position 0 and keep-position off make the chosen track start from its beginning
        // instead of a remembered offset.
        audioService.startPosition = 0;
        audioService.setKeepPosition(false);

        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
        startService(playIntent);
        // Clearing the cached title view makes updatePlayerState refresh the title from the
        // service's now-playing text.
        trackTitleView = null;
        if (!serviceBound) {
            serviceStarting = true;
            bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updatePlayerState();
        }
    }

    /**
     * Handles the audio service connection. It takes the service from the binder, reconciles the
     * two playlists, performs any pending auto-play and redraws the controls and indicators.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // The service is read through the binder's reference, and the code that follows checks
            // it for null again.
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            updatePlayerState();
            isDebugLogging();

            // When the service is paused on this playlist the blinking of the current time is
            // stopped, as the Paused state broadcast does.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                stopBlink();
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // Service has a non-empty playlist. If it matches this activity's playlist,
                    // use the service's copy.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // After this assignment the activity and the service share one Playlist
                        // object, so cursor and mode changes made by either side are seen by the
                        // other.
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        // Keep-position is taken from isCacheFeatureEnabled, which returns false,
                        // so playback here does not resume from a remembered offset.
                        audioService.setKeepPosition(isCacheFeatureEnabled());
                        isCacheFeatureEnabled();
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // Service has no playlist. Set to this activity's playlist.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(isCacheFeatureEnabled());
                }
                isCacheFeatureEnabled();
                // Computed after the reconciliation above, so it is true when either branch has
                // made the two playlists the same.
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Same auto-play rules as bindAdapter, but both flags are cleared once any attempt
                // is made, because the connection is the last point where the two could still be
                // waiting.
                if (autoPlayIndex >= 0) {
                    if (audioService.isStopped() || audioService.isPreparing() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    if (audioService.isStopped() || audioService.isPreparing() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(0);
                    }
                    autoPlayFirst = false;
                }
            }

            updateIndicators();
        }

        // Only the bound flag is cleared. audioService keeps its last reference, and the next
        // onStart binds again because serviceBound is false.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * When the cache service connects, it is pointed at the index file and asked to load the cache
     * file. On disconnect the bound flag is cleared together with the track-info loader.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile(INDEX_FILENAME);
            audioCacheService.startLoadIfNotNotFound(CACHE_FILENAME);
            isCacheFeatureEnabled();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            trackInfoLoader = null;
            isCacheFeatureEnabled();
        }
    };

    /**
     * Private named preferences, shared by every instance of this activity, that hold the shuffle
     * and repeat modes.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service and the playlist, redraws the indicator and persists
     * the mode name. commit writes synchronously, so the saved value is in place before
     * currentRepeatMode reads it again. Only a non-empty message is shown as a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);

        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, then
     * persists it under PLAYLIST_MODE. Choosing SHUFFLE reorders the activity list at once.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's list is shuffled only when hasSameOrder reports an order that
                // differs from the activity's list, or when the activity has no playlist. When
                // both sides hold the same object, the reordering above is therefore not repeated.
                if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The saved preference wins. savedRepeatMode supplies OFF when the key is missing, so the
     * fallbacks to the playlist, the service and finally OFF are reached only when no preferences
     * object is returned.
     */
    private Playlist.RepeatMode currentRepeatMode() {
        Playlist.RepeatMode mode = savedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF; // default
            }
        }
        return mode;
    }

    /**
     * Same order of lookup as currentRepeatMode: the saved preference, then the playlist, then the
     * service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode mode = savedShuffleMode();
        if (mode == null) {
            if (null != playlist) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL; // default
            }
        }
        return mode;
    }

    /**
     * Reads the stored enum name. valueOf throws IllegalArgumentException for a name that is not a
     * RepeatMode constant, so renaming a constant breaks preferences already saved under the old
     * name.
     */
    private Playlist.RepeatMode savedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            String repeatModeStr = settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(repeatModeStr);
        }
        return mode;
    }

    /**
     * Like savedRepeatMode, valueOf requires the stored string to be an exact ShuffleMode constant
     * name, with SEQUENTIAL as the default for a missing key.
     */
    private Playlist.ShuffleMode savedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            String modeStr = settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(modeStr);
        }
        return mode;
    }

    /**
     * Scrolls to the row saved by savePosition in the activity-private preferences, or to row 0
     * when nothing has been stored yet.
     */
    private void restoreListIndex() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings == null) return;
        int listIndex = settings.getInt("listIndex", 0);
        if (layoutManager != null) {
            layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Stores the first fully visible row, plus the playlist's player state and current index, in
     * the activity-private preferences. For example, with rows 7 to 12 fully visible, listIndex
     * becomes 7.
     */
    private void savePosition() {
        if (layoutManager == null) return;
        int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        // NO_POSITION means no row is fully visible, for example on an empty list; 0 is stored
        // instead.
        if (firstVisiblePosition == RecyclerView.NO_POSITION) {
            firstVisiblePosition = 0;
        }
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) return;
        editor.putInt("listIndex", firstVisiblePosition);
        if (playlist != null) {
            editor.putString("playerState", playlist.playerState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        // commit writes synchronously, so the values are on disk before the pause completes.
        editor.commit();
    }

    /**
     * Inflates the options menu and strips it to what this screen supports. Share stays only when
     * enabled, and refresh only when the playlist is expandable. The refresh item is kept in
     * refreshMenuItem so the spinner can be driven later, and a spinner requested before the menu
     * existed is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshing();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Passes the menu to the superclass's three-argument overload so the base activity can add
        // its own items.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the radio entries that match the current modes each time the menu opens. Any shuffle
     * mode other than SEQUENTIAL checks "on", and any repeat mode besides ONE_TRACK and ALL_TRACKS
     * checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenuItem != null) {
            SubMenu shuffleModeSubMenu = shuffleModeMenuItem.getSubMenu();
            if (shuffleModeSubMenu != null) {
                int mode = (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem item = shuffleModeSubMenu.findItem(mode);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        final MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            SubMenu repeatModeSubMenu = repeatModeMenuItem.getSubMenu();
            if (repeatModeSubMenu != null) {
                Playlist.RepeatMode mode = currentRepeatMode();
                int menuItemId;
                switch (mode) {
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = repeatModeSubMenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the options menu. Stop and refresh go to the services, share builds a text from the
     * current track, and the mode entries change shuffle or repeat. The shuffle entries leave
     * handled false, so the item is also passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass()));
                }
                handled = true;
                break;
            // Saves the scroll position before the list is rebuilt, so rebinding the expanded
            // playlist returns to the same row.
            case R.id.refresh: {
                savePosition();
                expandPlaylist();

                trackEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent(ACTIVITY_TYPE_FOR_ANALYTICS, "Refresh", ANALYTICS_LABEL);
                handled = true;
                break;
            }
            case R.id.share: {
                String msg = "";
                // The share text is the now-playing text, skipped when it is empty or the no_track
                // placeholder, followed by the URI when the current item is a stream. Without a
                // service track, the playlist's current item is described instead. For example,
                // now-playing "Song" on a stream gives the listening_to text for "Song", then a
                // space and the stream URI.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isStream()) {
                        if (msg.length() > 0) {
                            msg += " ";
                        }
                        msg += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    msg = describeTrack(playlist.getCurrentItem());
                }
                // Falls back to a listening_to message built from the app label when neither
                // source produced any text.
                if (msg.length() == 0) {
                    msg = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(share);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat can be changed from the menu only once a playlist exists, and the item
                // counts as handled only then.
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
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True only when both the service and the playlist exist and isSamePlaylist matches them. The
     * receivers and the control buttons use it to ignore a service that is playing some other
     * playlist.
     */
    private boolean isPlayingCurrentPlaylist() {
        boolean isSame = false;
        if (audioService != null && playlist != null) {
            isSame = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return isSame;
    }

    /**
     * Builds the long-press menu for one row. Each entry uses the action as its group and the row
     * position as its item id, which onContextItemSelected decodes. An invalid position leaves the
     * menu empty.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist == null) return;
        if (!playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(CONTEXT_MENU_GRP_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also requires telephony, because a device without a phone cannot ring
        // for calls.
        if (ringtoneEnabled && hasPhoneService()) {
            menu.add(CONTEXT_MENU_GRP_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(CONTEXT_MENU_GRP_NOTIFICATION_SOUND, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(CONTEXT_MENU_GRP_ALARM_SOUND, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }

        if (shareEnabled) {
            menu.add(CONTEXT_MENU_GRP_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dispatches a context-menu choice by its group id, with the row taken from the item id. Every
     * handled group returns true, and unknown groups or a -1 id are passed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            case CONTEXT_MENU_GRP_TRACK_INFO: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        // Only the pending track is recorded here. Showing the managed dialog
                        // calls onPrepareDialog, which starts the actual metadata fetch.
                        pendingTrack = selectedItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            }
            case CONTEXT_MENU_GRP_RINGTONE:
                if (ringtoneEnabled) {
                    // On API 23 and later, changing system sounds needs write-settings access.
                    // Without it the user is sent to the settings screen first, and
                    // onActivityResult resumes the request.
                    if (canWriteSettings()) {
                        requestRingtone(CONTEXT_MENU_GRP_RINGTONE, position);
                    } else {
                        requestWriteSettings(CONTEXT_MENU_GRP_RINGTONE, position);
                    }
                }
                break;
            case CONTEXT_MENU_GRP_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestRingtone(CONTEXT_MENU_GRP_NOTIFICATION_SOUND, position);
                    } else {
                        requestWriteSettings(CONTEXT_MENU_GRP_NOTIFICATION_SOUND, position);
                    }
                }
                break;
            case CONTEXT_MENU_GRP_ALARM_SOUND:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestRingtone(CONTEXT_MENU_GRP_ALARM_SOUND, position);
                    } else {
                        requestWriteSettings(CONTEXT_MENU_GRP_ALARM_SOUND, position);
                    }
                }
                break;
            case CONTEXT_MENU_GRP_SHARE: {
                Intent share = null;
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            String msg = describeTrack(selectedItem);
                            if (msg.length() == 0) {
                                msg = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                            }
                            share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, msg);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (share != null) {
                        startActivity(share);
                    }
                }
                break;
            }
            case CONTEXT_MENU_GRP_PLAY_FROM_CACHE: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                        // A fresh request code is taken for each PendingIntent. Two PendingIntents
                        // whose intents differ only in extras would otherwise match and resolve to
                        // the same one, losing this row's track index.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = selectedItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1592590857_c733139e96_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                        }
                        // The play intent carries a pending LOAD intent for this screen's playlist
                        // file, so the service can reload the playlist when the download finishes.
                        Intent loadIntent = Audioplayer_1592590857_c733139e96_PlaylistManager.createLoadIntent(this,
                                PLAYLIST_FILENAME);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // Download the track, then play it.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(selectedItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent enqueueIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                enqueueIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                                enqueueIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                enqueueIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(enqueueIntent);
                            }
                            trackEvent();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent(ACTIVITY_TYPE_FOR_ANALYTICS, "Play", ANALYTICS_LABEL);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case CONTEXT_MENU_GRP_DOWNLOAD: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null
                            && selectedItem.isDownloadable()
                            && !selectedItem.type.isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(selectedItem.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            }
            case CONTEXT_MENU_GRP_CANCEL_DOWNLOAD: {
                // Cancelling needs the bound cache service. Without one the choice is silently
                // ignored.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            }
            case CONTEXT_MENU_GRP_PLAY:
            case CONTEXT_MENU_GRP_PLAY_NOW: {
                playTrack(position);
                trackEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent(ACTIVITY_TYPE_FOR_ANALYTICS, "Play", ANALYTICS_LABEL);
                break;
            }
            case CONTEXT_MENU_GRP_PAUSE:
                // Pause and stop act only when the row is the track the service is currently
                // playing from this same playlist.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case CONTEXT_MENU_GRP_STOP:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Restart rewinds the row to the start. For the track currently playing it seeks the
            // player to 0 and clears the cached progress, and for any other row it clears only the
            // cached progress. The rows are redrawn only if something changed.
            case CONTEXT_MENU_GRP_RESTART:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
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
            case CONTEXT_MENU_GRP_DELETE_DOWNLOAD: {
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(selectedItem.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Records the pending request, then makes sure external storage may be written. If the
     * permission is missing, it either explains and asks, or asks directly, using the group id as
     * request code, and returns. The result continues in onRequestPermissionsResult. With the
     * permission granted, the group is mapped to its RingtoneManager type and applied immediately.
     */
    private void requestRingtone(int type, int position) {
        pendingRingtoneType = type;
        pendingItemIndex = position;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int whichButton) {
                                switch (whichButton) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Reads pendingRingtoneType when the button is pressed,
                                        // which is the group recorded by the enclosing call.
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_c733139e96.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingRingtoneType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                    }
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
            return;
        }

        // Maps each context-menu group to the matching RingtoneManager type. Any other value
        // applies nothing and only clears the pending state.
        switch (type) {
            case CONTEXT_MENU_GRP_RINGTONE:
                applyRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case CONTEXT_MENU_GRP_NOTIFICATION_SOUND:
                applyRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case CONTEXT_MENU_GRP_ALARM_SOUND:
                applyRingtone(position, RingtoneManager.TYPE_ALARM);
                break;
        }
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    /**
     * The same listener receives both buttons and tells them apart by the whichButton value.
     * Cancelling with back or an outside tap goes to the separate cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * The request code is the context-menu group passed to requestPermissions. The sound is
     * applied only when the first result is granted. The pending state is cleared on every path,
     * including codes forwarded to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CONTEXT_MENU_GRP_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_MENU_GRP_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_MENU_GRP_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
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
     * Explains why write-settings access is needed. OK opens the system screen for this package
     * and keeps the pending request for onActivityResult, while cancel or dismissal clears it.
     */
    private void requestWriteSettings(int type, int position) {
        pendingRingtoneType = type;
        pendingItemIndex = position;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Open the system screen where the user can allow writing settings.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                                startActivityForResult(intent, OPEN_WRITE_SETTINGS_REQUEST);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                                break;
                            default:
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                    }
                }
        );
    }

    /**
     * Before API 23 (M) there is no runtime write-settings check, so writing is treated as
     * allowed.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(this) : true;
    }

    /**
     * True for a non-null value that differs from lastBadHtml. A null value gives false, which
     * makes a live item skip the fetch.
     */
    private boolean isNewHtml(String html) {
        return html != null  && !html.equals(lastBadHtml);
    }

    /**
     * Clears the task and pending-track state at once, then posts the UI work to the main thread:
     * close the progress dialog, fill the fields, reset the scroll to the top and show the info
     * dialog.
     */
    private void showTrackInfo(final AudioItem item, final LoadResult result) {
        metadataTask = null;
        pendingTrack = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillTrackInfo(item, result);
                    // A new result always opens at the top. A saved offset is reapplied only
                    // through recreation, because onCreate restores the field.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields from an item and an optional result. The empty-result check compares
     * references with the LoadResult.empty() value. Artist, album and year are cleared in both
     * branches, so the dialog hides those sections.
     */
    private void fillTrackInfo(AudioItem item, LoadResult result) {
        if (result != null && result != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // For example, item title "Radio" with song title "Tune" gives "Radio", two line
            // separators, then "Tune". An empty song title leaves just the item title.
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // The listener block has one line each for status (online when status is non-zero),
            // current and unique listeners, peak, maximum and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(getString(result.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            result.currentListeners, result.uniqueListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            result.peakListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            result.maxListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            result.bitrate))
                    .toString();
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    private View trackInfoView;

    /**
     * Creates the two managed dialogs. The progress dialog's cancel stops the fetch, and
     * removeDialog discards it so that the next showDialog creates it again and onPrepareDialog
     * runs. The info dialog's view is kept in trackInfoView, where onPrepareDialog and
     * onSaveInstanceState find its fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog dlg = new ProgressDialog(this);
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrack = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                return dlg;
            }
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Both OK and cancel clear the flag, so a later recreation does
                                // not reopen a dialog the user has closed.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * Runs each time a managed dialog is shown, and again when one is restored after recreation.
     * It fills the info dialog from the saved fields, or starts the metadata fetch for
     * pendingTrack.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                // Each section below shows its heading, divider line and text only when its value
                // is non-empty, and hides all three otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            tv.setText(trackInfoTitle);
                        } else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    View descHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descLine = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descHeading != null) {
                            descHeading.setVisibility(View.VISIBLE);
                        }
                        if (descLine != null) {
                            descLine.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the new description text has
                            // been laid out. Scrolling earlier would be clamped to the old content
                            // height.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descHeading != null) {
                            descHeading.setVisibility(View.GONE);
                        }
                        if (descLine != null) {
                            descLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                final AudioItem item = pendingTrack;
                if (item != null) {
                    // Live items are fetched with StreamInfoTask2 unless their URI fails
                    // isNewHtml, in which case the dialog opens at once with the empty result and
                    // no listener block.
                    if (item.type.isLive()) {
                        if (isNewHtml(item.uri)) {
                            pendingTrack = item;
                            StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
                                @Override
                                public void onResult(LoadResult result) {
                                    showTrackInfo(item, result);
                                }

                                @Override
                                public void onError(String source, int code) {
                                    // On error the dialog still opens with a null result, showing
                                    // only the item title and description.
                                    showTrackInfo(item, null);
                                }
                            };
                            StreamInfoTask2 task = new StreamInfoTask2(callback);
                            metadataTask = task;
                            task.execute(item.uri);
                        } else {
                            showTrackInfo(item, LoadResult.empty());
                        }
                    } else {
                        pendingTrack = item;
                        StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult result) {
                                showTrackInfo(item, result);
                            }

                            @Override
                            public void onError(String source, int code) {
                                showTrackInfo(item, null);
                            }
                        };
                        // Asset tracks are opened from the app's assets, prefixed with the
                        // playlist folder when it is non-empty. For example, folder "music" and
                        // URI "a.mp3" give "music/a.mp3".
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(callback);
                            metadataTask = task;
                            try {
                                String uri = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                                AssetFileDescriptor descriptor = getAssets().openFd(path);
                                task.execute(descriptor);
                            } catch (IOException e) {
                                e.printStackTrace();
                                metadataTask = null;
                                pendingTrack = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTrackInfo(item, null);
                                        }
                                    });
                                }
                            }
                        } else {
                            // Any other non-live item is read with StreamInfoTask from its URI.
                            StreamInfoTask task = new StreamInfoTask(callback);
                            metadataTask = task;
                            task.execute(item.uri);
                        }
                    }
                } else {
                    // No pending item, for example when the dialog is restored after its fetch
                    // already finished, so the leftover progress dialog is simply closed.
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OPEN_WRITE_SETTINGS_REQUEST) {
            if (canWriteSettings()) {
                // Yes, allowed to write.
                if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                    requestRingtone(pendingRingtoneType, pendingItemIndex);
                }
            } else {
                // Not allowed to write.
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Updates the controls from the audio service's broadcasts, but only while the service is
     * playing this activity's playlist. Broadcasts about any other playlist return at once.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // valueOf requires the STATE extra to be an exact PlaybackState name, and a
                // missing extra throws.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing shows the service's title and the pause button, starts the blink
                    // and rewinds the seek bar and time to 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        startBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        startBlink();

                        // On stop the title is blanked, unless it already shows the no_track
                        // placeholder.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        isPlayerStateUpdateEnabled();
                        // Playing re-reads duration and position through updatePlayerState, which
                        // also restarts the one-second progress updates.
                        updatePlayerState();
                        updatePlayPauseButtons(true);
                        startBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        stopBlink();
                        break;
                    default:
                        break;
                }
                // Every state change redraws all rows, so the adapter can reflect the new state on
                // the current row.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The seek bar and time label follow the service's reported position in
                    // milliseconds, formatted by TimeFormatter.
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    isDebugLogging();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingTextEnabled();
                String trackTitle = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                if (trackTitle != null && trackTitle.length() != 0) {
                    // Service is stopped: clear the title unless it already shows "no track".
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                } else {
                    // A missing or empty now-playing text shows the no_track placeholder.
                    trackTitle = getString(R.string.no_track);
                }
                setTrackTitle(trackTitle);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
                // Ignore track changed.
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                final String errorMsg = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                // A reported error replaces the track title with its message. A missing message is
                // ignored.
                if (errorMsg != null) {
                    setTrackTitle(errorMsg);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheFeatureEnabled();
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions of the ringtone service. It
     * only tests which action arrived and leaves the activity's state unchanged.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies the playlist manager's results. LOADED and EXPANDED both adopt the manager's current
     * playlist with the user's saved modes, NOT_LOADED falls back to a fresh expansion, and an
     * expansion error only stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c733139e96.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist is replaced: the service follows the new list when
                // it has no playlist or its playlist matched the old one. It stays false without a
                // service, so the setPlaylist call below needs no null check.
                boolean isSameList = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    isSameList = servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist);
                }
                // The modes are read before the swap, so the stored preferences override whatever
                // modes the loaded file carried.
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_c733139e96_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);
                    bindAdapter();
                    updateIndicators();
                    // The loaded list is saved back at once, so the file carries the modes just
                    // applied.
                    savePlaylist();
                    if (isSameList) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    isPlayerStateUpdateEnabled();
                    updatePlayerState();
                    isDebugLogging();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        stopBlink();
                    }
                    isCacheFeatureEnabled();
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c733139e96.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no saved playlist could be loaded, the list is rebuilt from the track
                // resources instead.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c733139e96.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isSameList = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    isSameList = servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist);
                }

                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_c733139e96_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncWithServicePlaylist(playlist);
                    bindAdapter();
                    updateIndicators();
                    // Unlike LOADED there is no savePlaylist here, because the expansion was
                    // requested with SAVE_AFTER_EXPANDING.
                    if (isSameList) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    isCacheFeatureEnabled();
                }
                stopRefreshing();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c733139e96.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Not interested.
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c733139e96.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf needs the STATUS extra to be an exact PlaylistStatus name. Only an
                    // expansion error affects this screen, by collapsing the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_LOADING:
                            // Ignore error loading.
                            return;
                        case ERROR_SAVING:
                            // Ignore error saving.
                            return;
                        case ERROR_EXPANDING: {
                            stopRefreshing();
                            break;
                        }
                        default:
                            // Ignore all other errors.
                            break;
                    }
                }
            }
        }
    }

    /**
     * Handles the control buttons. Play, pause and stop go to the service. Previous and next
     * either command the service or, when it is busy with another playlist, just move this list's
     * cursor. The indicators toggle or cycle the modes.
     */
    @Override
    public void onClick(View v) {
        if (v == null) return;
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService == null) return;
            // The play button hands over the playlist and plays its current index, or index 0 when
            // there is no playlist.
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            startService(intent);

            trackEvent();
            getActivityTitleForAnalytics();
            Analytics.logEvent(ACTIVITY_TYPE_FOR_ANALYTICS, "Play", ANALYTICS_LABEL);
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // If the service is not playing this playlist, previous only moves the local cursor
            // and redraws the rows. Nothing starts playing.
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE and confirms the new state with a
            // toast.
            if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF,
            // with a toast for each step.
            Playlist.RepeatMode mode = currentRepeatMode();
            switch (mode) {
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
            }
        }
    }

    /**
     * Expands the refresh item into its progress view when the menu exists. Otherwise it records
     * the request, so onCreateOptionsMenu starts the spinner once the item is found.
     */
    private void startRefreshing() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the spinner if the menu exists and always clears the deferred request, so a menu
     * created later does not show a stale spinner.
     */
    private void stopRefreshing() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Looks up the seek bar again on every call. The else below belongs to the inner condition, so
     * with no seek bar in the layout nothing at all is updated. Otherwise the controls either
     * mirror the service, when it plays this playlist, or drop to the idle state.
     */
    private void updatePlayerState() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is pulled from the service only when no title view is cached, no
                    // status has been set, or the no_track placeholder is showing, so a newer
                    // broadcast title is not overwritten.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // The service reports -1 for an unknown position or duration. Both are shown
                    // as 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Starts the one-second progress loop while playing. progressUpdater keeps
                        // re-posting itself until playback stops.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Only drags by the user seek, and only while this playlist is the one
                        // playing. Programmatic progress updates from the loop do not feed back
                        // into the player.
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                startBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the max age in
     * milliseconds. The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c733139e96.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1592590857_c733139e96_PlaylistManager.class);
        loadIntent
                .putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME)
                .putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * The playlist to save is handed over through the manager's static current playlist, set
     * before the SAVE intent is sent.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c733139e96.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1592590857_c733139e96_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1592590857_c733139e96_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * The pause button shows only while the service is playing this same playlist, and the play
     * button shows in every other case. Exactly one of the two is visible when both exist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = playing &&
                isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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
     * SHUFFLE keeps the current icon and tints it with the primary color. Any other mode restores
     * the plain shuffle icon in the secondary color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator == null) return;
        switch (mode) {
            case SHUFFLE:
                shuffleIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            default:  // case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * ONE_TRACK uses the repeat-one icon in the primary color, ALL_TRACKS the plain repeat icon in
     * the primary color, and OFF the plain icon in the secondary color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator == null) return;
        Resources res = getResources();
        switch (mode) {
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(res.getDrawable(R.drawable.ic_repeat_one_black_24dp));
                repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(res.getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            default:    //case OFF:
                repeatIndicator.setImageDrawable(res.getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * Ignores null or empty text. The single cached toast is created on first use, then only has
     * its text changed and is shown again.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * The time views are cached after their first lookup. onStop does not clear them, unlike the
     * title view.
     */
    private void setTotalTimeText(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    private void setCurrentTimeText(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * statusText is updated even when the title view is missing, so the saved state and the
     * no_track comparisons still see the intended title.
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

    private SeekBar seekBar;
    /**
     * Repeats every 1000 ms while the service is playing. It stops once playback stops or once
     * onStop has cleared seekBar, so it never touches a view from a stopped screen.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) return;
            if (seekBar != null) {
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
                return;
            }
            isDebugLogging();
        }
    };

    /**
     * Each tick flips the current-time view between visible and invisible, so the time blinks
     * while preparing, playing or stopped. Ticks do nothing while the view has not been looked up.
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
    private boolean blinkState;

    /**
     * The timer starts only when the time view is cached, and the view is made visible at once so
     * the first phase shows the time.
     */
    private void startBlink() {
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.start();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the ticks and leaves the time view in whichever visibility the last tick set.
     */
    private void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    /**
     * Fetches the seek bar if it is not cached yet, then rewinds it and the current-time label to
     * 0:00.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Prepares a new playlist for the service and hands it over. If the service's list is a
     * different object from the current one, then it must match the new list by isSamePlaylist, or
     * nothing is handed over. It then moves the new list's cursor to the service's current track
     * and copies the service's playback state.
     */
    private void syncWithServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Carry the service's current track over to the new playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only when its item there matches what the
                    // service is playing. Otherwise the current item is searched in the new list,
                    // first as an item and then by URI. For example, service index 4 holding a
                    // different item, with the playing item found at 6 in the new list, gives
                    // index 6.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // A -1 or out-of-range index leaves the new list's cursor unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Redraws both indicators from the effective modes, which come from preferences first.
     */
    private void updateIndicators() {
        updateShuffleIndicator(currentShuffleMode());
        updateRepeatIndicator(currentRepeatMode());
    }

    /**
     * True only with a bound cache service and a non-empty name whose resolved cache path exists
     * on disk.
     */
    private boolean isCachedFileAvailable(String filePath) {
        return audioCacheService != null && filePath != null && filePath.length() > 0
                && new File(audioCacheService.getFilePath(filePath)).exists();
    }

    // Fixed flags; where their result is ignored the call has no effect.
    private static boolean isPlayerStateUpdateEnabled() {
        return true;
    }

    private static boolean isDebugLogging() {
        return false;
    }

    private static boolean isNowPlayingTextEnabled() {
        return true;
    }

    private static boolean isCacheFeatureEnabled() {
        return false;
    }

    /**
     * Reconciles the cache service's entries with this playlist and the player's state on a
     * background thread, and refreshes the rows when anything changed. The activity field must be
     * set before execute, because doInBackground uses it without a null check.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1592590857_c733139e96 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean updated = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean autoCache = CacheSettings.isEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist, an empty placeholder item is
                    // compared instead of the service's current track.
                    AudioItem audioItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int len = activity.playlist.size();
                    for (int i = 0; i < len; i++) {
                        // Cancellation is checked once per item, so the cancel in onStop takes
                        // effect between entries, not in the middle of one.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) continue;
                        String uri = item.uri;
                        boolean sameAsCurrent = item.isSameTrack(audioItem);
                        // Only entries already tracked by the cache service are changed. Other
                        // rows are left alone, apart from the current-track mirroring further
                        // down.
                        if (activity.audioCacheService.isInMap(uri)) {
                            CacheItem ci = activity.audioCacheService.getItem(uri);
                            if (ci.partial) {
                                // Un-pin when the pinned file is gone or auto-caching is off.
                                boolean autoManaged = autoCache && activity.isCachedFileAvailable(ci.fileName);
                                if (!autoManaged) {
                                    activity.audioCacheService.setFlag(uri, false);
                                    updated = true;
                                }
                            } else {
                                if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    // Pin an existing downloaded file, otherwise reset it to none.
                                    boolean autoManaged = autoCache && activity.isCachedFileAvailable(ci.fileName);
                                    if (autoManaged) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                            CacheItem.CacheState state = ci.state;
                            // With auto-download on, queued downloadable non-live items are
                            // downloaded again.
                            if (autoDownload && CacheItem.CacheState.QUEUED == state) {
                                if (item.isDownloadable() && !item.type.isLive()) {
                                    activity.audioCacheService.download(item.uri);
                                }
                            } else if (CacheItem.CacheState.PLAYING == state || CacheItem.CacheState.STREAMING == state) {
                                // A track marked as playing or streaming that is not the service's
                                // current item on this playlist is reset to STOPPED, so the rows
                                // do not show two active tracks.
                                if (!samePlaylist || !sameAsCurrent) {
                                    // Playing or streaming but not the current track: mark it stopped.
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }
                        if (samePlaylist && sameAsCurrent) {
                            // Mirror the player's state on the current track.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                }
                                updated = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service only the pin and downloaded-state reconciliation
                    // runs. No playback states are changed.
                    int len = activity.playlist.size();
                    for (int i = 0; i < len; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        if (activity.audioCacheService.isInMap(uri)) {
                            CacheItem ci = activity.audioCacheService.getItem(uri);
                            if (ci.partial) {
                                boolean autoManaged = autoCache && activity.isCachedFileAvailable(ci.fileName);
                                if (!autoManaged) {
                                    activity.audioCacheService.setFlag(uri, false);
                                    updated = true;
                                }
                            } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean autoManaged = autoCache && activity.isCachedFileAvailable(ci.fileName);
                                if (autoManaged) {
                                    activity.audioCacheService.setFlag(uri, true);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                updated = true;
                            }
                        }
                    }
                }
            } else {
                if (activity.playlist != null) {
                    AudioCacheService audioCacheService = activity.audioCacheService;
                }
            }
            return updated;
        }

        @Override
        protected final void onPostExecute(Object response) {
            // The result from doInBackground is unboxed here. Rows are redrawn only if something
            // changed and the task was not cancelled.
            Boolean modified = (Boolean) response;
            if (!isCancelled()) {
                if (modified && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Builds the share text for one item. A titled item becomes the title, then the non-empty
     * parts among artist, album and year in parentheses, then the URI for a stream. An untitled
     * item uses just its URI. The result is wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title == null || title.length() == 0) {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            } else {
                String artist = item.artist, album = item.album, year = item.year;
                boolean artistOkay = artist != null && artist.length() > 0,
                        albumOkay = album != null && album.length() > 0,
                        yearOkay = year != null && year.length() > 0;
                // For example, title "Song" with no artist, album "LP" and year "1999" gives "Song
                // (LP, 1999)". With only an artist it gives "Song (Artist)".
                if (artistOkay || albumOkay || yearOkay) {
                    title = title + " (";
                    if (artistOkay) {
                        title = title + artist;
                        if (albumOkay) {
                            title = title + ", " + album;
                        }
                        if (yearOkay) {
                            title = title + ", " + year;
                        }
                    } else if (albumOkay) {
                        title = title + album;
                        if (yearOkay) {
                            title = title + ", " + year;
                        }
                    } else if (yearOkay) {
                        title = title + year;
                    }
                    title = title + ")";
                }
                if (item.isStream()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + item.uri;
                }
                text = title;
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * False only when telephony reports PHONE_TYPE_NONE. A missing TelephonyManager is treated as
     * a phone.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return null == manager || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks in turn that external storage is mounted, a playlist exists, the row is valid, the
     * track is not a live stream and, for the ringtone type, that the device is a phone. Each
     * failed check shows a toast and stops. Otherwise SetRingtoneService is started with the item,
     * the playlist folder and the type.
     */
    private void applyRingtone(int position, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel(type)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (item != null) {
                if (item.type.isLive()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel(type)), Toast.LENGTH_LONG).show();
                } else {
                    if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        ringtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(ringtoneIntent);
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its label for the error toasts. Any other value throws
     * IllegalArgumentException, so callers may pass only the ringtone, notification and alarm
     * types.
     */
    private String typeLabel(int type) {
        String typeLabel;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeLabel;
    }

    /**
     * True only in the fully mounted state, read-write. States such as read-only or shared count
     * as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The empty override means the superclass's version of this callback is not run when the user
     * leaves this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }
}
