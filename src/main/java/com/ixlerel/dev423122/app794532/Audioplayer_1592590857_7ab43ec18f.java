/*
 * Shows a playlist of audio tracks with play, pause, previous, next, shuffle and repeat controls,
 * and drives a bound AudioService by sending it intents while mirroring its state from local
 * broadcasts. The list is built straight from resource arrays, or, when those arrays call for
 * expansion, loaded, expanded and saved by a separate playlist manager service whose results
 * arrive on PlaylistManagerReceiver and are merged with any list the audio service already holds.
 * onStart binds the audio and cache services and registers three receivers, and onStop saves the
 * list, unbinds and unregisters them, so most methods must cope with a null service or a missing
 * view. Context-menu entries set system sounds after write-settings and storage permission steps,
 * share track text, manage cached downloads and open a track-info dialog that background tasks
 * fill in. Shuffle and repeat modes live in shared preferences and override the values carried by
 * any loaded playlist.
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
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own click listener for the control buttons, and PlaylistAdapter calls it for
 * row clicks and for building row context menus. Fields holding services, receivers and cached
 * views are set up in onCreate or onStart and released in onStop or onDestroy, so every use below
 * checks them for null first.
 */
public class Audioplayer_1592590857_7ab43ec18f extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Used as the analytics category for every logged event, and lowercased by buildEventName into
     * "audio_event".
     */
    private static final String ACTIVITY_TYPE = "Audio";

    /**
     * Dialog id for the finished track-info dialog. It is kept separate from the progress id so
     * the progress dialog can be removed on its own once loading ends, and this one can then be
     * shown in its place.
     */
    private static final int TRACK_INFO_DIALOG = 2;

    /**
     * constant for getting track info
     */
    private static final int TRACK_INFO_DIALOG_PROGRESS = 3;

    /**
     * The group id of a context-menu item selects the action in onContextItemSelected, and the
     * item id carries the playlist position. The ringtone, notification and alarm values also
     * serve as permission request codes in ensureStoragePermission and onRequestPermissionsResult,
     * so they must not clash with request codes that the base class handles in its default branch.
     */
    public static final int CONTEXT_GROUP_RINGTONE = 1;
    public static final int CONTEXT_GROUP_NOTIFICATION_SOUND = 2;
    public static final int CONTEXT_GROUP_ALARM_SOUND = 3;
    public static final int CONTEXT_GROUP_SHARE = 4;
    protected static final int CONTEXT_GROUP_TRACK_INFO = 6;
    /**
     * These groups are handled in onContextItemSelected. Any menu item that uses them must carry
     * the playlist index as its item id, because the handler reads the index from getItemId.
     */
    private static final int CONTEXT_GROUP_PLAY = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUP_PLAY_TRACK = 14;
    protected static final int CONTEXT_GROUP_GO_TO_TRACK = 15;
    private static final int CONTEXT_GROUP_PAUSE = 16;
    private static final int CONTEXT_GROUP_STOP = 17;
    private static final int CONTEXT_GROUP_POSITION = 18;
    private static final int CONTEXT_GROUP_DELETE = 19;

    /**
     * Request code for the system write-settings screen. onActivityResult matches it in order to
     * resume a pending ringtone, notification or alarm request.
     */
    private static final int WRITE_SETTINGS_REQUEST = 50;

    /**
     * Appended to the playlist id in both onCreate and expandPlaylist, so a list built directly
     * from the arrays and one built for the manager get the same id string.
     */
    private static final String CACHE_POSTFIX = "126";
    /**
     * The ".json" suffix is added at every use: load, save, expand and the load intent attached to
     * the cache-and-play action. All of them must name the same file.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1592590857_7ab43ec18f_playlist";

    /**
     * Prefix for the playlist manager's action and broadcast names below. The filter registered in
     * onStart matches these exact strings, so sender and receiver must build them the same way.
     */
    private static final String AUDIO_BROADCASTER                   = "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7ab43ec18f";

    private static final String PLAYLIST_MANAGER                    = AUDIO_BROADCASTER + ".PlaylistManager";
    private static final String PLAYLIST_MANAGER_BROADCAST          = PLAYLIST_MANAGER + ".broadcast";
    /**
     * Actions sent to the playlist manager: loadPlaylist uses LOAD, savePlaylist uses SAVE and
     * expandPlaylist uses EXPAND.
     */
    private static final String PLAYLIST_MANAGER_ACTION_LOAD        = PLAYLIST_MANAGER + ".action.LOAD";
    private static final String PLAYLIST_MANAGER_ACTION_SAVE        = PLAYLIST_MANAGER + ".action.SAVE";
    private static final String PLAYLIST_MANAGER_ACTION_EXPAND      = PLAYLIST_MANAGER + ".action.EXPAND";

