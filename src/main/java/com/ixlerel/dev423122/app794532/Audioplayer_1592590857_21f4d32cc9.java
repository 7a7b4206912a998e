/*
 * Runs a playback screen whose playlist comes either straight from resource arrays or, when those
 * arrays call for expansion, from the Audioplayer_1592590857_21f4d32cc9_PlaylistManager service,
 * whose results arrive as local broadcasts to PlaylistManagerReceiver. Lifecycle methods work in
 * pairs: onStart binds AudioService and AudioCacheService and registers three receivers, and
 * onStop unbinds and unregisters them, so a step added to one side needs its counterpart on the
 * other. The playlist field is shared state that onCreate, the service connection and the manager
 * receiver can each replace, and most display code asks isPlayingPlaylist before it trusts service
 * state. Context menu groups lead to ringtone setting through a write-settings then storage
 * permission chain, to a track-info lookup shown through two managed dialogs, or to cache download
 * actions.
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

import java.io.File;
import java.io.IOException;

/**
 * Activity that shows one fixed playlist and drives AudioService through start intents. It keeps
 * its own Playlist copy and treats the service's playlist as "ours" only when isSamePlaylist() says so.
 * Most UI updates are skipped unless that check passes.
 */
public class Audioplayer_1592590857_21f4d32cc9 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /* Dialog Ids */
    private static final int DIALOG_AUDIO_TRACK_INFO = 2;
    /**
     * Shown while metadata is fetched: onPrepareDialog starts the lookup for this id, and
     * onTrackInfoLoaded removes this dialog before it shows DIALOG_AUDIO_TRACK_INFO, so the
     * progress dialog is gone before the info dialog opens.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Request code for the system write-settings screen, matched in onActivityResult; its value 50
     * keeps it apart from the permission request codes 1 to 3 that the SET_ constants supply.
     */
    private static final int REQUEST_WRITE_SETTINGS_PERMISSION = 50;

    // Pending permission request types
    private static final int SET_RINGTONE = 1;
    /**
     * The SET_ values serve as request codes for requestPermissions, which lets
     * onRequestPermissionsResult switch on them directly, and as the pendingType values carried
     * across the write-settings round trip.
     */
    private static final int SET_NOTIFICATION = 2;
    private static final int SET_ALARM = 3;

    private static final String LOG_TAG = "Audio";
    private static boolean firstRun = true;
    /**
     * Static, so one checker serves every instance of this activity; isParentReachable asks it
     * about the "material" parent.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * Set only from a swatch other than -1 in onToolbarSwatchReady, where it also becomes the
     * background of the music controls.
     */
    private int toolbarColor;
    /**
     * Permission round-trip state, where -1 in both fields means nothing is pending.
     * requestStoragePermission and requestWriteSettings fill them; a negative button, a cancel, a
     * permission result or a refused settings return each put both back to -1.
     */
    private int pendingType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved
     * with the instance state, and refreshPlaybackUi and the Stopped handling compare it with the
     * no_track string to decide whether to replace the title.
     */
    private String statusText;

    /**
     * Null until onServiceConnected runs and again after onDestroy; onServiceDisconnected and
     * onStop leave the old reference in place, so a non-null value alone does not prove the
     * service is bound.
     */
    private AudioService audioService;
    /**
     * Each receiver field also marks registration: onStart registers only while the field is null,
     * and onStop unregisters the receiver and sets the field back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Null until the cache service connects and again after onStop. The download and delete
     * actions fall back to startService intents while it is null, whereas cancelling a download
     * and resetting cache progress are skipped.
     */
    private AudioCacheService audioCacheService;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Set from the bindService return value in onStart, so it becomes true as soon as the bind is
     * accepted, before cacheServiceConnection receives the service.
     */
    private boolean cacheBound;
    private MetadataTask cacheHelper;

    /**
     * Inflated each time the info dialog is created; onPrepareDialog fills its children and
     * onSaveInstanceState reads the scroll offset from it.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the info dialog's scroll view, saved with the instance state and
     * reapplied after the description text is set; onTrackInfoLoaded resets it to 0 for a new
     * item.
     */
    int trackInfoScrollY;
    /**
     * Holds the html value reported through onError for HTTP and no-metadata failures and is
     * cleared by a good result. isNewStatusText compares a stream uri with it, and an equal uri
     * makes the live lookup show an empty result at once without a new request. Saved under the
     * key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Text for the info dialog, filled by onTrackInfoLoaded and saved across recreation; a null or
     * empty field hides its heading, line and text in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. A non-null value in the saved state marks a lookup
     * that was cut off, and in the expandable branch onCreate then passes maxAge 0 to
     * loadPlaylist.
     */
    AudioItem trackInfoItem;
    /**
     * The running lookup task; the progress dialog's cancel listener and onDestroy cancel it, and
     * onTrackInfoLoaded clears it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * True when Playlist.isExpandable says the resource arrays need expanding; it decides whether
     * onStop saves and whether onRestart reloads, and it is kept across recreation.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh create that did not come from a notification; it is consumed at most
     * once, by refreshPlaylistAdapter or by onServiceConnected, whichever runs first with both a
     * playlist and a service.
     */
    private boolean autoPlayOnStart;
    private boolean configChanging;


    // UI elements
    private SeekBar seekBar;
    /**
     * Expected to exist in audio_main: onCreate calls setHasFixedSize on it without a null check,
     * and many handlers read its adapter directly.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Null until onCreateOptionsMenu keeps the refresh item; while it is null,
     * startRefreshAnimation only records the request in startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh animation requested before the menu existed; onCreateOptionsMenu replays
     * it, and the flag is saved with the instance state.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; it is set whenever the playlist turns out to be
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog should show its content; the dialog's OK and cancel handlers
     * clear it, and onPrepareDialog fills nothing while it is false.
     */
    boolean showingTrackInfo;

    // State
    private Playlist playlist;
    /**
     * Starts at -1 and is passed to AppLabels.getLabel to build the fallback share text when no
     * track text is available.
     */
    int defaultArtId = -1;
    /**
     * Read again from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Cancelled and cleared in onStop; its background work reads this activity's fields.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * White with its alpha byte masked from 0xFF to 0xDF, which is 223 of 255 or about 87 percent
     * opacity; it stays in use until applyToolbarColors finds a toolbar theme or receives a
     * colour.
     */
    private int primaryColor = Color.WHITE & 0xDFFFFFFF;
    private int secondaryColor = Color.WHITE & 0xDFFFFFFF;

    /**
     * serviceBound turns true only in onServiceConnected, so bindRequested covers the gap after
     * bindService is called and stops onStart from binding twice; onStop resets both after
     * unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Feature switches, each starting false. onCreateContextMenu adds an entry only when its
     * switch is true, and onContextItemSelected checks the same switch again before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    private boolean shareMenuEnabled = false;

    /**
     * Reused by showToast so a new message replaces the text of the toast already on screen
     * instead of queuing another one.
     */
    private Toast toast = null;

    /**
     * Flipped by the blink runnable on each tick; its value decides whether currentTimeView is
     * shown or hidden on that tick.
     */
    private boolean blinkVisible = false;

    // Misc
    private final Handler handler = new Handler();

    /**
     * Display rotation captured in onCreate; -1 means no display was available.
     */
    private int lastRotation = -1;

    // Auto play
    private int autoPlayTrackIndex = -1;

    /**
     * Connects the bound AudioService to the screen: it stores the service, redraws the playback
     * controls, settles which playlist instance both sides hold, then performs any pending auto
     * play.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to ServiceBinder and the service is taken from serviceRef; the
            // checks below allow for that lookup yielding null.
            Audioplayer_1592590857_21f4d32cc9.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1592590857_21f4d32cc9.this.serviceBound = true;
            // Drawn before the playlists are reconciled, so it compares against this screen's
            // current list; the adapter and later broadcasts pick up an adopted list.
            refreshPlaybackUi();

            // A service already paused on this list restarts the blinking time display, as the
            // Paused broadcast would.
            if (Audioplayer_1592590857_21f4d32cc9.this.audioService != null && isPlayingPlaylist()
                    && Audioplayer_1592590857_21f4d32cc9.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                if (Audioplayer_1592590857_21f4d32cc9.this.titleBlinker != null) {
                    Audioplayer_1592590857_21f4d32cc9.this.titleBlinker.start();
                }
            }

            if (Audioplayer_1592590857_21f4d32cc9.this.playlist != null && Audioplayer_1592590857_21f4d32cc9.this.audioService != null) {
                Playlist playingPlaylist = Audioplayer_1592590857_21f4d32cc9.this.audioService.getPlaylist();
                // Three outcomes: the service holds a matching non-empty list and this screen
                // adopts that instance; the service holds nothing or an empty list and receives
                // this screen's list; or it holds another non-empty list, which is left playing
                // untouched.
                if (playingPlaylist != null && playingPlaylist.size() != 0) {
                    if (Audioplayer_1592590857_21f4d32cc9.this.playlist.isSamePlaylist(playingPlaylist)) {
                        // Adopt the playlist the service is already playing.
                        Audioplayer_1592590857_21f4d32cc9.this.playlist = playingPlaylist;
                        // Resets startPosition to 0 and turns keepPosition off, the same reset
                        // that playTrack and the context actions apply before sending a new
                        // request.
                        Audioplayer_1592590857_21f4d32cc9.this.audioService.startPosition = 0;
                        Audioplayer_1592590857_21f4d32cc9.this.audioService.setKeepPosition(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) Audioplayer_1592590857_21f4d32cc9.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(playingPlaylist);
                        }
                    }
                } else {
                    Audioplayer_1592590857_21f4d32cc9.this.audioService.setPlaylist(Audioplayer_1592590857_21f4d32cc9.this.playlist);
                    Audioplayer_1592590857_21f4d32cc9.this.audioService.startPosition = 0;
                    Audioplayer_1592590857_21f4d32cc9.this.audioService.setKeepPosition(false);
                }

                // Auto play is allowed when the service is stopped, or paused on a different list.
                // Example: paused on list B while this screen shows list A gives true; paused on
                // list A gives false, so the paused track of this list is left alone.
                boolean canAutoPlay = Audioplayer_1592590857_21f4d32cc9.this.audioService.isStopped()
                        || (Audioplayer_1592590857_21f4d32cc9.this.audioService.isPaused()
                        && !Audioplayer_1592590857_21f4d32cc9.this.playlist.isSamePlaylist(Audioplayer_1592590857_21f4d32cc9.this.audioService.getPlaylist()));
                // An explicit AutoPlayTrack index takes precedence over the plain start flag; both
                // flags are cleared whether or not playback was allowed, so the request is tried
                // once per create.
                if (Audioplayer_1592590857_21f4d32cc9.this.autoPlayTrackIndex >= 0) {
                    if (canAutoPlay) {
                        playTrack(Audioplayer_1592590857_21f4d32cc9.this.autoPlayTrackIndex);
                    }
                    Audioplayer_1592590857_21f4d32cc9.this.autoPlayTrackIndex = -1;
                    Audioplayer_1592590857_21f4d32cc9.this.autoPlayOnStart = false;
                } else if (Audioplayer_1592590857_21f4d32cc9.this.autoPlayOnStart) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    Audioplayer_1592590857_21f4d32cc9.this.autoPlayOnStart = false;
                }
            }

            // Indicators are redrawn from getShuffleMode and getRepeatMode, where the stored
            // preference takes precedence over the playlist's own modes.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps the stale reference until onDestroy.
            Audioplayer_1592590857_21f4d32cc9.this.serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // Same binder pattern as the audio connection; the cache service is then pointed at
            // "audio_cache.dat" and asked to load this screen's own cache file.
            Audioplayer_1592590857_21f4d32cc9.this.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1592590857_21f4d32cc9.this.cacheBound = true;
            Audioplayer_1592590857_21f4d32cc9.this.audioCacheService.setCurrentFile("audio_cache.dat");
            Audioplayer_1592590857_21f4d32cc9.this.audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_21f4d32cc9_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Audioplayer_1592590857_21f4d32cc9.this.cacheBound = false;
            // Clearing cacheBound lets the next onStart bind again.
            Audioplayer_1592590857_21f4d32cc9.this.cacheHelper = null;
        }
    };

    /**
     * Each tick flips currentTimeView between visible and invisible, giving a blinking time while
     * paused; stopTitleBlink stops the timer and forces the view visible again.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (Audioplayer_1592590857_21f4d32cc9.this.currentTimeView != null) {
                if (blinkVisible) {
                    Audioplayer_1592590857_21f4d32cc9.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    Audioplayer_1592590857_21f4d32cc9.this.currentTimeView.setVisibility(View.INVISIBLE);
                }

                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Reposts itself every 1000 ms while the service reports playing. The loop ends at the first
     * tick where playback has stopped, where audioService is null, or where onStop has cleared
     * seekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();

                    // getPosition returns -1 when no position is known. The bar is still
                    // set to -1, but the label shows 0:00 instead of formatting -1.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Repeat in one second.
                        seekBar.postDelayed(Audioplayer_1592590857_21f4d32cc9.this.progressUpdater, 1000);
                    }
                }
            }
        }
    };

    @Override
    protected boolean isParentReachable() {
        // The "material" key is what the shared ParentChecker is asked about for this activity.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // The tag "Audio" doubles as the analytics activity type.
        return LOG_TAG;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_21f4d32cc9_activity_title);
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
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

    /**
     * Builds the screen in this order: controls stub, click listeners, list view, restored state,
     * auto play flags, then the playlist, which is either built at once from resources or
     * requested from the manager service. The audio service is not bound yet at this point, so
     * auto play waits for onServiceConnected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained first because onStart registers every receiver through it.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_21f4d32cc9_activity_title);

        final ViewStub controlsViewStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsViewStub != null) {
            controlsViewStub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID passed as the inflated id keeps the stub's layout root id.
            controlsViewStub.setInflatedId(View.NO_ID);
            // If inflation returns null, the stub is hidden instead.
            View controls = controlsViewStub.inflate();
            if (controls == null) {
                controlsViewStub.setVisibility(View.GONE);
            }
        }
        // Play and pause are cached in fields that setPlayPauseState also fills lazily; the other
        // buttons are looked up once, only to attach listeners.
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
        final ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        final ImageButton repeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size,
        // which spares a full relayout on each notifyDataSetChanged.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Becomes true when the saved state holds an item whose info lookup had not finished.
        boolean pendingTrackInfo = false;
        if (savedInstanceState != null) {
            // These keys match the ones written in onSaveInstanceState; renaming one side without
            // the other silently loses that value.
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");

            this.trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                pendingTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                // Puts the saved status line back on screen straight away instead of waiting for
                // the service.
                setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Check for argument to play a specific track, and auto play on start.
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The AutoPlayTrack extra is honoured only on a fresh create; after recreation the
            // index is -1, so a rotation does not restart the requested track.
            this.autoPlayTrackIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Example: a launcher start gives true; a start from the notification, or any recreation,
        // gives false.
        this.autoPlayOnStart = (savedInstanceState == null && !fromNotification);

        // Check for fresh playlist json file
        if (!Audioplayer_1592590857_21f4d32cc9_PlaylistManager.isLoadingOrExpanding(this)) {
            // No fresh playlist json file
            // Should playlist be expanded?
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_21f4d32cc9_track_types, R.array.Audioplayer_1592590857_21f4d32cc9_track_files);
            // When expandable, the list comes back asynchronously as a PLAYLIST_LOADED or
            // PLAYLIST_NOT_LOADED broadcast; otherwise it is built synchronously below.
            if (this.playlistExpandable) {
                this.needRefreshAction = true;

                // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day; 0 is sent instead while track
                // info is showing or pending. The value reaches the manager as MAX_AGE_MILLISECS.
                long maxAge = (this.showingTrackInfo || pendingTrackInfo
                        ? 0
                        : 1000 * 60 * 60 * 24);

                loadPlaylist(maxAge);
            } else {
                // No expandable playlist so load playlist right away
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // The same id and creatorId are set in expandPlaylist, so both paths label this
                // screen's list alike.
                expander.id = "Audioplayer_1592590857_21f4d32cc9/playlist_25";
                Playlist.PlaylistExpander tracks = expander.addTracks(this, R.array.Audioplayer_1592590857_21f4d32cc9_track_files, R.array.Audioplayer_1592590857_21f4d32cc9_track_titles, R.array.Audioplayer_1592590857_21f4d32cc9_track_descriptions, R.array.Audioplayer_1592590857_21f4d32cc9_track_types);
                // Modes come from getShuffleMode and getRepeatMode, which read the shared audio
                // preferences first, so a new list starts with the last stored choice.
                tracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                // The class name is the creator id, which ties the list to this screen.
                tracks.creatorId = this.getClass().getName();
                this.playlist = tracks.build();
                // Installs the adapter; its auto play step returns early here because audioService
                // is still null.
                refreshPlaylistAdapter();
            }
        } else {
            // A load or expansion is already running. On a fresh create the expandable flags are
            // recomputed; on recreation the restored values stand.
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_21f4d32cc9_track_types, R.array.Audioplayer_1592590857_21f4d32cc9_track_files);
            }
            // Only expansion shows the refresh animation; a plain load does not.
            if (Audioplayer_1592590857_21f4d32cc9_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }

        // Routes the hardware volume keys to the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display =
                ((WindowManager) getSystemService(WINDOW_SERVICE))
                        .getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }

        // -1 asks applyToolbarColors for the toolbar theme's primary colour.
        applyToolbarColors(-1);
    }

    /**
     * Tints the controls: primaryColor for play, pause, prev, next, title and both times,
     * secondaryColor for the shuffle and repeat indicators. A -1 argument takes the primary colour
     * from the toolbar theme, and without a toolbar theme the previous primaryColor stays. Since
     * -1 is also the int value of opaque white 0xFFFFFFFF, a white argument takes the theme path.
     * secondaryColor starts as primaryColor and is replaced by the theme's secondary colour when a
     * theme exists.
     */
    private void applyToolbarColors(int toolbarColor) {
        if (toolbarColor == -1) {
            final int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                this.primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            this.primaryColor = toolbarColor;
        }

        this.secondaryColor = this.primaryColor;

        final int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.primaryColor);
        }

        final ImageView btnPlay = (ImageView) findViewById(R.id.play);
        if (btnPlay != null) {
            btnPlay.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView btnPause = (ImageView) findViewById(R.id.pause);
        if (btnPause != null) {
            btnPause.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(this.primaryColor);
        }
        final TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(this.primaryColor);
        }
        final ImageView btnPrev = (ImageView) findViewById(R.id.prev);
        if (btnPrev != null) {
            btnPrev.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView btnNext = (ImageView) findViewById(R.id.next);
        if (btnNext != null) {
            btnNext.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        final TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(this.primaryColor);
        }
    }

    /**
     * A swatch of -1 leaves the controls background alone; the title colour is handed on to
     * applyToolbarColors in every case, where -1 again means the theme colour.
     */
    @Override
    protected void onToolbarSwatchReady(int swatch, int titleColor) {
        if (swatch != -1) {
            this.toolbarColor = swatch;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(this.toolbarColor);
            }
        }

        applyToolbarColors(titleColor);
    }

    /**
     * Lower-cases "Audio" and appends "_event", giving "audio_event".
     */
    private static String getEventName() {
        return LOG_TAG.toLowerCase() + "_event";
    }

    /**
     * Binds both services and registers the receivers; each step is guarded by its own flag, so a
     * repeated onStart without onStop does not bind or register twice.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Determine player type
        this.playerType = PodcastPreferences.getPlayerType(this);

        // Bind to player service
        if (!serviceBound && !bindRequested) {
            // bindRequested is set before bindService so a second onStart before the connection
            // arrives skips this block.
            bindRequested = true;
            Intent startIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            // PLAYER_TYPE 0 is also sent with the play requests from onClick and from the
            // download-then-play action.
            startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // bindService returns whether the bind was accepted; storing it lets onStop unbind
            // only what was actually bound.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Start listening to player service
        if (audioServiceReceiver == null) {

            // Register for broadcasts
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            // These five actions are the ones AudioServiceReceiver tests for, and its first check
            // drops all of them unless the service is playing this screen's list.
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new AudioServiceReceiver();

            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }

        // Start listening to SetRingtoneService
        if (this.setRingtoneReceiver == null) {
            // Results of the SetRingtoneService request made in setRingtoneFromItem.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new SetRingtoneReceiver();

            if (this.setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }

        // Start listening to PlaylistManager
        if (this.playlistManagerReceiver == null) {
            // The five action strings include this activity's class name and must match the
            // strings that PlaylistManagerReceiver compares against.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_21f4d32cc9.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_21f4d32cc9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_21f4d32cc9.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_21f4d32cc9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_21f4d32cc9.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();

            if (this.playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }

        // Draws with whatever audioService holds before the new bind connects; onServiceConnected
        // redraws once the service arrives.
        refreshPlaybackUi();
    }

    /**
     * Only an expandable playlist is refreshed on return: an EXPANDED status triggers a new
     * expansion, a SAVED one a load with a one-day limit, and any other status leaves the list as
     * it is. The ad refresh is tied to the same check.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (this.playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1592590857_21f4d32cc9_PlaylistManager.loadStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24); // refetch if saved longer than 24 hours ago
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

        // Saves the top visible row so restoreListPosition can scroll back after recreation or
        // after the next adapter refresh.
        saveListPosition();

        // Cleared here after onRetainCustomNonConfigurationInstance set it.
        this.configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Undoes onStart: save the playlist, cancel sync work, unbind both services, unregister
     * receivers, then drop cached views and the refresh animation.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Skipped while the manager is already saving or expanding, so two writes of the playlist
        // file are not started together.
        if (this.playlistExpandable && !Audioplayer_1592590857_21f4d32cc9_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancel cache sync
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind player service
        if (serviceBound) {
            // bindRequested is reset along with serviceBound so the next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            // audioCacheService is set to null here, unlike audioService, so cache actions use
            // their startService fallback until the next connection.
            audioCacheService = null;
        }

        // Stop listening to player service
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Stop listening to SetRingtoneService
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // Stop listening to PlaylistManager
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Reinitialize UI state
        trackTitleView = null;
        // Dropping the cached views makes the next refreshPlaybackUi look them up again, and a
        // null seekBar ends the progressUpdater loop on its next tick.
        seekBar = null;

        // Stop refresh animation
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {

        // The running lookup is cancelled and dropped before super.onDestroy; trackInfoItem and
        // audioService are cleared along with it.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.trackInfoItem = null;
        this.audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag.
        this.configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Written only while a lookup is in flight; onCreate reads its presence to detect the
        // interrupted lookup.
        if (this.trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", this.lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

        // The scroll offset is read live from the dialog's view only while it is showing;
        // otherwise no TrackInfoScrollY entry is written and onCreate falls back to 0.
        if (showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);

        // Keeps a pending refresh animation and the menu's refresh item across recreation.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

        savedInstanceState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Puts an empty template list carrying the id, load mode, modes and creator on the manager,
     * then sends EXPAND with the resource ids and the target file. The template is set before the
     * request goes out, and the finished list returns as a PLAYLIST_EXPANDED broadcast.
     */
    private void expandPlaylist() {
        // Built on the application context, so the request does not hold this activity instance.
        Intent refreshIntent =
                new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_21f4d32cc9.PlaylistManager.action.EXPAND",
                        null,
                        this.getApplicationContext(),
                        Audioplayer_1592590857_21f4d32cc9_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_21f4d32cc9/playlist_25";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = this.getClass().getName();
        Audioplayer_1592590857_21f4d32cc9_PlaylistManager.setCurrentPlaylist(expander.build());

        refreshIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_21f4d32cc9_track_files);
        refreshIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_21f4d32cc9_track_titles);
        refreshIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_21f4d32cc9_track_descriptions);
        refreshIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_21f4d32cc9_track_types);
        refreshIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_21f4d32cc9_playlist.json");
        // SAVE_AFTER_EXPANDING asks the manager to write the expanded list to
        // Audioplayer_1592590857_21f4d32cc9_playlist.json; the PLAYLIST_EXPANDED handler does not
        // send its own save.
        refreshIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(refreshIntent);

        // Shows the refresh animation now, or defers it through startProgressWhenReady when the
        // menu does not exist yet; PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first use or hands the current playlist to the existing one, restores
     * the saved scroll row, then performs a pending auto play when both a playlist and a service
     * are present. When neither auto play flag is set, it returns without touching them.
     */
    private void refreshPlaylistAdapter() {
        if (this.recyclerView == null) {
            return;
        }

        if (this.recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter =
                    new PlaylistAdapter(this,
                            this,
                            this,
                            this.playlist,
                            R.layout.audio_list_row_audioplayer_1592590857_21f4d32cc9);

            this.recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }

        // The scroll row is restored on every list refresh, not only on creation, so a reloaded
        // playlist reopens at the row saved in onPause or before a refresh.
        restoreListPosition();

        // Auto play a requested track, or the first track on a cold start of the activity
        if (this.playlist == null || this.audioService == null) {
            // Without a playlist or service the auto play flags stay set for onServiceConnected to
            // handle.
            return;
        }

        // Same rule as in onServiceConnected: a stopped service, or one paused on another list,
        // may be taken over. Example: service stopped and autoPlayTrackIndex 2 leads to
        // playTrack(2), then the index goes back to -1.
        if (this.autoPlayTrackIndex >= 0) {
            Playlist playingPlaylist = this.audioService.getPlaylist();
            boolean differentPlaylists = !this.playlist.isSamePlaylist(playingPlaylist);
            if (this.audioService.isStopped() ||
                    (this.audioService.isPaused() && differentPlaylists)) {
                playTrack(this.autoPlayTrackIndex);
            }
            this.autoPlayTrackIndex = -1;
        } else if (this.autoPlayOnStart) {
            Playlist playingPlaylist = this.audioService.getPlaylist();
            boolean differentPlaylists = !this.playlist.isSamePlaylist(playingPlaylist);
            if (this.audioService.isStopped() ||
                    (this.audioService.isPaused() && differentPlaylists)) {
                playTrack(0);
            }
        } else {
            return;
        }

        // Reached from both branches, so the start flag is consumed even when an explicit index
        // was played.
        this.autoPlayOnStart = false;
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        // The logged event is the fixed category "Audio", action "Play" and this class name.
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_21f4d32cc9");
    }

    /**
     * Selects the position on the local list, then, if the adapter has an item there and the
     * service exists, makes the service adopt this list and sends it a play request for that
     * index. Without an adapter item or a service nothing is sent, although the local current
     * index has already changed.
     */
    private void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        // recyclerView is read without a null check, so this must not run before onCreate has set
        // it.
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        final AudioItem item = (adapter != null)
                ? adapter.getItem(position)
                : null;

        if (item != null) {
            if (this.audioService != null) {
                // The service is handed this exact instance, so afterwards both sides share one
                // Playlist object.
                this.audioService.setPlaylist(this.playlist);
                this.audioService.startPosition = 0;

                this.audioService.setKeepPosition(false);

                // The play action name comes from the service, and the intent targets the
                // service's own class.
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);

                startService(intent);

                // Clearing the cached title view makes refreshPlaybackUi fetch the now-playing
                // text from the service again, since its title refresh runs whenever
                // trackTitleView is null.
                trackTitleView = null;

                // If the service has disconnected, the play intent itself is used to bind again;
                // otherwise the controls are redrawn at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * A named preferences file, so any screen opening the same name shares the stored shuffle and
     * repeat modes; the scroll position instead uses getPreferences, which is private to this
     * activity.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service, the local list and the indicator, then stores its name
     * under REPEAT_MODE; a non-empty toastText is shown last.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously on the calling thread, so the stored mode is in
                // place before this method returns.
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Applies a shuffle mode to this screen's list and to the list the service holds, then updates
     * the indicator and stores the mode under PLAYLIST_MODE. Choosing SEQUENTIAL only changes the
     * mode fields; no reordering is requested here.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;

            // The local list is reshuffled each time SHUFFLE is chosen.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist activePlaylist = null;

        if (this.audioService != null) {
            activePlaylist = this.audioService.getPlaylist();
        }

        // When the service's list reports the same order as this one, as it does after sharing the
        // instance just shuffled, it is not shuffled a second time; a separate list in another
        // order is shuffled on its own.
        if (activePlaylist != null) {
            activePlaylist.shuffleMode = mode;

            // Active list(service) does not match selected playlist(UI)
            if (mode == Playlist.ShuffleMode.SHUFFLE && (this.playlist == null || !activePlaylist.hasSameOrder(this.playlist))) {
                activePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getAudioPrefs();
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
     * Reads the stored mode; since loadRepeatMode supplies OFF when the key is missing, the
     * playlist and service fallbacks below apply only when getAudioPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeat = loadRepeatMode();
        if (repeat == null) {
            if (this.playlist != null) {
                repeat = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                repeat = this.audioService.getRepeatMode();
            } else {
                repeat = Playlist.RepeatMode.OFF;
            }
        }

        return repeat;
    }

    /**
     * Same precedence as getRepeatMode: stored preference, then this list, then the service, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShuffleMode();
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode mode = null;

        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException when the stored text is not a RepeatMode
            // name, so the key must only hold mode.name() values as setRepeatMode writes them.
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        return mode;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode mode = null;

        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            // Same pattern as loadRepeatMode under the key PLAYLIST_MODE; an unknown stored name
            // makes valueOf throw.
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return mode;
    }

    /**
     * Scrolls to the row stored under listIndex, or to row 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final int index = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListPosition() {
        if (this.layoutManager != null) {
            // findFirstCompletelyVisibleItemPosition returns NO_POSITION when no row is fully
            // visible, for example with an empty list; 0 is stored then.
            int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    // playerState and currentTrack are stored alongside, but only when a playlist
                    // exists; this class reads back just listIndex.
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Builds the menu: share is pinned to the bar when shareMenuEnabled and removed otherwise, and
     * refresh is kept only when needRefreshAction, in which case a deferred animation is replayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (this.shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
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

        if (this.needRefreshAction) {
            // Storing the item lets startRefreshAnimation expand it directly from now on.
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Ticks the submenu entries to match the current modes each time the menu opens. Example:
     * ALL_TRACKS ticks repeat_mode_all, while OFF or any other value ticks repeat_mode_off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenu != null) {
            SubMenu shuffleModeSubMenu = shuffleModeMenu.getSubMenu();
            if (shuffleModeSubMenu != null) {
                MenuItem shuffleModeSubMenuItem = shuffleModeSubMenu
                        .findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                                ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (shuffleModeSubMenuItem != null) {
                    shuffleModeSubMenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenu != null) {
            SubMenu repeatModeSubMenu = repeatModeMenu.getSubMenu();
            if (repeatModeSubMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int repeatModeMenuItemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        repeatModeMenuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatModeMenuItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem repeatModeSubMenuItem = repeatModeSubMenu.findItem(repeatModeMenuItemId);
                if (repeatModeSubMenuItem != null) {
                    repeatModeSubMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for handled items; the shuffle entries report false so the superclass also sees
     * them, and the repeat entries count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
            // This entry only shows the no_current_track message.
            case R.id.goto_current_track:
                consumed = true;
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.shuffle_mode_on:
                consumed = false;
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                consumed = false;
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_single:
                consumed = false;
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_all:
                consumed = false;
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_off:
                consumed = false;
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            case R.id.refresh:
                consumed = true;
                // The scroll row is saved before expanding, so the refreshed list can reopen at
                // the same row.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_21f4d32cc9");
                break;
            case R.id.stop:
                consumed = true;
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.share:
                consumed = true;
                String text = "";
                // With a service track, the text is listening_to with the now-playing name, unless
                // that name is empty or equals no_track, plus the uri for stream items. Otherwise
                // the local list's current item is formatted by buildNowPlayingText. Example: now
                // playing "Song" from a stream gives the listening_to text for "Song", a space,
                // then the uri.
                if (this.audioService != null && this.audioService.hasTrack()) {
                    String trackName = this.audioService.getNowPlayingText();
                    if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, trackName);
                    }

                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isStream()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += currentItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = buildNowPlayingText(this.playlist.getCurrentItem());
                }

                // With nothing found, the share falls back to listening_to with the label for
                // defaultArtId.
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppLabels.getLabel(this, this.defaultArtId));
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
        }

        // Unhandled ids, and the shuffle entries, go on to the superclass.
        return consumed || super.onOptionsItemSelected(item);
    }

    /**
     * True only when the service is playing this activity's list, by isSamePlaylist. Many handlers ignore
     * the service otherwise.
     */
    private boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Builds the long-press menu for a valid position. The group id encodes the action, 1
     * ringtone, 2 notification, 3 alarm, 4 share and 6 track info, while the item id carries the
     * list position, which onContextItemSelected reads back with getItemId.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // An invalid position or a missing playlist gets no entries at all.
        if (this.playlist != null &&
                this.playlist.isValidIndex(position)) {
            final AudioItem item = this.playlist.getItem(position);

            // Track info is offered only when the position yields an item, whose title then heads
            // the menu.
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires phone hardware, as reported by hasTelephony.
            if (this.ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dispatches on the group id and treats the item id as the playlist position. It returns true
     * for every known group even when the action was skipped, and hands -1 ids and unknown groups
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = null;
        boolean isCurrentTrack = false;

        int index = item.getItemId();

        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                // Ringtone
                if (this.ringtoneEnabled) {
                    // Write-settings access is checked first: when granted, the storage permission
                    // step follows; when not, the settings screen is offered and onActivityResult
                    // resumes the chain.
                    if (canWriteSettings()) {
                        requestStoragePermission(SET_RINGTONE, index);
                    } else {
                        requestWriteSettings(SET_RINGTONE, index);
                    }
                }
                break;
            case 2:
                // Notification Sound
                if (this.notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(SET_NOTIFICATION, index);
                    } else {
                        requestWriteSettings(SET_NOTIFICATION, index);
                    }
                }
                break;
            case 3:
                // Alarm Sound
                if (this.alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(SET_ALARM, index);
                    } else {
                        requestWriteSettings(SET_ALARM, index);
                    }
                }
                break;
            case 4:
                // Share
                if (this.shareEnabled) {
                    // Builds text with buildNowPlayingText, falling back to the app label, and
                    // starts a plain-text ACTION_SEND; a missing list or item gives an error toast
                    // instead.
                    if (this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(index);
                        if (selectedItem != null) {
                            String text = buildNowPlayingText(selectedItem);

                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppLabels.getLabel(this, this.defaultArtId));
                            }

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            sendIntent.setType("text/plain");
                            intent = sendIntent;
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
            // Stores the item, then opens the progress dialog; onPrepareDialog for that id starts
            // the lookup.
            case 6:
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    if (selectedItem != null) {
                        this.trackInfoItem = selectedItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            // Groups 11 to 19 are not added by onCreateContextMenu in this class. They act on
            // the item id as a playlist index.
            case 17:
                // Stop is sent only when the service plays this list and the position is its
                // current index; otherwise the entry does nothing.
                if (this.audioService != null && this.playlist != null && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))) {
                    isCurrentTrack = true;
                }
                if (isCurrentTrack) {
                    this.audioService.startPosition = 0;
                    this.audioService.setKeepPosition(false);
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
                break;
            // Same test as the stop case, sending a pause request instead.
            case 16:
                if (this.audioService != null && this.playlist != null && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))) {
                    isCurrentTrack = true;
                }
                if (isCurrentTrack) {
                    this.audioService.startPosition = 0;
                    this.audioService.setKeepPosition(false);
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(pauseIntent);
                }
                break;
            // Groups 15 and 14 both play the position and log a Play event.
            case 15:
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_21f4d32cc9");
                break;
            case 14:
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_21f4d32cc9");
                break;
            // Download then play: for a downloadable, non-live item a PendingIntent to
            // AudioService's PLAY action is built and handed to the cache service with the
            // download request as its autoplay intent.
            case 11:
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    if (selectedItem != null) {
                        if (selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                            // Each PendingIntent gets its own request code from RequestCodes.next,
                            // so the play intent and the reload intent stay distinct from each
                            // other and from earlier ones with flags 0.
                            final int requestCode = RequestCodes.next();

                            Playlist playlistParam = this.playlist;

                            final String trackTitle = selectedItem.title;

                            Intent launchAudioIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY",
                                    null,
                                    this,
                                    AudioService.class);
                            launchAudioIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
                            launchAudioIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                            if (playlistParam != null) {
                                launchAudioIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", playlistParam.id);
                            }
                            // The extras let the service find the list by id and reach this
                            // screen's manager through its action prefix; the title is added only
                            // when non-empty.
                            launchAudioIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1592590857_21f4d32cc9_PlaylistManager.getActionPrefix());
                            if (trackTitle != null && !trackTitle.isEmpty()) {
                                launchAudioIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", trackTitle);
                            }

                            // A PendingIntent wrapping the manager's load request for the playlist
                            // file travels with the play intent as PLAYLIST_LOAD_INTENT.
                            Intent loadIntent =
                                    Audioplayer_1592590857_21f4d32cc9_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_21f4d32cc9_playlist.json");
                            PendingIntent refreshPlaylistIntent =
                                    PendingIntent.getService(
                                            this,       // context
                                            RequestCodes.next(), // request code
                                            loadIntent,    // intent
                                            0 // flags
                                    );
                            launchAudioIntent.putExtra(
                                    "com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                                    refreshPlaylistIntent
                            );

                            PendingIntent pendingAudioIntent = PendingIntent.getService(
                                    this,       // context
                                    requestCode, // request code
                                    launchAudioIntent,    // intent
                                    0 // flags
                            );

                            // With a bound cache service the download is queued directly;
                            // otherwise a DOWNLOAD intent with AUTOPLAY true and the pending play
                            // intent starts the cache service.
                            if (pendingAudioIntent != null) {
                                if (this.audioCacheService != null) {
                                    this.audioCacheService.enqueueDownload(selectedItem.uri, false, true, pendingAudioIntent);
                                } else {
                                    Intent downloadIntent =
                                            new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    this.getApplicationContext(),
                                                    AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingAudioIntent);
                                    startService(downloadIntent);
                                }
                                getEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_21f4d32cc9");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            // Download only: same downloadable, non-live test, without autoplay.
            case 12:
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    if (selectedItem != null) {

                        if (selectedItem.isDownloadable() && !selectedItem.type.isLive()) {

                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(selectedItem.uri);
                            } else {
                                Intent downloadIntent =
                                        new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                                null,
                                                this.getApplicationContext(),
                                                AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                }
                break;

            // Cancelling needs the bound cache service; when it is null nothing happens.
            case 13:
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    if (selectedItem != null) {
                        this.audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;

            // Resets stored progress to 0. For the current track of the playing list the service
            // also seeks to 0; in both cases the cache progress is cleared when the cache service
            // is bound, and the list is redrawn only when something changed.
            case 18:
                if (this.audioService != null && this.playlist != null) {

                    isCurrentTrack = (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index));

                    boolean refresh = false;

                    if (isCurrentTrack) {
                        refresh = true;
                        this.audioService.startPosition = 0;
                        this.audioService.setKeepPosition(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                        }
                    } else if (this.audioCacheService != null) {
                        refresh = true;
                        this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                    }

                    if (refresh) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy, through the bound service or with a DELETE intent when
            // unbound.
            case 19:
                if (this.playlist != null) {
                    AudioItem selectedItem = this.playlist.getItem(index);
                    if (selectedItem != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCached(selectedItem.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Known groups report the item as handled whether or not their action ran.
        return true;
    }

    /**
     * Records the pending action, then either performs it at once when storage permission is
     * already held, explains first through a dialog when a rationale should be shown, or asks
     * directly. The request code is the action type, so onRequestPermissionsResult knows what to
     * do with the answer.
     */
    private void requestStoragePermission(int type, int trackIndex) {
        this.pendingType = type;
        this.pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Only the positive button asks for the permission; the negative
                                // button and any other button drop the pending action.
                                switch (whichButton) {
                                    case Dialog.BUTTON_NEGATIVE:
                                        pendingType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                    case Dialog.BUTTON_POSITIVE:
                                        // The request code is pendingType, the value recorded
                                        // above unless something changed it while the dialog was
                                        // open.
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_21f4d32cc9.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingType);
                                        break;
                                    default:
                                        pendingType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingType = -1;
                                pendingTrackIndex = -1;
                            }
                        });

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Permission already held: the action runs now and the pending state is cleared; types
            // other than the three SET_ values fall through without action.
            switch (type) {
                case SET_RINGTONE:
                    setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case SET_NOTIFICATION:
                    setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case SET_ALARM:
                    setRingtoneFromItem(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingType = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * One click listener handles both buttons and switches on the button id; the cancel listener
     * covers dismissal by cancel, such as the back key.
     */
    private void showPermissionDialog(
            String message,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener);

        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Maps the request code back to a ringtone type and uses pendingTrackIndex from before the
     * request. An empty grantResults means the request was interrupted; the pending state is
     * cleared after every result, including codes handed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case SET_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(this.pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case SET_NOTIFICATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(this.pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case SET_ALARM: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(this.pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Records the pending action and offers the system screen where this app can be allowed to
     * change system settings; the outcome returns through onActivityResult with
     * REQUEST_WRITE_SETTINGS_PERMISSION.
     */
    private void requestWriteSettings(int type, int trackIndex) {
        this.pendingType = type;
        this.pendingTrackIndex = trackIndex;

        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case Dialog.BUTTON_NEGATIVE:
                                pendingType = -1;
                                pendingTrackIndex = -1;
                                break;
                            case Dialog.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: uri points the settings screen at this application
                                // package.
                                intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                                startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                                break;
                            default:
                                pendingType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Write-settings access became a per-app switch with API 23 (M); earlier versions report true.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ? Settings.System.canWrite(this)
                : true;
    }

    /**
     * Called when a lookup ends or is skipped. It clears the task and item at once, then posts to
     * the main thread to fill the dialog fields, swap the progress dialog for the info dialog and
     * mark it showing.
     */
    private void onTrackInfoLoaded(final AudioItem item, final LoadResult result) {
        this.trackInfoTask = null;
        this.trackInfoItem = null;

        if (handler != null) {

            handler.post(new Runnable() {
                @Override
                public void run() {

                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    // Identity comparison with LoadResult.empty() is how a failed or skipped
                    // lookup is recognised; the dialog then shows only the item title and
                    // description.
                    if (result == null || result == LoadResult.empty()) {
                        Audioplayer_1592590857_21f4d32cc9.this.trackInfoTitle = item.title;
                        Audioplayer_1592590857_21f4d32cc9.this.trackInfoShoutcast = "";
                    } else {
                        final String newLine = System.getProperty("line.separator");

                        if (result.getSongTitle().length() > 0) {
                            // Example: item title "Morning Show" and song title "Song" give
                            // "Morning Show", two line separators, then "Song".
                            Audioplayer_1592590857_21f4d32cc9.this.trackInfoTitle = item.title + newLine + newLine + result.getSongTitle();
                        } else {
                            Audioplayer_1592590857_21f4d32cc9.this.trackInfoTitle = item.title;
                        }

                        // Any non-zero status counts as online.
                        String status = getString(result.status != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline);

                        String currentListeners = getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);
                        String peakListeners = getString(R.string.metadata_peak_listeners, result.peakListeners);
                        String maxListeners = getString(R.string.metadata_max_listeners, result.maxListeners);
                        String bitrate = getString(R.string.metadata_bitrate, result.bitrate);

                        // The stream status block has five lines: online state, current and unique
                        // listeners, peak, maximum and bitrate, each formatted from string
                        // resources.
                        Audioplayer_1592590857_21f4d32cc9.this.trackInfoShoutcast = (status + newLine + currentListeners + newLine + peakListeners + newLine + maxListeners + newLine + bitrate);
                    }

                    // Artist, album and year are cleared here, so the info dialog hides those
                    // sections for every result shown through this method.
                    Audioplayer_1592590857_21f4d32cc9.this.trackInfoArtist = "";
                    Audioplayer_1592590857_21f4d32cc9.this.trackInfoAlbum = "";
                    Audioplayer_1592590857_21f4d32cc9.this.trackInfoYear = "";
                    Audioplayer_1592590857_21f4d32cc9.this.trackInfoDescription = item.description;
                    Audioplayer_1592590857_21f4d32cc9.this.trackInfoScrollY = 0;
                    Audioplayer_1592590857_21f4d32cc9.this.showingTrackInfo = true;

                    showDialog(DIALOG_AUDIO_TRACK_INFO);

                    isNewStatusText(item.uri);
                }
            });
        }
    }

    /**
     * Returns true when html is non-null and differs from lastBadHtml. Example: after a stream uri
     * failed with an HTTP error, the same uri gives false and the next lookup is skipped; null
     * also gives false.
     */
    private boolean isNewStatusText(String html) {
        if (html == null) {
            return false;
        }
        return !html.equals(this.lastBadHtml);
    }

    /**
     * Managed dialogs: Activity calls this once per id until removeDialog, then onPrepareDialog
     * before every show. Removing DIALOG_GETTING_TRACK_INFO after each lookup makes the next
     * request build a new progress dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;

        switch (id) {
            case DIALOG_AUDIO_TRACK_INFO: {
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its children.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                // Both OK and cancel clear showingTrackInfo, so the flag saved afterwards no
                // longer asks for the content.
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView)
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
            }
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling while a task runs stops it and removes the dialog, so the next
                // request recreates it and starts a fresh lookup; cancelling without a task
                // changes nothing here.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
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

    /**
     * For the info dialog, each field section is hidden when its text is null or empty. For the
     * progress dialog, this starts the lookup that will replace it: a StreamInfoTask2 for live
     * streams, an AssetInfoTask for bundled files, or a StreamInfoTask otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Fill in the dialog content before it is shown
        switch (id) {
            case DIALOG_AUDIO_TRACK_INFO:
                // Leaves the view untouched when showingTrackInfo is false or no view was
                // inflated.
                if (!this.showingTrackInfo || this.trackInfoView == null) {
                    return;
                }
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty title shows the track_has_no_title text instead, whereas each
                    // section below is hidden as a whole when its text is empty.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleView.setText(this.trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Each section has a heading, a divider line and a text view, and all three switch
                // between VISIBLE and GONE together.
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(this.trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumView != null) {
                        albumView.setText(this.trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumView != null) {
                        albumView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearView != null) {
                        yearView.setText(this.trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearView != null) {
                        yearView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setText(this.trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastView != null) {
                        shoutcastView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(this.trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        // The scroll is posted so it runs after the new description has been laid
                        // out; scrolling at once would work against the old content height.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, Audioplayer_1592590857_21f4d32cc9.this.trackInfoScrollY);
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
                    if (descriptionView != null) {
                        descriptionView.setVisibility(View.GONE);
                    }
                }

                break;
            case DIALOG_GETTING_TRACK_INFO:
                // The lookup uses the item captured here; with no item the progress dialog is
                // removed by a posted call, after showDialog has finished with it.
                final AudioItem item = this.trackInfoItem;
                if (item != null) {
                    // Live items use StreamInfoTask2 unless their uri matches the last bad one, in
                    // which case an empty result is shown at once.
                    if (item.type.isLive()) {
                        if (isNewStatusText(item.uri)) {
                            this.trackInfoItem = item;

                            final StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                                @Override
                                public void onResult(final LoadResult result) {
                                    if (result != null && result != LoadResult.empty()) {
                                        lastBadHtml = null;

                                        onTrackInfoLoaded(item, result);
                                        return;
                                    }

                                    // Track info request failed
                                    onTrackInfoLoaded(item, LoadResult.empty());
                                }

                                @Override
                                public void onError(String html, int code) {
                                    // Not after a failed connection, which may work later.
                                    if (code == StreamInfoTask2.ERROR_HTTP || code == StreamInfoTask2.ERROR_NO_METADATA) {
                                        lastBadHtml = html;
                                    }
                                }
                            };

                            // The task is stored before execute so the progress dialog's cancel
                            // listener can stop it.
                            StreamInfoTask2 shoutcastTask = new StreamInfoTask2(listener);
                            this.trackInfoTask = shoutcastTask;
                            shoutcastTask.execute(new String[]{item.uri});
                            return;
                        }

                        // Track info request failed before
                        onTrackInfoLoaded(item, LoadResult.empty());
                        return;
                    }

                    // Non-live items share one listener and use AssetInfoTask for bundled files or
                    // StreamInfoTask for anything else.
                    this.trackInfoItem = item;
                    final StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                        @Override
                        public void onResult(LoadResult result) {
                            if (result != null && result != LoadResult.empty()) {
                                lastBadHtml = null;

                                onTrackInfoLoaded(item, result);
                                return;
                            }

                            // Track info request failed
                            onTrackInfoLoaded(item, LoadResult.empty());
                        }

                        @Override
                        public void onError(String html, int code) {
                            // Not after a failed connection, which may work later.
                            if (code == StreamInfoTask2.ERROR_HTTP || code == StreamInfoTask2.ERROR_NO_METADATA) {
                                lastBadHtml = html;
                            }
                        }
                    };

                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        this.trackInfoTask = assetTask;
                        try {
                            // Open the audio file from assets
                            String fileName = item.uri;
                            // The playlist folder, when set, prefixes the asset name. Example:
                            // folder "music" and uri "a.mp3" open "music/a.mp3".
                            String dirName = (this.playlist != null) ? this.playlist.folder : null;
                            if (dirName != null && !"".equals(dirName)) {
                                fileName = dirName + "/" + fileName;
                            }
                            // openFd throws an IOException for a missing or compressed asset; the
                            // catch clears the lookup and posts an empty result so the progress
                            // dialog still closes.
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
                        } catch (IOException e) {
                            e.printStackTrace();

                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (handler != null) {
                                handler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                onTrackInfoLoaded(item, LoadResult.empty());
                                            }
                                        });
                            }
                        }
                        return;
                    }

                    StreamInfoTask streamTask = new StreamInfoTask(listener);
                    this.trackInfoTask = streamTask;
                    streamTask.execute(new String[]{item.uri});
                    return;
                }

                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the write-settings screen: if access is now granted and an action is pending,
        // the storage permission step follows; otherwise the pending action is dropped.
        if (requestCode == REQUEST_WRITE_SETTINGS_PERMISSION) {
            if (canWriteSettings()) {
                if (pendingType != -1 && pendingTrackIndex != -1) {
                    requestStoragePermission(pendingType, pendingTrackIndex);
                }
            } else {
                pendingType = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Treats the device as having a phone unless a TelephonyManager exists and reports
     * PHONE_TYPE_NONE; a null manager counts as phone-capable.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean atLeastGsmOrCdma = true;
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            atLeastGsmOrCdma = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return atLeastGsmOrCdma;
    }

    /**
     * True only when the external storage state is MEDIA_MOUNTED, so a read-only mount gives
     * false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks in order: mounted external storage, a playlist, a valid item, not live, and phone
     * hardware for the ringtone type, each failure showing a toast. On success the item, folder
     * and type go to SetRingtoneService, whose result comes back to SetRingtoneReceiver.
     */
    private void setRingtoneFromItem(int trackIndex, int type) {
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem selectedItem = (this.playlist.isValidIndex(trackIndex))
                        ? this.playlist.getItem(trackIndex)
                        : null;

                if (selectedItem != null) {
                    if (selectedItem.type.isLive()) {
                        String toastText = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                        Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    final Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                    ringtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", selectedItem);
                    ringtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                    ringtoneIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(ringtoneIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String toastText = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws, so callers pass only
     * the three types used here.
     */
    private String getRingtoneTypeName(int type) {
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

    /**
     * Formats the share text. Example: title "Song", artist "A" and album "B" give "Song (A, B)";
     * with only a year the brackets hold just the year; stream items gain a space and the uri. An
     * item without a title uses its uri, and the result is wrapped in the listening_to string even
     * when empty.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";

        if (item != null) {
            String trackName = item.title;
            if (trackName != null && trackName.length() > 0) {
                final String artist = item.artist;
                final String album = item.album;
                final String year = item.year;
                final boolean haveArtist = (artist != null && artist.length() > 0);
                final boolean haveAlbum = (album != null && album.length() > 0);
                final boolean haveYear = (year != null && year.length() > 0);

                if (haveArtist || haveAlbum || haveYear) {
                    text = trackName + " (";
                    if (haveArtist) {
                        text += artist;
                        if (haveAlbum) {
                            text += ", " + album;
                        }
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveAlbum) {
                        text += album;
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveYear) {
                        text += year;
                    }
                    text += ")";
                } else {
                    text = trackName;
                }

                if (item.isStream()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.uri;
                }
            } else {
                final String audioUri = item.uri;
                if (audioUri != null && audioUri.length() > 0) {
                    text = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Handles the control buttons. Play and pause go to the service whenever it exists; prev and
     * next go to the service only while it plays this list, and otherwise just move the local
     * current index and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();

            if (id == R.id.play) {
                if (this.audioService != null) {
                    // Play makes the service adopt this list and starts at the local current
                    // index, or at 0 without a list.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startPosition = 0;

                    Intent intent = new Intent(this.audioService.getPlayAction(), null, Audioplayer_1592590857_21f4d32cc9.this, this.audioService.getClass());
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_21f4d32cc9");
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getPauseAction(), null, Audioplayer_1592590857_21f4d32cc9.this, this.audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, Audioplayer_1592590857_21f4d32cc9.this, this.audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingPlaylist()) {
                    Intent intent = new Intent(this.audioService.getPreviousAction(), null, Audioplayer_1592590857_21f4d32cc9.this, this.audioService.getClass());
                    startService(intent);
                } else {
                    if (this.playlist != null) {
                        this.playlist.previous();
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    Intent intent = new Intent(this.audioService.getNextAction(), null, Audioplayer_1592590857_21f4d32cc9.this, this.audioService.getClass());
                    startService(intent);
                } else {
                    if (this.playlist != null) {
                        this.playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new state.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                final Playlist.RepeatMode mode = getRepeatMode();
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
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Expands the refresh item's action view when the item exists, and otherwise sets
     * startProgressWhenReady so onCreateOptionsMenu starts it later.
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
     * Collapses the refresh view if present and clears any deferred start.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Redraws seek bar, times, title and play state from the service when it plays this list, and
     * otherwise resets everything to the no_track state. The seek bar is looked up on every call,
     * which also restores it after onStop cleared it.
     */
    private void refreshPlaybackUi() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);

                // The seek bar's maximum is the track duration, so positions from getPosition and
                // POSITION_CHANGED share its unit.
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());

                    // Get most recent updated values directly from service.
                    if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    // A value of -1 from getPosition or getDuration is shown as 0:00.
                    int seekPosition = this.audioService.getPosition();
                    if (seekPosition != -1) {
                        this.seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // Starts the once-per-second progressUpdater only while playing; Playing
                    // broadcasts call this method again.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // update seek position when user drags the seek bar
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // User drags update the time label in every case, but seek the service only
                    // while it plays this list.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && Audioplayer_1592590857_21f4d32cc9.this.audioService != null) {
                            if (Audioplayer_1592590857_21f4d32cc9.this.isPlayingPlaylist()) {
                                Audioplayer_1592590857_21f4d32cc9.this.audioService.seekTo(progress);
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
                // setPlayPauseState repeats the isPlayingPlaylist check itself.
                setPlayPauseState(this.audioService.isPlaying());
            } else {
                // Reset state: bar disabled at 0, play button shown, both times 0:00, title
                // no_track and blinking stopped.
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                setPlayPauseState(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTitleBlink();

                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks the manager to load the saved playlist file with maxAge as the limit; the answer comes
     * back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent =
                new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_21f4d32cc9.PlaylistManager.action.LOAD",
                        null,
                        this,
                        Audioplayer_1592590857_21f4d32cc9_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_21f4d32cc9_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The intent carries only the file name, so the list to save is handed over through
     * setCurrentPlaylist first.
     */
    private void savePlaylist() {
        Intent intent =
                new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_21f4d32cc9.PlaylistManager.action.SAVE",
                        null,
                        this,
                        Audioplayer_1592590857_21f4d32cc9_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_21f4d32cc9_playlist.json");
        Audioplayer_1592590857_21f4d32cc9_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Shows pause while this list is playing and play otherwise; isPlaying alone is not enough,
     * since the service must also hold this list.
     */
    private void setPlayPauseState(boolean isPlaying) {
        boolean playing = (isPlaying && this.isPlayingPlaylist());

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
     * SHUFFLE keeps the current icon tinted primary; SEQUENTIAL and anything else reset the icon
     * and tint it secondary.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        final ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK gets the repeat-one icon and ALL_TRACKS the plain icon, both tinted primary; OFF
     * and anything else use the plain icon tinted secondary.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Creates the toast lazily with empty text, then swaps in each message; null or empty messages
     * are ignored.
     */
    private void showToast(String message) {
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
     * The three text setters find their view on first use and keep it; onStop clears
     * trackTitleView so setTrackTitle looks it up again.
     */
    private void setTotalTime(String time) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view cannot be found, so the text still reaches the
        // saved state.
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Acts only when currentTimeView exists, and leaves the view visible so stopping mid-blink
     * does not hide the time.
     */
    private void stopTitleBlink() {
        if (this.titleBlinker != null && this.currentTimeView != null) {
            this.titleBlinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the cache service is bound, the name is non-empty and a file exists at the path
     * the service gives for it.
     */
    private boolean cachedFileExists(String fileName) {
        return this.audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(this.audioCacheService.getFilePath(fileName)).exists();
    }

    // Hands a freshly loaded playlist to the service, keeping the playing track's position.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            // With no list on the service, the new list is assigned directly without index
            // matching.
            Playlist playlistOnService = this.audioService.getPlaylist();
            if (playlistOnService != null) {
                Playlist.isLoggingEnabled();
                // At its call sites this.playlist already is newPlaylist, so this asks whether the
                // service holds the new instance; if so, only the state is copied.
                if (!playlistOnService.isSameInstance(this.playlist)) {
                    // A different list on the service is left untouched, and the method returns
                    // without assigning.
                    if (!playlistOnService.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // Get index of current playing track on the new list.
                    int serviceCurrentIndex = playlistOnService.getCurrentIndex();
                    // The service's index is trusted only when the item there matches the item it
                    // is playing; otherwise the playing item is searched in the new list, first as
                    // an item and then by uri. Example: the playing track sits at 3 in the old
                    // list and at 5 in the new one, so the new list's current index becomes 5.
                    if (serviceCurrentIndex == -1 || !AudioItem.areSame(playlistOnService.getItem(serviceCurrentIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            serviceCurrentIndex = newPlaylist.indexOf(currentItem);
                            if (serviceCurrentIndex == -1) {
                                serviceCurrentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            serviceCurrentIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(serviceCurrentIndex)) {
                        newPlaylist.setCurrentIndex(serviceCurrentIndex);
                    }
                }

                // Match the playback state.
                newPlaylist.playerState = this.audioService.getState();
            }

            // Assign the new playlist to the service.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startPosition = 0;
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Background reconciliation of cache records with files on disk and with current playback;
     * doInBackground returns whether any record changed, and onPostExecute redraws the rows unless
     * cancelled. The activity field must be set before execute, since doInBackground reads it at
     * once.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1592590857_21f4d32cc9 activity;

        @Override
        protected final void onPostExecute(Object result) {
            Boolean update = (Boolean) result;

            // Runs on the main thread; the result is unboxed from the Boolean that doInBackground
            // returns.
            if (!this.isCancelled() && update && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean needsUIUpdate = false;

            if (currentPlaylist != null && activity.audioCacheService != null) {
                // Both flags read the same CacheSettings.isEnabled value, so the file checks and
                // queued downloads follow one setting.
                final boolean offlineMode = CacheSettings.isEnabled();
                final boolean enabled = CacheSettings.isEnabled();

                int trackCount;
                String trackUri;

                if (activity.audioService != null) {

                    // When the service plays another list, currentTrack is an empty item, so no
                    // row counts as the current track.
                    final boolean playingCurrentList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    final AudioItem currentTrack = (playingCurrentList)
                            ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();

                    // trackCount is taken once before the loop, and the loop stops early when the
                    // task is cancelled.
                    trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {

                        final AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {

                            trackUri = item.uri;

                            final boolean isCurrentTrack = item.isSameTrack(currentTrack);

                            // Only tracks with a cache record are reconciled here; a track without
                            // one can still be marked below if it is playing.
                            if (activity.audioCacheService.isInMap(trackUri)) {

                                final CacheItem cacheItem = activity.audioCacheService.getItem(trackUri);

                                // A partial download loses its flag when its file is gone or the
                                // setting is off. A finished download keeps its flag when the file
                                // exists and otherwise drops back to NONE. Example: a DOWNLOADED
                                // record whose file was deleted becomes NONE and the rows are
                                // redrawn.
                                if (cacheItem.partial) {
                                    final boolean fileExists = offlineMode && activity.cachedFileExists(cacheItem.fileName);
                                    if (!(fileExists)) {
                                        activity.audioCacheService.setFlag(trackUri, false);
                                        needsUIUpdate = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    final boolean fileExists = offlineMode && activity.cachedFileExists(cacheItem.fileName);
                                    if (fileExists) {
                                        activity.audioCacheService.setFlag(trackUri, true);
                                    } else {
                                        activity.audioCacheService.setState(trackUri, CacheItem.CacheState.NONE);
                                    }

                                    needsUIUpdate = true;
                                }

                                final CacheItem.CacheState state = cacheItem.state;
                                // A QUEUED record starts downloading when the setting is on and
                                // the item is downloadable and not live.
                                if (enabled &&
                                        state == CacheItem.CacheState.QUEUED) {

                                    // Only downloadable, non-live items are queued for download
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    // A PLAYING or STREAMING mark becomes STOPPED unless this is
                                    // the current track of the list the service plays.
                                    if (!(playingCurrentList) ||
                                            !(isCurrentTrack)) {
                                        activity.audioCacheService.setState(trackUri, CacheItem.CacheState.STOPPED);
                                        needsUIUpdate = true;
                                    }
                                }
                            }
                            // The current track's record follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused; a stopped service leaves it
                            // alone.
                            if (playingCurrentList &&
                                    isCurrentTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        // Stream.
                                        activity.audioCacheService.setState(trackUri, CacheItem.CacheState.STREAMING);
                                        needsUIUpdate = true;
                                    } else {
                                        // Playing.
                                        activity.audioCacheService.setState(trackUri, CacheItem.CacheState.PLAYING);
                                        needsUIUpdate = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    // Paused.
                                    activity.audioCacheService.setState(trackUri, CacheItem.CacheState.PAUSED);
                                    needsUIUpdate = true;
                                }
                            }
                        }
                    }

                } else {
                    // Without a service only the file checks run, and playing marks are not
                    // touched.
                    trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount && !isCancelled(); i++) {

                        final AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {

                            trackUri = item.uri;

                            if (activity.audioCacheService.isInMap(trackUri)) {

                                final CacheItem cacheItem = activity.audioCacheService.getItem(trackUri);

                                if (cacheItem.partial) {
                                    final boolean fileExists = offlineMode && activity.cachedFileExists(cacheItem.fileName);
                                    if (!(fileExists)) {
                                        activity.audioCacheService.setFlag(trackUri, false);
                                        needsUIUpdate = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    final boolean fileExists = offlineMode && activity.cachedFileExists(cacheItem.fileName);
                                    if (fileExists) {
                                        activity.audioCacheService.setFlag(trackUri, true);
                                    } else {
                                        activity.audioCacheService.setState(trackUri, CacheItem.CacheState.NONE);
                                    }

                                    needsUIUpdate = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                final AudioCacheService cacheService = activity.audioCacheService;
            }

            return needsUIUpdate;
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Applies results from this screen's playlist manager: loaded or expanded lists replace the
     * local list and are synced to the service, a missing saved list triggers expansion, and an
     * expansion error ends the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_21f4d32cc9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Computed before the playlist field is replaced, so isSamePlaylist checks against the old
                // list. Only a service that holds no list or the old list receives the new one.
                boolean reassign = (Audioplayer_1592590857_21f4d32cc9.this.audioService != null)
                        ? (Audioplayer_1592590857_21f4d32cc9.this.audioService.getPlaylist() == null || Audioplayer_1592590857_21f4d32cc9.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1592590857_21f4d32cc9.this.playlist))
                        : false;

                // Modes are read before the list is replaced, so the stored preference, or the old
                // list's mode, carries onto the new list.
                Playlist.RepeatMode repeatMode =
                        Audioplayer_1592590857_21f4d32cc9.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode =
                        Audioplayer_1592590857_21f4d32cc9.this.getShuffleMode();

                // Give us the fresh playlist.
                Playlist newPlaylist =
                        Audioplayer_1592590857_21f4d32cc9_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {

                    // Assign the new playlist.
                    Audioplayer_1592590857_21f4d32cc9.this.playlist = newPlaylist;

                    // Set shuffle and repeat modes.
                    Audioplayer_1592590857_21f4d32cc9.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1592590857_21f4d32cc9.this.playlist.shuffleMode = shuffleMode;

                    // syncServicePlaylist may already give the new list to the service; reassign
                    // may give it again below to a service that held the old list.
                    syncServicePlaylist(Audioplayer_1592590857_21f4d32cc9.this.playlist);

                    // Refresh UI with the new playlist
                    refreshPlaylistAdapter();

                    // Update Shuffle and Repeat indicators.
                    updateShuffleIndicator(Audioplayer_1592590857_21f4d32cc9.this.getShuffleMode());
                    updateRepeatIndicator(Audioplayer_1592590857_21f4d32cc9.this.getRepeatMode());

                    // A freshly loaded list is written back through the manager.
                    savePlaylist();

                    // Assign as new playlist on audio service.
                    if (reassign) {
                        Audioplayer_1592590857_21f4d32cc9.this.audioService.setPlaylist(Audioplayer_1592590857_21f4d32cc9.this.playlist);
                        Audioplayer_1592590857_21f4d32cc9.this.audioService.startPosition = 0;
                    }

                    // Update PlaybackUi on the activity.
                    refreshPlaybackUi();

                    // Start the blink timer if this playlist is paused.
                    if (Audioplayer_1592590857_21f4d32cc9.this.audioService != null && isPlayingPlaylist()
                            && Audioplayer_1592590857_21f4d32cc9.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (Audioplayer_1592590857_21f4d32cc9.this.titleBlinker != null) {
                            Audioplayer_1592590857_21f4d32cc9.this.titleBlinker.start();
                        }
                    }
                }

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_21f4d32cc9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // No usable saved list, so the resource arrays are expanded instead.
                expandPlaylist();

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_21f4d32cc9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same replacement steps as PLAYLIST_LOADED, but without a save, since the expand
                // request asked the manager to save, and without the redraw and blink steps; the
                // refresh animation stops whether or not a list arrived.
                boolean reassign = (Audioplayer_1592590857_21f4d32cc9.this.audioService != null)
                        ? (Audioplayer_1592590857_21f4d32cc9.this.audioService.getPlaylist() == null || Audioplayer_1592590857_21f4d32cc9.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1592590857_21f4d32cc9.this.playlist))
                        : false;

                Playlist.RepeatMode repeatMode =
                        Audioplayer_1592590857_21f4d32cc9.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode =
                        Audioplayer_1592590857_21f4d32cc9.this.getShuffleMode();

                // Give us the fresh playlist.
                Playlist newPlaylist =
                        Audioplayer_1592590857_21f4d32cc9_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {

                    // Assign the new playlist.
                    Audioplayer_1592590857_21f4d32cc9.this.playlist = newPlaylist;

                    // Set shuffle and repeat modes.
                    Audioplayer_1592590857_21f4d32cc9.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1592590857_21f4d32cc9.this.playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(Audioplayer_1592590857_21f4d32cc9.this.playlist);

                    // Refresh UI with the new playlist
                    refreshPlaylistAdapter();

                    // Update Shuffle and Repeat indicators.
                    updateShuffleIndicator(Audioplayer_1592590857_21f4d32cc9.this.getShuffleMode());
                    updateRepeatIndicator(Audioplayer_1592590857_21f4d32cc9.this.getRepeatMode());

                    if (reassign) {
                        Audioplayer_1592590857_21f4d32cc9.this.audioService.setPlaylist(Audioplayer_1592590857_21f4d32cc9.this.playlist);
                        Audioplayer_1592590857_21f4d32cc9.this.audioService.startPosition = 0;
                    }
                }

                // Disable refresh bar.
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_21f4d32cc9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_21f4d32cc9.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra holds a PlaylistStatus name, and valueOf throws for any other
                // text. Only ERROR_EXPANDING changes the screen, by stopping the refresh
                // animation.
                final String error = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (error != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(error);
                    switch (status) {
                        case ERROR_LOADING:
                            break;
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

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Mirrors service broadcasts onto the controls, but only while the service plays this screen's
     * list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            // This also drops every broadcast while audioService is null, for example before the
            // bind connects.
            if (!Audioplayer_1592590857_21f4d32cc9.this.isPlayingPlaylist())
                return;

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                final String stateString = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlaybackState name; valueOf throws on a null or
                // unknown value.
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    // Preparing shows the pause button, the new now-playing title, and resets bar
                    // and time to zero.
                    case Preparing:
                        if (Audioplayer_1592590857_21f4d32cc9.this.audioService != null) {
                            setTrackTitle(Audioplayer_1592590857_21f4d32cc9.this.audioService.getNowPlayingText());
                        }
                        setPlayPauseState(true);
                        stopTitleBlink();
                        if (Audioplayer_1592590857_21f4d32cc9.this.seekBar != null) {
                            Audioplayer_1592590857_21f4d32cc9.this.seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // Playing does a full refresh, which also restarts the progress loop.
                    case Playing:
                        refreshPlaybackUi();
                        setPlayPauseState(true);
                        stopTitleBlink();
                        break;
                    // Paused starts the blinking time display.
                    case Paused:
                        setPlayPauseState(false);
                        if (Audioplayer_1592590857_21f4d32cc9.this.titleBlinker != null) {
                            Audioplayer_1592590857_21f4d32cc9.this.titleBlinker.start();
                        }
                        break;
                    // Stopped resets bar, time and buttons, and blanks the title unless it already
                    // reads no_track.
                    case Stopped:
                        if (Audioplayer_1592590857_21f4d32cc9.this.seekBar == null) {
                            Audioplayer_1592590857_21f4d32cc9.this.seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (Audioplayer_1592590857_21f4d32cc9.this.seekBar != null) {
                            Audioplayer_1592590857_21f4d32cc9.this.seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        setPlayPauseState(false);
                        stopTitleBlink();
                        if (Audioplayer_1592590857_21f4d32cc9.this.statusText != null && !Audioplayer_1592590857_21f4d32cc9.this.statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after each state broadcast so the adapter can show the new
                // state.
                RecyclerView.Adapter adapter = Audioplayer_1592590857_21f4d32cc9.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                // Skipped while seekBar is null, such as after onStop.
                if (Audioplayer_1592590857_21f4d32cc9.this.seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    Audioplayer_1592590857_21f4d32cc9.this.seekBar.setProgress(seekPosition); // Main seek bar
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty text shows no_track. While the service is stopped, a non-empty text
                // blanks the title unless it already reads no_track.
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (Audioplayer_1592590857_21f4d32cc9.this.audioService != null) {
                    if (Audioplayer_1592590857_21f4d32cc9.this.audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (Audioplayer_1592590857_21f4d32cc9.this.statusText != null && !Audioplayer_1592590857_21f4d32cc9.this.statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // An error message replaces the title line.
                final String error = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
