/*
 * Shows one playlist of audio tracks in a RecyclerView, with transport controls, a seek bar, time
 * labels and a track title, all driven by a bound AudioService. When the track arrays are not
 * expandable, the playlist is built straight from resource arrays in onCreate. When they are,
 * Audioplayer_1592590857_1c216c80ec_PlaylistManager loads or expands it in the background and
 * reports back through local broadcasts, and the activity then hands the result to the service.
 * onStart binds AudioService and AudioCacheService and registers three local receivers; onStop
 * undoes all of this, so both steps must stay paired. Shuffle and repeat choices are stored in
 * SharedPreferences and take precedence over the modes held by the playlist or the service.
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
 * Acts as the click listener for every transport button and, through PlaylistAdapter, receives row
 * taps in onItemClick and row long-press menus in onCreateContextMenu, so all three entry points
 * lead into the same playTrackAt and context-item handling.
 */
public class Audioplayer_1592590857_1c216c80ec extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean firstRun = true;

    /**
     * Keys into the activity's own preferences, all written by saveListPosition;
     * restoreListPosition reads LIST back to scroll to the first fully visible row that was saved.
     */
    private static final String LIST = "listIndex";
    private static final String PLAYLIST_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";

    /**
     * Request code for the system write-settings screen opened by requestSettingsAccess;
     * onActivityResult matches on it to resume a pending ringtone, notification or alarm request.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;

    /**
     * Passed to AppLabels.getLabel whenever share text comes out empty, so the shared text falls
     * back to the app's label.
     */
    int defaultArtId = -1;

    protected LinearLayoutManager layoutManager;

    private String statusText;

    protected RecyclerView recyclerView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Remember which system sound (1 ringtone, 2 notification, 3 alarm) and which playlist row a
     * request is for, across the asynchronous permission dialog, the system permission prompt and
     * the write-settings screen; -1 in both means nothing is pending, and every exit path resets
     * them to -1.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionIndex = -1;

    /**
     * Refreshed from PodcastPreferences at each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The refresh menu item whose action view is expanded while a playlist expansion runs; null
     * when the menu has not been built yet or has no refresh item.
     */
    private MenuItem refreshItem;
    /**
     * Set when updateRefreshAction runs before the menu exists, so onCreateOptionsMenu can start
     * the progress later; saved in the instance bundle so a recreated activity keeps it.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for expandable
     * playlists and is saved in the instance bundle.
     */
    private boolean needRefreshAction;

    /**
     * Created once by showToast and then reused, so each new message replaces the text of the same
     * toast.
     */
    private Toast messageToast = null;

    /**
     * Cleared when the cache service disconnects.
     */
    private MetadataTask pendingPlaylistLoader;

    /**
     * Tint for the transport buttons and time and title labels; secondaryColor tints the shuffle
     * and repeat indicators when they are off. Both keep these start values only until
     * applyThemeColors replaces them.
     */
    private int primaryColor = 0xDFFFFFFF;
    private int secondaryColor = 0xDFFFFFFF;

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and set back to null in onStop; a non-null field therefore means the receiver
     * is registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    private LocalBroadcastManager broadcastManager;

    /**
     * True from onServiceConnected until onStop or onServiceDisconnected clears it.
     */
    private boolean serviceBound = false;
    /**
     * Set when a bind is requested, so onStart does not bind a second time while the first bind is
     * still connecting; onStop clears it together with serviceBound.
     */
    private boolean serviceBinding = false;

    /**
     * Taken from the binder in onServiceConnected; null before the first connection and after
     * onDestroy, and every use checks for null.
     */
    private AudioService audioService;
    private Playlist playlist;

    /**
     * Created with the field initializers on the thread that constructs the activity, and used to
     * post dialog updates from track info callbacks and from onPrepareDialog.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Shared by all instances of this activity; isParentReachable asks it with the key "material".
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable( this, "material" );
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray( R.array.activity_000_classes );
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString( R.string.Audioplayer_1592590857_1c216c80ec_activity_title );
    }

    @Override
    protected boolean isDetailActivity() {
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

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Overridden with an empty body and no super call, so the base class's handling of this hook
     * does not run here.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * True while the track info dialog (id 2) should show its contents; saved in the instance
     * bundle and cleared by the dialog's OK button or cancel. A restored true value makes onCreate
     * request the playlist with a max age of zero.
     */
    boolean showingTrackInfo;

    /**
     * Refreshes the seek bar and current-time label once a second while the service is playing. It
     * reschedules itself on seekBar, so it stops when playback stops or when onStop sets seekBar
     * to null; refreshSeekBar starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if( seekBar != null ) {
                    int pos = audioService.getPosition();
                    // The service reports -1 for an unknown position; the label then shows "0:00"
                    // rather than a formatted negative time.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(formatTime(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }

                    // Reschedules only while playing, so a pause or stop ends the loop after the
                    // next tick.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                    return;
                }
                isLoggingEnabled();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Local broadcasts reach only this process; the receivers registered in onStart and the
        // manager's replies all travel through this instance.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_1c216c80ec_activity_title);

        ViewStub placeholder = (ViewStub) findViewById(R.id.music_controls);
        // The stub is replaced by the music_controls layout; if inflation yields nothing, the stub
        // is hidden so it takes no space.
        if (placeholder != null) {
            placeholder.setLayoutResource(R.layout.music_controls);
            // With no inflated id the inflated layout keeps its own id, so the controls can still
            // be found as music_controls.
            placeholder.setInflatedId(View.NO_ID);
            View inflated = placeholder.inflate();
            if (inflated == null) {
                placeholder.setVisibility(View.GONE);
            }
        }

        // A button may already be cached by updatePlayPauseButtons, so it is looked up only when
        // still null, and then this activity is set as its click listener.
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

        // recyclerView is used without a null check here and in many handlers, so the audio_main
        // layout must contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Becomes true when the saved bundle still holds an item whose track info was loading;
        // like showingTrackInfo, it forces the playlist request below to use a max age of zero.
        boolean pendingTrackInfo = false;

        // Restores the state written in onSaveInstanceState under the same keys; a missing string
        // comes back null and a missing flag comes back false.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastErrorHtml = savedInstanceState.getString("LastBad7Html");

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

            // A restored status text is put back into the title label at once, before the service
            // has reconnected.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent i = getIntent();
        boolean fromNotification = false;
        if (i != null) {
            // The auto-play track index comes from the launch intent only on a fresh start; after
            // recreation it is -1, so a rotation does not start the track again.
            autoPlayTrack = savedInstanceState == null ? i.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = i.getBooleanExtra("fromNotification", false);
        }

        // Auto-play of the first track is allowed only on a fresh launch that did not come from
        // the notification; onServiceConnected or setupPlaylistAdapter uses it once and then
        // clears it.
        autoPlayOnStart = ((savedInstanceState == null) && !fromNotification);

        // When the manager is already loading or expanding this playlist, no new request is sent
        // here; the result arrives later through PlaylistManagerReceiver.
        boolean usingPrecachedPlaylist = Audioplayer_1592590857_1c216c80ec_PlaylistManager.isLoadingOrExpanding(this);

        if (!usingPrecachedPlaylist) {
            // Expandable track lists are requested from the manager with a max age: 1 * 24 * 60 *
            // 60 * 1000 = 86,400,000 ms, or 0 while track info is showing or pending.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_1c216c80ec_track_types, R.array.Audioplayer_1592590857_1c216c80ec_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long expirationMillis = ((showingTrackInfo) || (pendingTrackInfo)) ? 0 : 1 * 24 * 60 * 60 * 1000; // 1 day
                requestPlaylistLoad(expirationMillis);
            } else {
                // Plain lists are built on the spot from the files, titles, descriptions and types
                // arrays under a fixed playlist id, with the current shuffle and repeat modes, and
                // go straight into the adapter.
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.id = "Audioplayer_1592590857_1c216c80ec/playlist_99";
                Playlist.PlaylistExpander withTracks = pe.addTracks(this, R.array.Audioplayer_1592590857_1c216c80ec_track_files, R.array.Audioplayer_1592590857_1c216c80ec_track_titles, R.array.Audioplayer_1592590857_1c216c80ec_track_descriptions, R.array.Audioplayer_1592590857_1c216c80ec_track_types);
                withTracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                withTracks.shuffleMode = getShuffleMode();
                withTracks.repeatMode = getRepeatMode();
                withTracks.creatorId = getClass().getName();
                playlist = withTracks.build();
                setupPlaylistAdapter();
            }
        } else {
            // After a recreation the expandable flag and the refresh flag come from the bundle; on
            // a fresh start they are recomputed here. A running expansion shows the refresh
            // progress, which is deferred through startProgressWhenReady if the menu is not built
            // yet.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_1c216c80ec_track_types, R.array.Audioplayer_1592590857_1c216c80ec_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1592590857_1c216c80ec_PlaylistManager.isExpanding(this)) {
                updateRefreshAction();
            }
        }

        // for volume controls
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Loads the content ad into the contentAdLayout container.
        final LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 makes applyThemeColors take the colors from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Sets primaryColor and secondaryColor and then tints every control with them. An argument of
     * -1 means take the primary color from the toolbar theme; when that theme attribute is missing
     * (0), the previous primaryColor stays. The secondary color starts equal to the primary color
     * and, when the theme exists, is derived from it by ThemeUtils.getSecondaryColor.
     */
    private void applyThemeColors(int primaryColor) {
        if (primaryColor == -1) {
            int theme = ThemeUtils.getThemeResId( this, R.attr.toolbar_theme );
            if (theme != 0) {
                this.primaryColor  = ThemeUtils.getPrimaryColor( ThemeUtils.getThemedContext( this, theme ) );
            }
        } else {
            this.primaryColor  = primaryColor;
        }
        this.secondaryColor  = this.primaryColor ;

        int theme = ThemeUtils.getThemeResId( this, R.attr.toolbar_theme );
        if (theme != 0) {
            this.secondaryColor =  ThemeUtils.getSecondaryColor( ThemeUtils.getThemedContext( this, theme ),  this.primaryColor  );
        }

        // Buttons are tinted with SRC_IN, so only the icon's shape keeps its alpha and all of its
        // pixels take the given color.
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter( this.primaryColor , PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter( this.primaryColor , PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor( this.primaryColor );
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor( this.primaryColor );
        }

        // prev,(play),pause,next,(stop)
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter( this.primaryColor , PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter( this.primaryColor , PorterDuff.Mode.SRC_IN);
        }

        // repeat/shuffle
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        // The shuffle and repeat indicators get the secondary color here; updateShuffleIcon and
        // updateRepeatIcon switch them to primaryColor when their mode is on.
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter( this.secondaryColor , PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter( this.secondaryColor , PorterDuff.Mode.SRC_IN);
        }

        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor( this.primaryColor );
        }
    }

    @Override
    protected void onToolbarSwatchReady(int statusbarColor, int toolbarTextIconColor) {
        // A status bar color of -1 means there is none; the controls' background then keeps its
        // color, while the icon color below is still applied (and -1 there falls back to the
        // theme).
        if (statusbarColor != -1) {
            controlsBackgroundColor = statusbarColor;

            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);

            if (controls != null) {
                controls.setBackgroundColor(controlsBackgroundColor);
            }
        }

        applyThemeColors(toolbarTextIconColor);
    }

    /**
     * Returns "audio_event", built by lowercasing "Audio" and appending "_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Connection to AudioService. When it connects it decides which playlist instance both sides
     * share, refreshes the controls, and handles any auto-play requested by the launch.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder wraps a reference to the service; serviceRef.get() yields the service
            // object used by all later calls.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();

            // Set before refreshSeekBar so the refresh already counts the service as bound.
            serviceBound = true;

            refreshSeekBar();
            isLoggingEnabled();

            // A paused track from this playlist makes the current-time label blink at once,
            // matching what AudioServiceReceiver does on a Paused broadcast.
            if ((audioService != null) && (isPlayingThisPlaylist())) {
                AudioService.PlaybackState state = audioService.getState();
                if (state == AudioService.PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }

            // An empty service receives this activity's playlist. If the service already holds the
            // same playlist, the activity adopts the service's instance instead, so the list and
            // the service share one current index and player state, and the adapter switches to
            // that instance.
            if ((playlist != null) && (audioService != null)) {
                Playlist p = audioService.getPlaylist();
                if ((p == null) || (p.size() == 0)) {
                    // service doesn't have playlist; give it mine
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                } else {
                    boolean isMatch = playlist.isSamePlaylist(p);
                    if (isMatch) {
                        playlist = p;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        isCacheSyncEnabled();

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(p);
                        }
                    }
                }
                isCacheSyncEnabled();

                // Auto-play is allowed only when the service is stopped, or paused on a different
                // playlist; it never interrupts playback that is running, and never resumes a
                // pause on this same list.
                boolean canAutoPlay = (audioService.isStopped()) || ((audioService.isPaused()) && (!playlist.isSamePlaylist(audioService.getPlaylist())));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    // The flags are cleared even when no track was started, so later reconnects
                    // (after onStop and onStart) do not auto-play.
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayOnStart = false;
                }
            }

            // The icons are refreshed now because getShuffleMode and getRepeatMode can fall back
            // to the service's modes once it is connected.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection to AudioCacheService; once bound, it points the service at its cache files and
     * starts loading this activity's cache data.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();

            // Set here as well as from bindService's result in onStart.
            cacheBound = true;

            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.startLoadIfNotNotFound("Audioplayer_1592590857_1c216c80ec_cache.dat");
            isCacheSyncEnabled();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Unbinding also clears any pending playlist loader held for the cache.
            cacheBound = false;
            pendingPlaylistLoader = null;
            isCacheSyncEnabled();
        }
    };

    private AudioCacheService cacheService;
    private boolean cacheBound;

    /**
     * Each tick flips the current-time label between visible and invisible while a track is
     * paused; stopBlinking stops it and leaves the label visible.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (timeLabelVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // The flag flips after it is applied, so successive ticks alternate VISIBLE and
                // INVISIBLE.
                timeLabelVisible = !timeLabelVisible;
            }
        }
    });

    @Override
    public void onStart() {
        super.onStart();

        // Read at each start so the current player type preference is used.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds with the START action and player type 0; BIND_AUTO_CREATE creates the service if
        // needed. serviceBinding keeps a second onStart from binding again before the first
        // connection arrives.
        if ((!serviceBound) && (!serviceBinding)) {
            serviceBinding = true;
            Intent i = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // cacheBound takes bindService's return value, so a failed bind leaves it false and
            // the next onStart tries again.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // The service broadcasts state, now-playing text, position, track and error changes;
        // AudioServiceReceiver acts on them only while the service plays this activity's playlist.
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

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }

        }

        // Runs before the service connects on a first start, so it usually shows the no-track
        // state until onServiceConnected refreshes it again.
        refreshSeekBar();
    }

    /**
     * On a return to the activity, an expandable playlist is brought up to date: after an
     * expansion it is expanded again, after a save it is reloaded with a one-day max age
     * (86,400,000 ms), and any other manager status leaves it alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1592590857_1c216c80ec_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if ((status == PlaylistStatus.SAVED)) {
                long expirationMillis = 1 * 24 * 60 * 60 * 1000; // 1 day
                requestPlaylistLoad(expirationMillis);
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

        // The scroll position and playlist state are written on every pause, so
        // restoreListPosition sees the latest row when the adapter is next set up.
        saveListPosition();

        configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        final LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);
    }

    /**
     * Tears down everything onStart set up, so the next onStart can bind and register again.
     */
    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is written to file when the activity leaves the screen, unless
        // the manager is saving or expanding it already.
        if (playlistExpandable && (!Audioplayer_1592590857_1c216c80ec_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylistToFile();
        }

        // Any cache sync still running is cancelled so it cannot post results to a stopped
        // activity.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Both binding flags are cleared, so onStart starts a new bind.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
        }

        // Each receiver field is set back to null after unregistering, which is what lets onStart
        // register it again.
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

        // Clearing seekBar also ends progressUpdater's loop, because it reschedules only while
        // seekBar is not null; trackTitleView is looked up again on its next use.
        trackTitleView = null;
        seekBar = null;

        // Collapses the refresh progress and clears the deferred-start flag.
        stopRefreshAction();
    }

    /**
     * Cancels a running track info load before the activity goes away, so its listener does not
     * post dialog work for a destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
            pendingLoadTask = null;
        }
        pendingItem = null;

        audioService = null;

        super.onDestroy();
    }

    private boolean configChanging;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The item whose track info is being loaded while dialog 3 shows; it is saved as a parcelable
     * so a recreated activity can restart the load.
     */
    AudioItem pendingItem;
    /**
     * The task loading track info; onDestroy, onPrepareDialog errors and cancelling the progress
     * dialog all set it back to null.
     */
    TrackInfoTask pendingLoadTask;
    /**
     * Restored from and saved to the bundle; isNewStatus compares a live stream's uri against it.
     */
    volatile String lastErrorHtml;

    /**
     * The view inflated for dialog 2; onPrepareDialog fills it and onSaveInstanceState reads its
     * scroll position.
     */
    private View trackInfoView;

    /**
     * Texts shown in the track info dialog; they are saved in the bundle so a recreated dialog
     * shows the same contents, and trackInfoScrollY restores the description's scroll position.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The pending item is written only when a load is in progress; otherwise the key is absent
        // and onCreate reads null.
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastErrorHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll position is read only while the dialog is showing; otherwise the last stored
        // value is written.
        if ((showingTrackInfo) && (trackInfoView != null)) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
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
     * Launch-time auto-play requests; autoPlayTrack is a row index or -1 for none, and both are
     * consumed by the first place that has both a playlist and a service.
     */
    private boolean autoPlayOnStart;
    private int autoPlayTrack = -1;

    /**
     * True when the track arrays are expanded by the manager instead of being built in onCreate;
     * it controls the refresh menu, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Asks the manager to rebuild the playlist from the resource arrays. An empty playlist
     * carrying the id, modes and creator is registered as the manager's current playlist first;
     * the intent then carries the array resource ids, the file name and SAVE_AFTER_EXPANDING. The
     * result comes back as a PLAYLIST_EXPANDED or ERROR broadcast.
     */
    private void expandPlaylist() {
        Intent i = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1592590857_1c216c80ec_PlaylistManager.class);
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.id = "Audioplayer_1592590857_1c216c80ec/playlist_99";
        pe.loadMode = Playlist.LoadMode.AUTOMATIC;
        pe.shuffleMode = getShuffleMode();
        pe.repeatMode = getRepeatMode();
        pe.creatorId = getClass().getName();
        Audioplayer_1592590857_1c216c80ec_PlaylistManager.setCurrentPlaylist(pe.build());

        i.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_1c216c80ec_track_files);
        i.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_1c216c80ec_track_titles);
        i.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_1c216c80ec_track_descriptions);
        i.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_1c216c80ec_track_types);
        i.putExtra( "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_1c216c80ec_playlist.json");
        i.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(i);
        // Starts the refresh progress now, or later in onCreateOptionsMenu if the menu is not
        // built yet.
        updateRefreshAction();
    }

    private int displayRotation = -1;

    /**
     * Puts the current playlist into the list, reusing the adapter when one exists, restores the
     * saved scroll row, and then handles pending auto-play. A null playlist still reaches the
     * adapter but skips auto-play. Without a service the auto-play flags stay set for
     * onServiceConnected to use.
     */
    private void setupPlaylistAdapter() {
        // can be called before layout is ready (onCreate)
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_1c216c80ec);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist == null) {
            return;
        }

        // Same auto-play rule as onServiceConnected: play only when the service is stopped, or
        // paused on another playlist; clear the flags either way.
        if (audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isDifferentPlaylist = !playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (isDifferentPlaylist))) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayOnStart = false;
            } else if (autoPlayOnStart) {
                boolean isDifferentPlaylist = !playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped()) || ((audioService.isPaused()) && (isDifferentPlaylist))) {
                    playTrackAt(0);
                }
                autoPlayOnStart = false;
            }
        }
    }

    /**
     * Row taps start that row's track; a negative position such as RecyclerView.NO_POSITION (-1)
     * is ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        playTrackAt(position);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_1c216c80ec");
    }

    /**
     * Plays the track at the given row. The playlist's current index moves first, even when
     * nothing can play; the service is started with the play action only when the adapter returns
     * an item and the service is connected. Before that the service gets this playlist with start
     * position 0, so playback begins at the track's start.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null) {
            item = adapter.getItem(index);
        }

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                audioService.setKeepPosition(false);

                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
                startService(i);

                // Clearing the cached title view makes refreshSeekBar treat the title as unset and
                // replace it with the service's now-playing text.
                trackTitleView = null;

                // If the connection has dropped, the play intent is also used to bind again, so
                // onServiceConnected refreshes the controls; otherwise the seek bar is refreshed
                // at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshSeekBar();
                }
            }
        }
    }

    private int controlsBackgroundColor;

    /**
     * Scrolls to the row saved by saveListPosition; with nothing saved the default is row 0.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt(LIST, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first completely visible row is saved; when none is fully visible (NO_POSITION)
            // row 0 is saved instead.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    edit.putInt(LIST, index);
                    if (playlist != null) {
                        edit.putString(PLAYLIST_STATE, playlist.playerState.name());
                        edit.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are stored before the activity is
                    // paused further.
                    edit.commit();
                }
            }
        }
    }

    /**
     * The share item is kept and pinned to the toolbar only when shareMenuEnabled is set. The
     * refresh item is kept only for expandable playlists, and its progress starts here when an
     * expansion began before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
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

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                updateRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the radio item that matches each current mode before the menu opens. Shuffle:
     * SEQUENTIAL checks "off" and any other mode checks "on". Repeat: ONE_TRACK checks "single",
     * ALL_TRACKS checks "all", and anything else checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem shuffleOptionMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleOptionMenu != null) {
            SubMenu submenu = shuffleOptionMenu.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                int id = (Playlist.ShuffleMode.SEQUENTIAL == mode) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatOptionMenu = menu.findItem(R.id.repeat_mode);
        if (repeatOptionMenu != null) {
            SubMenu submenu = repeatOptionMenu.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;

                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }

                MenuItem item = submenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * result stays true for items handled here; false lets the base class handle the item as well,
     * which happens for the shuffle items, for repeat items without a playlist and for unknown
     * ids.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        boolean result = true;

        switch (id) {
            // The scroll position is saved before the list is rebuilt by the expansion.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_1c216c80ec");

                break;

            // Only shows a message; no row is scrolled to.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.share: {
                // if playing, first : title
                // followed by: description (shoutcasts)
                String text = "";
                // Share text is built from the service first: "listening to" plus the now-playing
                // text unless that text is the no-track string, then a stream's uri appended after
                // a space. Without a track in the service, the playlist's current item is used; if
                // both give nothing, the app label is used.
                if ((audioService != null) && (audioService.hasTrack())) {
                    String trackTitle = audioService.getNowPlayingText();
                    if ((trackTitle != null) && (trackTitle.length() > 0)) {
                        if (!trackTitle.equals(getString(R.string.no_track))) {
                            text = getString(R.string.listening_to, trackTitle);
                        }
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if ((currentItem != null) && (currentItem.isStream())) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += currentItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    text = buildNowPlayingText(currentItem);
                }

                if (text.length() == 0) {
                    String appTitle = AppLabels.getLabel(this,
                            defaultArtId);
                    text = getString(R.string.listening_to, appTitle);
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");

                startActivity(sendIntent);
                break;
            }

            // The shuffle and repeat items pass no toast text, so only the toolbar indicators
            // change.
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;
            }

            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                result = false;
                break;
            }

            case R.id.repeat_mode_off: {
                // Repeat items need a playlist; without one the item is passed on to the base
                // class and nothing changes.
                if (playlist == null) {
                    result = false;
                    break;
                }

                setRepeatMode(Playlist.RepeatMode.OFF, null);
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist == null) {
                    result = false;
                    break;
                }

                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist == null) {
                    result = false;
                    break;
                }

                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                break;
            }

            // Stopping goes through the service's stop action intent rather than a direct call.
            case R.id.stop: {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                break;
            }

            default:
                result = false;
                break;
        }

        return ((result) || (super.onOptionsItemSelected(item)));
    }

    /**
     * Named preference file shared by all instances, holding REPEAT_MODE and PLAYLIST_MODE as enum
     * names.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode everywhere it is kept: the service, the activity's playlist, the
     * indicator and the stored preference, in that order, then shows the toast text if one is
     * given.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, refreshes
     * the indicator and stores the preference. Turning shuffle on reshuffles the activity's list
     * at once.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        Playlist activePlaylist = null;
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        if (audioService != null) {
            activePlaylist = audioService.getPlaylist();
        }

        // The service's list is reshuffled only when hasSameOrder says its order differs from the
        // activity's freshly shuffled list; with no activity playlist, it is always reshuffled.
        if (activePlaylist != null) {
            activePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    if (!activePlaylist.hasSameOrder(playlist)) {
                        activePlaylist.shuffle();
                    }
                } else {
                    activePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The stored preference wins. It comes back null only when getAudioPrefs returns null;
     * otherwise a missing key yields OFF through the default. Only then is the playlist's mode
     * used, then the service's, then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode result = loadRepeatPref();
        if (result == null) {
            if (playlist != null) {
                result = playlist.repeatMode;
            } else if (audioService != null) {
                result = audioService.getRepeatMode();
            } else {
                result = Playlist.RepeatMode.OFF;
            }
        }
        return result;
    }


    /**
     * Same precedence as getRepeatMode, with SEQUENTIAL as the default stored value and the final
     * fallback.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode result = loadShufflePref();
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            }  else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    private Playlist.RepeatMode loadRepeatPref() {
        Playlist.RepeatMode result = null;
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException when the stored name is not a RepeatMode
            // constant.
            String json = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            result = Playlist.RepeatMode.valueOf(json);
        }
        return result;
    }

    private Playlist.ShuffleMode loadShufflePref() {
        Playlist.ShuffleMode result = null;
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            String json = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            result = Playlist.ShuffleMode.valueOf(json);
        }
        return result;
    }

    /**
     * True only when a service and a playlist exist and the service's playlist is the same
     * playlist as this one.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds the long-press menu for a row. The group id picks the action (6 track info, 1
     * ringtone, 2 notification, 3 alarm, 4 share) and the item id is the row position, which
     * onContextItemSelected reads back with getItemId.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // determine what we're dealing with
        if ((playlist != null) && (playlist.isValidIndex(position))) {
            // An invalid position adds nothing, so the menu stays empty.
            AudioItem item = playlist.getItem(position);

            // title
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone radio, as reported by hasPhoneService.
            if ((ringtoneEnabled) && (hasPhoneService()))
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);

            if (notificationEnabled)
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);

            if (shareEnabled)
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dispatches a context item by group id, with the item id as the playlist row. An item id of
     * -1 and unknown groups go to the base class; every group handled here returns true, even when
     * the action is skipped.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        // Groups 11 to 19 are also handled below. They are not added in onCreateContextMenu and
        // are reached only through items that use those group ids.
        int group = item.getGroupId();

        switch (group) {
            default:
                return super.onContextItemSelected(item);

            // Stores the item and opens the progress dialog; onPrepareDialog for dialog 3 starts
            // the actual info load.
            case 6: {
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(index);
                    if (ai != null) {
                        pendingItem = ai;
                        showDialog(3);
                    }
                }
                break;
            }

            // On devices that need it, write-settings access is asked for first; onActivityResult
            // then continues to the storage permission with the same type and row.
            case 1: {   // ringtone
                if (!ringtoneEnabled)
                    break;

                if (canWriteSettings()) {
                    requestStorageAccess(1, index);
                } else {
                    requestSettingsAccess(1, index);
                }
                break;
            }

            case 2: {   // notification
                if (!notificationEnabled)
                    break;

                if (canWriteSettings()) {
                    requestStorageAccess(2, index);
                } else {
                    requestSettingsAccess(2, index);
                }
                break;
            }

            case 3: {   // alarm
                if (!alarmEnabled)
                    break;

                if (canWriteSettings()) {
                    requestStorageAccess(3, index);
                } else {
                    requestSettingsAccess(3, index);
                }
                break;
            }

            // Share text for the chosen row comes from buildNowPlayingText, with the app label as
            // fallback; a missing item or playlist shows an error toast instead.
            case 4: {
                if (!shareEnabled)
                    break;

                Intent sendIntent = null;

                // get item
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(index);
                    if (ai != null) {
                        String text = buildNowPlayingText(ai);
                        if (text.length() == 0) {
                            String appTitle = AppLabels.getLabel(this,
                                    defaultArtId);
                            text = getString(R.string.listening_to, appTitle);
                        }
                        sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        sendIntent.setType("text/plain");
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                if (sendIntent != null) {
                    startActivity(sendIntent);
                }

                break;
            }

            // Downloads a track and then plays it, for downloadable non-live items only. A play
            // intent for AudioService carries the row, player type 0, the playlist id, the manager
            // prefix, the title and a PendingIntent that reloads the saved playlist file. The play
            // intent is wrapped in its own PendingIntent and handed to the cache service, directly
            // when bound, else through a DOWNLOAD intent with AUTOPLAY set.
            case 11: {
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(index);
                    if ((ai != null) && (ai.isDownloadable()) && (!ai.type.isLive())) {
                        // Each PendingIntent here takes a request code from RequestCodes.next(),
                        // so the load intent and the play callback get separate codes.
                        int blockId = RequestCodes.next();
                        Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        if (playlist != null) {
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", playlist.id);
                        }
                        playIntent.putExtra( "com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_1c216c80ec_PlaylistManager.getPrefix());

                        String title = ai.title;
                        if ((title != null) && (!title.isEmpty())) {
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                        }

                        String fileName = "Audioplayer_1592590857_1c216c80ec_playlist.json";
                        Intent loadIntent = Audioplayer_1592590857_1c216c80ec_PlaylistManager.createLoadIntent(this, fileName);
                        PendingIntent loadPlaylistIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", loadPlaylistIntent);

                        PendingIntent callbackIntent = PendingIntent.getService(this, blockId, playIntent, 0);
                        if (callbackIntent != null) {
                            if (cacheService != null) {
                                cacheService.enqueueDownload(ai.uri, false, true, callbackIntent);
                            } else {
                                String uri = ai.uri;
                                Intent i = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", uri);
                                i.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                i.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", callbackIntent);
                                startService(i);
                            }

                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_1c216c80ec");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            // Downloads into the cache without playing; the same downloadable, non-live check
            // applies, and an unbound cache service is reached through a DOWNLOAD intent with
            // AUTOPLAY false.
            case 12: { // cache
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(index);
                    if ((ai != null) && (ai.isDownloadable()) && (!ai.type.isLive())) {
                        if (cacheService != null) {
                            cacheService.download(ai.uri);
                        } else {
                            String uri = ai.uri;
                            Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", uri);
                            cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);

                            startService(cacheIntent);
                        }
                    }
                }
                break;
            }

            // Cancelling needs the bound cache service; without it nothing happens.
            case 13: {
                if ((playlist != null) && (cacheService != null)) {
                    AudioItem ai = playlist.getItem(index);
                    if (ai != null) {
                        cacheService.cancelDownload(ai.uri);
                    }
                }
                break;
            }

            case 14: {
                playTrackAt(index);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_1c216c80ec");
                break;
            }

            case 15: {
                playTrackAt(index);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_1c216c80ec");
                break;
            }

            // Pause and stop (group 17) act only when the row is the current track of the playlist
            // the service is playing; any other row is ignored.
            case 16: {
                if ((audioService != null) && (playlist != null)) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                    if ((isCurrentPlaylist) && (playlist.isCurrentIndex(index))) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(i);
                    }

                }

                break;
            }

            case 17: {
                if ((audioService != null) && (playlist != null)) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                    if ((isCurrentPlaylist) && (playlist.isCurrentIndex(index))) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(i);
                    }

                }

                break;
            }

            // Restarts a track from the beginning. For the current track the service seeks to 0
            // and the cached progress resets; for any other row only the cached progress resets,
            // and only when the cache service is bound. The list is redrawn when something
            // changed.
            case 18: {
                boolean refresh = false;

                if ((audioService != null) && (playlist != null)) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                    if ((isCurrentPlaylist) && (playlist.isCurrentIndex(index))) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                        }
                        refresh = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(index), 0);
                        refresh = true;
                    }

                    if (refresh) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            // Removes the row's file from the cache, through the bound service or a DELETE intent
            // when it is not bound.
            case 19: { // remove from cache
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(index);
                    if (ai != null) {
                        if (cacheService != null) {
                            cacheService.deleteCached(ai.uri);
                        } else {
                            String uri = ai.uri;
                            Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", uri);

                            startService(cacheIntent);
                        }
                    }
                }
                break;

            }
        }

        return true;
    }

    /**
     * Sets a track as ringtone, notification or alarm sound once WRITE_EXTERNAL_STORAGE is
     * granted. The type and row are stored first, because the permission paths finish
     * asynchronously in onRequestPermissionsResult. The type (1 to 3) doubles as the permission
     * request code.
     */
    private void requestStorageAccess(int type, int index) {
        this.pendingPermissionType = type;
        this.pendingPermissionIndex = index;

        if (ContextCompat.checkSelfPermission( this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
            // When the platform asks for a rationale, a dialog explains first; OK requests the
            // permission with the stored type as request code, and Cancel or dismissal clears the
            // pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE )) {
                String message = getString( R.string.file_save_permission_request );

                DialogInterface.OnClickListener responder = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions( Audioplayer_1592590857_1c216c80ec.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionType );
                                break;

                            case DialogInterface.BUTTON_NEUTRAL:
                                pendingPermissionType = -1;
                                pendingPermissionIndex = -1;
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionIndex = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionIndex = -1;
                    }
                };

                showPermissionDialog( message, responder, cancelHandler );
                return;
            }

            ActivityCompat.requestPermissions( Audioplayer_1592590857_1c216c80ec.this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type );
            return;
        }

        // we're good; continue with setting the ringtone
        switch( type ) {
            // With the permission already granted, the type maps straight to the RingtoneManager
            // type and the pending fields are cleared.
            case 1:
                setAsSystemSound( index, RingtoneManager.TYPE_RINGTONE );
                break;

            case 2:
                setAsSystemSound( index, RingtoneManager.TYPE_NOTIFICATION );
                break;

            case 3:
                setAsSystemSound( index, RingtoneManager.TYPE_ALARM );
                break;

            default:
                break;
        }

        pendingPermissionType = -1;
        pendingPermissionIndex = -1;
    }

    /**
     * One listener handles both buttons and tells them apart by the button id; dismissing the
     * dialog goes to the separate cancel handler.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener responseHandler,
                                      DialogInterface.OnCancelListener cancelHandler) {
        AlertDialog dialog = new AlertDialog.Builder( this )
                .setMessage( message )
                .setPositiveButton( android.R.string.ok, responseHandler )
                .setNegativeButton( android.R.string.cancel, responseHandler )
                .setOnCancelListener( cancelHandler )
                .create();
        dialog.show();
    }

    /**
     * Request codes 1, 2 and 3 are the types stored by requestStorageAccess; a grant applies the
     * sound to the stored row. The pending fields are cleared after every result, granted or not,
     * and other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {

        switch( requestCode ) {
            case 1:   // ringtone
                if ( ( grantResults.length > 0 ) && ( grantResults[0] == PackageManager.PERMISSION_GRANTED ) ) {
                    setAsSystemSound( pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE );
                }
                break;

            case 2:  // notification
                if ( ( grantResults.length > 0 ) && ( grantResults[0] == PackageManager.PERMISSION_GRANTED ) ) {
                    setAsSystemSound( pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION );
                }
                break;

            case 3:  // alarm
                if ( ( grantResults.length > 0 ) && ( grantResults[0] == PackageManager.PERMISSION_GRANTED ) ) {
                    setAsSystemSound( pendingPermissionIndex, RingtoneManager.TYPE_ALARM );
                }
                break;

            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
                break;
        }

        pendingPermissionType = -1;
        pendingPermissionIndex = -1;
    }

    /**
     * Explains the need and, on OK, opens the system's write-settings screen for this package; the
     * answer arrives in onActivityResult under REQUEST_CODE_WRITE_SETTINGS (50). Cancel or
     * dismissal clears the pending request.
     */
    private void requestSettingsAccess(int type, int index) {
        this.pendingPermissionType = type;
        this.pendingPermissionIndex = index;

        String message = getString( R.string.write_settings_permission_request );

        DialogInterface.OnClickListener responder = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent( Settings.ACTION_MANAGE_WRITE_SETTINGS );
                        intent.setData( Uri.parse( "package:com.ixlerel.dev423122.app794532" ) );

                        startActivityForResult( intent, REQUEST_CODE_WRITE_SETTINGS );
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        pendingPermissionType = -1;
                        pendingPermissionIndex = -1;
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingPermissionIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingPermissionIndex = -1;
            }
        };

        showPermissionDialog( message, responder, cancelHandler );
        return;
    }

    /**
     * Below Android M (API 23) write-settings access needs no grant, so the result stays true;
     * from M on it asks Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite( this );
        }

        return result;
    }

    /**
     * Fills the track info fields from a loaded result and opens dialog 2. The pending task and
     * item are cleared first so the progress dialog's cancel no longer has anything to cancel. The
     * work is posted to mainHandler, so it runs on the main thread whichever thread calls the
     * listener.
     */
    private void showTrackInfoFor(final AudioItem ai, final LoadResult result) {
        pendingLoadTask = null;
        pendingItem = null;

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    String sep = System.getProperty("line.separator");

                    // A null or empty result shows only the item's title. Otherwise a non-empty
                    // song title is added after a blank line: title "Show" with song "Song" gives
                    // "Show", two line separators, then "Song".
                    if (result == null || result == LoadResult.empty()) {
                        trackInfoTitle = ai.title;
                        trackInfoShoutcast = "";
                    } else {
                        if (result.getSongTitle().length() > 0)
                            trackInfoTitle = ai.title + sep + sep + result.getSongTitle();
                        else
                            trackInfoTitle = ai.title;

                        // A status of 0 is shown as offline and any other value as online,
                        // followed by the listener counts and the bitrate.
                        trackInfoShoutcast = getString((result.status == 0) ? R.string.metadata_status_offline : R.string.metadata_status_online) + sep +
                                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + sep +
                                getString(R.string.metadata_peak_listeners, result.peakListeners) + sep +
                                getString(R.string.metadata_max_listeners, result.maxListeners) + sep +
                                getString(R.string.metadata_bitrate, result.bitrate);
                    }

                    // Artist, album and year are cleared, so onPrepareDialog hides those sections;
                    // the description comes from the item, and scroll starts at the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    trackInfoDescription = ai.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;

                    showDialog(2);

                    String newStatusAsHtml = ai.uri;
                    isNewStatus(newStatusAsHtml);
                }
            });
        }
    }

    /**
     * True when the text is not null and differs from lastErrorHtml; while lastErrorHtml is null,
     * any non-null uri counts as new.
     */
    private boolean isNewStatus(String statusAsHtml) {
        return (statusAsHtml != null) && (!statusAsHtml.equals(lastErrorHtml));
    }

    /**
     * Creates dialog 2, the track info view, and dialog 3, an indeterminate progress dialog shown
     * while info loads. Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog and
     * onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;

        switch (id) {
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                // Both OK and cancel clear showingTrackInfo, so a recreation does not reopen the
                // dialog.
                result = (new AlertDialog.Builder(this)).setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener( new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        } ).create();
                break;
            }

            case 3: {   // downloading
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the load, drops the pending item
                        // and removes the dialog, so the next showDialog(3) builds it anew.
                        if (pendingLoadTask != null) {
                            pendingLoadTask.cancel(true);
                            pendingLoadTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });

                result = pd;
                break;
            }

            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields each time it is shown. Dialog 3 starts the info
     * load for pendingItem, and when there is no pending item it removes itself.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2: {   // info view
                // Nothing is filled while showingTrackInfo is false or the view is missing.
                if ((!showingTrackInfo) || (trackInfoView == null)) {

                } else {
                    TextView label = null;
                    View heading = null;
                    View line = null;
                    TextView value = null;

                    // An empty or null title falls back to the track_has_no_title text.
                    label = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (label != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            label.setText(trackInfoTitle);
                        } else {
                            label.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // Each optional section (artist, album, year, stream info, description) has a
                    // heading, a divider line and a value; all three are shown when the text is
                    // non-empty and set to GONE otherwise.
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    value = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (value != null) {
                            value.setText(trackInfoArtist);
                            value.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (value != null) {
                            value.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    value = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (value != null) {
                            value.setText(trackInfoAlbum);
                            value.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (value != null) {
                            value.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    value = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (value != null) {
                            value.setText(trackInfoYear);
                            value.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (value != null) {
                            value.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    value = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (value != null) {
                            value.setText(trackInfoShoutcast);
                            value.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (value != null) {
                            value.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    value = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (value != null) {
                            value.setText(trackInfoDescription);
                            value.setVisibility(View.VISIBLE);

                            // The saved scroll position is applied in a posted runnable, so it
                            // runs after the dialog has laid out its text.
                            final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                scroller.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scroller.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (value != null) {
                            value.setVisibility(View.GONE);
                        }
                    }

                }

                break;
            }

            // Picks a loader by item type, and every path ends in showTrackInfoFor or a posted
            // dialog update. Live streams use StreamInfoTask2 only when isNewStatus says the uri
            // is new, and otherwise show an empty result at once. Assets use AssetInfoTask, and
            // other items use StreamInfoTask.
            case 3: {   // progress dialog
                if (pendingItem != null) {
                    final AudioItem ai = pendingItem;

                    if (ai != null) {

                        if (ai.type.isLive()) {
                            if (isNewStatus(ai.uri)) {
                                pendingItem = ai;

                                StreamInfoTask2.ResultListener resultListener = new StreamInfoTask2.ResultListener() {
                                    @Override
                                    public void onResult(LoadResult result) {
                                        showTrackInfoFor(ai, result);
                                    }
                                };
                                StreamInfoTask2 task = new StreamInfoTask2(resultListener);
                                pendingLoadTask = task;
                                task.execute(ai.uri);
                            } else {
                                showTrackInfoFor(ai, LoadResult.empty());
                            }
                        } else {
                            pendingItem = ai;

                            StreamInfoTask2.ResultListener resultListener = new StreamInfoTask2.ResultListener() {
                                @Override
                                public void onResult(LoadResult result) {
                                    showTrackInfoFor(ai, result);
                                }
                            };
                            if (ai.isAsset()) {
                                AssetInfoTask task = new AssetInfoTask(resultListener);
                                pendingLoadTask = task;
                                try {
                                    String fileName = ai.uri;
                                    // Asset paths are prefixed with the playlist folder when it is
                                    // set: folder "music" and uri "a.mp3" open "music/a.mp3".
                                    String parentId = playlist != null ? playlist.folder : null;

                                    if ((parentId != null) && (!"".equals(parentId))) {
                                        fileName = parentId + "/" + fileName;
                                    }

                                    AssetFileDescriptor afd = getAssets().openFd(fileName);
                                    task.execute((new AssetFileDescriptor[] { afd }));
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    pendingLoadTask = null;
                                    pendingItem = null;

                                    if (mainHandler != null) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                removeDialog(3);

                                                String sep = System.getProperty("line.separator");

                                                trackInfoTitle = ai.title + sep + sep + ai.uri;
                                                trackInfoShoutcast = "";
                                                trackInfoArtist = "";
                                                trackInfoAlbum = "";
                                                trackInfoYear = "";
                                                trackInfoDescription = ai.description;
                                                trackInfoScrollY = 0;

                                                showingTrackInfo = true;

                                                showDialog(2);
                                            }
                                        });
                                    }
                                }
                            } else {
                                StreamInfoTask task = new StreamInfoTask(resultListener);
                                pendingLoadTask = task;
                                task.execute(ai.uri);
                            }
                        }
                    }
                } else {
                    // Without a pending item, for example after a load finished, the progress
                    // dialog is removed in a posted runnable, after onPrepareDialog returns.
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }

                break;
            }
        }
    }

    // handle activity's results and pass them on to our superclass
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the write-settings screen, a granted access continues to the storage
        // permission for the stored type and row; a refusal clears the pending request. Every
        // result is also passed to the base class.
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if ((pendingPermissionType != -1) && (pendingPermissionIndex != -1) ) {
                        requestStorageAccess( pendingPermissionType, pendingPermissionIndex );
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingPermissionIndex = -1;
                }

                break;

            default:
                break;
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True when no TelephonyManager is available; otherwise true unless the phone type is
     * PHONE_TYPE_NONE.
     */
    private boolean hasPhoneService() {
        boolean result = true;

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null)
            result = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

        return result;
    }

    /**
     * Applies the row's audio as a system sound by starting SetRingtoneService with the item, the
     * playlist folder and the RingtoneManager type. Each failed precondition shows its own toast
     * instead: storage not mounted, no playlist, invalid row, a live stream, or a ringtone on a
     * device without a phone radio. The outcome arrives later as broadcasts to
     * SetRingtoneReceiver.
     */
    private void setAsSystemSound(int index, int type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    if (item.type.isLive()) {
                        String soundType = getSoundTypeName(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundType), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if ((!hasPhoneService()) && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);

                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String soundType = getSoundTypeName(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundType), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gate the context-menu entries; each is checked both when the menu is built and again when
     * the entry is chosen.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;

    /**
     * Decides in onCreateOptionsMenu whether the toolbar keeps the share action.
     */
    private boolean shareMenuEnabled = false;

    /**
     * Maps a RingtoneManager type to its display name for toasts; any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String result;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /* Checks if external storage is available for read and write */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds share text as "listening to" plus the title, with any artist, album and year in
     * parentheses and a stream's uri appended after a space. Title "T" with artist "A" and year
     * "Y" gives "T (A, Y)"; with album "B" and year "Y" only, it gives "T (B, Y)". An item without
     * a title uses its uri, and a null item formats an empty string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String result = "";

        if (item != null) {
            String title = item.title;

            if ((title != null) && (title.length() > 0)) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));

                if ((hasArtist) || (hasAlbum) || (hasYear)) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }

                result = title;
                if (item.isStream()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.uri;
                }
            } else {
                String uri = item.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    result = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, result);
    }

    /**
     * Routes the transport and indicator buttons. Play, pause and stop go to the service through
     * action intents; previous and next either command the service or only move the playlist's
     * cursor; shuffle toggles; repeat cycles through its modes.
     */
    @Override
    public void onClick(View view) {
        if (view == null)
            return;

        int id = view.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;

                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Plays the playlist's current index with player type 0, or index 0 when there is
                // no playlist.
                i.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                i.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                startService(i);

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_1c216c80ec");
            }

            return;
        }

        if (id == R.id.pause) {
            if (audioService != null) {
                Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(i);
            }

            return;
        }

        if (id == R.id.stop) {
            if (audioService != null) {
                Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(i);
            }

            return;
        }

        // When the service plays this playlist, previous and next are sent to it. Otherwise only
        // the playlist's current index moves and the list is redrawn to show the new row, without
        // starting playback.
        if (id == R.id.prev) {
            // are we playing?
            if (isPlayingThisPlaylist()) {
                Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(i);
            } else if (playlist != null) {
                playlist.previous();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            return;
        }

        if (id == R.id.next) {
            // are we playing?
            if (isPlayingThisPlaylist()) {
                Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(i);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            return;
        }

        // Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
        if (id == R.id.indicator_shuffle) {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            return;
        }

        if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode mode = getRepeatMode();

            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
            switch (mode) {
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

        }

        return;
    }

    /**
     * Expands the refresh item's action view to show progress, or, before the menu exists, leaves
     * startProgressWhenReady set for onCreateOptionsMenu.
     */
    private void updateRefreshAction() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAction() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Rebuilds the controls from the service's state. The seek bar is looked up again each time
     * because onStop clears it. With no service, or a service playing another playlist, the
     * controls reset to a disabled bar, "0:00", the no-track title and a redrawn list. Otherwise
     * the bar takes the track's duration and position, the progress loop starts if playing, and
     * the drag listener is installed.
     */
    private void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService == null) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");

                setTrackTitle(getString(R.string.no_track));

                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (isPlayingThisPlaylist()) {
                    seekBar.setEnabled(true);
                }
                else {
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                    updatePlayPauseButtons(false);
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

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when the title view is not cached, no status text
                    // is set, or the status text is the no-track string, so an error or status
                    // text already shown is kept.
                    if ((trackTitleView == null) || (statusText == null) || (statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // The service reports -1 for an unknown position or duration; those are shown
                    // as "0:00".
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int dur = audioService.getDuration();
                    if (dur != -1) {
                        setTotalTime(TimeFormatter.format(dur));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is installed on each refresh. User drags seek the service only
                // while it still plays this playlist, but the time label follows the thumb either
                // way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && (audioService != null)) {
                            // are we still playing?
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(formatTime(progress));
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
    }

    private boolean timeLabelVisible = false;

    /**
     * Asks the manager to load the saved playlist file, passing the max age in milliseconds; the
     * manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers
     * expandPlaylist.
     */
    private void requestPlaylistLoad(long expirationMillis) {
        Intent loadIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_1c216c80ec_PlaylistManager.class);

        String fileName = "Audioplayer_1592590857_1c216c80ec_playlist.json";
        loadIntent.putExtra( "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", fileName);
        loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationMillis);
        startService(loadIntent);
    }

    /**
     * The playlist is handed over through setCurrentPlaylist before the SAVE request is sent; the
     * intent itself carries only the file name.
     */
    private void savePlaylistToFile() {
        Intent saveIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_1c216c80ec_PlaylistManager.class);

        String fileName = "Audioplayer_1592590857_1c216c80ec_playlist.json";
        saveIntent.putExtra( "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", fileName);
        Audioplayer_1592590857_1c216c80ec_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Shows the pause button only when playing and the service is on this playlist; otherwise the
     * play button shows. Exactly one of the two is visible whenever both are found.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingThisPlaylist();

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

    // Main image button indicating if current playlist is shuffled, or played in sequence.
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            // SHUFFLE keeps the current drawable and only switches to the primary tint; SEQUENTIAL
            // and any other mode reset the drawable and use the secondary tint.
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter( secondaryColor , PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter( secondaryColor , PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    // Main image button indicating if current playlist is not repeated, else if current song is repeated, or whole playlist.
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        // Looked up as an ImageView here, while onCreate treats the same id as an ImageButton.
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            switch (mode) {
                case OFF: // not repeating
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter( secondaryColor , PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK: // repeating current song
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS: // repeating playlist
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    // Of the two color filters set for ALL_TRACKS, the later call with
                    // primaryColor is the one that stays in effect.
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter( secondaryColor , PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (messageToast == null) {
                messageToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (messageToast != null) {
                messageToast.setText(message);
                messageToast.show();
            }
        }
    }

    /**
     * The label is looked up once and cached; a missing label makes the call do nothing.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is updated even when the title view is missing, because refreshSeekBar, the
     * receivers and the saved state all read it.
     */
    private void setTrackTitle(String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Stops the blinking only when the time label has been found, and leaves the label visible.
     */
    private void stopBlinking() {
        if (blinker != null) {
            if (currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    private static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    // Hands the freshly loaded playlist to the service, keeping the service's current track when it plays the same list.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // With a null service or null list nothing happens. If the service has no playlist, the
        // new one is set directly.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist currentPlaylist = audioService.getPlaylist();

            if (currentPlaylist != null) {
                Playlist.isLoggingEnabled();
                // The callers assign the new list to playlist before calling, so this asks whether
                // the service already holds that instance; if so, only the player state is copied.
                if (!currentPlaylist.isSameInstance(playlist)) {
                    // A service playing a different playlist is left alone.
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int currentTrackIndex = currentPlaylist.getCurrentIndex();

                    // The service list's index is kept when it still points at the service's
                    // current item. Otherwise the current item is searched in the new list by
                    // item, then by uri, and -1 means not found.
                    if ((currentTrackIndex == -1) || (!AudioItem.areSame(currentPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem()))) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            currentTrackIndex = newPlaylist.indexOf(currentItem);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves the new list's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(currentTrackIndex)) {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }

                // The player state is copied so the new list reports the same state as the
                // service.
                newPlaylist.playerState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    private static boolean isSeekBarRefreshEnabled() {
        return true;
    }

    private static boolean isLoggingEnabled() {
        return false;
    }

    private static boolean isNowPlayingEnabled() {
        return true;
    }

    private static boolean isCacheSyncEnabled() {
        return false;
    }

    private CacheSyncTask cacheSyncTask;

    /**
     * Reconciles cache entries with what is on disk and with what the service plays, walking every
     * item of the activity's playlist on a background thread. The activity field must be set
     * before execute, because doInBackground reads everything through it. It returns true when any
     * entry changed, and onPostExecute then redraws the list.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1592590857_1c216c80ec activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean result = false;

            if ((activity.playlist != null) && (activity.cacheService != null)) {
                // hasStorage below is true only when CacheSettings.isEnabled() and the cached file
                // name is non-empty and exists at the service's file path.
                boolean clearUnavailableCache = CacheSettings.isEnabled();
                boolean hasStorage = true;
                boolean autoDownloadNext = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = null;
                    // For another playlist the empty item is used, so no row counts as the current
                    // track.
                    if (isCurrentPlaylist) {
                        currentItem = activity.audioService.getCurrentItem();
                    } else {
                        currentItem = AudioItem.empty();
                    }
                    int size = activity.playlist.size();
                    for (int i = 0; (i < size) && (!isCancelled()); i++) {

                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;

                            // is it in the audio cache?
                            boolean isCurrentTrack = item.isSameTrack(currentItem);

                            if (activity.cacheService.isInMap(uri)) {
                                CacheItem citem = activity.cacheService.getItem(uri);

                                hasStorage = (clearUnavailableCache) && (activity.cacheService != null) && (citem.fileName != null) && (citem.fileName.length() > 0) && (new File(activity.cacheService.getFilePath(citem.fileName)).exists());

                                // partial (active) downloads
                                if (citem.partial) {
                                    // A partial download whose file is gone has its flag cleared;
                                    // a completed one is flagged when the file exists and reset to
                                    // NONE when it does not.
                                    if (!hasStorage) {
                                        activity.cacheService.setFlag(uri, false);
                                        result = true;
                                    }
                                } else {

                                    // completed downloads
                                    if (citem.state == CacheItem.CacheState.DOWNLOADED) {

                                        if (hasStorage) {
                                            activity.cacheService.setFlag(uri, true);
                                        } else {
                                            activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                        }
                                        result = true;
                                    }
                                }

                                // clean up streams in case they were being
                                // downloaded and the user left the screen
                                CacheItem.CacheState state = citem.state;

                                // Queued items are started when automatic download is on, but only
                                // downloadable non-live ones; PLAYING or STREAMING entries that
                                // are not the current track become STOPPED.
                                if ((autoDownloadNext) && (state == CacheItem.CacheState.QUEUED)) {
                                    boolean streamOfSorts = (item.isDownloadable());

                                    if ((streamOfSorts) && (!item.type.isLive())) {
                                        activity.cacheService.download(item.uri);
                                    }

                                } else if ((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) {
                                    boolean stillPlaying = false;
                                    if (isCurrentPlaylist) {
                                        stillPlaying = isCurrentTrack;
                                    }
                                    if (!stillPlaying) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        result = true;
                                    }
                                }
                            }

                            // The current track takes its cache state from the service: STREAMING
                            // or PLAYING while playing, PAUSED while paused.
                            if ((isCurrentPlaylist) && (isCurrentTrack)) {
                                if (activity.audioService.isPlaying()) { // playing
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }

                                    result = true;
                                } else if (activity.audioService.isPaused()) { // paused
                                    activity.cacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                    result = true;
                                }
                            }
                        }
                    } // for size
                } // audioService != null
                else {
                    // audio service is down
                    int size = activity.playlist.size();
                    // With no service, only the storage check runs: partial entries with their
                    // file are skipped, partial ones without are unflagged, and completed ones are
                    // flagged or reset to NONE as above.
                    for (int i = 0; (i < size) && (!isCancelled()); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.isInMap(uri)) {
                                CacheItem citem = activity.cacheService.getItem(uri);

                                hasStorage = (clearUnavailableCache) && (activity.cacheService != null) && (citem.fileName != null) && (citem.fileName.length() > 0) && (new File(activity.cacheService.getFilePath(citem.fileName)).exists());

                                if (citem.partial) {
                                    if (hasStorage) {
                                        continue;
                                    }
                                    activity.cacheService.setFlag(uri, false);
                                } else {
                                    if (citem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }

                                    if (hasStorage) {
                                        activity.cacheService.setFlag(uri, true);
                                    } else {
                                        activity.cacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                result = true;
                            } // has cache item
                        }// item

                    } // for bg list
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The Boolean from doInBackground decides whether to redraw; a cancelled task never
            // redraws.
            boolean refresh = (Boolean) o;
            if (!isCancelled()) {
                if (refresh) {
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

    /**
     * Applies the service's broadcasts to the controls. Every action is ignored unless the service
     * is playing this activity's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(intent.getAction())) {
                String rawState = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

                // valueOf throws when the STATE extra is null or not a PlaybackState name, so the
                // sender must always include it.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(rawState);
                switch (state) {
                    default:
                        break;

                    // Paused shows the play button and starts the blinking time label.
                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinker != null) {
                            blinker.start();
                        }
                        break;

                    // Stopped resets the bar and the time; the title is blanked unless it already
                    // shows the no-track text.
                    case Stopped: {
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");

                        updatePlayPauseButtons(false);

                        stopBlinking();

                        if (statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                        }
                        break;
                    }

                    // Preparing takes the title from the service and already shows the pause
                    // button, with the position reset to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        stopBlinking();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");

                        break;

                    // Playing rebuilds the bar from the service, which also restarts the
                    // one-second progress loop.
                    case Playing: {
                        isSeekBarRefreshEnabled();
                        refreshSeekBar();

                        updatePlayPauseButtons(true);

                        stopBlinking();
                        break;
                    }
                }

                // After any state change the list is redrawn, so rows can reflect the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0; with no seek bar the update is
                    // dropped.
                    int seekMillis = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekMillis);
                    setCurrentTime(formatTime(seekMillis));
                    return;
                }
                isLoggingEnabled();
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingEnabled();
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");

                // An empty or missing now-playing text shows the no-track string. A non-empty text
                // is blanked when the service is stopped and some other status text is already
                // set.
                boolean doNotReplaceCurrentTitle = (nowPlaying == null) || (0 == nowPlaying.length());
                if (doNotReplaceCurrentTitle) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    boolean isStoppedAndStatusIsSet = (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) && (statusText != null && !statusText.equals(getString(R.string.no_track)));

                    if (isStoppedAndStatusIsSet) {
                        nowPlaying = "";
                    }
                }

                setTrackTitle(nowPlaying);
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }

            // Error messages are shown in the title label.
            if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * Handles the playlist manager's replies: a loaded or expanded list replaces the activity's
     * playlist, a list that was not loaded triggers an expansion, and an expansion error ends the
     * refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when the service has no playlist
                // or holds the same playlist as the old one.
                boolean syncAudioService = (audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(playlist)));

                // The modes are read before the swap, so the new list takes the stored preferences
                // instead of whatever it was saved with.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1592590857_1c216c80ec_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = (repeatMode);
                    playlist.shuffleMode = (shuffleMode);

                    // Syncs the service first, keeping its current track, then rebuilds the
                    // adapter (which may auto-play) and redraws the indicators.
                    syncServicePlaylist(playlist);

                    setupPlaylistAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // A freshly loaded list is written back to the file at once.
                    savePlaylistToFile();

                    if (syncAudioService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    isSeekBarRefreshEnabled();
                    refreshSeekBar();
                    isLoggingEnabled();

                    // As in onServiceConnected, a paused track from this playlist starts the
                    // blinking label.
                    if (audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            AudioService.PlaybackState state = audioService.getState();
                            if (state == AudioService.PlaybackState.Paused) {
                                if (blinker != null) {
                                    blinker.start();
                                }
                            }
                        }
                    }

                    isCacheSyncEnabled();
                }

                return;
            }

            // When no saved list could be loaded, it is rebuilt from the resource arrays.
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }

            // Same swap as PLAYLIST_LOADED, but without saving or refreshing the seek bar; the
            // refresh progress is stopped afterwards, even when the manager's list is null.
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean syncAudioService = (audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(playlist)));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1592590857_1c216c80ec_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = (repeatMode);
                    playlist.shuffleMode = (shuffleMode);

                    syncServicePlaylist(playlist);

                    setupPlaylistAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (syncAudioService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    isCacheSyncEnabled();
                }

                stopRefreshAction();

                return;
            }

            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            }

            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_1c216c80ec.PlaylistManager.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (error != null) {
                    // valueOf throws when STATUS is not a PlaylistStatus name; only
                    // ERROR_EXPANDING changes anything, by ending the refresh progress.
                    PlaylistStatus status = PlaylistStatus.valueOf(error);
                    switch (status) {
                        case ERROR_SAVING:
                            break;

                        case ERROR_LOADING:

                            break;

                        case ERROR_EXPANDING:
                            stopRefreshAction();

                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isCacheSyncEnabled();
        }
    }

    /**
     * Registered in onStart for SetRingtoneService's success and error broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
                return;
            }

            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

}
