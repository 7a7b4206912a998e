/*
 * Drives an audio playlist screen. Tracks sit in a RecyclerView, playback runs in a bound
 * AudioService and downloads run in a bound AudioCacheService. A seek bar, time labels, a title
 * and the play, pause, shuffle and repeat buttons mirror the playback state. The playlist comes
 * either straight from resource arrays or from the playlist manager service, whose load, expand,
 * save and error results return as local broadcasts. onStart binds both services and registers the
 * receivers, onStop undoes that, and onServiceConnected reconciles this playlist with the
 * service's before any pending auto-play. Track details, ringtone setting and shuffle or repeat
 * choices use dialogs, permission requests and saved preferences.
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
 * Receives its own button clicks through onClick, list row taps through onItemClick and per-row
 * context menus through onCreateContextMenu(menu, position). setupList passes the activity three
 * times to the PlaylistAdapter constructor, which lets the adapter make these calls.
 */
public class Audioplayer_1592590857_9881d8b32f extends AndromoActivity implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * simply forwards to it with the fixed argument "material".
     */
    private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string array resource, so editing that array changes
        // what this method reports without touching code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Uses the same title resource that onCreate puts in the toolbar.
        return getString(R.string.Audioplayer_1592590857_9881d8b32f_activity_title);
    }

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

    /**
     * True while the track-info dialog (id 2) is meant to be visible. It is saved in the instance
     * state and cleared by that dialog's OK button or by cancelling it. When it is restored as
     * true, onCreate requests the playlist with a zero maximum age instead of one day.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll offset of the track-info dialog's scroll view. onSaveInstanceState reads it
     * from the live view, onCreate restores it (default 0), and onPrepareDialog applies it with a
     * posted scrollTo once the description is set.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the track-info dialog. onPrepareDialog hides the heading, divider and text of
     * any section whose string is null or empty, so setting a field to "" is how a section gets
     * hidden.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose details are being fetched for the progress dialog (id 3). It is parcelled under
     * "GettingTrackInfo" so that a recreated activity starts the fetch again, and onPrepareDialog
     * closes the progress dialog at once when it is null.
     */
    AudioItem pendingTrack;
    /**
     * The detail fetch that is running. It is kept so that the progress dialog's cancel or
     * onDestroy can cancel it, and it is reset to null by onTrackInfoLoaded and when an asset
     * fails to open.
     */
    TrackInfoTask metadataTask;
    /**
     * Volatile, so a read sees the latest write from any thread. A live track whose uri equals
     * this value is not fetched again and gets an empty result instead. The value survives
     * recreation under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Passed to AppLabels.getLabel to build the fallback share text when neither the service nor
     * the playlist yields any text.
     */
    int sourceId = -1;
    private int swatchColor;
    private View trackInfoView;
    // Display rotation when the activity was created
    private int lastRotation = -1;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation and compared with the no_track string to decide whether a new now-playing
     * text may replace the title.
     */
    private String statusText;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private MetadataTask trackInfoLoader;
    /**
     * Ringtone request held while a permission or the system write-settings screen is pending:
     * type 1 is ringtone, 2 notification, 3 alarm, and -1 means none. The type also serves as the
     * permission request code. Both fields go back to -1 once the request is answered, refused or
     * cancelled.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;
    private Playlist playlist;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast, created on first use, so a quick run of mode toggles replaces the shown text
     * instead of queueing several toasts.
     */
    private Toast toast = null;
    /**
     * Translucent white tint for the controls until applyColors replaces it with a theme or swatch
     * colour; the top byte, 0xDF, is the alpha.
     */
    private int primaryColor = 0xDFFFFFFF;
    private int secondaryColor = 0xDFFFFFFF;
    /**
     * Refresh action from the options menu. It stays null until the menu is created with
     * needRefreshAction set, which is why startRefreshProgress may only record a request.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the track arrays describe a playlist that the playlist manager must expand. When
     * true, the playlist is loaded, expanded and saved through that service instead of being built
     * in onCreate.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to play once the playlist and the service are both available. It is set
     * only on a fresh launch that did not come from the notification. Whichever of
     * onServiceConnected and setupList decides first clears it.
     */
    private boolean autoPlayFirst;
    /**
     * Set when the refresh spinner was asked for before the menu item existed; onCreateOptionsMenu
     * starts the spinner later, and the flag is saved across recreation.
     */
    private boolean startProgressWhenReady;
    private boolean retainingInstance;
    /**
     * Whether the options menu keeps the refresh action; it is set for expandable playlists and
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * These flags gate the ringtone, notification, alarm and share entries of the row context menu
     * and the toolbar share action. Each one is checked again when its menu item is chosen.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    private boolean shareActionEnabled = false;
    /**
     * Visibility that the blink runnable applies next to the current-time label; it flips on every
     * tick.
     */
    private boolean blinkState = false;
    /**
     * Bound to the thread that creates the activity. Task callbacks post their dialog changes
     * through it.
     */
    private final Handler uiHandler = new Handler();
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Taken from the binder's serviceRef; the null checks that follow cover a reference
            // that yields null.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // Runs before the playlist reconciliation below, so the controls first reflect the
            // service as it was found.
            updateControls();

            // When the service is paused on this same playlist, the blinking current-time label
            // that marks the paused state is restarted.
            if (audioService != null) {
                if (isPlayingPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }

            // If the service holds a non-empty playlist that isSamePlaylist with this one, the
            // activity adopts the service's instance so both share the current index and order,
            // and the adapter is pointed at it. If the service holds no playlist or an empty one,
            // it receives this playlist. A different non-empty service playlist is left alone.
            if (playlist != null) {
                if (audioService != null) {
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
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                    }

                    // Auto-play may only take over an idle service. It is allowed when the service
                    // is stopped, or paused on some other playlist. A service paused on this
                    // playlist, or in any other state, is left untouched.
                    AudioService boundService = audioService;
                    boolean autoPlayAllowed = boundService.isStopped() || (boundService.isPaused()
                            && !playlist.isSamePlaylist(boundService.getPlaylist()));

                    // An explicit index from the launch intent wins over autoPlayFirst. Both flags
                    // are cleared even when playback is not allowed, so a later reconnect or
                    // setupList call does not try again.
                    if (autoPlayIndex >= 0) {
                        if (autoPlayAllowed) {
                            playTrack(autoPlayIndex);
                        }
                        autoPlayIndex = -1;
                        autoPlayFirst = false;
                    } else if (autoPlayFirst) {
                        if (autoPlayAllowed) {
                            playTrack(0);
                        }
                        autoPlayFirst = false;
                    }
                }
            }

            // The icons are refreshed from the resolved shuffle and repeat modes after the
            // playlist swap above.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its last reference until
            // onDestroy sets it to null.
            serviceBound = false;
        }
    };
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_9881d8b32f_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            trackInfoLoader = null;
        }
    };
    /**
     * serviceBound is set in onServiceConnected. serviceStarting covers the gap after bindService
     * so that onStart does not bind twice. onStop clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceStarting = false;
    /**
     * Holds the result of bindService, so a bind that failed is retried in the next onStart.
     */
    private boolean cacheBound;
    private LocalBroadcastManager broadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * Its runnable switches the current-time label between visible and invisible on each tick,
     * which makes the label blink while playback is paused. showTimeBlink stops the timer and
     * makes the label visible again.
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
     * Track index from the launch intent's "AutoPlayTrack" extra, or -1 for none. It is read only
     * when there is no saved state, so a rotation does not start playback again.
     */
    private int autoPlayIndex = -1;
    /**
     * Cache reconciliation task; onStop cancels it and drops the reference.
     */
    private CacheSyncTask syncTask;
    /**
     * Asks the service for the position once a second and reposts itself only while the service
     * reports playing, so the loop ends on pause or stop. It also ends after onStop sets seekBar
     * to null. A position of -1 shows "0:00" and passes -1 to the seek bar, which ProgressBar
     * clamps to 0.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }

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
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Resolves primaryColor and secondaryColor, then tints the transport controls. A color of -1
     * means "use the toolbar theme's primary color"; because -1 is also opaque white (0xFFFFFFFF),
     * that color cannot be passed explicitly. If the theme attribute is missing, primaryColor
     * keeps its previous value.
     */
    private void applyColors(int color) {
        if (color == -1) {
            int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, theme));
            }
        } else {
            primaryColor = color;
        }

        // Secondary starts equal to primary and is replaced by a theme-derived variant when the
        // toolbar theme exists. Shuffle and repeat are tinted with it here, and the icon updaters
        // keep it for their off modes.
        secondaryColor = primaryColor;

        int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, theme), primaryColor);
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onToolbarSwatchReady(int swatchRgb, int complementRgb) {
        if (swatchRgb != -1) {
            swatchColor = swatchRgb;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(swatchColor);
            }
        }

        applyColors(complementRgb);
    }

    private static String getEventName() {
        // Evaluates to "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched here, before onStart registers three receivers with it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_9881d8b32f_activity_title);

        // Inflates the control bar into the stub; NO_ID keeps the id declared in the inflated
        // layout instead of replacing it.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControls = musicControlsStub.inflate();
            if (musicControls == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        // The buttons are cached lazily, and updatePlayPauseButtons looks them up again if they
        // are still null.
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

        ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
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

        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip measuring itself again.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // needTrackInfo records that a detail fetch was under way when the state was saved; like
        // showingTrackInfo, it forces a zero-age playlist load below.
        boolean needTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                needTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Restores the last title right away, before the service connects and updateControls
            // decides on a new one.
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
            // When saved state is present the extra is ignored, so recreation after a rotation
            // does not start playback again.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // For example, a cold launch gives true, while a launch with "fromNotification" set, or
        // any recreation, gives false.
        autoPlayFirst = savedInstanceState == null && !fromNotification;

        // This is skipped while the playlist manager is already loading or expanding; in that case
        // its pending broadcast will deliver the playlist.
        if (!Audioplayer_1592590857_9881d8b32f_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1592590857_9881d8b32f_track_types,
                    R.array.Audioplayer_1592590857_9881d8b32f_track_files
            );
            if (playlistExpandable) {
                needRefreshAction = true;
                // One day is 60 × 60 × 24 × 1000 = 86,400,000 ms. The limit drops to 0 when track
                // info is showing or was being fetched.
                long maxAge = 60L * 60L * 24L * 1000; // 1 day
                if (showingTrackInfo || needTrackInfo) {
                    maxAge = 0L;
                }
                requestPlaylistLoad(maxAge);
            } else {
                // A non-expandable playlist is built here at once from the four parallel resource
                // arrays, with the stored shuffle and repeat modes, and setupList shows it without
                // involving the manager.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_9881d8b32f/playlist_31";
                Playlist.PlaylistExpander trackExpander = expander.addTracks(this,
                        R.array.Audioplayer_1592590857_9881d8b32f_track_files,
                        R.array.Audioplayer_1592590857_9881d8b32f_track_titles,
                        R.array.Audioplayer_1592590857_9881d8b32f_track_descriptions,
                        R.array.Audioplayer_1592590857_9881d8b32f_track_types
                );
                trackExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                trackExpander.shuffleMode = getShuffleMode();
                trackExpander.repeatMode = getRepeatMode();
                trackExpander.creatorId = getClass().getName();
                playlist = trackExpander.build();
                setupList();
            }
        } else {
            // With saved state these flags were already restored above, so only a fresh start
            // recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1592590857_9881d8b32f_track_types,
                        R.array.Audioplayer_1592590857_9881d8b32f_track_files
                );
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner again for an expansion started earlier; a PLAYLIST_EXPANDED or
            // ERROR broadcast stops it.
            if (Audioplayer_1592590857_9881d8b32f_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }

        // The hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);

        // The rotation is captured once, at creation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Theme colors are applied first; a later toolbar swatch callback may replace them.
        applyColors(-1);
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Binds at most once per start cycle. BIND_AUTO_CREATE creates the service if needed, and
        // onServiceConnected completes the setup. The intent carries player type 0.
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and nulls the field, so every start registers afresh and no receiver is registered
        // twice.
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
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // When audioService is null, as on the first start, the controls are disabled and the
        // title shows no_track.
        updateControls();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only managed playlists are refreshed on return. An EXPANDED status starts a new
        // expansion, SAVED starts a load with a one-day limit, and any other status does nothing.
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1592590857_9881d8b32f_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 60L * 60L * 24L * 1000; // 1 day
                requestPlaylistLoad(maxAge);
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
        // Stores the list scroll position, plus the playlist's player state and current index, in
        // this activity's private preferences.
        saveListState();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);
    }

    /**
     * The empty body replaces the inherited behaviour, so the superclass implementation does not
     * run when the user leaves.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onStop() {
        super.onStop();

        // A managed playlist is written back unless the manager is already saving or expanding,
        // which avoids a second overlapping request.
        if (playlistExpandable) {
            if (!Audioplayer_1592590857_9881d8b32f_PlaylistManager.isSavingOrExpanding(this)) {
                requestPlaylistSave();
            }
        }

        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

        // serviceStarting is reset as well, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceStarting = false;
        }

        if (cacheBound) {
            // The cache reference is dropped, so until the next bind the context actions fall back
            // to sending intents to AudioCacheService.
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

        // Nulling seekBar ends the progress loop at its next check. Nulling trackTitleView makes
        // updateControls set the title again after a restart.
        trackTitleView = null;
        seekBar = null;

        stopRefreshProgress();
    }

    @Override
    public void onDestroy() {
        // Cancels any detail fetch still running and forgets its track before the base class tears
        // down.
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
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The parcelled track is written only while a fetch is pending; its presence alone tells
        // onCreate to start one again.
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // key is absent and onCreate restores 0.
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
     * Asks the playlist manager to rebuild the playlist from the resource arrays, passed by
     * resource id, and to save it to the JSON file afterwards. The playlist template goes to the
     * manager's static setCurrentPlaylist before startService; it carries the id, load mode, modes
     * and creator, but no tracks are added to it here. The outcome comes back as a
     * PLAYLIST_EXPANDED or ERROR broadcast, which stops the spinner started at the end.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1592590857_9881d8b32f_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_9881d8b32f/playlist_31";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = getClass().getName();
        Audioplayer_1592590857_9881d8b32f_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_9881d8b32f_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_9881d8b32f_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_9881d8b32f_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_9881d8b32f_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_9881d8b32f_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    private void setupList() {
        if (recyclerView == null) return;

        // The adapter is created once; after that it only receives the new playlist.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1592590857_9881d8b32f
            ));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scrolls to the row index saved by saveListState, or row 0 if none was saved.
        restoreListIndex();

        // The same auto-play rule as in onServiceConnected applies here. The playlist and the
        // service can become available in either order, so both places check, and whichever runs
        // first with both present clears the flags.
        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean audioServicePlaylistIsThis = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !audioServicePlaylistIsThis)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
                autoPlayFirst = false;
            } else if (autoPlayFirst) {
                boolean audioServicePlaylistIsThis = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !audioServicePlaylistIsThis)) {
                    playTrack(0);
                }
                autoPlayFirst = false;
            }
        }
    }

    @Override
    public final void onItemClick(final int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) return;

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_9881d8b32f");
    }

    /**
     * Moves the playlist cursor. Then, if the adapter has an item at that index and the service is
     * known, it hands the service this playlist from position 0 and sends the service's play
     * action with the index. Without a service nothing is sent, but the cursor has still moved.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem track = adapter != null ? adapter.getItem(index) : null;
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
            startService(intent);

            // Nulling the cached title view makes the next updateControls find it again and show
            // the new now-playing text.
            trackTitleView = null;

            // If the binding was lost, the same play intent is used to bind again, and
            // onServiceConnected then refreshes the controls.
            if (!serviceBound) {
                serviceStarting = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateControls();
            }
        }
    }

    /**
     * Holds REPEAT_MODE and PLAYLIST_MODE as enum names under a fixed file name; the list position
     * uses the activity's own preferences instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service and to the local playlist, redraws the icon and stores
     * the name synchronously with commit. The toast appears only for non-empty text: the buttons
     * pass a message and the menu items pass null.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Every switch to SHUFFLE reshuffles the local playlist. The service's playlist is shuffled
     * separately only when hasSameOrder reports a different order from the local one, as it does
     * not when both refer to the instance adopted in onServiceConnected. SEQUENTIAL only sets the
     * mode.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        Playlist audioServicePlaylist = null;

        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE &&
                    (this.playlist != null ? !audioServicePlaylist.hasSameOrder(this.playlist) : true)) {
                audioServicePlaylist.shuffle();
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Checks the stored preference first, then the playlist, then the service, then falls back to
     * OFF. getSavedRepeatMode is non-null whenever the preferences exist, because it defaults to
     * OFF, so the later fallbacks apply only if getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.repeatMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    /**
     * Same order as getRepeatMode, with SEQUENTIAL as the stored default and the final fallback.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text names no RepeatMode constant.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.RepeatMode.valueOf(
                prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                : null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.ShuffleMode.valueOf(
                prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
                : null;
    }

    /**
     * Only the scroll position is read back here; the player state and track index saved next to
     * it are not read by this method.
     */
    private void restoreListIndex() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // Save the first visible list position and the player state
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION means no row is fully visible, so 0 is stored instead.
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            // Written to getPreferences, which is private to this activity class and separate from
            // the mode file used by getPrefs.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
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

        // With shareActionEnabled, the share item is forced into the toolbar with an icon;
        // otherwise it is removed from the menu.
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

        // The refresh item is kept only when needRefreshAction is set, and a spinner requested
        // before the menu existed starts here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Hands off to the base class's three-argument overload with the inflater already used
        // above.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the radio item that matches the current mode each time the menu opens; any
        // shuffle mode other than SEQUENTIAL marks the "on" item.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                int itemId = R.id.shuffle_mode_off;
                if (shuffleMode != Playlist.ShuffleMode.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_on;
                }
                MenuItem item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        // ONE_TRACK maps to the single item, ALL_TRACKS to the all item, and anything else to off.
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled stays false for unknown ids and for the two shuffle items, which are therefore
        // also passed to super.onOptionsItemSelected. A repeat item counts as handled only when a
        // playlist exists.
        boolean handled = false;

        int id = item.getItemId();
        switch (id) {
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
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.goto_current_track:
                // The go-to-current-track item only shows the no_current_track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
                // When the service has a track, the text is the formatted "listening to" line for
                // the now-playing string, unless that string equals the no_track text; for
                // streams, a space and the uri are appended. For example, an empty now-playing
                // text with a stream item gives the uri alone. Without a service track, the text
                // comes from the playlist's current item, and if it is still empty the app label
                // for sourceId is used.
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.isStream()) {
                            if (text.length() > 0) {
                                text = text + " ";
                            }
                            text = text + currentItem.uri;
                        }
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        text = buildListeningText(playlist.getCurrentItem());
                    }
                }

                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so setupList can return to it when the
                // expanded playlist arrives.
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_9881d8b32f");
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True only when both exist and the service holds a playlist that isSamePlaylist with this
     * one. Most UI updates and the service broadcast receiver are gated on it, so events about
     * another playlist are ignored.
     */
    private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // No menu is built when the playlist is missing or rejects the index.
        if (playlist == null) return;

        if (playlist.isValidIndex(position) == false) return;

        // The item id carries the list position that onContextItemSelected reads back.
        int order = 0;
        // These group ids must stay equal to the constants in onContextItemSelected, which
        // dispatches on them. Every entry uses order 0, so the items keep their insertion order.
        int groupRingtone = 1;
        int groupNotification = 2;
        int groupAlarm = 3;
        int groupShare = 4;
        int groupTrackInfo = 6;

        AudioItem track = playlist.getItem(position);
        if (track != null) {
            // Track info is offered only when the row has an item, and that item's title becomes
            // the menu header.
            menu.setHeaderTitle(track.title);
            menu.add(groupTrackInfo, position, order, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also requires telephony hardware, as reported by hasPhone.
        if (ringtoneEnabled && hasPhone()) {
            menu.add(groupRingtone, position, order, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(groupNotification, position, order, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(groupAlarm, position, order, R.string.audio_context_menu_alarm_sound);
        }

        if (shareEnabled) {
            menu.add(groupShare, position, order, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the list position set in onCreateContextMenu; an id of -1 goes to the
        // superclass.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        final int groupRingtone = 1;
        final int groupNotification = 2;
        final int groupAlarm = 3;
        final int groupShare = 4;
        final int groupTrackInfo = 6;
        final int groupPlay = 11;
        final int groupDownload = 12;
        final int groupCancelDownload = 13;
        final int groupStream = 14;
        final int groupLocal = 15;
        final int groupPause = 16;
        final int groupStop = 17;
        final int groupRestart = 18;
        final int groupDelete = 19;

        int groupItem = item.getGroupId();
        switch (groupItem) {
            // Stores the track and shows the progress dialog; onPrepareDialog for id 3 then starts
            // the fetch.
            case groupTrackInfo:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        pendingTrack = track;
                        showDialog(3);
                    }
                }
                break;
            // Download-and-play for a downloadable, non-live track. The play intent carries the
            // track index, player type 0, playlist id, manager prefix and title, plus a
            // PendingIntent that loads the saved playlist file. Each PendingIntent gets a fresh
            // request code from RequestCodes.next(), because with flags 0 an existing matching
            // PendingIntent would be reused with its old extras.
            case groupPlay:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null && track.isDownloadable() && !track.type.isLive()) {
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = track.title;
                        Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_9881d8b32f_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1592590857_9881d8b32f_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_9881d8b32f_playlist.json");
                        int loadRequestCode = RequestCodes.next();
                        PendingIntent pendingLoadIntent = PendingIntent.getService(this, loadRequestCode, loadIntent, 0);
                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                        if (pendingIntent != null) {
                            // With the cache service bound, the download is queued directly.
                            // Otherwise a DOWNLOAD intent is sent with autoplay on and the same
                            // PendingIntent, so either path carries the play intent.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(track.uri, false, true, pendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_9881d8b32f");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Same checks as for play, but the download runs without autoplay.
            case groupDownload:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null && track.isDownloadable() && !track.type.isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(track.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                            downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it, nothing happens.
            case groupCancelDownload:
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.uri);
                    }
                }
                break;
            case groupStream:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_9881d8b32f");
                break;
            case groupLocal:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_9881d8b32f");
                break;
            case groupPause:
                // Pause and stop act only on the row the service is currently on in this playlist,
                // and they reset the start position first.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case groupStop:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case groupRestart:
                // For the current row, the service seeks to 0 and the cached progress is set to 0.
                // For any other row, only the cached progress is set to 0, which needs the cache
                // service. The list is redrawn only when something was reset.
                if (audioService != null && playlist != null) {
                    boolean reset = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        reset = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        reset = true;
                    }
                    if (reset) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy through the bound service or, when it is unbound, with a
            // DELETE intent.
            case groupDelete:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(track.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            // Types 1, 2 and 3 follow the pendingRingtoneType scheme. Without the write-settings
            // grant, the settings screen is requested first and onActivityResult continues from
            // there.
            case groupRingtone:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestRingtoneSet(1, position);
                    } else {
                        requestWriteSettings(1, position);
                    }
                }
                break;
            case groupNotification:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestRingtoneSet(2, position);
                    } else {
                        requestWriteSettings(2, position);
                    }
                }
                break;
            case groupAlarm:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestRingtoneSet(3, position);
                    } else {
                        requestWriteSettings(3, position);
                    }
                }
                break;
            // Builds a plain-text send intent from buildListeningText; a missing item or playlist
            // shows an error toast instead.
            case groupShare: {
                Intent intent;
                if (shareEnabled) {
                    if (this.playlist != null) {
                        AudioItem track = this.playlist.getItem(position);
                        if (track != null) {
                            String text = buildListeningText(track);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            intent = null;
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        intent = null;
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }

        // Every known group returns true, even when its conditions led to no action.
        return true;
    }

    /**
     * Stores the request first, so that the rationale dialog, the permission callback and the
     * write-settings result can find it. If storage permission is missing, it shows a rationale
     * dialog when Android asks for one, or requests the permission at once, with the ringtone type
     * as request code. If the permission is already granted, it sets the ringtone immediately and
     * clears the request.
     */
    private void requestRingtoneSet(int ringtoneType, int index) {
        pendingRingtoneType = ringtoneType;
        pendingItemIndex = index;

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The stored type becomes the request code, which
                                // onRequestPermissionsResult matches against its cases.
                                ActivityCompat.requestPermissions(Audioplayer_1592590857_9881d8b32f.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRingtoneType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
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
                showPermissionDialog(message, listener, cancelListener);
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
        } else {
            // Maps 1, 2 and 3 to RingtoneManager's ringtone, notification and alarm types; any
            // other value does nothing.
            switch (ringtoneType) {
                case 1:
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * The same listener serves both buttons and tells them apart by its which argument;
     * cancelListener handles the dialog being cancelled.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Request codes 1 to 3 are the ringtone types used in requestRingtoneSet. A grant sets the
     * stored item; a refusal does nothing. The pending request is cleared afterwards for every
     * code, including those passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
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
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Shows a rationale and, on OK, opens the system screen where the user can allow this package
     * to modify system settings, using request code 50, which onActivityResult checks.
     */
    private void requestWriteSettings(int ringtoneType, int index) {
        pendingRingtoneType = ringtoneType;
        pendingItemIndex = index;

        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                        startActivityForResult(intent, 50);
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
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        };
        showPermissionDialog(message, listener, cancelListener);
    }

    /**
     * From Build.VERSION_CODES.M on, modifying system settings needs a user grant, checked by
     * Settings.System.canWrite; earlier versions need no grant.
     */
    private boolean canWriteSettings() {
        boolean enabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            enabled = Settings.System.canWrite(this);
        } else {
            enabled = true;
        }
        return enabled;
    }

    /**
     * Clears the task and the pending track. Then, on the handler's thread, it closes the progress
     * dialog, fills the info fields and shows the info dialog. A null result, or the object
     * LoadResult.empty() returns (compared by identity), gives only the track title. Artist, album
     * and year are set to empty strings, so their sections stay hidden.
     */
    private void onTrackInfoLoaded(final AudioItem item, final LoadResult result) {
        metadataTask = null;
        pendingTrack = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    if (result == null || result == LoadResult.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        // Example: track "Radio" with song "Tune" becomes "Radio", two line
                        // separators, then "Tune". The stream block lists online or offline status
                        // (a non-zero status means online), current and unique listeners, peak,
                        // maximum and bitrate, one per line.
                        String nl = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + nl + nl + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        StringBuilder builder = new StringBuilder();
                        builder.append(getString((result.status != 0)
                                ? R.string.metadata_status_online : R.string.metadata_status_offline));
                        builder.append(nl);
                        builder.append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners));
                        builder.append(nl);
                        builder.append(getString(R.string.metadata_peak_listeners, result.peakListeners));
                        builder.append(nl);
                        builder.append(getString(R.string.metadata_max_listeners, result.maxListeners));
                        builder.append(nl);
                        builder.append(getString(R.string.metadata_bitrate, result.bitrate));
                        trackInfoShoutcast = builder.toString();
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isDifferentFromLastBad(item.uri);
                }
            });
        }
    }

    /**
     * True only for a non-null url that differs from lastBadHtml, so a null uri counts as already
     * bad.
     */
    private boolean isDifferentFromLastBad(String url) {
        return ((url != null) && (!url.equals(lastBadHtml)));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                // The inflated view is kept in trackInfoView, where onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll offset.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                return new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK and cancel both clear the flag, so the dialog is not shown
                                // again after recreation.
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

            case 3:
                // Indeterminate progress dialog shown while the details load. Cancelling it
                // cancels a running fetch and removes the dialog, so the next showDialog(3) builds
                // and prepares a new one.
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrack = null;
                            removeDialog(3);
                        }
                    }
                });
                return dialog;

            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs every time a managed dialog is shown, including when it is shown again after
        // recreation. The info view is therefore refilled, and a detail fetch is restarted from
        // the stored pendingTrack.
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Each section's heading, divider and text are shown together when its string is
            // non-empty and hidden together otherwise; an empty title falls back to
            // track_has_no_title.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll is posted so that it runs after the new text has been laid
                        // out.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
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
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Without a pending track there is nothing to fetch, so removing the dialog is posted
            // to run after this show completes.
            final AudioItem track = pendingTrack;
            if (track == null) {
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
                return;
            }

            // A live stream is fetched with StreamInfoTask2 unless its uri equals lastBadHtml; in
            // that case an empty result shows the title alone and no request is made.
            if (track.type.isLive()) {
                if (isDifferentFromLastBad(track.uri)) {
                    pendingTrack = track;
                    StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                        @Override
                        public void onResult(LoadResult result) {
                            onTrackInfoLoaded(track, result);
                        }
                    };
                    StreamInfoTask2 task = new StreamInfoTask2(listener);
                    metadataTask = task;
                    task.execute(track.uri);
                } else {
                    onTrackInfoLoaded(track, LoadResult.empty());
                }
            } else {
                pendingTrack = track;
                StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                    @Override
                    public void onResult(LoadResult result) {
                        onTrackInfoLoaded(track, result);
                    }
                };
                // An asset path is prefixed with the playlist folder when one is set: folder
                // "audio" and uri "a.mp3" give "audio/a.mp3". Other non-live tracks are read by
                // StreamInfoTask from their uri.
                if (track.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(listener);
                    metadataTask = task;
                    try {
                        String path = track.uri;
                        String sourceFolder = playlist != null ? playlist.folder : null;
                        if (sourceFolder != null && !"".equals(sourceFolder)) {
                            path = sourceFolder + "/" + path;
                        }
                        AssetFileDescriptor afd = getAssets().openFd(path);
                        task.execute(afd);
                    } catch (IOException e) {
                        e.printStackTrace();
                        metadataTask = null;
                        pendingTrack = null;
                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    trackInfoTitle = track.title;
                                    trackInfoShoutcast = "";
                                    trackInfoArtist = "";
                                    trackInfoAlbum = "";
                                    trackInfoYear = "";
                                    trackInfoDescription = track.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                        }
                    }
                } else {
                    StreamInfoTask task = new StreamInfoTask(listener);
                    metadataTask = task;
                    task.execute(track.uri);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 comes from the write-settings screen. If the grant is now present, a
        // complete pending request is retried through requestRingtoneSet, which next checks
        // storage permission.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                    requestRingtoneSet(pendingRingtoneType, pendingItemIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasPhone() {
        // Only PHONE_TYPE_NONE counts as no phone; a missing TelephonyManager is treated as having
        // one.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid
     * with an item, the track is not a live stream, and no ringtone is set on a device without a
     * phone. It then hands the item, folder and RingtoneManager type to SetRingtoneService; each
     * failed check shows its own toast.
     */
    private void setRingtone(int index, int type) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem track = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (track != null) {
                    if (track.type.isLive()) {
                        String typeStr = getRingtoneTypeName(type);
                        String message = getString(R.string.unable_to_set_live_stream, typeStr);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", track);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeStr = getRingtoneTypeName(type);
            String message = getString(R.string.unable_to_set_no_external_storage, typeStr);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Throws IllegalArgumentException for any type other than the three RingtoneManager constants;
     * the callers here pass only those.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * MEDIA_MOUNTED excludes read-only mounts, which report MEDIA_MOUNTED_READ_ONLY instead.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the inner share text and wraps it in the listening_to string. Non-empty album, artist
     * and year go in parentheses after the title, separated by commas: title "Song", artist "Band"
     * and year "1999" give "Song (Band, 1999)". Streams get a space and their uri appended. With
     * no title the uri alone is used, or "" if that is empty too.
     */
    private String buildListeningText(AudioItem track) {
        String text = "";
        if (track != null) {
            String title = track.title;
            if (title != null && title.length() > 0) {
                String album = track.album;
                String artist = track.artist;
                String year = track.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    title = title + " (";
                    if (hasAlbum) {
                        title = title + album;
                        if (hasArtist) {
                            title = title + ", " + artist;
                        }
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasArtist) {
                        title = title + artist;
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else if (hasYear) {
                        title = title + year;
                    }
                    title = title + ")";
                }
                if (track.isStream()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + track.uri;
                }
                text = title;
            } else {
                String uri = track.uri;
                if (uri != null && uri.length() > 0) {
                    text = track.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands this playlist to the service from position 0 and plays its current
                // index, or index 0 without a playlist; nothing happens until the service is
                // connected.
                if (audioService != null) {
                    audioService.setPlaylist(this.playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_9881d8b32f");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist, previous and next go to the service.
                // Otherwise only the local playlist's cursor moves and the list is redrawn.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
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
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF, ONE_TRACK,
                // ALL_TRACKS and back to OFF, each step with a toast.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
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
    }

    /**
     * Expands the refresh action view to show progress; before the menu exists, it sets
     * startProgressWhenReady for onCreateOptionsMenu instead.
     */
    private void startRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears the deferred request, so a later menu creation does not start a spinner.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Looks up the seek bar each time, since onStop nulls it, and returns when the layout has
     * none. The controls are live only when the service holds this playlist. Otherwise they are
     * disabled and reset to 0:00 and no_track, blinking stops and the list is redrawn.
     */
    private void updateControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) return;

        if (audioService != null && this.isPlayingPlaylist() == true) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                // The title is replaced only after the view was reset, when there is no title yet,
                // or when it shows the no_track text, so text set by NOW_PLAYING_TEXT_CHANGED or
                // ERROR broadcasts is kept.
                if (trackTitleView == null || statusText == null || statusText.equals(
                        getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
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
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }
            // A user drag updates the time label and seeks the service, but only while the service
            // still holds this playlist. The fromUser check ignores progress changes made by code.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser == true) {
                        if (audioService != null) {
                            if (isPlayingPlaylist()) {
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
            });
            updatePlayPauseButtons(audioService.isPlaying());
        } else {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);

            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));

            showTimeBlink();

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist, passing maxAge in milliseconds. The answer
     * comes as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expansion.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1592590857_9881d8b32f_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_9881d8b32f_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The playlist goes to the manager's static setCurrentPlaylist and must be set before
     * startService, since the SAVE intent carries only the file name.
     */
    private void requestPlaylistSave() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1592590857_9881d8b32f_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_9881d8b32f_playlist.json");
        Audioplayer_1592590857_9881d8b32f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Shows pause only when the caller says playing and the service holds this playlist; otherwise
     * shows play. Exactly one of the two is visible when both buttons exist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = false;
        if (playing && isPlayingPlaylist()) {
            isPlaying = true;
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

    /**
     * SHUFFLE only changes the tint to primaryColor and keeps the current drawable; SEQUENTIAL and
     * any other value reset the drawable and use secondaryColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton == null) return;

        switch (mode) {
            case SEQUENTIAL:
                shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case SHUFFLE:
                shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * ONE_TRACK uses the repeat-one drawable, while ALL_TRACKS and OFF share the plain drawable
     * and differ only by tint. Only the last colour filter set takes effect, so ALL_TRACKS ends up
     * tinted with primaryColor.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton == null) return;

        switch (mode) {
            case OFF:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case ONE_TRACK:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case ALL_TRACKS:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatButton.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    private void showToast(String message) {
        if (message == null || message.length() == 0) return;

        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    private void setTotalTimeText(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * The label is looked up once and cached; the blink timer works on the same cached field.
     */
    private void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is recorded even if the view is missing, so the text is still saved and compared
     * later.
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
     * The label is made visible because the timer may have stopped on an invisible tick.
     */
    private void showTimeBlink() {
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * False without the cache service or a file name; otherwise checks whether the path the
     * service gives for the name exists.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    // Carries the service's current track position over to a newly loaded playlist and hands it to the service
    private void syncWithServicePlaylist(Playlist newPlaylist) {
        // The caller has already stored newPlaylist in the playlist field, so the isSameInstance
        // test asks whether the service already holds this new instance; if so, no index is
        // copied. A service playlist that is not the same playlist ends the method without handing
        // anything over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is used when its item matches the service's current
                    // item; otherwise the current item is looked up in the new list, first by item
                    // and then by uri. For example, service index 3 with a matching item sets
                    // index 3 on the new list.
                    int actualIndex = servicePlaylist.getCurrentIndex();
                    if (actualIndex == -1 || !AudioItem.areSame(
                            servicePlaylist.getItem(actualIndex),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            actualIndex = newPlaylist.indexOf(item);
                            if (actualIndex == -1) {
                                actualIndex = newPlaylist.indexOfUri(item.uri);
                            }
                        } else {
                            actualIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(actualIndex)) {
                        newPlaylist.setCurrentIndex(actualIndex);
                    }
                }
                // The player state is copied whenever the service has a playlist; when it has
                // none, the new playlist is simply handed over.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts, registered in
     * onStart.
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
     * Reacts to the playlist manager. A loaded or expanded playlist replaces the current one,
     * takes the stored modes, is synced with the service and shown. A failed load starts an
     * expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // samePlaylist is computed before the field is replaced. It is true when the
                // service exists and holds either no playlist or one that matches the old
                // playlist. It is false without a service, which keeps the audioService call below
                // from running on null.
                boolean samePlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    samePlaylist = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_9881d8b32f_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncWithServicePlaylist(playlist);

                    setupList();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // A loaded playlist is saved back immediately. The expanded branch does not
                    // save here, because the expansion request already set SAVE_AFTER_EXPANDING.
                    requestPlaylistSave();

                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    updateControls();

                    // As in onServiceConnected, a service paused on this playlist restarts the
                    // blink.
                    if (audioService != null) {
                        if (isPlayingPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinkTimer != null) {
                                    blinkTimer.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean samePlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    samePlaylist = false;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_9881d8b32f_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncWithServicePlaylist(playlist);

                    setupList();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // The spinner stops even when the manager returned no playlist.
                stopRefreshProgress();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do after saving
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9881d8b32f.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusStr = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (statusStr == null) {
                    return;
                }
                // valueOf throws if the status text names no PlaylistStatus constant; only
                // ERROR_EXPANDING has a visible effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                    case ERROR_SAVING:
                        break;
                    case ERROR_LOADING:
                        break;
                    case ERROR_EXPANDING:
                        stopRefreshProgress();
                        break;
                    default:
                        break;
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
     * Applies AudioService broadcasts to the controls, and ignores all of them unless the service
     * holds this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingPlaylist()) return;

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

                // The state extra must be present: Enum.valueOf throws NullPointerException for a
                // null name and IllegalArgumentException for an unknown one.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateStr);
                switch (state) {
                    // Playing refreshes all controls, shows pause and stops blinking. Paused shows
                    // play and starts blinking. Stopped resets the seek bar and time, shows play,
                    // stops blinking and blanks the title unless it is the no_track text.
                    // Preparing shows the now-playing title and the pause button and resets the
                    // time.
                    case Playing:
                        updateControls();
                        updatePlayPauseButtons(true);

                        showTimeBlink();

                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);

                        showTimeBlink();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        showTimeBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    default:
                        break;
                }

                // Every state change redraws the list, so the rows follow the service's state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                // Skipped after onStop, when seekBar is null.
                if (seekBar == null) return;

                int seekPosition = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                seekBar.setProgress(seekPosition);
                setCurrentTimeText(TimeFormatter.format(seekPosition));
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. A non-empty text that arrives while the service is
                // stopped blanks the title, unless the title is null or already no_track, in which
                // case the text is shown.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if ((audioService != null) &&
                            (audioService.getState() == AudioService.PlaybackState.Stopped)) {
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a missing message is ignored.
                String errorMsg = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (errorMsg == null) {
                    return;
                }
                setTrackTitle(errorMsg);
            }
        }
    }

    /**
     * Reconciles the cache entries of the playlist's tracks with the files on disk and, when the
     * service is known, with the playback state. It returns whether anything changed, so
     * onPostExecute can redraw the list. The activity field must be set before execute, since
     * doInBackground dereferences it, and the loops stop early once the task is cancelled.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
        Audioplayer_1592590857_9881d8b32f activity;

        CacheSyncTask() {
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Boolean doInBackground(Object... args) {
            boolean modified = false;

            if (activity.playlist != null && activity.audioCacheService != null) {
                // checkFileExists comes from CacheSettings.isEnabled. When it is false, every
                // partial entry loses its flag and every downloaded entry is reset to NONE,
                // because the file test is skipped.
                boolean checkFileExists = CacheSettings.isEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());

                    // For a playlist other than the service's, AudioItem.empty() is used as the
                    // current track, and samePlaylist being false already keeps the current-track
                    // branch below from running.
                    AudioItem currentTrack = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int playlistLength = activity.playlist.size();
                    for (int i = 0; i < playlistLength && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean sameTrack = track.isSameTrack(currentTrack);

                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A partial entry loses its flag unless file checking is on and
                                // its file exists. A DOWNLOADED entry gets the flag when its file
                                // exists and is reset to NONE otherwise, and counts as a change
                                // either way.
                                if (cacheItem.partial) {
                                    if (!(checkFileExists && activity.cachedFileExists(cacheItem.fileName))) {
                                        // Permanent file is missing
                                        activity.audioCacheService.setFlag(uri, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (checkFileExists && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        // Fully cached file is missing
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }
                                // QUEUED entries start downloading when auto-download is on and
                                // the track is downloadable and not live. PLAYING or STREAMING
                                // entries that are not the current track of the service's playlist
                                // become STOPPED.
                                CacheItem.CacheState state = cacheItem.state;
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isLive()) {
                                        activity.audioCacheService.download(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!samePlaylist || !sameTrack)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }

                            // The service's current track gets STREAMING or PLAYING while playing
                            // and PAUSED while paused. In any other state it is left as it is and
                            // not counted as a change.
                            if (samePlaylist && sameTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                }

                                modified = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run, with the same outcomes as above.
                    int playlistLength = activity.playlist.size();
                    for (int i = 0; i < playlistLength && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;

                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.partial) {
                                    if (checkFileExists && activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    // Permanent file is missing
                                    activity.audioCacheService.setFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (checkFileExists && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        // Fully cached file is missing
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                modified = true;
                            }
                        }
                    }
                }
            }

            return modified;
        }

        @Override
        protected void onPostExecute(Boolean modified) {
            // The list is redrawn only for an uncancelled run that changed something, and only
            // while the RecyclerView exists.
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

}