// receive
    private static final String BROADCAST_PLAYLIST_LOADED           = PLAYLIST_MANAGER_BROADCAST + ".PLAYLIST_LOADED";
    /**
     * NOT_LOADED makes the receiver ask for an expansion. LOADED and EXPANDED make it take the
     * manager's current playlist. ERROR carries a PlaylistStatus name in an extra.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED       = PLAYLIST_MANAGER_BROADCAST + ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED            = PLAYLIST_MANAGER_BROADCAST + ".PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED         = PLAYLIST_MANAGER_BROADCAST + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR                     = PLAYLIST_MANAGER_BROADCAST + ".ERROR";

    /**
     * Broadcast actions from SetRingtoneService. SetRingtoneReceiver is registered for both of
     * them in onStart.
     */
    private static final String ACTION_SET_RINGTONE_COMPLETED = "com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET";
    private static final String ACTION_ERROR = "com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR";

    private static boolean initialFlag = true;

    /**
     * Static, so all instances of this activity share one checker; isParentReachable asks it about
     * the "material" parent.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Toolbar swatch color painted behind the music controls by onToolbarSwatchReady.
     */
    private int controlsColor;
    /**
     * Last text passed to setTrackTitle. It is saved in and restored from the bundle, and it is
     * compared with the no_track string to decide whether a stopped or refreshed state may
     * overwrite the title.
     */
    private String statusText;
    /**
     * Set when the audio binding connects and cleared only in onDestroy, so it can still point at
     * the service after onStop has unbound. serviceBound reports the binding itself.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Becomes true as soon as bindService accepts the request, before onServiceConnected runs.
     * This keeps onStart from binding twice and tells onStop whether to unbind.
     */
    private boolean cacheConnected;
    /**
     * Null until the cache binding connects. Download and delete actions fall back to sending
     * intents to AudioCacheService while it is null.
     */
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cancelled and dropped in onStop so that a running sync does not refresh the list of a
     * stopped activity.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Root view of the track-info dialog. It is inflated again each time that dialog is created,
     * and onSaveInstanceState reads the scroll position from it.
     */
    private View trackInfoView;

    /**
     * Vertical scroll offset of the info dialog, restored by onPrepareDialog after layout and set
     * to 0 whenever new info is loaded.
     */
    int trackInfoScrollY;

    /**
     * Text for each section of the info dialog. These are saved in the bundle so the dialog can be
     * filled again after recreation, and a null or empty value hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info is being fetched. It is parcelled under "GettingTrackInfo" so a recreated
     * activity can start the fetch again. It is cleared when loading finishes, is cancelled, or
     * the activity is destroyed.
     */
    AudioItem pendingItem;
    /**
     * Running info task. The progress dialog's cancel listener and onDestroy cancel it.
     */
    TrackInfoTask infoTask;
    /**
     * Declared volatile because it can be touched off the main thread. isNewHtml compares a live
     * item's uri with it, and on a match the network fetch is skipped and an empty result is shown
     * instead. It is saved under the "LastBad7Html" key.
     */
    volatile String lastBadHtml;

    /**
     * True when the resource arrays need the playlist manager. It decides whether onStop saves,
     * whether onRestart reloads, and whether the refresh action is offered.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch that did not come from the notification. The first track then
     * plays once, as soon as both the list and the service are ready, and the flag is cleared.
     */
    private boolean initialLoad;
    private boolean retainedInstance;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Refresh menu item whose action view shows progress. It is null before the menu exists or
     * when the refresh action was removed, and showRefreshItem then defers through
     * startProgressWhenReady.
     */
    private MenuItem refreshItem;
    /**
     * Records a request to show the refresh spinner that arrived before the menu existed.
     * onCreateOptionsMenu acts on it, and it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true whenever the list
     * comes from the playlist manager.
     */
    private boolean needRefreshAction;

    /**
     * True while the info dialog is on screen. The dialog's OK and cancel handlers clear it.
     * onCreate uses it to load the cached list with a max age of 0 rather than one day.
     */
    boolean showingTrackInfo;

    /**
     * The list shown in the recycler. It may be swapped for the service's own instance in
     * onServiceConnected, or for the manager's list in PlaylistManagerReceiver.
     */
    private Playlist playlist;
    private MetadataTask metadataLoader;

    private SeekBar seekBar;

    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    int defaultArtId = -1;
    /**
     * A ringtone, notification or alarm request waiting on permission dialogs or the settings
     * screen; -1 in both means none. They are always set and cleared together.
     */
    private int pendingType = -1;
    private int pendingIndex = -1;
    /**
     * Read again from preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast is reused so that quick mode changes replace its text instead of queueing several
     * toasts.
     */
    private Toast toast = null;
    /**
     * Both colors are overwritten by applyThemeColors in onCreate before any indicator uses them.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * bindingStarted stops onStart from starting a second bind while one is pending. onStop resets
     * both flags after unbinding, so the next onStart binds again.
     */
    private boolean serviceBound = false;
    private boolean bindingStarted = false;
    /**
     * Each flag gates both the matching context-menu entry in onCreateContextMenu and its handling
     * in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = false;
    /**
     * When false, onCreateOptionsMenu removes the share item from the menu.
     */
    private boolean shareActionEnabled = false;
    /**
     * Flipped on each run of BlinkRunnable; the next run shows the time view if it is true and
     * hides it if it is false.
     */
    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed on the main thread, so the runnables posted to it
     * by loadTrackInfo and onPrepareDialog run on the UI thread.
     */
    private final Handler handler = new Handler();

    private int displayRotation = -1;

    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on first creation.
     * It is reset to -1 once onServiceConnected or setupList has acted on it.
     */
    private int autoPlayIndex = -1;

    /*
     * BlinkRunnable is used by the blink controller to
     * show/hide the current position while paused.
     */
    private class BlinkRunnable implements Runnable {

        /**
         * BlinkTimer runs this over and over while playback is paused. Each run applies the
         * current flag and then flips it, so the position alternates between shown and hidden.
         */
        public void run() {
            if (timeCurrentView != null) {
                if(blinkVisible) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    }

    /*
     * This ServiceConnection is used to bind to AudioService in onStart
     * and then release in onStop.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        // Runs on the main thread after bindService connects. It syncs the seek bar and blinking,
        // then reconciles the lists: a service with no list is given ours, and a service holding
        // the same playlist has its instance adopted so that index and state match. Last, it
        // starts any pending autoplay.
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to the service, get a reference to it
            final ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // sync with player
            updateSeekBar();
            // A track of this list that is already paused starts the time display blinking again.
            if (null != audioService && isPlayingThisPlaylist() &&
                    audioService.getState() == AudioService.PlaybackState.Paused) {

                if (null != blinkController) {
                    blinkController.start();
                }
            }

            // See if we should use the service list instead - it might be different
            if (playlist != null && audioService != null) {
                // A missing or empty service list counts as no list, so ours is handed over.
                Playlist list = audioService.getPlaylist();
                if (list == null || list.size() == 0) {
                    // the service does not have a list, so assign the current list
                    audioService.setPlaylist(playlist);
                    // The start position and keep-position flag are reset together, as playTrack
                    // does, before the service uses the list.
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                } else {
                    // we found a list from the service
                    // however we still need to compare before replacing the service list
                    if (playlist.isSamePlaylist(list)){
                        // service had an in-memory list, use it
                        playlist = list;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        // The adapter must show the adopted instance, or rows would reflect a list
                        // the service no longer updates.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (null != adapter) {
                            adapter.setPlaylist(list);
                        }
                    }
                }

                // Autoplay only when the service is stopped, or is paused on a different list, so
                // active playback and a paused track of this same list are never interrupted.
                // Example: service paused on this list gives canAutoPlay false.
                boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist);
                // A track requested by the intent takes priority over initialLoad. Both are
                // cleared here even when canAutoPlay is false, so a later reconnect does not start
                // playback.
                if (autoPlayIndex >= 0) {
                    // autoplay a track requested through the launching intent
                    if (canAutoPlay) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    initialLoad = false;
                } else if (initialLoad) {
                    // load the list and automatically play the first track
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    initialLoad = false;
                }
            }

            // Indicators are refreshed here because getPlaylistMode and getRepeatMode can fall
            // back to the service once it is bound.
            updateShuffleIndicator(getPlaylistMode());
            updateRepeatIndicator(getRepeatMode());
        }

        // Only the flag changes; audioService keeps its last reference.
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Defines callbacks for binding to the cache service
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        // Takes the cache service from the binder, then sets its current file and asks it to load
        // the named cache data file.
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to the cache service, cast the IBinder and get the service object
            final ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheConnected = true;

            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.startLoadIfNotNotFound("Audioplayer_1592590857_7ab43ec18f_cache.dat");
        }

        // metadataLoader is dropped together with the cache connection.
        public void onServiceDisconnected(ComponentName name) {
            cacheConnected = false;
            metadataLoader = null;
        }
    };

    /*
     * Control blinking of current position while sound is paused.
     */
    private BlinkTimer blinkController = new BlinkTimer(new BlinkRunnable());

    /**
     * While the service plays, reposts itself every 1000 ms on the seek bar to move the bar and
     * the time text. It stops when playback stops or seekBar is null, which onStop causes. A
     * position of -1 shows "0:00", and the bar clamps the -1 progress to its minimum.
     */
    private Runnable progressUpdater = new Runnable () {

        public void run() {
            if (null != audioService) {
                if (seekBar != null) {
                    int curTime = audioService.getPosition();
                    if (curTime != -1) {
                        seekBar.setProgress(curTime);
                        setCurrentTimeText(TimeFormatter.format(curTime));
                    } else {
                        seekBar.setProgress(curTime);
                        setCurrentTimeText("0:00");
                    }

                    if(audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of this activity's possible parents come from the activity_000_classes
        // string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_7ab43ec18f_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return ACTIVITY_TYPE;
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
    protected void setContentView() {
        // audio_main must hold the recycler, the music_controls stub, the seek bar and the text
        // views looked up below.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Wires the controls and recycler, restores the bundle, reads the autoplay extras, then
        // either builds the list from resource arrays or asks the playlist manager to load it. The
        // services are not bound yet, so autoplay usually happens later in onServiceConnected.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_7ab43ec18f_activity_title);

        // The controls are inflated from a stub. NO_ID leaves the inflated root with the id from
        // its own layout rather than the stub's id.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }

        // Buttons are cached in fields; updatePlayPauseButtons looks them up again if they are
        // still null.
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

        // The layout must contain the recycler, since it is used without a null check here and in
        // many handlers.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // restoringTrackInfo becomes true when the info dialog was showing or a fetch was pending.
        // Either case makes the cached list load below use a max age of 0.
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restoring the title text also restores statusText, which later checks compare with
            // no_track.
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
        if(null != intent){
            // Read only when there is no bundle, so a configuration change does not play the
            // requested track again.
            autoPlayIndex = null == savedInstanceState ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // A restored activity, or one opened from the notification, joins playback already in
        // progress and must not autoplay the first track.
        if (savedInstanceState != null || fromNotification) {
            initialLoad = false;
        } else {
            initialLoad = true;
        }

        // If the manager is already loading or expanding, its broadcast will deliver the list, so
        // nothing is requested here. Otherwise an expandable list is requested from the manager
        // with a max age of one day (86,400,000 ms), or 0 while track info is involved; a plain
        // list is built directly.
        if (!Audioplayer_1592590857_7ab43ec18f_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_7ab43ec18f_track_types,
                    R.array.Audioplayer_1592590857_7ab43ec18f_track_files);
            // Expandable lists need the refresh action so the user can expand them again.
            if (playlistExpandable) {
                // list needs to be loaded by the playlist manager
                needRefreshAction = true;
                // if not already showing the track info dialog, use a max age of 1 day when checking for cached list
                loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? TimeUnit.DAYS.toMillis(1) : 0);
            } else {
                // build the list directly from the resource arrays
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // Same id format that expandPlaylist uses.
                expander.id = "Audioplayer_1592590857_7ab43ec18f/playlist_" + CACHE_POSTFIX;
                Playlist.PlaylistExpander withTracks = expander.addTracks(this,
                        R.array.Audioplayer_1592590857_7ab43ec18f_track_files,
                        R.array.Audioplayer_1592590857_7ab43ec18f_track_titles,
                        R.array.Audioplayer_1592590857_7ab43ec18f_track_descriptions,
                        R.array.Audioplayer_1592590857_7ab43ec18f_track_types);
                // Modes come from preferences through getPlaylistMode and getRepeatMode, so the
                // built list matches the indicators.
                withTracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                withTracks.shuffleMode = getPlaylistMode();
                withTracks.repeatMode = getRepeatMode();
                withTracks.creatorId = getClass().getName();
                // setupList installs the adapter. Its autoplay part runs only if the service is
                // already bound, which is usually not yet the case in onCreate.
                playlist = withTracks.build();
                setupList();
            }
        } else {
            // playlist is already cached, just set refresh button if available or if needed
            if (savedInstanceState == null) {
                // Without a bundle the expandable flag is recomputed; with one, the restored
                // values are kept.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_7ab43ec18f_track_types,
                        R.array.Audioplayer_1592590857_7ab43ec18f_track_files);
                needRefreshAction = playlistExpandable;
            }

            // The menu does not exist yet, so showRefreshItem only sets startProgressWhenReady for
            // onCreateOptionsMenu.
            if (Audioplayer_1592590857_7ab43ec18f_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }

        // Volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if(null != display){
            displayRotation = display.getRotation();
        }

        // -1 makes applyThemeColors take its colors from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * A color of -1 takes the primary color from the toolbar theme; any other value becomes
     * primaryColor. secondaryColor equals primaryColor unless a toolbar theme exists, in which
     * case it is derived from primaryColor. Play, pause, title, times, previous and next use the
     * primary color; shuffle and repeat start with the secondary one.
     */
    private void applyThemeColors(int color) {
        // -1 means use the normal theme colors
        if (color == -1) {
            final int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            primaryColor = color;
        }

        secondaryColor = primaryColor;

        final int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            Context toolbarContext = ThemeUtils.getThemedContext(this, toolbarTheme);
            secondaryColor = ThemeUtils.getSecondaryColor(toolbarContext, primaryColor);
        }

        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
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

        // The mode indicator methods later switch shuffle and repeat to primaryColor when a mode
        // is on.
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


    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        // A swatch of -1 leaves the controls background unchanged. textColor is passed on, so a
        // textColor of -1 falls back to the theme colors.
        if (swatchColor != -1) {
            controlsColor = swatchColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(controlsColor);
            }
        }

        applyThemeColors(textColor);
    }

    private static String buildEventName() {
        return ACTIVITY_TYPE.toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        // Binds the audio and cache services when needed and registers the three local receivers,
        // each guarded so a repeated onStart does not register twice. The player type is read from
        // preferences first.
        super.onStart();

        // get current setting
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindingStarted) {
            bindingStarted = true;

            // The binding intent is explicit and names AudioService; BIND_AUTO_CREATE creates the
            // service if it is not running.
            final Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

            // binding also starts the service
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        if (!cacheConnected) {
            // bindService returns true once the request is accepted, which marks the cache as
            // connected before the callback arrives.
            cacheConnected = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Registered with LocalBroadcastManager, so only broadcasts sent inside this process
            // reach these receivers.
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

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(ACTION_SET_RINGTONE_COMPLETED);
            filter.addAction(ACTION_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // set up the playlist receiver
        if (playlistReceiver == null) {
            // These are the manager broadcasts handled by PlaylistManagerReceiver.
            IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
            filter.addAction(BROADCAST_PLAYLIST_SAVED);
            filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
            filter.addAction(BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Sync the progress bar
        updateSeekBar();
    }

    @Override
    protected void onRestart() {
        // Only manager-backed lists are refreshed on return. EXPANDED asks for a new expansion,
        // SAVED reloads the file with a one-day max age, and any other status does nothing.
        super.onRestart();

        if (!playlistExpandable) {
            return;
        }

        AdManager.refresh();

        PlaylistStatus status = Audioplayer_1592590857_7ab43ec18f_PlaylistManager.readStatus(this);

        if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
        } else if (status == PlaylistStatus.SAVED) {
            // need to load the saved playlist
            loadPlaylist(TimeUnit.DAYS.toMillis(1));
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
        // Stores the scroll position and the list's player state and current index before the
        // screen leaves the foreground.
        super.onPause();

        saveListPosition();
        retainedInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        // Releases everything onStart set up. The list is saved first unless the manager is
        // already saving or expanding, and the cache sync is cancelled before the cache service is
        // unbound.
        super.onStop();

        // save the playlist
        if (playlistExpandable && !Audioplayer_1592590857_7ab43ec18f_PlaylistManager.isSavingOrExpanding(this)) {
            // savePlaylist hands the current list to the manager before starting its SAVE action.
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // bindingStarted is reset as well so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindingStarted = false;
        }

        if (cacheConnected) {
            unbindService(cacheConnection);
            cacheConnected = false;
            cacheService = null;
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

        // Dropping these references makes later calls look the views up again, and a null seekBar
        // stops progressUpdater from reposting itself.
        trackTitleView = null;
        seekBar = null;

        // Also clears startProgressWhenReady, so a spinner request does not survive into the next
        // menu.
        hideRefreshItem();
    }

    @Override
    public void onDestroy() {
        // Cancels any info fetch and drops pendingItem and the service reference before the
        // activity is torn down.
        if (null != infoTask) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Set when the activity is kept across a configuration change; onPause sets it back to
        // false.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every key written here must match the key onCreate reads, including the "LastBad7Html"
        // spelling.
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is taken from the live dialog only while it is showing; otherwise the
        // field's last value is not written.
        if (showingTrackInfo && trackInfoView != null) {
            // remember the scroll position of the track info
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (null != scrollView) {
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

    /*
     * Send an intent to the playlist manager service to expand and save the playlist
     */
    private void expandPlaylist() {
        // Puts a playlist shell with this list's id, load mode, current modes and creator into the
        // manager's current slot, without adding tracks here. The intent passes the resource array
        // ids so the manager can expand and save the list; the result comes back as an EXPANDED
        // broadcast.
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_EXPAND, null, getApplicationContext(), Audioplayer_1592590857_7ab43ec18f_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_7ab43ec18f/playlist_" + CACHE_POSTFIX;
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getPlaylistMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = getClass().getName();
        Audioplayer_1592590857_7ab43ec18f_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_7ab43ec18f_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_7ab43ec18f_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_7ab43ec18f_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_7ab43ec18f_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME + ".json");
        // Tells the manager to write the expanded list to the named file once it has been built.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        // show refresh spinner
        showRefreshItem();
    }

    /**
     * Creates the adapter the first time and afterwards only swaps in the current playlist, then
     * restores the saved scroll position. If the service is bound, it also handles pending
     * autoplay. Otherwise autoPlayIndex and initialLoad stay set for onServiceConnected.
     */
    private void setupList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(
                    this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_7ab43ec18f);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            // A track requested by the intent wins over initialLoad. It plays only when the
            // service is stopped or is paused on a different list.
            if (autoPlayIndex >= 0) {
                // check to see if we need to play a specific track
                boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            } else if (!initialLoad) {
                return;
            } else {
                // Example: on a first launch with the service stopped, track 0 starts; with the
                // service playing another list, nothing starts.
                boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !isServicePlaylist)) {
                    // autostart the first track
                    playTrack(0);
                }
            }

            initialLoad = false;
        }
    }

    /**
     * A negative index, such as a row with no adapter position, is ignored. Each play request is
     * logged to analytics.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }

        playTrack(index);

        buildEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent(ACTIVITY_TYPE, "Play", "Audioplayer_1592590857_7ab43ec18f");
    }

    /**
     * Marks the index as current in our list, then, if the adapter has an item there and the
     * service is known, hands the service our list and sends a play intent for that index.
     * startService keeps the service running past unbinding, and a missing binding is started
     * again. Without a service only the current index changes.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The item is looked up through the adapter, so the adapter must already be installed.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? adapter.getItem(index) : null;

        if (item != null && audioService != null) {
            // want to start playing regardless of current service state
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
            startService(intent);

            // With the cached view cleared, updateSeekBar treats the title as unset and writes the
            // service's now-playing text into it.
            trackTitleView = null;

            if (!serviceBound) {
                bindingStarted = true;

                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Named preferences file holding the shuffle and repeat modes. It is separate from the
     * per-activity file from getPreferences(int) that keeps the list position.
     */
    private SharedPreferences getPreferences() {
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Sends the mode to the service and to our list, updates the indicator and writes the mode
     * name with a synchronous commit. A toast appears only for a non-empty message; menu
     * selections pass null.
     */
    private void setRepeatMode(Playlist.RepeatMode repeat, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.repeatMode = repeat;
        }

        updateRepeatIndicator(repeat);

        SharedPreferences prefs = getPreferences();
        if(null != prefs){
            SharedPreferences.Editor editor = prefs.edit();
            if(null != editor){
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the mode on our list, shuffling it when SHUFFLE is chosen, and sets it on the service's
     * list too. The service's list is shuffled only when there is no list of ours or hasSameOrder
     * reports a different order. The indicator is updated and the mode name saved.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffle, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffle;
            if (shuffle == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist list = (audioService != null) ? audioService.getPlaylist() : null;
        if (list != null) {
            list.shuffleMode = shuffle;

            if (shuffle == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !list.hasSameOrder(playlist) : true)) {
                list.shuffle();
            }
        }

        updateShuffleIndicator(shuffle);

        SharedPreferences prefs = getPreferences();
        if(null != prefs){
            SharedPreferences.Editor editor = prefs.edit();
            if(null != editor){
                editor.putString("PLAYLIST_MODE", shuffle.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Stored preferences win. Because readRepeatMode supplies OFF when nothing is stored, the
     * playlist and service fallbacks apply only when the preferences object is null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeat = readRepeatMode();

        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.repeatMode;
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = Playlist.RepeatMode.OFF;
            }
        }

        return repeat;
    }

    /**
     * Same order as getRepeatMode: stored value first, SEQUENTIAL when nothing is stored, and the
     * list or service only when preferences are null.
     */
    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode shuffle = readPlaylistMode();

        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffle = audioService.getShuffleMode();
            } else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffle;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not the name of a RepeatMode
     * constant.
     */
    private Playlist.RepeatMode readRepeatMode() {
        Playlist.RepeatMode repeat = null;

        SharedPreferences prefs = getPreferences();
        if(null != prefs) {
            String mode = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeat = Playlist.RepeatMode.valueOf(mode);
        }

        return repeat;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not the name of a ShuffleMode
     * constant.
     */
    private Playlist.ShuffleMode readPlaylistMode() {
        Playlist.ShuffleMode shuffle = null;

        SharedPreferences prefs = getPreferences();
        if(null != prefs) {
            String mode = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffle = Playlist.ShuffleMode.valueOf(mode);
        }

        return shuffle;
    }

    /**
     * Reads the per-activity preferences written by saveListPosition; the default of 0 scrolls to
     * the top.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Besides the scroll index, stores the playlist's player state name and current track index,
     * but only when a list exists.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION means no row is fully visible, for example an empty list, so the top of
            // the list is stored instead.
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if(null != prefs){
                SharedPreferences.Editor editor = prefs.edit();
                if(null != editor){
                    editor.putInt("listIndex", index);
                    if (null != playlist) {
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
            // set up share action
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
            // show the refresh action
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshItem();
            }
        } else {
            // remove the refresh action
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu opens, checking the submenu entries that match the current
        // modes. Example: SHUFFLE checks shuffle_mode_on, and ONE_TRACK checks repeat_mode_single;
        // anything else checks off.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if(null != shuffleItem){
            SubMenu subMenu = shuffleItem.getSubMenu();
            if(null != subMenu){
                Playlist.ShuffleMode shuffle = getPlaylistMode();
                int checkId = shuffle == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem checkItem = subMenu.findItem(checkId);
                if(null != checkItem){
                    checkItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if(null != repeatItem){
            SubMenu subMenu = repeatItem.getSubMenu();
            if(null != subMenu){
                Playlist.RepeatMode repeat = getRepeatMode();
                int checkId = R.id.repeat_mode_off;
                switch(repeat){
                    case ONE_TRACK:
                        checkId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkItem = subMenu.findItem(checkId);
                if(null != checkItem){
                    checkItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // handled decides whether super also gets the item. The shuffle cases leave it false, so
        // their result comes from super.
        boolean handled = false;
        switch(item.getItemId()){
            case R.id.refresh:
                // The scroll position is saved before the expanded list replaces the current one.
                saveListPosition();
                expandPlaylist();
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent(ACTIVITY_TYPE, "Refresh", "Audioplayer_1592590857_7ab43ec18f");
                handled = true;
                break;
            case R.id.repeat_mode_off:
                // Repeat changes are ignored until a playlist exists.
                if(null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(null != playlist){
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (null != audioService) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            // Share text comes from the service's now-playing text (skipping the no_track
            // placeholder) plus a stream's uri, else from the list's current item, else from the
            // app label. Example: a stream titled "Song" gives the listening_to text for "Song", a
            // space, then the uri.
            case R.id.share:{
                String shareText = "";

                if (audioService != null && audioService.hasTrack()) {
                    // something currently playing, use that info
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }

                    // now check for additional track info
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isStream()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    // get info about currently selected track
                    shareText = buildListeningText(playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppLabels.getLabel(this, defaultArtId));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.goto_current_track:
                // This entry only shows a toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True only when the service is known, a list exists and the service's list is the same
     * playlist. Receivers and the seek bar ignore playback of any other list.
     */
    private boolean isPlayingThisPlaylist() {
        return null != audioService && playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // Each entry's item id is the position, which onContextItemSelected reads back as the
        // index. The ringtone entry also needs a telephony radio.
        if (null != playlist && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(CONTEXT_GROUP_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasPhoneService()) {
                menu.add(CONTEXT_GROUP_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(CONTEXT_GROUP_NOTIFICATION_SOUND, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(CONTEXT_GROUP_ALARM_SOUND, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(CONTEXT_GROUP_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the playlist index, and -1 means the item is not one of ours.
        final int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case CONTEXT_GROUP_RINGTONE:
                // Writing system settings comes first, then storage permission, and only then
                // setSystemSound. The same sequence is used for notification and alarm sounds.
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(CONTEXT_GROUP_RINGTONE, index);
                    } else {
                        requestWriteSettings(CONTEXT_GROUP_RINGTONE, index);
                    }
                }
                break;
            case CONTEXT_GROUP_NOTIFICATION_SOUND:
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(CONTEXT_GROUP_NOTIFICATION_SOUND, index);
                    } else {
                        requestWriteSettings(CONTEXT_GROUP_NOTIFICATION_SOUND, index);
                    }
                }
                break;
            case CONTEXT_GROUP_ALARM_SOUND:
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(CONTEXT_GROUP_ALARM_SOUND, index);
                    } else {
                        requestWriteSettings(CONTEXT_GROUP_ALARM_SOUND, index);
                    }
                }
                break;
            case CONTEXT_GROUP_SHARE:
                if (shareAllowed) {
                    // The shared text comes from buildListeningText; a missing item or list shows
                    // an error toast and shares nothing.
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String shareText = buildListeningText(audioItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, AppLabels.getLabel(this, defaultArtId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Live items are skipped. For others, a play intent is built and wrapped in a
            // PendingIntent that the cache service fires once the download is ready. The intent
            // carries the index, list id, manager prefix, title and a load intent, so the manager
            // can reload the saved list. Each PendingIntent gets its own request code from
            // RequestCodes.next.
            case CONTEXT_GROUP_PLAY:
                // download the selected item through the cache and play it when ready
                if (null != playlist) {
                    final AudioItem playItem = playlist.getItem(index);
                    if (playItem != null && playItem.isDownloadable()) {
                        if (!playItem.type.isLive()) {
                            int pendingIntentId = RequestCodes.next();
                            Playlist list = playlist;
                            String title = playItem.title;
                            Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

                            if (list != null) {
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", list.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1592590857_7ab43ec18f_PlaylistManager.getPrefix());

                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                            }

                            // set up the playlist to be loaded by the playlist manager service
                            Intent load = Audioplayer_1592590857_7ab43ec18f_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME + ".json");
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), load, 0));

                            PendingIntent autoplay = PendingIntent.getService(this, pendingIntentId, playIntent, 0);

                            if (autoplay != null) {
                                // A bound cache service queues the download directly; otherwise
                                // the same request goes as a DOWNLOAD intent with the autoplay
                                // extras.
                                if (cacheService != null) {
                                    cacheService.enqueueDownload(playItem.uri, false, true, autoplay);
                                } else {
                                    Intent download = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    download.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", playItem.uri);
                                    download.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                    download.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", autoplay);
                                    startService(download);
                                }

                                buildEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent(ACTIVITY_TYPE, "Play", "Audioplayer_1592590857_7ab43ec18f");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            // Same path as cache-and-play, but without autoplay.
            case CONTEXT_GROUP_DOWNLOAD: {
                // Start downloading the selected item without playing it
                if (null != playlist) {
                    AudioItem curItem = playlist.getItem(index);
                    if (curItem != null && curItem.isDownloadable()) {
                        if (!curItem.type.isLive()) {
                            if (cacheService != null) {
                                cacheService.download(curItem.uri);
                            } else {
                                Intent download = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", curItem.uri);
                                download.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                startService(download);
                            }
                        }
                    }
                }
                break;
            }
            case CONTEXT_GROUP_CANCEL_DOWNLOAD: {
                // Cancelling needs a bound cache service; with none, nothing happens.
                if (null != playlist && cacheService != null) {
                    AudioItem curItem = playlist.getItem(index);
                    if (curItem != null) {
                        cacheService.cancelDownload(curItem.uri);
                    }
                }
                break;
            }
            case CONTEXT_GROUP_PLAY_TRACK: {
                playTrack(index);
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent(ACTIVITY_TYPE, "Play", "Audioplayer_1592590857_7ab43ec18f");
                break;
            }
            case CONTEXT_GROUP_GO_TO_TRACK: {
                playTrack(index);
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent(ACTIVITY_TYPE, "Play", "Audioplayer_1592590857_7ab43ec18f");
                break;
            }
            case CONTEXT_GROUP_PAUSE:
                // Pause and stop act only when the index is the current track of the list the
                // service is playing.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            case CONTEXT_GROUP_STOP:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            // For the playing track, the service seeks to 0 and the cached progress is reset; for
            // any other track, only the cached progress is reset. The rows are redrawn only when
            // something changed.
            case CONTEXT_GROUP_POSITION: {
                // reset the playback position of the selected track
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(index), 0);
                        changed = true;
                    }

                    if (changed) {
                        // list has changed
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Removes the cached copy directly, or through a DELETE intent when the cache service
            // is not bound.
            case CONTEXT_GROUP_DELETE: {
                if (null != playlist) {
                    AudioItem curItem = playlist.getItem(index);
                    if (curItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCached(curItem.uri);
                        } else {
                            Intent delete = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            delete.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", curItem.uri);
                            startService(delete);
                        }
                    }
                }
                break;
            }
            // Stores the item and shows the progress dialog, whose prepare step starts the fetch.
            case CONTEXT_GROUP_TRACK_INFO:
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (null != audioItem) {
                        // get track info and display dialog
                        pendingItem = audioItem;
                        showDialog(TRACK_INFO_DIALOG_PROGRESS);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * The request is stored first because permission results arrive asynchronously. Without
     * WRITE_EXTERNAL_STORAGE, a rationale dialog or a direct request follows, with the sound type
     * as request code, and the method returns. With the permission it sets the sound at once and
     * clears the pending request.
     */
    private void ensureStoragePermission(int type, int index) {
        pendingType = type;
        pendingIndex = index;

        // need to check write permission for external storage
        boolean granted = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED);

        // if not granted, discover if we need to explain to the user why
        if (!granted) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // tell user we need this permission
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // if user agrees, request permission one more time
                                ActivityCompat.requestPermissions(Audioplayer_1592590857_7ab43ec18f.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // if user disagrees, clear pending request
                                pendingType = -1;
                                pendingIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // if user cancels dialog (press back), don't request again
                        pendingType = -1;
                        pendingIndex = -1;
                    }
                });
            } else {
                // request permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }

            return;
        }

        // already have write permission, so go on
        switch (type) {
            case CONTEXT_GROUP_RINGTONE:
                setSystemSound(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case CONTEXT_GROUP_NOTIFICATION_SOUND:
                setSystemSound(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case CONTEXT_GROUP_ALARM_SOUND:
                setSystemSound(index, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }

        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * One listener serves both buttons and tells them apart by the which value; pressing back
     * calls the cancel listener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CONTEXT_GROUP_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_GROUP_NOTIFICATION_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_GROUP_ALARM_SOUND:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // clear saved permission request
        pendingType = -1;
        pendingIndex = -1;
    }

    /**
     * Stores the request and asks the user; OK opens this package's write-settings page for a
     * result, while cancel or back clears the request.
     */
    private void requestWriteSettings(int type, int index) {
        pendingType = type;
        pendingIndex = index;

        // ask user if permission should be granted
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // open the write settings activity
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                        startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // if user disagrees, clear pending request
                        pendingType = -1;
                        pendingIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // if user cancels dialog (press back), don't request again
                pendingType = -1;
                pendingIndex = -1;
            }
        });
    }

    /**
     * Before API 23 the app can always write system settings, so the permission step is skipped
     * there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    /**
     * Called by info listeners, possibly off the main thread. It clears the task and pending item
     * at once and posts the UI work to the handler, which removes the progress dialog, fills the
     * fields and shows the info dialog.
     */
    void loadTrackInfo(AudioItem item, LoadResult result) {
        // clear info task object as we're done loading track info
        infoTask = null;

        // let handler do the rest
        pendingItem = null;

        if (null != handler) {

            handler.post(new Runnable(){
                public void run() {
                    removeDialog(TRACK_INFO_DIALOG_PROGRESS);
                    // A null result, or the object returned by LoadResult.empty() (compared by
                    // reference), shows only the item title with no stream section.
                    if (result == null || result == LoadResult.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String sep = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            // Example: item "Radio" and song title "Tune" give "Radio", two line
                            // separators, then "Tune".
                            trackInfoTitle = item.title + sep + sep + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // A non-zero status selects the online text; the listener, peak, max and
                        // bitrate lines follow, one per line separator.
                        trackInfoShoutcast = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + sep + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + sep +
                                getString(R.string.metadata_peak_listeners, result.peakListeners) + sep +
                                getString(R.string.metadata_max_listeners, result.maxListeners) + sep +
                                getString(R.string.metadata_bitrate, result.bitrate);
                    }
                    // Stream results carry no artist, album or year, so those sections are blanked
                    // and hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;

                    // show new track info
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * True for a non-null uri that differs from lastBadHtml; when lastBadHtml is null, any
     * non-null uri passes.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /** The track info request is over (ItemInfoListener, ItemReloadTask): no task or item is pending. */
    void resetTrackInfo() {
        infoTask = null;
        pendingItem = null;
    }

    /** New track info is shown from the top of the dialog's views. */
    void refreshTrackInfoViews() {
        trackInfoScrollY = 0;
    }

    /** The info dialog is built anew by the next showDialog, from the fields just set. */
    void prepareTrackInfoDialog() {
        removeDialog(TRACK_INFO_DIALOG);
    }

    /**
     * Managed dialogs are created once per id and reused until removeDialog. That is why new info
     * removes the old dialog before the next showDialog rebuilds it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DIALOG: {
                // Inflated without a parent, as the dialog supplies its own container.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case TRACK_INFO_DIALOG_PROGRESS: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling with back stops the fetch and removes the dialog so the next
                    // request creates it fresh. If no task exists, nothing is cleared.
                    public void onCancel(DialogInterface dialog) {
                        // stop getting track info
                        if (null != infoTask) {
                            infoTask.cancel(true);
                            infoTask = null;
                            // remove pending item because we cancelled
                            pendingItem = null;
                            removeDialog(TRACK_INFO_DIALOG_PROGRESS);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on every showDialog. The info dialog fills or hides each section from the fields,
        // and the progress dialog starts the fetch that suits the pending item.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case TRACK_INFO_DIALOG: {
                // Nothing is filled in unless the dialog is meant to be showing and its view
                // exists.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleTextView.setText(trackInfoTitle);
                        } else {
                            // An empty title shows the track_has_no_title text rather than a blank
                            // line.
                            titleTextView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
                        if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
                        if (artistLineView != null) artistLineView.setVisibility(View.GONE);
                        if (artistTextView != null) artistTextView.setVisibility(View.GONE);
                    }
                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
                        if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
                        if (albumLineView != null) albumLineView.setVisibility(View.GONE);
                        if (albumTextView != null) albumTextView.setVisibility(View.GONE);
                    }
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) yearHeadingView.setVisibility(View.VISIBLE);
                        if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) yearHeadingView.setVisibility(View.GONE);
                        if (yearLineView != null) yearLineView.setVisibility(View.GONE);
                        if (yearTextView != null) yearTextView.setVisibility(View.GONE);
                    }
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.VISIBLE);
                        if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.VISIBLE);
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.GONE);
                        if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.GONE);
                        if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
                    }
                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.VISIBLE);
                        if (descriptionLineView != null) descriptionLineView.setVisibility(View.VISIBLE);
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            // The scroll offset is applied in a posted runnable so it runs after
                            // layout, and only when a description is shown.
                            final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                            if (null != scroll) {
                                scroll.post(new Runnable() {
                                    public void run () {
                                        scroll.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }

                        }
                    } else {
                        if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.GONE);
                        if (descriptionLineView != null) descriptionLineView.setVisibility(View.GONE);
                        if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
                    }
                }
                break;
            }
            // Live items whose uri is not lastBadHtml use StreamInfoTask2; matching ones show an
            // empty result at once. Assets are opened from the playlist folder, and other items go
            // through StreamInfoTask on their uri.
            case TRACK_INFO_DIALOG_PROGRESS:
                if (null != pendingItem) {
                    final AudioItem item = pendingItem;

                    if (item != null) {
                        if (item.type.isLive()) {
                            if (isNewHtml(item.uri)) {
                                // remember what we're doing
                                pendingItem = item;
                                ItemLoadListener listener = new ItemLoadListener(this, item);
                                StreamInfoTask2 streamTask = new StreamInfoTask2(listener);
                                infoTask = streamTask;
                                streamTask.execute(new String[]{item.uri});
                            } else {
                                loadTrackInfo(item, LoadResult.empty());
                            }
                        } else {
                            // remember what we're doing
                            pendingItem = item;
                            ItemInfoListener listener = new ItemInfoListener(this, item);

                            if (item.isAsset()) {
                                // item is a file in the app's assets
                                AssetInfoTask assetTask = new AssetInfoTask(listener);
                                infoTask = assetTask;
                                try {
                                    String uriString = item.uri;
                                    // Example: folder "music" with uri "a.mp3" opens
                                    // "music/a.mp3"; a null or empty folder opens "a.mp3".
                                    String folder = null != playlist ? playlist.folder : null;
                                    if (null == folder || "".equals(folder)) {
                                        folder = uriString;
                                    } else {
                                        folder += "/" + uriString;
                                    }
                                    assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(folder) });
                                } catch (IOException e) {
                                    // If the asset cannot be opened, the task never runs; the
                                    // state is cleared and ItemReloadTask is posted with the item.
                                    e.printStackTrace();
                                    // clear info task object as we're done loading track info
                                    infoTask = null;

                                    pendingItem = null;

                                    if (null != handler) {
                                        handler.post(new ItemReloadTask(this, item));
                                    }
                                }
                            } else {
                                // item is an URL
                                StreamInfoTask urlTask = new StreamInfoTask(listener);
                                infoTask = urlTask;
                                urlTask.execute(new String[]{item.uri});
                            }
                        }
                    }
                } else {
                    // There is no item to fetch, so the error task is posted instead.
                    if (null != handler) {
                        handler.post(new TrackInfoErrorTask(this));
                    }
                }
        }
    }

    /**
     * On return from the settings page, the permission is checked again. If granted, the pending
     * request moves on to the storage step; otherwise it is cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case WRITE_SETTINGS_REQUEST:
                if (canWriteSettings()) {
                    if (pendingType != -1 && pendingIndex != -1) {
                        ensureStoragePermission(pendingType, pendingIndex);
                    }
                } else {
                    // clear saved permission request
                    pendingType = -1;
                    pendingIndex = -1;
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null telephony manager counts as having phone service, so only a reported PHONE_TYPE_NONE
     * blocks ringtones.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks in order: external storage mounted, list present, valid index, not a live stream, and
     * for ringtones a telephony radio. Each failure shows its own toast. If all pass,
     * SetRingtoneService receives the item, the list folder and the sound type.
     */
    private void setSystemSound(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types used here are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the listening_to text from the title with artist, album and year in parentheses,
     * comma-separated, then a stream's uri. Example: "Song", artist "Ann", album "Live" gives
     * "Song (Ann, Live)". With no title the uri alone is used, and with neither the text is empty.
     */
    private String buildListeningText(AudioItem item) {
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

                // append the available details in parentheses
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

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Without a list, index 0 is requested.
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    buildEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent(ACTIVITY_TYPE, "Play", "Audioplayer_1592590857_7ab43ec18f");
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
                if (isPlayingThisPlaylist()) {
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
                if (getPlaylistMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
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
     * Static and given the activity so CacheSyncTask can call it. It is true only when a cache
     * service exists, the name is non-empty and the resolved file exists on disk.
     */
    private static boolean isCachedFile(Audioplayer_1592590857_7ab43ec18f activity, String filePath) {
        return activity.cacheService != null && filePath != null && filePath.length() > 0 && new File(activity.cacheService.getFilePath(filePath)).exists();
    }

    /**
     * Background pass that makes the cache service's records match the files on disk and the
     * current playback. It returns whether anything changed, and onPostExecute then redraws the
     * list. The activity field must be set before execute, because doInBackground uses it without
     * a check.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1592590857_7ab43ec18f activity;

        /**
         * With the service bound, each entry is also compared with the track the service is
         * playing; without it, only file existence is checked. A cancel stops the loop between
         * entries.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;

            if (activity.playlist != null && activity.cacheService != null) {
                boolean cacheEnabled = CacheSettings.isEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    // get info about currently playing track
                    boolean isServicePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service is on another list, AudioItem.empty() stands in for its
                    // current item in the comparison below.
                    AudioItem serviceItem = isServicePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int count = activity.playlist.size();
                    for (int i = 0; i < count; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem entry = activity.playlist.getItem(i);
                        if (entry != null) {
                            String fromUri = entry.uri;
                            boolean current = entry.isSameTrack(serviceItem);

                            if (activity.cacheService.isInMap(fromUri)) {
                                CacheItem item = activity.cacheService.getItem(fromUri);
                                // A partial record whose file is gone, or whose cache is disabled,
                                // has its flag cleared. A DOWNLOADED record gets the flag if the
                                // file exists and falls back to NONE if not. Example: DOWNLOADED
                                // with caching disabled becomes NONE.
                                if (item.partial) {
                                    boolean exists = cacheEnabled && isCachedFile(activity, item.fileName);
                                    if (!exists) {
                                        activity.cacheService.setFlag(fromUri, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = cacheEnabled && isCachedFile(activity, item.fileName);
                                    if (exists) {
                                        activity.cacheService.setFlag(fromUri, true);
                                    } else {
                                        activity.cacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }

                                CacheItem.CacheState state = item.state;

                                // Queued entries start downloading when auto-download is on,
                                // unless they are live or not downloadable.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (entry.isDownloadable() && !entry.type.isLive()) {
                                        activity.cacheService.download(entry.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) &&
                                    (!isServicePlaylist || !current)) {
                                    // if playlist does not match the current one or track is not currently playing,
                                    // make sure status reflects that
                                    activity.cacheService.setState(fromUri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The service's current track gets STREAMING, PLAYING or PAUSED from
                            // the live playback state.
                            if (isServicePlaylist && current) {
                                // update caching status
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(fromUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(fromUri, CacheItem.CacheState.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setState(fromUri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem entry = activity.playlist.getItem(i);
                        if (entry != null) {
                            String fromUri = entry.uri;
                            if (activity.cacheService.isInMap(fromUri)) {
                                CacheItem item = activity.cacheService.getItem(fromUri);
                                // In this branch, continue skips marking a change for records that
                                // needed no update.
                                if (item.partial) {
                                    boolean exists = cacheEnabled && isCachedFile(activity, item.fileName);
                                    if (!exists) {
                                        activity.cacheService.setFlag(fromUri, false);
                                    } else {
                                        continue;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = cacheEnabled && isCachedFile(activity, item.fileName);
                                    if (exists) {
                                        activity.cacheService.setFlag(fromUri, true);
                                    } else {
                                        activity.cacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }

                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

            return Boolean.valueOf(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object o) {
            // Nothing is redrawn after a cancel or when no record changed.
            final boolean changed = (Boolean) o;

            if (isCancelled() || !changed) {
                return;
            }

            if (null != activity.recyclerView) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    ////////////////
    // Receiver for Service Event broadcasts from SetRingtoneService.
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SET_RINGTONE_COMPLETED.equals(action)) {
                // not doing anything here
            } else if (ACTION_ERROR.equals(action)) {
                // not doing anything here
            }
        }
    }

    ////////////////
    // Receiver for cache service broadcasts
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    ////////////////
    // Receiver for Play Service Event broadcasts
    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Ignores broadcasts unless the service is playing this list, so playback of another list
         * leaves this screen unchanged. It handles state changes, position changes, now-playing
         * text and error messages.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                // not playing this playlist, so don't handle this message
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // The extra must name a PlaybackState constant; a missing or unknown name makes
                // valueOf throw.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch (state) {
                    case Preparing:
                        if (null != audioService) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // make pause button appear while preparing
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        // Preparing resets the position to zero and stops blinking.
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // onStop may have cleared seekBar, so it is looked up again.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // The title is cleared only when it already holds real text rather than
                        // the no_track placeholder.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateSeekBar also restarts progressUpdater while playing.
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (null != blinkController) {
                            blinkController.start();
                        }
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after any state change so their indicators follow playback.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormatter.format(seekPos));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");

                // Example: text arrives while stopped and statusText is "Song", so the title is
                // cleared instead.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        // only clear title if currently stopped AND already set once
                        text = "";
                    }
                }

                setTrackTitle(text);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // Errors are shown in the title line.
                String msg = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (null != msg) {
                    setTrackTitle(msg);
                }
            }
        }
    }


    /**
     * Makes a newly loaded list agree with the service. If the service's list is our current
     * instance, only the player state is copied. If it is a different, unrelated list, the method
     * returns without handing anything over. Otherwise the service's current track is located in
     * the new list, by item and then by uri, and made current. The service then receives the new
     * list.
     */
    private void mergePlaylist(Playlist useList) {
        if (audioService == null || useList == null) {
            // we can't do anything without a list and a service
            return;
        }

        // check to see if we have a list in memory in the audio service
        Playlist list = audioService.getPlaylist();
        if (list != null) {
            Playlist.isLoggingEnabled();

            // we have one, now see if it is a different list than the current list
            if (!list.isSameInstance(playlist)) {
                if (!list.isSamePlaylist(useList)) {
                    // list from the service is an entirely different list, so don't use it
                    return;
                }

                int index = list.getCurrentIndex();

                // if current index does not have the track that the service is currently playing
                // check to see if the track is somewhere else in the playlist
                if (index == -1 || !AudioItem.areSame(list.getItem(index), audioService.getCurrentItem())) {
                    AudioItem serviceItem = audioService.getCurrentItem();
                    if (serviceItem != null) {
                        index = useList.indexOf(serviceItem);
                        if (index == -1) {
                            index = useList.indexOfUri(serviceItem.uri);
                        }
                    } else {
                        index = -1;
                    }
                }

                if (useList.isValidIndex(index)) {
                    // index is valid, so set list to that item
                    useList.setCurrentIndex(index);
                }
            }
            // set list state here before we use it
            useList.playerState = audioService.getState();
        }

        // A service without any list also ends up here and simply receives the new list.
        audioService.setPlaylist(useList);
        audioService.startPosition = 0;
    }

    ////////////////
    // Receiver to get notified when a background thread sends us a new list
    //
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * LOADED and EXPANDED replace our list with the manager's, apply the stored modes, merge
         * it with the service and rebuild the adapter. NOT_LOADED asks for an expansion, and an
         * expansion error stops the refresh spinner.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
                // Computed before our list is replaced: true when the service has no list or holds
                // the same playlist as our old one, and false with no service.
                boolean useServiceList = audioService != null ? (audioService.getPlaylist() != null ? audioService.getPlaylist().isSamePlaylist(playlist) : true) : false;

                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getPlaylistMode();
                Playlist loaded = Audioplayer_1592590857_7ab43ec18f_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    mergePlaylist(playlist);

                    setupList();

                    // be sure the modes match what we think they should be
                    updateShuffleIndicator(getPlaylistMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The loaded list goes straight back to the manager for saving, with the modes
                    // just applied.
                    savePlaylist();

                    if (useServiceList) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    updateSeekBar();

                    // If the service is paused on this list, the position starts blinking.
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (null != blinkController) {
                                blinkController.start();
                            }
                        }
                    }
                }
            } else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
                // we don't have a playlist, so expand it
                expandPlaylist();
            } else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
                // Same test as for LOADED, made before the expanded list replaces ours.
                boolean useServiceList = audioService != null ? (audioService.getPlaylist() != null ? audioService.getPlaylist().isSamePlaylist(playlist) : true): false;

                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getPlaylistMode();
                Playlist expanded = Audioplayer_1592590857_7ab43ec18f_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;

                    mergePlaylist(playlist);
                    setupList();

                    // be sure the modes match what we think they should be
                    updateShuffleIndicator(getPlaylistMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (useServiceList) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // hide refresh item
                hideRefreshItem();
            } else if (BROADCAST_PLAYLIST_SAVED.equals(action)) {
                // no need to notify the user of this
            } else if (BROADCAST_ERROR.equals(action)) {
                // The extra must name a PlaylistStatus constant, or valueOf throws; only
                // ERROR_EXPANDING changes the screen.
                String stringStatus = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (null != stringStatus) {
                    PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);

                    switch (status) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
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

    //////////////////
    // Show or hide the progress on the refresh button
    //
    private void showRefreshItem() {
        // With the menu ready, the refresh action view is expanded at once; otherwise the request
        // waits in startProgressWhenReady for onCreateOptionsMenu.
        if (null != refreshItem) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the refresh action view and drops any deferred spinner request.
     */
    private void hideRefreshItem() {
        if (null != refreshItem) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Looks the seek bar up on every call. If the service is playing this list, the bar is enabled
     * and set to the track's duration and position, the updater starts, and user drags are wired
     * to seek. Otherwise the bar, times and title are reset to their empty state and blinking
     * stops.
     */
    private void updateSeekBar() {
        // Get seekbar - the activity might not have it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            // See if we have connected to service
            if (null != audioService && isPlayingThisPlaylist()) {
                // Enable it
                seekBar.setEnabled(true);

                // See if there is currently an audio file loaded.
                if (audioService.hasTrack()) {
                    // Set the full length of the audio.
                    seekBar.setMax(audioService.getDuration());

                    // The title is replaced only when the cached view was cleared, no text was
                    // set, or it shows the no_track placeholder.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                      setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Get current time and update seekbar
                    int curTime = audioService.getPosition();
                    if (curTime != -1) {
                        seekBar.setProgress(curTime);
                        setCurrentTimeText(TimeFormatter.format(curTime));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    // Set length of audio file
                    int audioLength = audioService.getDuration();

                    // See if a length was returned
                    if (audioLength != -1) {
                        setTotalTimeText(TimeFormatter.format(audioLength));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    // See if the player is playing
                    if (audioService.isPlaying()) {
                        // Start progress updates
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // No audio loaded, so set progress back to zero
                    seekBar.setProgress(0);
                }

                // Set seek listener
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    // Dragging seeks only when this list is the one playing, but the time text
                    // follows the thumb either way.
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            // Only seek if this playlist is the one playing
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Not playing, so disable seekbar, set progress back to zero,
                // set times to 0:00 and show that there is no track
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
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
     * onCreate passes 0 while track info is shown or restored and one day (86,400,000 ms)
     * otherwise; onRestart passes one day. The manager answers with a LOADED or NOT_LOADED
     * broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_LOAD, null, this, Audioplayer_1592590857_7ab43ec18f_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME + ".json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The intent carries only the file name, so the list to write is placed in the manager's
     * current slot before the service starts.
     */
    private void savePlaylist() {
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_SAVE, null, this, Audioplayer_1592590857_7ab43ec18f_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME + ".json");

        Audioplayer_1592590857_7ab43ec18f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The pause button replaces the play button only when playing is true and the service's list
     * is this one, so exactly one of the two is visible.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();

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
     * SHUFFLE tints the icon with primaryColor. SEQUENTIAL and any other mode restore the plain
     * shuffle icon in secondaryColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        final ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK swaps in the repeat-one icon. ALL_TRACKS keeps the plain repeat icon in
     * primaryColor, and OFF uses it in secondaryColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Reuses one Toast so each new message replaces the one on screen; empty messages are ignored.
     */
    private void showToast(String msg) {
        if(null != msg && msg.length() > 0) {
            if(null == toast) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(null != toast) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * The total-time view is looked up lazily and cached.
     */
    private void setTotalTimeText(String timeStr) {
        if(timeTotalView == null){
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotalView != null) {
            timeTotalView.setText(timeStr);
        }
    }

    /**
     * BlinkRunnable and stopBlinking also use this cached view.
     */
    private void setCurrentTimeText(String timeStr) {
        if(timeCurrentView == null){
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(timeStr);
        }
    }

    /**
     * statusText is stored even when the view is missing, so the text still reaches the bundle and
     * later checks.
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

    /**
     * Blinking may have left the time hidden, so it is made visible again. This happens only when
     * the view has already been looked up.
     */
    private void stopBlinking() {
        if (null != blinkController && timeCurrentView != null) {
            // Stop blinking and set current position indicator to visible.
            blinkController.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
