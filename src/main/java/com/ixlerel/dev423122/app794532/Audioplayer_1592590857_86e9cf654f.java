/*
 * Drives an audio player screen: it lists a playlist in a RecyclerView, binds to AudioService for
 * playback and AudioCacheService for downloads between onStart and onStop, and mirrors playback in
 * the seek bar, time labels, title and play/pause buttons. The playlist is either built at once
 * from resource arrays or, when those arrays describe an expandable list, loaded from or expanded
 * into a JSON file by the PlaylistManager service, whose result arrives as a local broadcast and
 * replaces the playlist field. onServiceConnected and the receivers reconcile the activity's
 * playlist with the one the service holds, and most controls act on the service only when both are
 * the same playlist. Shuffle and repeat modes persist in shared preferences, and context-menu
 * actions lead to track-info dialogs fed by background tasks, caching requests, and a permission
 * chain that ends in SetRingtoneService.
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

/**
 * Serves as click listener for the control buttons and as item-click and context-menu listener for
 * PlaylistAdapter, which refreshAdapter constructs with this activity in those roles.
 */
public class Audioplayer_1592590857_86e9cf654f extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * The analytics title comes from the activity title string, while every Analytics.logEvent
     * call in this class passes the fixed type "Audio" returned below.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_86e9cf654f_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * The audio_main layout must supply R.id.recycler, because onCreate calls setHasFixedSize on
     * it without a null check; the controls stub, content ad layout and control buttons are looked
     * up with null checks.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Reachability is delegated to the class-wide ParentChecker with the "material" key; the
     * static instance is shared by every instance of this activity.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Context-menu group ids. onCreateContextMenu stores the track position as the item id and the
     * action as the group id, and onContextItemSelected switches on the group, so these values are
     * matched only against getGroupId and sharing 1 to 3 with the permission request codes below
     * causes no clash.
     */
    private final static int MENU_CONTEXT_RINGTONE = 1;
    private final static int MENU_CONTEXT_NOTIFICATION = 2;
    private final static int MENU_CONTEXT_ALARM = 3;
    private final static int MENU_CONTEXT_SHARE = 4;
    private final static int MENU_CONTEXT_PLAY_TRACK = 11;
    private final static int MENU_CONTEXT_CACHE_TRACK = 12;
    private final static int MENU_CONTEXT_REMOVE_CACHE = 13;
    private final static int MENU_CONTEXT_START_PLAYING = 14;
    private final static int MENU_CONTEXT_PLAY = 15;
    private final static int MENU_CONTEXT_PAUSE = 16;
    private final static int MENU_CONTEXT_STOP = 17;
    private final static int MENU_CONTEXT_RESET_POSITION = 18;
    private final static int MENU_CONTEXT_SHOW_TRACK_INFO = 6;
    private final static int MENU_CONTEXT_DELETE_CACHE = 19;

    /**
     * Permission request codes. Codes 1 to 3 travel through requestPermissions and
     * pendingPermissionRequest and later pick the RingtoneManager type (ringtone, notification,
     * alarm) in requestWriteStorage and onRequestPermissionsResult; 50 marks the return from the
     * system write-settings screen in onActivityResult.
     */
    private final static int REQUEST_WRITE_STORAGE_RINGTONE = 1;
    private final static int REQUEST_WRITE_STORAGE_NOTIFICATION = 2;
    private final static int REQUEST_WRITE_STORAGE_ALARM = 3;
    private final static int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog; preparing the loading
     * dialog starts the info fetch and the track-info dialog shows its result.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_LOADING = 3;

    private static boolean firstResume = true;
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Obtained in onCreate; onStart registers the three receivers on it and onStop unregisters
     * them, so they only see in-process local broadcasts while the activity is started.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Cancelled with interruption and cleared in onStop; once cancelled, CacheSyncTask stops its
     * playlist loop and skips the adapter redraw.
     */
    private CacheSyncTask cacheTask;

    // SAVE INSTANCE STATE
    private View trackInfoView;

    /**
     * Text shown by the track-info dialog. onTrackInfoLoaded fills these, onSaveInstanceState and
     * onCreate carry them across recreation, and onPrepareDialog hides any section whose text is
     * null or empty; trackInfoScrollY is the description scroll offset restored with a posted
     * scrollTo.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set before showDialog(DIALOG_LOADING), read in
     * onPrepareDialog to pick the loader, and cleared when the load ends or is cancelled; it is
     * parcelled into the saved state so a recreated activity treats the fetch as still pending.
     */
    AudioItem pendingTrackItem;

    /**
     * Background loader for the info dialog; the loading dialog's cancel listener and onDestroy
     * cancel it, and onTrackInfoLoaded sets it to null.
     */
    TrackInfoTask infoTask;
    /**
     * Saved and restored under the "LastBad7Html" bundle key, and compared with a live item's uri
     * by isNewHtml to decide whether a live stream gets a fresh info fetch.
     */
    volatile String lastHtml;
    /**
     * True when the track type and file arrays describe a playlist that PlaylistManager must
     * expand. It selects the load-or-expand path in onCreate, the reload in onRestart and the save
     * in onStop, and is kept in the saved state.
     */
    private boolean playlistExpandable = false;
    /**
     * True only for a fresh launch that did not come from the notification; the first autoplay
     * decision made with a connected service, in onServiceConnected or refreshAdapter, clears it
     * so the first track is started at most once.
     */
    private boolean initialAutoPlay;
    /**
     * Set while the framework retains the instance across a configuration change and reset on the
     * next onPause.
     */
    private boolean retainedConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Refresh action from the options menu; null until onCreateOptionsMenu runs or when the
     * refresh action was removed. While it is null, startRefreshAnimation records
     * startProgressWhenReady instead, and onCreateOptionsMenu starts the animation later.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
    /**
     * needRefreshAction decides whether onCreateOptionsMenu keeps the refresh item; it follows
     * playlistExpandable and is kept in the saved state.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is meant to be visible; the dialog's OK and cancel reset
     * it, and onPrepareDialog refuses to fill the view when it is false.
     */
    boolean showingTrackInfo = false;

    /**
     * Resource id handed to AppLabels.getLabel for the generic share message used when no track
     * text is available.
     */
    int shareResId = -1;

    /**
     * Playlist this screen shows. onCreate builds it from resources or it arrives from
     * PlaylistManager's broadcast, and onServiceConnected swaps in the service's own instance when
     * both are the same playlist, so from then on both hold one object.
     */
    private Playlist playlist;
    private MetadataTask metadataTask;
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * One Toast reused by showToast, so a new message replaces the text of the one on screen
     * rather than queuing another.
     */
    private Toast toast = null;

    private int swatchColor;
    /**
     * Tints for the controls; applyToolbarColors replaces these defaults, and the shuffle and
     * repeat icons use primaryColor when their mode is on and secondaryColor when off.
     */
    private int primaryColor = 0xdfffffff;
    private int secondaryColor = 0xdfffffff;

    /**
     * serviceBinding marks a bind request in flight so onStart does not bind again before
     * onServiceConnected sets serviceBound; onStop clears both after unbinding. cacheBound instead
     * takes bindService's return value, so it is true from the request onward.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean cacheBound;

    /**
     * Gates for the context-menu sound and share entries; each entry is added in
     * onCreateContextMenu and acted on in onContextItemSelected only when its flag is true, and
     * the ringtone entry also needs a phone radio.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = false;
    /**
     * When true the share action is pinned to the toolbar with the share icon; when false
     * onCreateOptionsMenu removes it.
     */
    private boolean shareOptionEnabled = false;

    /**
     * Visibility the blinker applies on its next tick; it flips each tick so the elapsed time
     * label flashes while paused.
     */
    private boolean blinkVisible = false;

    /**
     * Created with the activity, so posted runnables run on the looper of the thread that built
     * it; used to move dialog work out of loader callbacks and out of onPrepareDialog.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate; stays -1 when no display is returned.
     */
    private int lastRotation = -1;

    // SETTINGS:
    private int autoPlayTrack = -1;

    /**
     * Service reference set in onServiceConnected; null until the first bind completes and after
     * onDestroy, so callers check it before use.
     */
    private AudioService audioService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder carries the service through serviceRef; if serviceRef.get() yields null,
            // the playlist sync below is skipped but the shuffle and repeat icons are still
            // refreshed.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // set current options
            refreshPlayerUi();

            // If the service is paused on this playlist, the elapsed time starts blinking at once,
            // as a Paused broadcast would make it do.
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinker != null)
                        blinker.start();
                }
            }

            // Reconciles playlists. When the service holds a non-empty playlist that
            // isSamePlaylist matches, the activity adopts the service's instance and hands it to
            // the adapter; when the service holds none or an empty one, it receives the activity's
            // playlist. A non-empty service playlist that does not match is left playing
            // untouched.
            if (playlist != null && audioService != null) {
                Playlist current = audioService.getPlaylist();

                if (current != null && current.size() != 0) {
                    if (playlist.isSamePlaylist(current)) {
                        playlist = current;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        final PlaylistAdapter recyclerViewAdapter = (PlaylistAdapter)
                                Audioplayer_1592590857_86e9cf654f.this.recyclerView.getAdapter();
                        if (recyclerViewAdapter != null) {
                            recyclerViewAdapter.setPlaylist(current);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                }

                // Autoplay runs only when the service is stopped, or paused on a different
                // playlist, so an ongoing session is not interrupted. For example, with
                // autoPlayTrack 3 and the service paused on this same playlist, canAutoPlay is
                // false and nothing plays, yet autoPlayTrack still drops to -1 and initialAutoPlay
                // to false, so a later reconnect does not try again.
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !samePlaylist);
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    initialAutoPlay = false;
                } else if (initialAutoPlay) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    initialAutoPlay = false;
                }
            }

            // Icons are reapplied after connecting because getShuffleMode and getRepeatMode can
            // fall back to the service's modes.
            applyShuffleIcon(getShuffleMode());
            applyRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Once the cache service connects it is given its state file name and asked, through
     * startLoadIfNotNotFound, to load this screen's own cache file; disconnect clears cacheBound
     * and metadataTask but leaves audioCacheService set until onStop drops it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_86e9cf654f_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // metadataTask is cleared when the cache service disconnects.
            metadataTask = null;
        }
    };

    private AudioCacheService audioCacheService;

    /**
     * Tick action for the pause blink; the tick schedule belongs to BlinkTimer. Each tick applies
     * blinkVisible and then flips it, and stopBlink restores the label to visible.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {

        public void run() {

            // The label is found lazily by setCurrentTime, so a tick before any time was set finds
            // it null and does nothing, leaving blinkVisible unchanged.
            if (timeCurrentView != null) {
                if (blinkVisible)
                    timeCurrentView.setVisibility(View.VISIBLE);
                else
                    timeCurrentView.setVisibility(View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Builds the screen in a fixed order: inflate the controls stub, wire the buttons, set up the
     * list, restore saved state, read the launch intent, then build, load or wait for the
     * playlist. The button lookups follow stub.inflate(), so views from the music_controls layout
     * are already in the hierarchy when findViewById runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_86e9cf654f_activity_title);

        // NO_ID keeps whatever id the inflated music_controls root declares instead of overriding
        // it; if inflation yields nothing the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // setup control buttons
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            repeatButton.setOnClickListener(this);

        // setup list view
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A fixed size tells RecyclerView that adapter changes do not alter its own size, which
        // fits the many notifyDataSetChanged calls made in this class.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean fromNotification = false;
        boolean waitingTrackInfo = false;
        // Restores the values written by onSaveInstanceState under the same keys. waitingTrackInfo
        // becomes true when the info dialog was showing or a fetch was pending, and a restored
        // status text is pushed into the title view right away.
        if (savedInstanceState != null) // restore state
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            waitingTrackInfo = showingTrackInfo;
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
                waitingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();

        if (intent != null) {
            // An AutoPlayTrack extra is honoured only on a fresh creation; after recreation
            // autoPlayTrack stays -1 so rotating the screen does not restart a track. The stored
            // index is consumed once by onServiceConnected or refreshAdapter, and -1 means no
            // track was requested.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        initialAutoPlay = savedInstanceState == null && !fromNotification;

        // When PlaylistManager is idle this activity decides how to get the playlist; when it is
        // already loading or expanding, the activity only waits for its broadcast, starting the
        // refresh animation if an expansion is running.
        if (!Audioplayer_1592590857_86e9cf654f_PlaylistManager.isLoadingOrExpanding(this)) {
            // need to load or expand the playlist
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_86e9cf654f_track_types, R.array.Audioplayer_1592590857_86e9cf654f_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // Maximum age in milliseconds for the saved playlist file: 1000 * 60 * 60 * 24 =
                // 86,400,000, one day, in the normal case, and 0 when the info dialog was showing
                // or its fetch was pending.
                loadPlaylist(!showingTrackInfo && !waitingTrackInfo ? 1000 * 60 * 60 * 24 : 0);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays,
                // tagged with a fixed id and this class name as creator, and shown at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_86e9cf654f/playlist_32";
                Playlist.PlaylistExpander tracks = expander.addTracks(this,
                        R.array.Audioplayer_1592590857_86e9cf654f_track_files,
                        R.array.Audioplayer_1592590857_86e9cf654f_track_titles,
                        R.array.Audioplayer_1592590857_86e9cf654f_track_descriptions,
                        R.array.Audioplayer_1592590857_86e9cf654f_track_types);
                tracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                // The modes come from preferences, which default to SEQUENTIAL and OFF when
                // nothing is stored.
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                tracks.creatorId = getClass().getName();
                playlist = tracks.build();

                // fill adapter
                refreshAdapter();
            }
        }
        else {
            // wait for broadcast
            if (savedInstanceState == null) {
                // Only a fresh start recomputes expandability here; a recreated activity already
                // restored playlistExpandable and needRefreshAction from the bundle.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_86e9cf654f_track_types, R.array.Audioplayer_1592590857_86e9cf654f_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1592590857_86e9cf654f_PlaylistManager.isExpanding(this)) {
                // refreshMenuItem is still null in a new instance, so this only sets
                // startProgressWhenReady for onCreateOptionsMenu to act on.
                startRefreshAnimation();
            }
        }

        // Allow control of the hardware Music volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Setup content ad layout
        AdManager.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));

        // Remember current rotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getDefaultDisplay can return null, in which case lastRotation keeps -1.
        Display display = wm.getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();

        // Apply the toolbar colors.
        applyToolbarColors(-1);
    }

    /**
     * A color of -1 means take the primary color from the toolbar theme; any other value is used
     * directly. Because -1 is also the int for opaque white, an opaque white argument takes the
     * theme path. The secondary color starts equal to the primary and is replaced by the theme's
     * secondary color whenever a toolbar theme resolves.
     */
    private void applyToolbarColors(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResId));
            }
        } else {
            primaryColor = color;
        }
        secondaryColor = primaryColor;
        int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId),
                    primaryColor);
        }

        // Play, pause, previous, next, both time labels and the title take the primary color;
        // shuffle and repeat start with the secondary color, and applyShuffleIcon and
        // applyRepeatIcon later switch them to primary when their mode is on.
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackHeading = (TextView) findViewById(R.id.track_title);
        if (trackHeading != null) {
            trackHeading.setTextColor(primaryColor);
        }

        TextView timeHeading = (TextView) findViewById(R.id.time_current);
        if (timeHeading != null) {
            timeHeading.setTextColor(primaryColor);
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

        TextView timeFooter = (TextView) findViewById(R.id.time_total);
        if (timeFooter != null) {
            timeFooter.setTextColor(primaryColor);
        }
    }

    /**
     Applies the toolbar color swatch to the music controls.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        // The control bar background changes only for a real swatch color, but the text and icon
        // tints are reapplied in every case, so a textColor of -1 falls back to the theme.
        if (color != -1) {
            swatchColor = color;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(swatchColor);
            }
        }

        applyToolbarColors(textColor);
    }

    /**
     * "Audio".toLowerCase() + "_event" yields "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Binds both services and registers the three local receivers, each guarded by a flag or a
     * null field that matches the teardown in onStop. refreshPlayerUi at the end shows the idle
     * state until onServiceConnected refreshes it again.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // bind to the audio service
        if (!serviceBound && !serviceBinding) {
            // serviceBinding is set before bindService so another onStart during the pending bind
            // skips it. The START action with player type 0 is bound with BIND_AUTO_CREATE, which
            // creates the service if needed without delivering the intent as a start command.
            serviceBinding = true;

            Intent serviceStartIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this,
                    AudioService.class);
            serviceStartIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(serviceStartIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // cacheBound holds bindService's return, so it is true while the connection is pending
            // and false if the service could not be bound, in which case the next onStart tries
            // again.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // service receiver
        if (audioServiceReceiver == null) {
            // The filter covers the five playback broadcasts AudioServiceReceiver handles; adding
            // CATEGORY_DEFAULT lets intents carrying that category still match.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        // ringtone receiver
        if (ringtoneReceiver == null) {
            // SetRingtoneService reports success or failure through these two actions.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        // playlist manager receiver
        if (playlistReceiver == null) {
            // PlaylistManager reports each outcome of load, save and expand requests through these
            // actions; PlaylistManagerReceiver acts on all of them except SAVED, which it receives
            // without any branch.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86e9cf654f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86e9cf654f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86e9cf654f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86e9cf654f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86e9cf654f.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        refreshPlayerUi();
    }

    /**
     * Returning from a stop with an expandable playlist refreshes ads and reacts to the manager's
     * status: EXPANDED triggers a new expansion and SAVED reloads the saved file with a one-day
     * maximum age; any other status leaves the playlist alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1592590857_86e9cf654f_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // load the saved playlist
                loadPlaylist(1000 * 60 * 60 * 24);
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
     * The first completely visible row is stored on every pause so restoreListPosition can scroll
     * back when the adapter is next filled.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();

        retainedConfig = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Tears down in order: the playlist is saved while the manager is idle, the cache task is
     * cancelled, both services are unbound and all receivers removed. trackTitleView and seekBar
     * are nulled so that after the next start refreshPlayerUi finds the views again and takes the
     * title from the service.
     */
    @Override
    public void onStop() {
        super.onStop();

        // save the current playlist, but only if it isn't saving or loading
        if (playlistExpandable && !Audioplayer_1592590857_86e9cf654f_PlaylistManager.isSavingOrExpanding(this)) {
            // Skipped while the manager is saving or expanding; an expansion sent by
            // expandPlaylist already asks the manager to save when it finishes.
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            // serviceBinding is cleared with serviceBound so the next onStart binds again.
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            // audioCacheService is dropped here rather than in onServiceDisconnected, so after
            // onStop the cache menu actions fall back to starting AudioCacheService with an intent
            // where they have such a fallback.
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

        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {

        // Cancels any info fetch before the activity goes away and drops the service reference, so
        // later UI refreshes see no service.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Marks that the UI state is being retained across a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedConfig = true;
        return (super.onRetainCustomNonConfigurationInstance());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys read back in onCreate. The scroll offset is measured only while the info
        // dialog shows and its view exists; otherwise no offset is written and onCreate falls back
        // to 0. pendingTrackItem is written only when a fetch is pending.
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks PlaylistManager to rebuild the playlist from the resource arrays. The manager's current
     * playlist is first set to one built here with the fixed id, automatic load mode, saved modes
     * and this class as creator, but without adding tracks; the intent then names the four arrays
     * and the JSON file and asks for a save afterwards. The outcome arrives later as
     * PLAYLIST_EXPANDED or ERROR.
     */
    private void expandPlaylist() {
        Intent playlistIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86e9cf654f.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1592590857_86e9cf654f_PlaylistManager.class);

        // always expand the playlist
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_86e9cf654f/playlist_32";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = getClass().getName();

        // set the current playlist
        Audioplayer_1592590857_86e9cf654f_PlaylistManager.setCurrentPlaylist(expander.build());

        playlistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1592590857_86e9cf654f_track_files);
        playlistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1592590857_86e9cf654f_track_titles);
        playlistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1592590857_86e9cf654f_track_descriptions);
        playlistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1592590857_86e9cf654f_track_types);
        playlistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_86e9cf654f_playlist.json");
        playlistIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(playlistIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then scrolls to the
     * saved row. With a playlist and a connected service it applies the autoplay rule of
     * onServiceConnected; initialAutoPlay is cleared only when one of the two autoplay branches
     * ran, and nothing is cleared while the service is unbound, leaving the decision to
     * onServiceConnected.
     */
    private void refreshAdapter() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1592590857_86e9cf654f));
        } else {
            final PlaylistAdapter recyclerViewAdapter = (PlaylistAdapter)
                    recyclerView.getAdapter();
            if (recyclerViewAdapter != null) {
                recyclerViewAdapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if (playlist != null && audioService != null) {
            boolean samePlaylist;
            if (autoPlayTrack >= 0) {
                samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (initialAutoPlay) {
                samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            initialAutoPlay = false;
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0)
            return;

        // Plays the clicked track.
        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent(getActivityTypeForAnalytics(), "Play", "Audioplayer_1592590857_86e9cf654f");
    }

    private void playTrack(int position) {

        // Moves the activity playlist's cursor first, even if playback then cannot start. Playback
        // needs both an adapter item at that position and a connected service; the service then
        // receives this playlist from its start, and the play action carries the index in
        // TRACK_INDEX.
        if (playlist != null) {
            // set current track in playlist
            playlist.setCurrentIndex(position);
        }

        // get the current item from the playlist adapter
        final PlaylistAdapter recyclerViewAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = (recyclerViewAdapter != null) ? recyclerViewAdapter.getItem(position) : null;
        if (item == null || audioService == null)
            return;

        // set new playlist for audio service
        audioService.setPlaylist(playlist);
        audioService.startPosition = 0;
        audioService.setKeepPosition(false);

        // start playing the selected track
        Intent playServiceIntent = new Intent(audioService.getPlayAction(), null, this,
                audioService.getClass());
        playServiceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
        startService(playServiceIntent);
        // Clearing trackTitleView makes the next refreshPlayerUi replace the title with the
        // service's now-playing text.
        trackTitleView = null;

        // When the service is not bound yet, the same play intent is used to bind and
        // onServiceConnected refreshes the UI; otherwise the UI is refreshed now.
        if (!serviceBound) {
            // bind the service
            serviceBinding = true;
            bindService(playServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshPlayerUi();
        }
    }

    private SharedPreferences getAudioPreferences() {
        // One preferences file holds REPEAT_MODE and PLAYLIST_MODE; opening the same file name
        // anywhere else in the app reads the same values.
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
    }

    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        // Applies a repeat mode everywhere it is kept: service, activity playlist, icon and
        // preferences. commit writes synchronously, so the next getRepeatMode call sees the new
        // value. The toast appears only for a non-empty message, and the menu handlers pass null.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        applyRepeatIcon(repeatMode);

        SharedPreferences pref = getAudioPreferences();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        // Sets the shuffle mode on the activity playlist and on the service's playlist,
        // reshuffling each when the mode is SHUFFLE. The service playlist is reshuffled only when
        // it is a different instance from the activity's, so a shared instance is shuffled once,
        // not twice; with no activity playlist any service playlist is reshuffled.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist current = null;
        if (audioService != null) {
            current = audioService.getPlaylist();
        }
        if (current != null) {
            current.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !current.isSameInstance(playlist) : true)) {
                current.shuffle();
            }
        }

        applyShuffleIcon(shuffleMode);

        SharedPreferences pref = getAudioPreferences();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private Playlist.RepeatMode getRepeatMode() {
        // Preferences win: getSavedRepeatMode returns OFF when nothing is stored and null only
        // when the preferences object is null, so the playlist and service fallbacks are reached
        // only in that case. getShuffleMode works the same way with SEQUENTIAL.
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            repeatMode = playlist != null ? playlist.repeatMode : (audioService != null ? audioService
                    .getRepeatMode() : Playlist.RepeatMode.OFF);
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            shuffleMode = playlist != null ? playlist.shuffleMode : (audioService != null ? audioService
                    .getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL);
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences pref = getAudioPreferences();
        if (pref != null) {
            String modeStr = pref.getString("REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name());
            // Enum.valueOf throws IllegalArgumentException if the stored string is not the name of
            // a RepeatMode constant; the shuffle getter behaves the same for ShuffleMode.
            repeatMode = Playlist.RepeatMode.valueOf(modeStr);
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences pref = getAudioPreferences();
        if (pref != null) {
            String modeStr = pref.getString("PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(modeStr);
        }
        return shuffleMode;
    }

    private void restoreListPosition() {

        // restore the scroll position of the list
        final SharedPreferences recyclerViewState = getPreferences(Context.MODE_PRIVATE);
        // Reads the row index saveListPosition stored in this activity's own preferences file,
        // defaulting to row 0.
        if (recyclerViewState != null) {
            int listIndex = recyclerViewState.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListPosition() {

        // save the scroll position of the list
        if (layoutManager != null) {
            // Stores the first fully visible row, using 0 when none is fully visible. With a
            // playlist, the player state name and current track index are written too, all
            // committed synchronously through one editor.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION)
                listIndex = 0;
            // save the scroll position of the list
            final SharedPreferences recyclerViewState = getPreferences(Context.MODE_PRIVATE);
            if (recyclerViewState != null) {
                SharedPreferences.Editor editor = recyclerViewState.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);

                    // if we're playing a playlist, save the playlist position
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    // create an option menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the audio list options. The share item is pinned with its icon only when
        // shareOptionEnabled, and the refresh item survives only when needRefreshAction; a refresh
        // animation requested before the menu existed starts here. The final call goes to the
        // three-argument overload in the base class.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareOptionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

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
        // Checks the submenu entry for the current modes: any shuffle mode other than SEQUENTIAL
        // checks "on", and repeat modes OFF, ONE_TRACK and ALL_TRACKS check off, single and all.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int selectedItemId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem selectedItem = subMenu.findItem(selectedItemId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int selectedItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        selectedItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        selectedItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectedItemId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem selectedItem = subMenu.findItem(selectedItemId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    // handle selection from an option menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items report true. Repeat items count as unhandled when there is no playlist,
        // and both shuffle items return false after applying the mode, so
        // super.onOptionsItemSelected also sees them. The go-to-current-track item always shows
        // the no-current-track toast.
        boolean consumed = true;
        int itemId = item.getItemId();

        if (itemId == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                    .show();
        } else if (itemId == R.id.refresh) {
            // The list position is saved before expanding so the refreshed adapter scrolls back to
            // the same row.
            saveListPosition();
            expandPlaylist();
            getEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent(getActivityTypeForAnalytics(), "Refresh", "Audioplayer_1592590857_86e9cf654f");
        } else if (itemId == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(stopIntent);
            }
        } else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
            } else {
                consumed = false;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
            } else {
                consumed = false;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
            } else {
                consumed = false;
            }
        } else if (itemId == R.id.shuffle_mode_off) {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
            consumed = false;
        } else if (itemId == R.id.shuffle_mode_on) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
            consumed = false;
        } else if (itemId == R.id.share) {
            // get a shareable text with metadata from the playing audio
            String text = "";
            // With a service track, the text is the now-playing text wrapped in listening_to,
            // unless it equals the no_track placeholder, followed by a space and the uri for a
            // stream; a stream titled "X" at uri "u" gives the formatted "X" text then " u".
            // Without a service track, the playlist's current item is described instead.
            if (audioService != null && audioService.hasTrack()) {
                // if there's a heading or URL from metadata, display it in the share message.
                String title = audioService.getNowPlayingText();
                if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                    text = getString(R.string.listening_to, title);
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null && currentItem.isStream()) {
                    if (text.length() > 0)
                        text += " ";
                    text += currentItem.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                text = buildNowPlayingText(playlist.getCurrentItem());
            }

            // if there's no heading or URL from metadata, display a generic message in the
            // share message.

            if (text.length() == 0) {
                // A still empty text falls back to listening_to filled with the label for
                // shareResId.
                text = getString(R.string.listening_to, AppLabels.getLabel(this, shareResId));
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);
        } else {
            consumed = false;
        }

        return consumed || super.onOptionsItemSelected(item);
    }

    private boolean isPlayingThisPlaylist() {
        // True only when a service is connected, a playlist exists and isSamePlaylist matches the
        // service's playlist; previous, next, the seek listener, the UI refresh and the service
        // receiver all depend on this check.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // Invalid positions add nothing. Every added entry carries the position as its item id so
        // onContextItemSelected can find the track again; the info entry needs an item, and the
        // ringtone entry also needs a phone radio.
        if (playlist == null || !playlist.isValidIndex(position))
            return;

        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(MENU_CONTEXT_SHOW_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (canSetRingtone && hasPhoneService()) {
            menu.add(MENU_CONTEXT_RINGTONE, position, 0,
                    R.string.audio_context_menu_ringtone);
        }
        if (canSetNotification)
            menu.add(MENU_CONTEXT_NOTIFICATION, position, 0,
                    R.string.audio_context_menu_notification_sound);
        if (canSetAlarm)
            menu.add(MENU_CONTEXT_ALARM, position, 0,
                    R.string.audio_context_menu_alarm_sound);
        if (canShare)
            menu.add(MENU_CONTEXT_SHARE, position, 0,
                    R.string.audio_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id holds the playlist position and the group id the action; -1 or an unknown
        // group defers to the base class. Sound actions check write-settings first: if settings
        // are writable the storage permission is requested, otherwise the settings screen opens
        // and onActivityResult continues the chain.
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }

        switch (menuItem.getGroupId()) {
            case MENU_CONTEXT_RINGTONE: {
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        requestWriteStorage(REQUEST_WRITE_STORAGE_RINGTONE, position);
                    } else {
                        requestWriteSettings(REQUEST_WRITE_STORAGE_RINGTONE, position);
                    }
                }
                break;
            }
            case MENU_CONTEXT_NOTIFICATION: {
                if (canSetNotification) {
                    if (canWriteSettings()) {
                        requestWriteStorage(REQUEST_WRITE_STORAGE_NOTIFICATION, position);
                    } else {
                        requestWriteSettings(REQUEST_WRITE_STORAGE_NOTIFICATION, position);
                    }
                }
                break;
            }
            case MENU_CONTEXT_ALARM: {
                if (canSetAlarm) {
                    if (canWriteSettings()) {
                        requestWriteStorage(REQUEST_WRITE_STORAGE_ALARM, position);
                    } else {
                        requestWriteSettings(REQUEST_WRITE_STORAGE_ALARM, position);
                    }
                }
                break;
            }
            case MENU_CONTEXT_SHOW_TRACK_INFO: {
                // This only marks the item and shows the loading dialog; onPrepareDialog starts
                // the actual fetch.
                if (playlist == null)
                    break;
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    pendingTrackItem = item;
                    showDialog(DIALOG_LOADING);
                }
                break;
            }
            case MENU_CONTEXT_SHARE: {
                if (canShare) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            String text = buildNowPlayingText(item);
                            // if there's no meta data to display, use a generic message
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppLabels.getLabel(this, shareResId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }
            case MENU_CONTEXT_PLAY_TRACK: {
                if (playlist == null)
                    break;
                AudioItem item = playlist.getItem(position);
                // Only downloadable, non-live items are played through the cache: a play intent
                // for AudioService carries the index, player type, playlist id, manager prefix and
                // title, plus a pending intent for loading the saved playlist JSON.
                if (item != null && item.isDownloadable() && !item.type.isLive()) {
                    // Each PendingIntent gets its own code from RequestCodes.next(); the system
                    // treats pending intents with equal intents and equal codes as one, so
                    // distinct codes keep these from being matched to earlier ones built the same
                    // way.
                    int requestCode = RequestCodes.next();
                    Playlist trackPlaylist = playlist;
                    String title = item.title;

                    // Create an intent to start the AudioService.
                    Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null,
                            this, AudioService.class);
                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    if (trackPlaylist != null) {
                        cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", trackPlaylist.id);
                    }
                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                            Audioplayer_1592590857_86e9cf654f_PlaylistManager.getActionPrefix());
                    if (title != null && !title.isEmpty()) {
                        cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                    }

                    // create a pending intent to load the playlist manager with our playlist
                    // and use that to launch the play intent.
                    Intent loadIntent = Audioplayer_1592590857_86e9cf654f_PlaylistManager.createLoadIntent(this,
                            "Audioplayer_1592590857_86e9cf654f_playlist.json");
                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                    // create a pending intent to launch the play service.
                    PendingIntent playPendingIntent = PendingIntent.getService(this,
                            requestCode, cacheIntent, 0);
                    // A bound cache service takes the play pending intent through enqueueDownload;
                    // without one, AudioCacheService is started with a DOWNLOAD intent carrying
                    // the uri, autoplay true and the same pending intent. A null pending intent
                    // shows an error toast instead.
                    if (playPendingIntent != null) {
                        // first get the track, then start playback when it is loaded.
                        if (audioCacheService != null)
                            audioCacheService.enqueueDownload(item.uri, false, true, playPendingIntent);
                        else {
                            // Create an intent to start the AudioCacheService
                            Intent cacheItemIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            cacheItemIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
                            cacheItemIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                            cacheItemIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", playPendingIntent);
                            startService(cacheItemIntent);
                        }
                        getEventName();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent(getActivityTypeForAnalytics(), "Play", "Audioplayer_1592590857_86e9cf654f");
                    } else {
                        Toast.makeText(this,
                                R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG)
                                .show();
                    }
                }
                break;
            }
            case MENU_CONTEXT_CACHE_TRACK: {
                if (playlist == null)
                    break;
                AudioItem item = playlist.getItem(position);
                // Caches without playing, through the bound service or, when unbound, a DOWNLOAD
                // intent with autoplay false.
                if (item != null && item.isDownloadable() && !item.type.isLive()) {
                    if (audioCacheService != null)
                        audioCacheService.download(item.uri);
                    else {
                        // Create an intent to start the AudioCacheService
                        Intent cacheItemIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                        cacheItemIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
                        cacheItemIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                        startService(cacheItemIntent);
                    }
                }
                break;
            }
            case MENU_CONTEXT_REMOVE_CACHE: {
                // Needs a bound cache service; unlike the delete entry below, it has no intent
                // fallback.
                if (playlist == null || audioCacheService == null)
                    break;
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    audioCacheService.deleteCached(item.uri);
                }
                break;
            }
            case MENU_CONTEXT_START_PLAYING:
            case MENU_CONTEXT_PLAY: {
                playTrack(position);

                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent(getActivityTypeForAnalytics(), "Play", "Audioplayer_1592590857_86e9cf654f");
                break;
            }
            case MENU_CONTEXT_PAUSE: {
                // Pause and stop act only when the clicked row is the current track of the
                // playlist the service is on; the service's stored start position is reset first.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
                break;
            }
            case MENU_CONTEXT_STOP: {
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                break;
            }
            case MENU_CONTEXT_RESET_POSITION: {
                // If the row is the service's current track, playback seeks to 0 and the cached
                // progress is zeroed; for any other row only the cached progress is zeroed, which
                // needs the cache service. The list redraws only when something was reset.
                boolean found = false;
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        // reset the playback position of the current item
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        found = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        found = true;
                    }

                    if (found) {
                        final RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                        if (recyclerViewAdapter != null) {
                            recyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case MENU_CONTEXT_DELETE_CACHE: {
                if (playlist == null)
                    break;
                // Deletes the cached file through the bound service, or starts AudioCacheService
                // with a DELETE intent when unbound.
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    if (audioCacheService != null)
                        audioCacheService.deleteCached(item.uri);
                    else {
                        // Create an intent to start the AudioCacheService
                        Intent cacheItemIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                        cacheItemIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
                        startService(cacheItemIntent);
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Sound request and playlist position carried across the permission dialogs, the system
     * permission prompt and the write-settings screen; -1 means nothing is pending, and each path
     * that ends the chain resets both.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionIndex = -1;

    private void requestWriteStorage(int action, int position) {
        // With storage permission already granted it calls setAsSound at once with the stored
        // position and the type chosen by the action code. Otherwise it asks the system, after a
        // rationale dialog when the platform asks for one, and onRequestPermissionsResult finishes
        // the job; declining the rationale clears the pending request.
        pendingPermissionRequest = action;
        // The sound type comes from the action code.
        pendingPermissionIndex = position;
        int check = ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (check != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_86e9cf654f.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionRequest);
                                        break;
                                    }
                                    case Dialog.BUTTON_NEGATIVE: {
                                        pendingPermissionRequest = -1;
                                        pendingPermissionIndex = -1;
                                        break;
                                    }
                                    default: {
                                        pendingPermissionRequest = -1;
                                        pendingPermissionIndex = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionRequest = -1;
                                pendingPermissionIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, action);
            }
        } else {
            switch (action) {
                case REQUEST_WRITE_STORAGE_RINGTONE: {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case REQUEST_WRITE_STORAGE_NOTIFICATION: {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case REQUEST_WRITE_STORAGE_ALARM: {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingPermissionRequest = -1;
            pendingPermissionIndex = -1;
        }
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        // Both buttons share one listener that tells them apart by the which argument; dismissing
        // with back or by touching outside goes to the cancel listener.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Only the first grant result is checked, matching the single permission requested. The
        // pending fields are reset after every code, including codes handed to the base class.
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_WRITE_STORAGE_NOTIFICATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_WRITE_STORAGE_ALARM: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        pendingPermissionRequest = -1;
        pendingPermissionIndex = -1;
    }

    private void requestWriteSettings(int action, int position) {
        // Taken when settings are not writable: explains the need, then opens the system
        // write-settings page for this package with request code 50; onActivityResult resumes with
        // requestWriteStorage if the user allowed it.
        pendingPermissionRequest = action;
        pendingPermissionIndex = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE: {
                                Intent writeSettingsIntent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                writeSettingsIntent.setData(
                                        Uri.parse("package:com.ixlerel.dev423122.app794532"));
                                startActivityForResult(writeSettingsIntent, REQUEST_WRITE_SETTINGS);
                                break;
                            }
                            case Dialog.BUTTON_NEGATIVE: {
                                pendingPermissionRequest = -1;
                                pendingPermissionIndex = -1;
                                break;
                            }
                            default: {
                                pendingPermissionRequest = -1;
                                pendingPermissionIndex = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingPermissionIndex = -1;
                    }
                });
    }

    private boolean canWriteSettings() {
        // Below API 23 (M) this check does not apply and counts as granted; from M on
        // Settings.System.canWrite decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    private void onTrackInfoLoaded(final AudioItem item, final LoadResult result) {
        // The task and pending item are cleared at once so onSaveInstanceState no longer records a
        // pending fetch, while dialog work is posted to the handler's looper. With a non-empty
        // result the title gets two line separators and the song title appended, so "Show" and
        // "Song" become "Show", a blank line, then "Song", and a stats block is built; otherwise
        // only the item title is used.
        infoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // hide the loading dialog
                    removeDialog(DIALOG_LOADING);

                    String lineSeparator = System.getProperty("line.separator");
                    StringBuilder builder = new StringBuilder();

                    if (result != null && result != LoadResult.empty()) {
                        if (result.getSongTitle().length() > 0)
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
                        else
                            trackInfoTitle = item.title;

                        // The status, listener, peak, maximum and bitrate lines are joined with
                        // the platform line separator, and a non-zero status selects the online
                        // text.
                        builder.append(getString((result.status != 0)
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline)).append(lineSeparator);
                        builder.append(getString(R.string.metadata_current_listeners,
                                result.currentListeners, result.uniqueListeners)).append(lineSeparator);
                        builder.append(getString(R.string.metadata_peak_listeners, result.peakListeners)).append(lineSeparator);
                        builder.append(getString(R.string.metadata_max_listeners, result.maxListeners)).append(lineSeparator);
                        builder.append(getString(R.string.metadata_bitrate, result.bitrate));
                        trackInfoShoutcast = builder.toString();
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // No tag metadata is available, so the related elements stay hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    trackInfoDescription = item.description;
                    // The scroll offset is zeroed so a new result opens at the top of the
                    // description.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * @return true if the given HTML differs from the last one; false if otherwise
     */
    private boolean isNewHtml(String newHtml) {
        // A null argument yields false; a non-null value yields true whenever lastHtml is null or
        // holds a different string.
        return (newHtml != null && !newHtml.equals(lastHtml));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds each managed dialog once; later showDialog calls reuse it and only
        // onPrepareDialog runs again until removeDialog discards it. The info view is kept in
        // trackInfoView for filling and for reading the scroll offset.
        Dialog result = null;

        switch (id) {
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
            }
            case DIALOG_LOADING: {
                // A ProgressDialog shown while the track info is loaded in the background.
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling while a task runs aborts it and removes the dialog, so the
                        // next request builds a fresh one.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_LOADING);
                        }
                    }
                });
                result = dialog;
                break;
            }
            default:
                result = super.onCreateDialog(id);
                break;
        }

        return (result);
    }

    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        // Runs on every showDialog and when managed dialogs are restored after recreation. The
        // info branch fills five sections, each visible only with non-empty text; the loading
        // branch starts the loader that fits pendingTrackItem.
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {

            // A restored info dialog with showingTrackInfo false, or one whose view does not exist
            // yet, is left as it is.
            if (!showingTrackInfo || trackInfoView == null)
                return;

            final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    titleText.setText(trackInfoTitle);
                else
                    titleText.setText(getString(R.string.track_has_no_title));
            }

            final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            final View artistLine = trackInfoView.findViewById(R.id.artist_line);
            final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

            final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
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

            final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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

                    // The saved offset is applied in a posted runnable, so the scroll runs after
                    // this prepare call returns and the new text is in place.
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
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
        } else if (id == DIALOG_LOADING) {
            // Loading needs an item; with none, the dialog is removed through the handler rather
            // than inside this prepare call.
            final AudioItem item = pendingTrackItem;

            if (item == null) {
                // nothing to load, close the loading dialog
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_LOADING);
                        }
                    });
                }
                return;
            }

            // Live items are fetched with StreamInfoTask2 only when isNewHtml says the uri differs
            // from lastHtml; otherwise an empty result completes the dialog without a fetch.
            if (item.type.isLive()) {
                if (isNewHtml(item.uri)) {
                    pendingTrackItem = item;

                    final StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                        @Override
                        public void onResult(LoadResult result) {
                            onTrackInfoLoaded(item, result);
                        }
                    };
                    StreamInfoTask2 streamTask = new StreamInfoTask2(listener);
                    infoTask = streamTask;
                    streamTask.execute(new String[]{item.uri});
                } else {
                    onTrackInfoLoaded(item, LoadResult.empty());
                }
            } else {

                pendingTrackItem = item;

                final StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                    @Override
                    public void onResult(LoadResult result) {
                        onTrackInfoLoaded(item, result);
                    }
                };
                // Asset items are opened from the app's assets, prefixed by the playlist folder
                // when one is set: folder "music" and uri "a.mp3" open "music/a.mp3". Other items
                // go to StreamInfoTask with their uri.
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    infoTask = assetTask;

                    try {
                        String fullPath = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        if (folder != null && !"".equals(folder))
                            fullPath = folder + "/" + item.uri;

                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fullPath)});
                    } catch (IOException e) {
                        // If the asset cannot be opened, the pending state is cleared and an empty
                        // result is posted, which still closes the loading dialog and shows
                        // title-only info.
                        e.printStackTrace();

                        infoTask = null;
                        pendingTrackItem = null;

                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onTrackInfoLoaded(item, LoadResult.empty());
                                }
                            });
                        }

                    }
                } else {
                    StreamInfoTask streamTask = new StreamInfoTask(listener);
                    infoTask = streamTask;
                    streamTask.execute(new String[]{item.uri});
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the write-settings screen, the permission is checked again; if it is now
        // allowed and a request is pending, the chain continues with requestWriteStorage,
        // otherwise the pending request is dropped.
        if (requestCode == REQUEST_WRITE_SETTINGS) {
            boolean canWriteSettings = canWriteSettings();
            if (canWriteSettings) {
                if (pendingPermissionRequest != -1 && pendingPermissionIndex != -1) {
                    requestWriteStorage(pendingPermissionRequest, pendingPermissionIndex);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingPermissionIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasPhoneService() {
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        // Only PHONE_TYPE_NONE counts as no phone; a null TelephonyManager is treated as having
        // one.
        return (phoneManager == null || phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private void setAsSound(int position, int soundType) {
        // Last step of the sound chain. It refuses with a toast when external storage is not
        // mounted, there is no playlist or item, the item is a live stream, or a ringtone is asked
        // for without a phone; otherwise SetRingtoneService gets the item, the playlist folder and
        // the RingtoneManager type.
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasPhoneService() && RingtoneManager.TYPE_RINGTONE == soundType) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        // launch the service to set the ringtone or notification sound
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", audioItem);
                        ringtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        ringtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    private String getSoundTypeName(int soundType) {
        String typeName;
        // Maps the three RingtoneManager types to display names; any other value throws
        // IllegalArgumentException, and setAsSound only receives these three.
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE: {
                typeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeName = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
        }
        return typeName;
    }

    private static boolean isStorageMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    private String buildNowPlayingText(AudioItem item) {
        // Builds "title (album, artist, year)" listing only non-empty parts, then appends the uri
        // for streams; title "Song", album "A", no artist and year "Y" gives "Song (A, Y)". With
        // no title only the uri is used. Every result, even an empty one, passes through the
        // listening_to format string.
        String metaText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                // check the album, artist, and year metadata
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                metaText = title;

                if (hasAlbum || hasArtist || hasYear) {
                    metaText += " (";

                    if (hasAlbum) {
                        metaText += album;
                        if (hasArtist) {
                            metaText += ", ";
                            metaText += artist;
                        }
                        if (hasYear) {
                            metaText += ", ";
                            metaText += year;
                        }
                    } else if (hasArtist) {
                        metaText += artist;
                        if (hasYear) {
                            metaText += ", ";
                            metaText += year;
                        }
                    } else if (hasYear)
                        metaText += year;

                    metaText += ")";
                }
                // add the URL if this item has one
                if (item.isStream())
                    metaText = (metaText.length() > 0) ? metaText + " " + item.uri
                            : item.uri;
            } else {
                String file = item.uri;
                if (file != null && file.length() > 0) {
                    metaText = item.uri;
                }
            }
        }
        metaText = getString(R.string.listening_to, metaText);
        return metaText;
    }

    /**
     * An empty override with no super call, so the base class's handling of this callback does not
     * run for this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onClick(View clicked) {
        // Play hands the activity playlist to the service and plays its current index, or 0
        // without a playlist. Previous and next go through the service only when it is on this
        // playlist; otherwise only the activity playlist's cursor moves and the list redraws, or a
        // toast says there is no playlist. Shuffle toggles SEQUENTIAL and SHUFFLE, and repeat
        // cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF.
        if (clicked == null)
            return;

        int id = clicked.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                startService(playIntent);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent(getActivityTypeForAnalytics(), "Play", "Audioplayer_1592590857_86e9cf654f");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass());
                startService(prevIntent);
            } else if (playlist != null) {
                playlist.previous();
                final RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                if (recyclerViewAdapter != null) {
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass());
                startService(nextIntent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                final RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                if (recyclerViewAdapter != null) {
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF: {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    private void startRefreshAnimation() {
        // Expands the refresh item's action view when the menu exists; otherwise it records the
        // request in startProgressWhenReady for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        // Collapses the action view and drops any deferred start, so a menu created afterwards
        // does not show progress.
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     Refreshes the player's views with track and position information from the audio service.
     The seekbar is then updated periodically by progressUpdater.
     */
    private void refreshPlayerUi() {
        // Without a seek bar nothing is refreshed. When the service is absent or on another
        // playlist, the bar is disabled and reset, times show 0:00, the title shows the no_track
        // text, blinking stops and the list redraws.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null)
            return;

        if (audioService == null || !isPlayingThisPlaylist()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            setPlayButtonVisible(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlink();
            final RecyclerView.Adapter recyclerViewAdapter = this.recyclerView.getAdapter();
            if (recyclerViewAdapter != null) {
                recyclerViewAdapter.notifyDataSetChanged();
            }
            return;
        }

        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
            seekBar.setMax(audioService.getDuration());

            // The title is replaced by the service text only when the title view was reset, no
            // title is stored, or the placeholder is showing; a text set earlier by a broadcast is
            // otherwise kept.
            if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                setTrackTitle(audioService.getNowPlayingText());
            }

            int currMs = audioService.getPosition();
            // A position or duration of -1 from the service is shown as 0:00. While playing,
            // progressUpdater is posted one second later to keep the bar moving.
            if (currMs != -1) {
                seekBar.setProgress(currMs);
                setCurrentTime(TimeFormatter.format(currMs));
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            int duration = audioService.getDuration();
            if (duration != -1) {
                setTotalTime(TimeFormatter.format(duration));
            } else {
                setTotalTime("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }

        } else {
            seekBar.setProgress(0);
        }
        // The listener is installed again on every refresh. Only user drags act: they seek the
        // service when it is on this playlist and update the elapsed label in any case.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {
                if (fromUser && audioService != null) {
                    // adjust during playback
                    if (isPlayingThisPlaylist()) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTime(TimeFormatter.format(progress));
                }
            }
        });

        setPlayButtonVisible(audioService.isPlaying());
    }

    private Runnable progressUpdater = new Runnable() {

        // Updates the seek bar and elapsed label from the service position and reposts itself
        // every 1000 ms while playing. The chain ends when the service is null, playback is not
        // playing, or seekBar is null, as it is after onStop.
        public void run() {
            if (audioService == null)
                return;

            if (seekBar == null)
                return;
            int currentPosition = audioService.getPosition();
            if (currentPosition != -1) {
                seekBar.setProgress(currentPosition);
                setCurrentTime(TimeFormatter.format(currentPosition));
            } else {
                // For -1 the bar receives -1, which SeekBar clamps to its minimum, and the label
                // shows 0:00.
                seekBar.setProgress(currentPosition);
                setCurrentTime("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    private void loadPlaylist(long maxAge) {
        // Asks PlaylistManager to load the saved JSON file with maxAge in milliseconds; the answer
        // comes back as PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, which leads to expandPlaylist, or
        // ERROR.
        Intent loadIntent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86e9cf654f.PlaylistManager.action.LOAD", null,
                this,
                Audioplayer_1592590857_86e9cf654f_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_86e9cf654f_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(loadIntent);
    }

    private void savePlaylist() {
        Intent saveIntent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86e9cf654f.PlaylistManager.action.SAVE", null,
                this,
                Audioplayer_1592590857_86e9cf654f_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_86e9cf654f_playlist.json");
        // The activity playlist goes into the manager's current-playlist slot before the SAVE
        // intent naming the JSON file is started.
        Audioplayer_1592590857_86e9cf654f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     Hands the given playlist to the audio service, keeping the service's current track selected.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service holds another instance of the same playlist, its track is located in
        // newPlaylist: the service playlist's own index if it still matches the service's current
        // item, otherwise a search by item and then by uri, applied only if valid. The playback
        // state is copied whenever the service has a playlist, and newPlaylist is handed over
        // unless the service holds a different playlist.
        if (audioService == null || newPlaylist == null)
            return;

        Playlist current = audioService.getPlaylist();
        if (current != null) {
            Playlist.isLoggingEnabled();
            if (!current.isSameInstance(playlist)) {
                if (!current.isSamePlaylist(newPlaylist))
                    return;

                int index = current.getCurrentIndex();
                if (index == -1 || !AudioItem.areSame(current.getItem(index), audioService.getCurrentItem())) {
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        index = newPlaylist.indexOf(currentItem);
                        if (index == -1)
                            index = newPlaylist.indexOfUri(currentItem.uri);
                    } else {
                        index = -1;
                    }
                }
                if (newPlaylist.isValidIndex(index))
                    newPlaylist.setCurrentIndex(index);
            }
            newPlaylist.playerState = audioService.getState();
        }
        audioService.setPlaylist(newPlaylist);
        audioService.startPosition = 0;
    }

    private void setPlayButtonVisible(boolean isPlaying) {
        // Pause replaces play only when playback is reported active and the service is on this
        // playlist; in every other case play is shown. Buttons found lazily are cached in their
        // fields.
        boolean isActive = isPlaying && isPlayingThisPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isActive)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isActive)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    private void applyShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        // SHUFFLE keeps the current drawable and tints it with the primary color; SEQUENTIAL and
        // any other mode restore the shuffle drawable in the secondary color.
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton == null)
            return;

        switch (shuffleMode) {
            case SEQUENTIAL: {
                shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable
                        .ic_shuffle_black_24dp));
                shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
            case SHUFFLE: {
                shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
            default: {
                shuffleButton.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private void applyRepeatIcon(Playlist.RepeatMode repeatMode) {
        // ONE_TRACK switches to the repeat-one drawable; ALL_TRACKS uses the same drawable as OFF,
        // so those two differ only by the primary versus secondary tint.
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage == null)
            return;

        switch (repeatMode) {
            case OFF: {
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatImage.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
            case ONE_TRACK: {
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                repeatImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
            case ALL_TRACKS: {
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatImage.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                repeatImage.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
            default: {
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatImage.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private void showToast(String message) {
        // Null or empty messages are ignored; the shared Toast is created with empty text on first
        // use.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast
                        .makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void setTotalTime(String value) {
        // Time labels are looked up once and cached; unlike trackTitleView, onStop does not clear
        // them.
        if (timeTotalView == null)
            timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null) {
            timeTotalView.setText(value);
        }
    }

    private void setCurrentTime(String value) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setText(value);
        }
    }

    /**
     * Last text given to setTrackTitle, kept even when the view is absent; it is saved in the
     * instance state and compared with the no_track text to decide when the service title should
     * replace it.
     */
    private String statusText;

    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void stopBlink() {
        if (blinker != null && timeCurrentView != null) {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    public class AudioServiceReceiver extends BroadcastReceiver {
        public AudioServiceReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast, errors included, is ignored unless the service is on this playlist.
            // Enum.valueOf throws when the state extra is null or not a PlaybackState constant
            // name.
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            } else if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String newState = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(
                        newState);
                // Preparing shows the pause button and clears position, time and blinking; Playing
                // does a full refresh, which posts the one-second updater; Paused shows play and
                // starts the blink; Stopped resets the bar and blanks the title unless the
                // placeholder is already up. The list then redraws so rows reflect the new state.
                switch (state) {
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayButtonVisible(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }

                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        setPlayButtonVisible(false);
                        stopBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }

                    case Playing: {
                        refreshPlayerUi();
                        setPlayButtonVisible(true);
                        stopBlink();
                        break;
                    }

                    case Paused: {
                        setPlayButtonVisible(false);
                        if (blinker != null)
                            blinker.start();
                        break;
                    }
                }

                final RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();
                if (recyclerViewAdapter != null) {
                    recyclerViewAdapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                // Position broadcasts move the bar and elapsed label only while a seek bar is
                // cached.
                if (seekBar != null) {
                    int currentPosition = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.format(currentPosition));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no_track placeholder; while stopped, a real text becomes
                // an empty title unless the placeholder is already showing.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }

                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                // The error text takes over the title line; a null message leaves the title
                // unchanged.
                if (errorMsg != null) {
                    setTrackTitle(errorMsg);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        public SetRingtoneReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!"com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public PlaylistManagerReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Applies the manager's results. On LOADED and EXPANDED the current modes are read
            // before the playlist is replaced so preferences carry over, then the new playlist is
            // synced with the service, shown in the list and reflected in the icons.
            String action = intent.getAction();
            boolean samePlaylist;
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86e9cf654f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // samePlaylist is computed against the old playlist before it is replaced: true
                // when the service holds no playlist or one matching the old list, and false with
                // no service, which keeps the later setPlaylist call from running without one.
                samePlaylist = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(
                        playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1592590857_86e9cf654f_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();

                    applyShuffleIcon(getShuffleMode());
                    applyRepeatIcon(getRepeatMode());
                    // Only the LOADED path saves again here; expansions are requested with
                    // SAVE_AFTER_EXPANDING.
                    savePlaylist();
                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlayerUi();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinker != null)
                                blinker.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86e9cf654f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A playlist that could not be loaded is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86e9cf654f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                samePlaylist = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(
                        playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_86e9cf654f_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();

                    applyShuffleIcon(getShuffleMode());
                    applyRepeatIcon(getRepeatMode());

                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The refresh animation stops after every expansion broadcast, even when the
                // manager returned no playlist.
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_86e9cf654f.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // PlaylistStatus.valueOf throws on an unknown status string. Only
                    // ERROR_EXPANDING has an effect, stopping the refresh animation; load and save
                    // errors change nothing.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch(playlistStatus) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                        case ERROR_LOADING: {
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

    /**
     * Reconciles the cache service's records with the activity playlist off the main thread and
     * returns whether any record changed; onPostExecute then redraws the list. The activity field
     * must be set before execute, since both methods dereference it without a null check.
     */
    final class CacheSyncTask extends
            AsyncTask<Object, Object, Object> {
        /**
         * A reference to the activity instance that needs synchronization.
         */
        Audioplayer_1592590857_86e9cf654f activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // doInBackground always returns a boxed boolean, so the cast holds; a cancelled task
            // redraws nothing.
            if (!isCancelled() && (Boolean) result) {
                if (activity.recyclerView != null) {
                    final RecyclerView.Adapter recyclerViewAdapter = activity.recyclerView.getAdapter();
                    if (recyclerViewAdapter != null) {
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean dispatchChanges = false;
            // Nothing is reconciled without a playlist and a cache service. Partially cached
            // entries keep their flag only when caching is enabled and the cache file exists, else
            // the flag is cleared; downloaded entries get the flag when the file exists, else
            // their state becomes NONE.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean caching = CacheSettings.isEnabled();
                boolean prefetching = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // Only handle track caching information if this is the playlist
                    // currently loaded in the audio service.
                    boolean isSamePlaylist = activity.playlist.isSamePlaylist(activity.audioService
                            .getPlaylist());
                    // When the service is on another playlist, items are compared with
                    // AudioItem.empty() instead of the service's current item.
                    AudioItem playingTrack = isSamePlaylist ? activity.audioService
                            .getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();

                    // isCancelled is checked on every pass, so the cancel in onStop ends the walk
                    // between items.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);

                        if (item != null) {

                            String itemKey = item.uri;
                            boolean isPlayingTrack = item.isSameTrack(playingTrack);

                            if (activity.audioCacheService.isInMap(itemKey)) {
                                // First make sure if this file is cached that it matches the setting.
                                CacheItem ci = activity.audioCacheService
                                        .getItem(itemKey);
                                if (ci.partial) {
                                    boolean shouldBeCached = caching && activity.audioCacheService != null
                                            && ci.fileName != null && ci.fileName.length() > 0
                                            && new File(
                                            activity.audioCacheService
                                                    .getFilePath(ci.fileName))
                                            .exists();

                                    if (!shouldBeCached) {
                                        // File is currently cached but shouldn't be - remove
                                        // the caching.
                                        activity.audioCacheService.setFlag(itemKey,
                                                false);
                                        dispatchChanges = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean shouldBeCached = caching && activity.audioCacheService != null
                                            && ci.fileName != null && ci.fileName.length() > 0
                                            && new File(
                                            activity.audioCacheService
                                                    .getFilePath(ci.fileName))
                                            .exists();

                                    if (shouldBeCached) {
                                        // File is cached and has been downloaded.
                                        activity.audioCacheService.setFlag(
                                                itemKey, true);
                                    } else {
                                        // File has been downloaded, but shouldn't be cached.
                                        activity.audioCacheService.setState(
                                                itemKey,
                                                CacheItem.CacheState.NONE);
                                    }
                                    dispatchChanges = true;
                                }
                                CacheItem.CacheState state = ci.state;

                                // Make sure if this is queued that it should still be queued.
                                if (prefetching
                                        && state == CacheItem.CacheState.QUEUED) {
                                    // With prefetching on, queued items are sent to download again
                                    // if they are downloadable and not live. Entries still marked
                                    // PLAYING or STREAMING become STOPPED unless they are the
                                    // track the service is playing from this playlist.
                                    if (item.isDownloadable() && !item.type.isLive())
                                        activity.audioCacheService
                                                .download(item.uri);
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isSamePlaylist || !isPlayingTrack)) {
                                    activity.audioCacheService
                                            .setState(itemKey,
                                                    CacheItem.CacheState.STOPPED);
                                    dispatchChanges = true;
                                }
                            }

                            // In case this is the currently-playing track, update its cache state.
                            if (isSamePlaylist && isPlayingTrack) {
                                // The playing track's entry becomes STREAMING or PLAYING while
                                // playing and PAUSED while paused; other service states leave it
                                // alone.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService
                                                .setState(itemKey,
                                                        CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService
                                                .setState(itemKey,
                                                        CacheItem.CacheState.PLAYING);
                                    }
                                    dispatchChanges = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService
                                            .setState(itemKey,
                                                    CacheItem.CacheState.PAUSED);
                                    dispatchChanges = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a connected audio service only the partial and downloaded checks
                    // run; queue and playback states are left untouched.
                    int count = activity.playlist.size();

                    // just determine whether files are marked as cached and if they shouldn't be.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String itemKey = item.uri;
                            if (activity.audioCacheService.isInMap(itemKey)) {
                                CacheItem ci = activity.audioCacheService
                                        .getItem(itemKey);
                                if (ci.partial) {
                                    boolean cached = caching && activity.audioCacheService != null
                                            && ci.fileName != null && ci.fileName.length() > 0
                                            && new File(
                                            activity.audioCacheService
                                                    .getFilePath(ci.fileName)).exists();

                                    if (!cached) {
                                        // remove caching
                                        activity.audioCacheService.setFlag(itemKey,
                                                false);
                                        dispatchChanges = true;
                                    }
                                } else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean cached = caching && activity.audioCacheService != null
                                            && ci.fileName != null && ci.fileName.length() > 0
                                            && new File(
                                            activity.audioCacheService
                                                    .getFilePath(ci.fileName)).exists();

                                    if (cached) {
                                        activity.audioCacheService.setFlag(itemKey, true);
                                    } else {
                                        // mark playlist item as non-caching
                                        activity.audioCacheService
                                                .setState(itemKey,
                                                        CacheItem.CacheState.NONE);
                                    }
                                    dispatchChanges = true;
                                }
                            }
                        }
                    }
                }
            }
            return dispatchChanges;
        }
    }

}
