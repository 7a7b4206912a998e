/*
 * Drives an audio player screen that lists one playlist in a RecyclerView and controls playback
 * through a bound AudioService, with an AudioCacheService bound alongside for downloads and cached
 * progress. onCreate builds the playlist directly from array resources, or asks the playlist
 * manager service to load or expand it. onStart binds both services and registers local broadcast
 * receivers, and onStop undoes all of it. The AudioService connection callback and
 * PLAYLIST_LOADED/EXPANDED broadcasts reconcile the activity's playlist with the service's copy
 * and may auto-start a track. Later state, position and title broadcasts keep the seek bar,
 * buttons and title in step. Shuffle and repeat modes are kept in SharedPreferences, and a per-row
 * context menu offers track info dialogs, sharing, ringtone setting and cache actions.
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
 * Serves as the click listener for the transport buttons and as the item-click and context-menu
 * listener for the PlaylistAdapter rows. All the playlist, service and view state below is shared
 * between lifecycle callbacks, service callbacks and broadcast receivers, and every one of them
 * runs on the main thread.
 */
public class Audioplayer_1592590857_c6bde25d41 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean firstLaunch = true;
    private LocalBroadcastManager broadcastManager;
    /**
     * Passed to AppLabels.getLabel to build the fallback "listening to" share text when neither
     * the service nor the playlist gives a usable title.
     */
    int sourceResId = -1;
    /**
     * Set from bindService's return value in onStart and again in the connection callback; cleared
     * in onStop and onServiceDisconnected, so onStop only unbinds a connection that was actually
     * requested.
     */
    private boolean cacheBound;
    /**
     * True only on a fresh launch that did not come from a notification; consumed once, by either
     * the service connection or setupPlaylistAdapter, whichever first has both a playlist and a
     * service.
     */
    private boolean startPlayOnLoad;
    private boolean retainedInstance;
    protected LinearLayoutManager playlistLayoutManager;
    /**
     * Holds the toolbar refresh item only while needRefreshAction kept it in the menu; null
     * otherwise, which makes startRefreshAnimation defer instead of animating.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that a refresh animation was requested before the options menu existed;
     * onCreateOptionsMenu replays it, and it survives recreation through the saved bundle.
     */
    private boolean startProgressWhenReady;
    /**
     * True when the playlist comes from the playlist manager (expandable), which is what keeps the
     * refresh action in the options menu.
     */
    private boolean needRefreshAction;
    /**
     * Decides whether onRestart and onStop talk to the playlist manager about loading, expanding
     * or saving the playlist file.
     */
    private boolean playlistExpandable;
    /**
     * Last text handed to setTrackTitle; several paths compare it with the no_track string to
     * decide whether an existing title may be overwritten or cleared.
     */
    private String statusText;
    private Playlist playlist;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private CacheSyncTask syncTask;
    /**
     * permissionRequestCode and pendingItemId carry the chosen context-menu group id and playlist
     * position across permission dialogs and the system settings screen; -1 in both means nothing
     * is pending.
     */
    private int permissionRequestCode = -1;
    private int pendingItemId = -1;
    protected RecyclerView playlistView;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * Created once in showToast and reused, so a new message replaces the text of the toast
     * already showing instead of queueing another.
     */
    private Toast toast = null;
    /**
     * Starting tint values until applyToolbarColors replaces them from the toolbar theme or the
     * toolbar swatch.
     */
    private int accentColor = 0xDFFFFFFF;
    private int secondaryColor = 0xDFFFFFFF;
    /**
     * Recorded only when onToolbarSwatchReady gets a non-white swatch, which is also painted
     * behind the music controls.
     */
    private int swatchColor;
    /**
     * Set true only inside onServiceConnected, so it stays false while a bind is still pending;
     * bindRequested covers that gap.
     */
    private boolean serviceBound = false;
    /**
     * Runs each time AudioService connects: refreshes the player UI, reconciles which Playlist
     * instance the activity and the service share, then performs any pending auto-play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder hands back the service through serviceRef; everything after
            // refreshSeekBar null-checks the result before using it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // initialize the player UI
            refreshSeekBar();
            if (audioService != null) {
                // The current-time view blinks while paused; this restarts the blink when the
                // activity reconnects to a paused track of its own playlist.
                if (isPlayingThisPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }
            if (playlist != null && audioService != null) {
                // check if a playlist already exists in the AudioService
                Playlist servicePlaylist = audioService.getPlaylist();
                // An empty or absent service playlist means nothing is loaded there, so the
                // activity's playlist is handed over with the start position reset.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // audio service can't see a playlist, so push ours to it
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                } else {
                    // audio service can see a playlist; if it matches ours, adopt the service's one
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        // since the playlist in the adapter may have changed from the service's,
                        // update the adapter-- the safest way to do it is to just set the playlist
                        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                // Computed after the reconciliation, so adopting the service's instance makes this
                // true.
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // An explicit AutoPlayTrack index wins over startPlayOnLoad. Either one starts
                // playback only when the service is stopped, or paused on another playlist. For
                // example, a service paused on this same playlist is left paused. Both flags are
                // cleared afterwards so a later reconnect does not replay.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    startPlayOnLoad = false;
                } else if (startPlayOnLoad) {
                    if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                        playTrackAt(0);
                    }
                    startPlayOnLoad = false;
                }
            }
            // Icons follow the saved preferences first (see getShuffleMode/getRepeatMode), so they
            // reflect the user's last choice rather than the service's.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared; audioService keeps its last reference until
            // onDestroy.
            serviceBound = false;
        }
    };
    /**
     * shareEnabled gates the share item in the row context menu; shareMenuVisible decides whether
     * the options menu keeps its share item.
     */
    private boolean shareEnabled = false;
    private boolean shareMenuVisible = false;
    /**
     * Connects to AudioCacheService; pendingLoad is dropped on disconnect.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // Points the cache service at its data file, then calls startLoadIfNotNotFound with
            // this activity's own cache file name.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_c6bde25d41_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            pendingLoad = null;
        }
    };
    private boolean blinkVisible = false;
    // toggles the current time view while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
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
     * Created with the activity on the main thread, so work posted to it from task callbacks runs
     * on the UI thread where dialogs and views may be touched.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation captured in onCreate.
     */
    private int rotation = -1;
    /**
     * Index from the AutoPlayTrack intent extra on a fresh launch; -1 means no track was
     * requested. Cleared once it has been acted on.
     */
    private int autoPlayTrack = -1;
    /**
     * Track info dialog state: the inflated view, its scroll offset and the text shown in each
     * section. All of it is written to and restored from the saved-instance bundle so the dialog
     * can be rebuilt after recreation.
     */
    View trackInfoView;
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    boolean showingTrackInfo;
    /**
     * pendingTask is the running metadata fetch and pendingAudioItem the item it is for; both are
     * cleared when loadTrackInfo delivers a result or the progress dialog is cancelled.
     */
    TrackInfoTask pendingTask;
    AudioItem pendingAudioItem;
    /**
     * URL of the last live stream whose metadata came back null or with status 0. It is written
     * from a task callback, hence volatile, and lets onPrepareDialog skip refetching that same
     * URL.
     */
    volatile String lastBadHtml;
    private MetadataTask pendingLoad;
    /**
     * One checker shared by every instance of this activity.
     */
    private static ParentChecker parentChecker = new ParentChecker();
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared ParentChecker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }
    @Override
    public String[] getParentClassNamesArray() {
        // Class names come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_c6bde25d41_activity_title);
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
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must run first so that the layout and toolbar exist before any of the
        // views below are looked up.
        super.onCreate(savedInstanceState);
        // LocalBroadcastManager keeps the receivers registered in onStart inside this app's
        // process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1592590857_c6bde25d41_activity_title);
        // inflate music control panel
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // find all child views that need event handling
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
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        // playlistView is used without null checks in several later methods, so the layout must
        // supply the recycler view.
        playlistView = (RecyclerView) findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);
        playlistLayoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(playlistLayoutManager);
        // check to see if this is a rotation
        boolean hasGettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // This key must match the one written in onSaveInstanceState, as must all the other
            // keys here.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingAudioItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingAudioItem != null) hasGettingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Restores the title bar text right away, before any service connects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // if a track is passed for auto-starting
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The intent's track index is honoured only on a fresh create; after recreation it is
            // forced to -1 so rotating the screen does not restart the track.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // A launch from the playback notification returns to whatever is playing instead of
        // starting the first track.
        startPlayOnLoad = (savedInstanceState == null && !fromNotification);
        // load playlist
        if (!Audioplayer_1592590857_c6bde25d41_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_c6bde25d41_track_types, R.array.Audioplayer_1592590857_c6bde25d41_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // maxAge is 0 while track info is shown or being fetched; otherwise it is
                // 1000*60*60*24 = 86,400,000 ms, one day, for the stored playlist file.
                requestPlaylistLoad((showingTrackInfo || hasGettingTrackInfo) ? 0 : (1000 * 60 * 60 * 24)); // no max age while track info is shown or being fetched
            } else {
                // build the playlist directly from the resources
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.id = "Audioplayer_1592590857_c6bde25d41/playlist_42";
                playlistExpander = playlistExpander.addTracks(this, R.array.Audioplayer_1592590857_c6bde25d41_track_files,
                        R.array.Audioplayer_1592590857_c6bde25d41_track_titles,
                        R.array.Audioplayer_1592590857_c6bde25d41_track_descriptions,
                        R.array.Audioplayer_1592590857_c6bde25d41_track_types);
                playlistExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                playlistExpander.shuffleMode = getShuffleMode();
                playlistExpander.repeatMode = getRepeatMode();
                playlistExpander.creatorId = getClass().getName();
                playlist = playlistExpander.build();
                setupPlaylistAdapter();
            }
        } else {
            // On recreation these flags already came from the bundle, so they are recomputed only
            // on a fresh create.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_c6bde25d41_track_types, R.array.Audioplayer_1592590857_c6bde25d41_track_files);
                needRefreshAction = playlistExpandable;
            }
            // busy expanding, so update the progress ui
            if (Audioplayer_1592590857_c6bde25d41_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // let user still change media volume whenever this activity has focus
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Current display rotation is recorded once at creation.
        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) rotation = display.getRotation();
        // -1 asks applyToolbarColors to take the accent from the toolbar theme.
        applyToolbarColors(-1);
    }
    /**
     * Passing -1 means the accent color comes from the toolbar theme's primary text color. Any
     * other value is used as the accent as is. The secondary color is derived from the accent
     * whenever a toolbar theme exists.
     */
    private void applyToolbarColors(int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                final Context context = ThemeUtils.getThemedContext(this, toolbarTheme);
                accentColor = ThemeUtils.getPrimaryColor(context);
            }
        } else {
            accentColor = color;
        }
        // The secondary color starts equal to the accent and is replaced only when a toolbar theme
        // exists. With no theme and color -1, both keep their earlier values, and the first time
        // that is the field defaults.
        secondaryColor = accentColor;
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            final Context context = ThemeUtils.getThemedContext(this, toolbarTheme);
            secondaryColor = ThemeUtils.getSecondaryColor(context, accentColor);
        }
        // Play, pause, prev, next, title and both time labels use the accent; shuffle and repeat
        // use the secondary color. The update icon methods later re-tint those two by mode.
        ImageView playIv = (ImageView) findViewById(R.id.play);
        if (playIv != null) playIv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseIv = (ImageView) findViewById(R.id.pause);
        if (pauseIv != null) pauseIv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) titleView.setTextColor(accentColor);
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) timeView.setTextColor(accentColor);
        ImageView prevIv = (ImageView) findViewById(R.id.prev);
        if (prevIv != null) prevIv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        ImageView nextIv = (ImageView) findViewById(R.id.next);
        if (nextIv != null) nextIv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        ImageView shuffleIv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIv != null) shuffleIv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        ImageView repeatIv = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIv != null) repeatIv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        // This local variable shadows the field, so the cached totalTimeView field is left as it
        // was.
        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setTextColor(accentColor);
    }
    /**
     * Tints the music controls once the toolbar swatch color is known.
     *
     * @param swatchColor  swatch color; Color.WHITE means - not set
     * @param contrastColor color used to tint the player controls
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int contrastColor) {
        // White means "no swatch". Note that opaque white contrastColor has the int value -1,
        // which applyToolbarColors reads as "use the toolbar theme" rather than as a literal
        // color.
        if (swatchColor != android.graphics.Color.WHITE) {
            this.swatchColor = swatchColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) controls.setBackgroundColor(this.swatchColor);
        }
        applyToolbarColors(contrastColor);
    }
    private static String buildEventName() {
        // Always returns "audio_event".
        return "Audio".toLowerCase() + "_event";
    }
    @Override
    protected void onUserLeaveHint() {
    }
    @Override
    public void onStart() {
        // The service binds only when neither bound nor already requested, because serviceBound
        // turns true only later, in the connection callback.
        super.onStart();
        streamType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The START action carries player type 0.
            Intent bindIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // bindService's return value is stored, so a failed bind leaves cacheBound false and
            // onStop will not try to unbind it.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null. onStop unregisters
        // and nulls them, so every start registers exactly one of each.
        if (audioServiceReceiver == null) {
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
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c6bde25d41.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c6bde25d41.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c6bde25d41.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c6bde25d41.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c6bde25d41.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Syncs the seek bar and buttons with whatever service reference is currently held.
        refreshSeekBar();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are rechecked. An EXPANDED status re-runs the expansion, a
        // SAVED file is reloaded with a one-day (86,400,000 ms) max age, and any other status does
        // nothing.
        if (playlistExpandable) {
            AdManager.refresh();
            // check to see if the playlist has been expanded or needs to be expanded
            PlaylistStatus status = Audioplayer_1592590857_c6bde25d41_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // start the service to expand the saved playlist
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // request the playlist from the service
                requestPlaylistLoad(1000 * 60 * 60 * 24); // one day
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
        // Saves the scroll position and the playlist's state every time the activity leaves the
        // foreground.
        saveListIndex();
        retainedInstance = false;
    }
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    @Override
    public void onStop() {
        super.onStop();
        // The playlist file is written only when the manager isn't already saving or expanding it.
        if (playlistExpandable) {
            boolean savingOrExpanding = Audioplayer_1592590857_c6bde25d41_PlaylistManager.isSavingOrExpanding(this);
            // if the playlist is still being saved or expanded, we don't want to save
            if (savingOrExpanding == false) {
                savePlaylistFile();
            }
        }
        // syncTask is cancelled so it stops at its next per-item isCancelled check.
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        // Unbinding also clears bindRequested so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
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
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Dropping the cached title view and seek bar makes the next refreshSeekBar look them up
        // again and overwrite the title with the service's now-playing text.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }
    @Override
    public void onDestroy() {
        // An in-flight metadata task is cancelled so its callback does not post dialogs onto a
        // destroyed activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingAudioItem = null;
        audioService = null;
        super.onDestroy();
    }
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being carried through a configuration change; onPause resets
        // it.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The item whose metadata was being fetched is saved, so onCreate can flag it and the
        // progress dialog can restart the fetch.
        if (pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is showing; otherwise
        // it is not written, and onCreate falls back to 0.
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
     * Seeds the playlist manager with an empty playlist that carries the id and current modes,
     * then starts its EXPAND action. The four array resource ids, the JSON file name and the
     * save-after-expanding flag go in the intent. The expanded result comes back as a
     * PLAYLIST_EXPANDED broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c6bde25d41.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1592590857_c6bde25d41_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.id = "Audioplayer_1592590857_c6bde25d41/playlist_42";
        playlistExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.creatorId = getClass().getName();
        Audioplayer_1592590857_c6bde25d41_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_c6bde25d41_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_c6bde25d41_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_c6bde25d41_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_c6bde25d41_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_c6bde25d41_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }
    /**
     * Creates the adapter on the first call and re-points it at the current playlist on later
     * ones, then restores the saved scroll position. If both playlist and service are available,
     * it performs the same pending auto-play check as the service connection.
     */
    private void setupPlaylistAdapter() {
        if (playlistView == null) {
            return;
        }
        // The adapter receives this activity three times: as context, item-click listener and
        // context-menu listener.
        if (playlistView.getAdapter() == null) {
            // attach an adapter that will create/bind views for each item in the playlist
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_audioplayer_1592590857_c6bde25d41);
            playlistView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListIndex();
        if (playlist != null && audioService != null) {
            // The AutoPlayTrack index takes precedence over startPlayOnLoad. Playback starts only
            // if the service is stopped, or paused on a different playlist. When the service is
            // still null, both flags survive so onServiceConnected can act on them.
            if (autoPlayTrack >= 0) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (startPlayOnLoad) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(0);
                }
            } else {
                return; // don't bother marking startPlayOnLoad false
            }
            startPlayOnLoad = false;
        }
    }
    @Override
    public final void onItemClick(final int index) {
        if (index < 0) {
            return;
        }
        playTrackAt(index);
        buildEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c6bde25d41");
    }
    /**
     * Selects the index in the activity's playlist first. The play request itself is sent only
     * when the adapter has an item at that index and the service is known. The service gets this
     * playlist with its start position reset, plus a play intent carrying the index.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        final AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes refreshSeekBar write the new track's
            // now-playing text.
            trackTitleView = null;
            // When not yet bound, the same play intent is used to bind; otherwise the UI is
            // refreshed right away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }
    private SharedPreferences getPlayerPreferences() {
        // A private preferences file shared by the shuffle and repeat modes. The list index uses
        // getPreferences, a different per-activity file.
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
    }
    /**
     * Applies the mode to the service and the local playlist, updates the icon and persists the
     * mode name under REPEAT_MODE. The toast is shown only when a non-empty message is given, and
     * the menu path passes null.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences settings = getPlayerPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }
    /**
     * The local playlist is reshuffled whenever SHUFFLE is chosen. The service's playlist is
     * reshuffled only when there is no local playlist, or its order doesn't already match the
     * local one. The mode name is persisted under PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMsg) {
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
        updateShuffleIcon(mode);
        SharedPreferences settings = getPlayerPreferences();
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }
    /**
     * getSavedRepeatMode returns non-null whenever preferences exist, because it defaults to OFF.
     * The saved value therefore wins, and the playlist or service modes are consulted only when
     * preferences are unavailable.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            repeatMode = playlist != null ? playlist.repeatMode : (audioService != null ? audioService.getRepeatMode() : Playlist.RepeatMode.OFF);
        }
        return repeatMode;
    }
    /**
     * Works like getRepeatMode: the saved value, with SEQUENTIAL as its default, wins whenever
     * preferences exist.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            shuffleMode = playlist != null ? playlist.shuffleMode : (audioService != null ? audioService.getShuffleMode() : Playlist.ShuffleMode.SEQUENTIAL);
        }
        return shuffleMode;
    }
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences settings = getPlayerPreferences();
        if (settings != null) {
            // Enum valueOf throws IllegalArgumentException if the stored string is not one of the
            // constant names.
            return Playlist.RepeatMode.valueOf(settings.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences settings = getPlayerPreferences();
        if (settings != null) {
            return Playlist.ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }
    /*
     * Restore the saved list index.
     */
    private void restoreListIndex() {
        // Per-activity preferences; a missing value scrolls to position 0.
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            // scroll to last known position, if any
            int listIndex = settings.getInt("listIndex", 0);
            if (playlistLayoutManager != null) {
                playlistLayoutManager.scrollToPosition(listIndex);
            }
        }
    }
    /*
     * Save the current list index.
     */
    private void saveListIndex() {
        if (playlistLayoutManager != null) {
            // RecyclerView.NO_POSITION (-1) is stored as 0. The playlist's player state and
            // current index are written alongside it in the same commit.
            final int listIndex = playlistLayoutManager.findFirstCompletelyVisibleItemPosition();
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex != RecyclerView.NO_POSITION ? listIndex : 0);
                    // save playlist state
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
        // Inflate the menu. This adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share action is shown as an always-visible toolbar icon when shareMenuVisible;
        // otherwise it is removed from the menu.
        if (shareMenuVisible) {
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
        // The refresh item is kept and remembered only for expandable playlists, and a deferred
        // refresh animation is started once it exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Calls the base class's three-argument variant with the inflater.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Check marks reflect the current effective modes. Any shuffle mode other than SEQUENTIAL
        // checks the "on" item, and an unknown repeat mode checks "off".
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                int id = (mode == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int id;
                switch (mode) {
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case OFF:
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                MenuItem item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.refresh: {
                handled = true;
                // Refresh saves the scroll position, then starts a fresh expansion, which animates
                // until PLAYLIST_EXPANDED or an expanding error arrives.
                saveListIndex();
                expandPlaylist();
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_c6bde25d41");
                break;
            }
            // Repeat choices are handled only once a playlist exists; otherwise they fall through
            // to the superclass.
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
            // The shuffle choices leave handled false, so after applying the mode the item is also
            // passed to the superclass.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.share: {
                String text = "";
                // Share text is built in order. First comes the service's now-playing text, unless
                // it is empty or equals no_track, with a stream item's URI appended after a space.
                // Next is the local playlist's current item. Last is the app label fallback.
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlayingText);
                    }
                    final AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isStream()) {
                        if (text.length() > 0) text += " ";
                        text += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = buildNowPlayingText(playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppLabels.getLabel(this, sourceResId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.goto_current_track:
                // This item only shows a toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    private boolean isPlayingThisPlaylist() {
        // True only when a service is known and holds the same playlist as this activity. Nearly
        // every playback control and broadcast handler is gated on it.
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    // Context Menu
    private static final int CM_RINGTONE = 1;
    private static final int CM_NOTIFICATION_SOUND = 2;
    private static final int CM_ALARM_SOUND = 3;
    private static final int CM_SHARE = 4;
    private static final int CM_INTERACTIVE_TRACK_INFO = 6;
    private static final int CM_STREAM_PLAY = 11;
    private static final int CM_STREAM_ENQUEUE = 12;
    private static final int CM_STREAM_DEQUEUE = 13;

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int index) {
        // Nothing is added for an invalid position. The track info entry appears only when the
        // item exists, and the ringtone entry also requires a phone-capable device.
        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(CM_INTERACTIVE_TRACK_INFO, index, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isPhoneDevice()) {
                menu.add(CM_RINGTONE, index, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(CM_NOTIFICATION_SOUND, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(CM_ALARM_SOUND, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CM_SHARE, index, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the playlist position, and -1 marks items that did not come from this
        // menu.
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // Stores the item and shows the progress dialog. onPrepareDialog then starts the
            // metadata fetch for pendingAudioItem.
            case CM_INTERACTIVE_TRACK_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingAudioItem = audioItem;
                        showDialog(DIALOG_PROGRESS_ID);
                    }
                }
                break;
            case CM_RINGTONE:
                // System write-settings access is checked first. Only once it is granted does
                // setRingtoneWithPermission go on to the storage permission.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(CM_RINGTONE, position);
                    } else {
                        requestWriteSettingsPermission(CM_RINGTONE, position);
                    }
                }
                break;
            case CM_NOTIFICATION_SOUND:
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(CM_NOTIFICATION_SOUND, position);
                    } else {
                        requestWriteSettingsPermission(CM_NOTIFICATION_SOUND, position);
                    }
                }
                break;
            case CM_ALARM_SOUND:
                if (alarmSoundEnabled) {
                    if (canWriteSettings()) {
                        setRingtoneWithPermission(CM_ALARM_SOUND, position);
                    } else {
                        requestWriteSettingsPermission(CM_ALARM_SOUND, position);
                    }
                }
                break;
            // Shares the tapped row's item rather than the one playing, falling back to the app
            // label when the built text is empty.
            case CM_SHARE:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            String text = buildNowPlayingText(selectedItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppLabels.getLabel(this, sourceResId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Only downloadable, non-live items qualify. A PLAY intent for AudioService is built
            // with the index, player type 0, playlist id, manager prefix, title and a
            // PendingIntent that reloads the playlist file. This is wrapped in a PendingIntent,
            // and the download is started with autoplay.
            case CM_STREAM_PLAY: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        // Two RequestCodes.next() values are taken, one for the play PendingIntent
                        // and one for the load PendingIntent.
                        final int requestCode = RequestCodes.next();
                        final Playlist currentPlaylist = playlist;
                        final String title = audioItem.title;
                        final Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_c6bde25d41_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                        }
                        final Intent loadIntent = Audioplayer_1592590857_c6bde25d41_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_c6bde25d41_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        final PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (pendingPlayIntent != null) {
                            // The bound cache service is used directly when available; otherwise
                            // the same download is requested through a DOWNLOAD intent with
                            // AUTOPLAY set.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(audioItem.uri, false, true, pendingPlayIntent);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                startService(intent);
                            }
                            buildEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c6bde25d41");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Queues the download without autoplay, through the bound service or a DOWNLOAD
            // intent.
            case CM_STREAM_ENQUEUE: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            // Cancelling works only through a bound cache service; no intent is sent otherwise.
            case CM_STREAM_DEQUEUE: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            case 14: {
                // play
                playTrackAt(position);
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c6bde25d41");
                break;
            }
            case 15: {
                // play
                playTrackAt(position);
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c6bde25d41");
                break;
            }
            // Pause and stop act only when the selected row is the service's current track of this
            // same playlist; otherwise nothing is sent.
            case 16: {
                // pause the selected track
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 17: {
                // stop the selected track
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            // For the current track, playback seeks to 0 and the cached progress is reset. For any
            // other row, only the cached progress is reset, and only if the cache service is
            // bound. The list redraws when either happened.
            case 18: {
                // rewind the selected track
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
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Deletes the cached copy directly through the bound service, or by sending a DELETE
            // intent to AudioCacheService.
            case 19: {
                // delete the cached file
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(audioItem.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                            startService(intent);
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
     * Records the requested type and position first, because either permission path may finish
     * later. With storage permission already granted, the sound is set at once and the pending
     * values are cleared. Otherwise the CM_* type itself is used as the permission request code,
     * so onRequestPermissionsResult can tell which sound was requested.
     */
    private void setRingtoneWithPermission(int type, final int position) {
        permissionRequestCode = type;
        pendingItemId = position;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is read from permissionRequestCode when the
                                // button is tapped, which equals the type stored above.
                                ActivityCompat.requestPermissions(Audioplayer_1592590857_c6bde25d41.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                pendingItemId = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingItemId = -1;
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Each CM_* type maps to its RingtoneManager constant; any other value does nothing
            // here.
            switch (type) {
                case CM_RINGTONE:
                    setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case CM_NOTIFICATION_SOUND:
                    setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CM_ALARM_SOUND:
                    setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            permissionRequestCode = -1;
            pendingItemId = -1;
        }
    }
    private void showPermissionRationale(String message,
                                         DialogInterface.OnClickListener listener,
                                         DialogInterface.OnCancelListener onCancelListener) {
        // One listener serves both buttons, and its which argument tells positive from negative.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(onCancelListener).create().show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The request code is the CM_* type, and the item comes from pendingItemId. The pending
        // values are cleared whatever the outcome, including for codes passed to the superclass.
        switch (requestCode) {
            case CM_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setRingtoneFromItem(pendingItemId, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case CM_NOTIFICATION_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingItemId, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case CM_ALARM_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingItemId, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        permissionRequestCode = -1;
        pendingItemId = -1;
    }
    /**
     * Opens the system screen for this app's write-settings access. The answer arrives in
     * onActivityResult under REQUEST_CODE_WRITE_SETTINGS, which retries the ringtone flow if
     * access was granted.
     */
    private void requestWriteSettingsPermission(int type, final int position) {
        permissionRequestCode = type;
        pendingItemId = position;
        showPermissionRationale(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                pendingItemId = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingItemId = -1;
                    }
                });
    }
    private boolean canWriteSettings() {
        // Before Android M this always returns true; from M on it asks Settings.System.canWrite.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs from task callbacks and error paths. Pending fields are cleared at once, while dialog
     * work is posted to the UI thread. A null result, or the LoadResult.empty() instance (compared
     * with !=), yields a title-only dialog with no stream section.
     */
    private void loadTrackInfo(final AudioItem item, final LoadResult result) {
        pendingTask = null;
        pendingAudioItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // cancel progress dialog
                    removeDialog(DIALOG_PROGRESS_ID);
                    if (result != null && result != LoadResult.empty()) {
                        final String nl = System.getProperty("line.separator");
                        // track title
                        if (result.getSongTitle().length() > 0) {
                            // For example, item title "Radio" and song title "Track A" with a "\n"
                            // separator give "Radio\n\nTrack A".
                            trackInfoTitle = item.title + nl + nl + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // The stream summary has five lines: online or offline from status,
                        // current/unique listeners, peak, max and bit rate.
                        StringBuilder sb = new StringBuilder();
                        // online
                        sb.append(getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
                        sb.append(nl);
                        // listeners
                        sb.append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners));
                        sb.append(nl);
                        // peak listeners
                        sb.append(getString(R.string.metadata_peak_listeners, result.peakListeners));
                        sb.append(nl);
                        // max listeners
                        sb.append(getString(R.string.metadata_max_listeners, result.maxListeners));
                        sb.append(nl);
                        // bit rate
                        sb.append(getString(R.string.metadata_bitrate, result.bitrate));
                        trackInfoShoutcast = sb.toString();
                    } else {
                        trackInfoTitle = item.title;
                        // shoutcast
                        trackInfoShoutcast = "";
                    }
                    // artist
                    trackInfoArtist = "";
                    // album
                    trackInfoAlbum = "";
                    // year
                    trackInfoYear = "";
                    // description
                    trackInfoDescription = item.description;
                    // A newly loaded result always opens at the top, and showingTrackInfo lets
                    // onPrepareDialog fill the view.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // show track info dialog
                    showDialog(DIALOG_TRACK_INFO_ID);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    // true if the url differs from the last one that returned no stream metadata
    private boolean isNewBadHtml(String url) {
        // A null URL counts as not new.
        return (url != null && !url.equals(lastBadHtml));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs are created through the managed showDialog/removeDialog mechanism, so they are
        // recreated after rotation and onPrepareDialog runs on every showing.
        switch (id) {
            case DIALOG_PROGRESS_ID: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the running fetch, so its result never
                // opens the info dialog.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingAudioItem = null;
                            removeDialog(DIALOG_PROGRESS_ID);
                        }
                    }
                });
                return progressDialog;
            }
            case DIALOG_TRACK_INFO_ID:
                // The inflated view is kept in a field so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // Both OK and cancel clear showingTrackInfo, so a later recreation does
                        // not reopen the dialog.
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();
        }
        return super.onCreateDialog(id);
    }
    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO_ID:
                // The view is filled only while the dialog is meant to be visible.
                if (!showingTrackInfo || trackInfoView == null) {
                    return;
                }
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Each section (artist, album, year, stream, description) shows its heading,
                // divider and text when its string is non-empty, and hides all three otherwise.
                View headerView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headerView != null) headerView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) headerView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                headerView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headerView != null) headerView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) headerView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                headerView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headerView != null) headerView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) headerView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headerView != null) headerView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) headerView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                headerView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headerView != null) headerView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        // The scroll is restored after layout via post, because scrollTo has no
                        // effect before the text has been measured.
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
                    if (headerView != null) headerView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (tv != null) tv.setVisibility(View.GONE);
                }
                break;
            case DIALOG_PROGRESS_ID:
                // The progress dialog starts the fetch that matches the item type. A live stream
                // uses StreamInfoTask2 unless its URL is lastBadHtml, in which case the empty
                // result is used without a network call. An asset uses AssetInfoTask, and any
                // other item uses StreamInfoTask2.
                final AudioItem audioItem = pendingAudioItem;
                if (audioItem != null) {
                    if (audioItem.type.isLive()) {
                        if (isNewBadHtml(audioItem.uri)) {
                            pendingAudioItem = audioItem;
                            final StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
                                @Override
                                public void onResult(final LoadResult result) {
                                    // A null result or status 0 marks this URL as bad, so the next
                                    // request for it skips the fetch.
                                    if (result == null || result.status == 0) {
                                        // remember the url that returned no stream metadata
                                        lastBadHtml = audioItem.uri;
                                    }
                                    loadTrackInfo(audioItem, result);
                                }
                            };
                            StreamInfoTask2 shoutcastTask = new StreamInfoTask2(callback);
                            pendingTask = shoutcastTask;
                            shoutcastTask.execute(new String[]{audioItem.uri});
                        } else {
                            loadTrackInfo(audioItem, LoadResult.empty());
                        }
                    } else {
                        pendingAudioItem = audioItem;
                        final StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(final LoadResult result) {
                                loadTrackInfo(audioItem, result);
                            }
                        };
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            pendingTask = assetTask;
                            try {
                                String relFilePath = audioItem.uri;
                                // Assets live under the playlist folder when one is set. For
                                // example, folder "music" and URI "a.mp3" open "music/a.mp3".
                                String assetFolder = playlist != null ? playlist.folder : null;
                                if (assetFolder != null && !"".equals(assetFolder)) {
                                    relFilePath = assetFolder + "/" + relFilePath;
                                }
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(relFilePath)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingTask = null;
                                pendingAudioItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_PROGRESS_ID);
                                            loadTrackInfo(audioItem, null);
                                        }
                                    });
                                }
                            }
                        } else {
                            StreamInfoTask2 streamTask = new StreamInfoTask2(callback);
                            pendingTask = streamTask;
                            streamTask.execute(new String[]{audioItem.uri});
                        }
                    }
                } else if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_PROGRESS_ID);
                        }
                    });
                }
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the write-settings screen, the ringtone flow is retried with the stored
        // type and position if access is now granted. It then still has to pass the storage
        // permission check.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (permissionRequestCode != -1 && pendingItemId != -1) {
                    setRingtoneWithPermission(permissionRequestCode, pendingItemId);
                }
            } else {
                permissionRequestCode = -1;
                pendingItemId = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private boolean isPhoneDevice() {
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // A missing TelephonyManager counts as a phone; otherwise any phone type other than NONE
        // does.
        return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }
    /**
     * Sets the specified playlist item as the default ringtone, default notification sound, or default alarm sound.
     * @param position the playlist item is specified by position
     * @param ringtoneType the ringtone type is chosen by the user in the context menu
     */
    private void setRingtoneFromItem(int position, int ringtoneType) {
        // Checks run in order: external storage mounted, playlist present, valid item, not a live
        // stream, and for ringtones a phone-capable device. Each failure shows its own toast.
        // Success starts SetRingtoneService with the item, the playlist folder and the
        // RingtoneManager type.
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            AudioItem selectedItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (selectedItem != null) {
                if (selectedItem.type.isLive()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", selectedItem);
                    intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder); // may be null
                    intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Gets the user-friendly string specifying the type of audio to use as ringtone, notification, or alarm sounds.
     * @param ringtoneType the internal representation of ringtone types as defined in RingtoneManager
     * @return user-friendly "ringtone", "notification sound", "alarm sound"
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        // Only the three RingtoneManager types used by the context menu are accepted; any other
        // value throws.
        switch (ringtoneType) {
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
    }
    /**
     * Indicates if the external storage is mounted.
     */
    private static boolean isExternalStorageMounted() {
        // True only when the external storage state is exactly MEDIA_MOUNTED.
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }
    /**
     * Builds the "listening to" text for an item from its title, artist, album, year and uri.
     */
    private String buildNowPlayingText(AudioItem item) {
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
                // Details in parentheses list whichever of artist, album and year are present,
                // comma-separated. For example, "Song" with artist "A" and year "1999" but no
                // album becomes "Song (A, 1999)".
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
                // A stream item gets its URI appended after a space; an item without a title falls
                // back to its URI alone.
                text = item.isStream() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        // The result is always wrapped in the listening_to format, even when the built text is
        // empty.
        return getString(R.string.listening_to, text);
    }
    private boolean isCachedFileAvailable(String path) {
        // True only with a bound cache service, a non-empty name, and a file that exists at the
        // service's path for it.
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }
    /**
     * Hands the playlist to the audio service, keeping the selected track where possible.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Hands newPlaylist to the service and resets the start position. If the service holds a
        // different instance of a different playlist, it returns without touching the service. If
        // it holds another instance of the same playlist, the selected track is carried over, and
        // the service's playback state is copied onto newPlaylist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // Callers have already assigned playlist = newPlaylist, so this asks whether the
                // service already holds the new instance.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // attempt to keep the current track at the same index, if one is selected
                    int selectedIndex = servicePlaylist.getCurrentIndex();
                    if (selectedIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(selectedIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            selectedIndex = newPlaylist.indexOf(currentItem);
                            if (selectedIndex == -1) {
                                selectedIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            selectedIndex = -1;
                        }
                    }
                    // if the new selected index doesn't exist, it will remain unselected
                    if (newPlaylist.isValidIndex(selectedIndex)) {
                        newPlaylist.setCurrentIndex(selectedIndex);
                    }
                }
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Handles the playlist manager's results. LOADED and EXPANDED both adopt the manager's
     * playlist with the saved modes, resync the service and rebuild the adapter. LOADED also saves
     * the file and refreshes the player UI, while EXPANDED stops the refresh animation. NOT_LOADED
     * starts an expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c6bde25d41.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before playlist is replaced: true when the service has no playlist or
                // holds the same one as the old local playlist.
                boolean isAudioServicePlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist newPlaylist = Audioplayer_1592590857_c6bde25d41_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupPlaylistAdapter();

                    // update shuffle and repeat icons
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The freshly loaded playlist is written back to the file.
                    savePlaylistFile();
                    if (isAudioServicePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshSeekBar();
                    // Restarts the paused-time blink if the service is paused on the adopted
                    // playlist.
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c6bde25d41.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c6bde25d41.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isAudioServicePlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final Playlist newPlaylist = Audioplayer_1592590857_c6bde25d41_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupPlaylistAdapter();

                    // update shuffle and repeat icons
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (isAudioServicePlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c6bde25d41.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c6bde25d41.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status name is parsed with valueOf. Only ERROR_EXPANDING has an effect,
                // stopping the refresh animation.
                String statusName = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Registered in onStart for both SetRingtoneService actions; neither branch acts on them.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // implementation for success notification, if any
            } else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
                // implementation for error notification, if any
            }
        }
    }
    /**
     * Keeps the player UI in step with AudioService broadcasts, and ignores every one that arrives
     * while the service is not on this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                final String playbackState = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState constant name for valueOf to succeed.
                switch (AudioService.PlaybackState.valueOf(playbackState)) {
                    // Preparing shows the pause button ahead of playback, stops blinking and
                    // zeroes the progress while the new title is taken from the service.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped:
                        // The seek bar is looked up again here because onStop nulls the cached
                        // field.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // On stop the title is cleared, unless it already shows the no_track text.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // refreshSeekBar re-reads duration and position and re-arms the one-second
                        // progress updater.
                        refreshSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after any state change so per-track play state indicators
                // follow it.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are applied only while a seek bar is cached.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track string. Non-empty text is replaced by "" when
                // the service is stopped and the current title is not no_track.
                if (title != null && title.length() != 0) {
                    // clear the title once playback has stopped
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                            (statusText != null && !statusText.equals(getString(R.string.no_track)))) {
                        title = "";
                    }
                } else {
                    title = getString(R.string.no_track);
                }
                setTrackTitle(title);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // An error message replaces the track title.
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
        }
    }
    /**
     * Both ids go to showDialog/removeDialog and select the case in onCreateDialog and
     * onPrepareDialog.
     */
    private static final int DIALOG_PROGRESS_ID = 3;
    private static final int DIALOG_TRACK_INFO_ID = 2;
    private AudioServiceReceiver audioServiceReceiver;
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.play: {
                // Play hands the activity's playlist to the service and plays its current index,
                // or 0 without a playlist, with player type 0.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    buildEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c6bde25d41");
                }
                break;
            }
            case R.id.pause: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case R.id.prev: {
                // Prev and next are sent to the service only when it plays this playlist.
                // Otherwise they only move the selection in the local playlist and redraw, without
                // starting playback.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.next: {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            }
            // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL counts as on.
            case R.id.indicator_shuffle: {
                Playlist.ShuffleMode sm = getShuffleMode();
                if (sm == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            }
            case R.id.indicator_repeat: {
                Playlist.RepeatMode lm = getRepeatMode();
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
                // each.
                switch (lm) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
                break;
            }
        }
    }
    /**
     * Expands the refresh action view if the menu item exists. If not, it sets
     * startProgressWhenReady so onCreateOptionsMenu starts it later.
     */
    private void startRefreshAnimation() {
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
        // Clearing the flag also cancels any deferred start.
        startProgressWhenReady = false;
    }
    /**
     * Initializes and synchronizes the seek bar and the player UI.
     */
    private void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Without a service playing this playlist, everything resets to the idle state: the
            // bar is disabled, times read 0:00, the title shows no_track, blinking stops and the
            // rows are redrawn.
            if (audioService == null || !isPlayingThisPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                // The title is overwritten from the service only when no title view is cached or
                // the title is empty or no_track. This is why onStop and playTrackAt null
                // trackTitleView.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position or duration of -1 displays as 0:00.
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int totalTime = audioService.getDuration();
                if (totalTime != -1) {
                    setTotalTimeText(TimeFormatter.format(totalTime));
                } else {
                    setTotalTimeText("0:00");
                }
                // While playing, progressUpdater is posted with a one-second delay to keep polling
                // the position.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek, and only when the service is on this playlist;
                    // programmatic setProgress calls are ignored.
                    if (fromUser && audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(TimeFormatter.format(progress));
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    /**
     * Polls the service position once a second. It reschedules itself only while the service
     * reports playing, so it stops on its own after pause or stop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int position = audioService.getPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };
    /**
     * Asks the playlist manager to load the JSON file if it is younger than maxAgeMillis. The
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers an
     * expansion.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c6bde25d41.PlaylistManager.action.LOAD", null, this,
                Audioplayer_1592590857_c6bde25d41_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_c6bde25d41_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    /**
     * The playlist is handed over through setCurrentPlaylist before the SAVE intent is started;
     * the intent itself carries only the file name.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c6bde25d41.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1592590857_c6bde25d41_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_c6bde25d41_playlist.json");
        Audioplayer_1592590857_c6bde25d41_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    private void updatePlayPauseButtons(boolean isPlaying) {
        // A "playing" request is honoured only when the service is on this playlist. Exactly one
        // of play and pause is then visible.
        if (isPlaying && isPlayingThisPlaylist()) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }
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
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            // SHUFFLE only re-tints the current drawable with the accent. SEQUENTIAL, or any other
            // value, resets the drawable and uses the secondary color.
            switch (mode) {
                case SHUFFLE:
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            // ONE_TRACK uses the repeat-one icon and the accent color. ALL_TRACKS uses the plain
            // icon and the accent color. OFF uses the plain icon and the secondary color.
            switch (repeatMode) {
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case OFF:
                default:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }
    private void showToast(final String message) {
        // Empty or null messages are ignored.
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
    private void setTotalTimeText(String totalTimeText) {
        // Both time setters cache their view on the first successful lookup and silently skip when
        // the layout lacks it.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTimeText);
        }
    }
    private void setCurrentTimeText(String currentTimeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTimeText);
        }
    }
    private void setTrackTitle(final String trackTitle) {
        // statusText is recorded even when no title view exists, so later comparisons still see
        // the intended text.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }
    private void stopBlinking() {
        // Visibility is restored only once currentTimeView has been looked up; before that the
        // timer keeps running.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Kept distinct from the CM_* values (1 to 3) that serve as runtime permission request codes.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;
    /**
     * Marks a bind in flight, so onStart does not bind a second time before onServiceConnected
     * arrives. It is cleared in onStop.
     */
    private boolean bindRequested = false;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * Reconciles cache entries with files on disk and with the service's playback state, off the
     * main thread. It returns a Boolean saying whether rows need redrawing. All data is read
     * through the activity field, which must be set before execute.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1592590857_c6bde25d41 activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean dataSetChanged = false;
            // With no playlist or no cache service, nothing is checked and the result is false.
            if (activity.playlist == null || activity.audioCacheService == null) {
                if (activity.playlist != null) {
                    final AudioCacheService cacheService = activity.audioCacheService;
                }
            } else {
                final boolean cacheEnabled = CacheSettings.isEnabled();
                final boolean queuingEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // The playing item is the service's current item only when it plays this
                    // playlist; otherwise AudioItem.empty() stands in, so no row matches it.
                    boolean isPlayingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentAudioItem = (isPlayingThisPlaylist ? activity.audioService.getCurrentItem() :
                            AudioItem.empty());
                    int itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount; ++i) {
                        // Cancellation is checked once per item, so onStop's cancel(true) ends the
                        // loop at the next track.
                        if (isCancelled()) {
                            return dataSetChanged;
                        }

                        AudioItem currentItem = activity.playlist.getItem(i);
                        if (currentItem == null) {
                            continue;
                        }
                        String key = currentItem.uri;
                        boolean isCurrentAudioItem = currentItem.isSameTrack(currentAudioItem);
                        CacheItem cacheItem;
                        if (activity.audioCacheService.isInMap(key)) {
                            cacheItem = activity.audioCacheService.getItem(key);
                            // A partial entry is unpinned when caching is disabled or its file is
                            // gone. A DOWNLOADED entry is pinned if its file exists, and reset to
                            // NONE otherwise.
                            if (cacheItem.partial) {
                                // if pinned
                                boolean isAvailable = cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName);
                                if (!isAvailable) {
                                    // unpin it
                                    activity.audioCacheService.setFlag(key, false);
                                    dataSetChanged = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean isAvailable = cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName);
                                if (isAvailable) {
                                    activity.audioCacheService.setFlag(key, true);
                                } else {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                }
                                dataSetChanged = true;
                            }
                            CacheItem.CacheState cacheState = cacheItem.state;
                            // QUEUED entries start downloading only with auto-download enabled and
                            // for downloadable, non-live items. PLAYING or STREAMING entries that
                            // are not the current track of this playlist are set to STOPPED.
                            if (queuingEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                // start download if not cached
                                if (currentItem.isDownloadable() && !currentItem.type.isLive()) {
                                    activity.audioCacheService.download(currentItem.uri);
                                }
                            } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                // marked as playing but it is not the current item of this playlist
                                if (!isPlayingThisPlaylist || !isCurrentAudioItem) {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.STOPPED);
                                    dataSetChanged = true;
                                }
                            }
                        }
                        // The current track's entry is marked STREAMING or PLAYING while playing,
                        // or PAUSED while paused; other service states leave it unchanged.
                        if (isPlayingThisPlaylist && isCurrentAudioItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.PLAYING);
                                }
                                dataSetChanged = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(key, CacheItem.CacheState.PAUSED);
                                dataSetChanged = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service, only the file checks for partial and downloaded
                    // entries run.
                    int itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount; ++i) {
                        if (isCancelled()) {
                            return dataSetChanged;
                        }

                        AudioItem currentItem = activity.playlist.getItem(i);
                        if (currentItem == null) {
                            continue;
                        }
                        String key = currentItem.uri;
                        if (activity.audioCacheService.isInMap(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(key);
                            if (cacheItem.partial) {
                                boolean isAvailable = cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName);
                                if (!isAvailable) {
                                    activity.audioCacheService.setFlag(key, false);
                                    dataSetChanged = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean isAvailable = cacheEnabled && activity.isCachedFileAvailable(cacheItem.fileName);
                                if (isAvailable) {
                                    activity.audioCacheService.setFlag(key, true);
                                } else {
                                    activity.audioCacheService.setState(key, CacheItem.CacheState.NONE);
                                }
                                dataSetChanged = true;
                            }
                        }
                    }
                }
            }
            return dataSetChanged;
        }

        @Override
        protected void onPostExecute(Object resultObject) {
            // onPostExecute runs on the UI thread; rows are redrawn only when something changed
            // and the task was not cancelled.
            boolean dataSetChanged = (Boolean) resultObject;
            if (!isCancelled() && dataSetChanged) {
                if (activity.playlistView != null) {
                    RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
    /**
     * All three default to false, which hides their context menu entries and makes
     * onContextItemSelected ignore those groups.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
}
