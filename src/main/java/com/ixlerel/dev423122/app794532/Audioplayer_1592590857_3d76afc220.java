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

import com.ixlerel.dev423122.app794532.Playlist.ShuffleMode;
import com.ixlerel.dev423122.app794532.Playlist.RepeatMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own button click listener, row click listener and row context-menu listener,
 * so the adapter, built with this three times, routes every row event back here.
 */
public class Audioplayer_1592590857_3d76afc220 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    private static boolean sFirstRun = true;
    /**
     * Static, so one checker is shared by every instance; isParentReachable passes it this
     * activity and the "material" key.
     */
    private static ParentChecker parentChecker = new ParentChecker();
    /**
     * Handed to AppLabels.getLabel to build the fallback share text when no track description is
     * available.
     */
    int sourceIconRes = -1;
    private LocalBroadcastManager broadcastManager;
    /**
     * Root view of the track-info dialog, inflated once by onCreateDialog(2); onPrepareDialog
     * fills its children and onSaveInstanceState reads the scroll offset from it.
     */
    private View trackInfoView;
    /**
     * Vertical offset of the dialog's ScrollView: saved only while the dialog shows, reset to 0
     * for each new result, and reapplied by a posted scrollTo in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo strings are the texts the track-info dialog shows. onTrackInfoLoaded fills
     * them, onPrepareDialog hides any section whose string is null or empty, and all six travel
     * through the saved-instance bundle so a recreated dialog shows the same content.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose details are being fetched for the progress dialog. It is set from the context
     * menu and cleared by onTrackInfoLoaded or a cancel; onCreate treats a restored non-null value
     * as a fetch that was cut off by recreation.
     */
    AudioItem trackInfoItem;
    /**
     * Background fetch that ends in onTrackInfoLoaded; cancelled in onDestroy and when the
     * progress dialog is cancelled.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Volatile, so a write on one thread is seen by readers on others. isNewHtml compares a live
     * track's uri with it, and an equal uri skips the network query in onPrepareDialog.
     */
    volatile String lastHtml;
    /**
     * True when Playlist.isExpandable reports that the track resource arrays must go through the
     * playlist manager service; it decides whether onStop saves the playlist to a file and whether
     * onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * Asks for track 0 to start as soon as both the playlist and the bound service exist;
     * whichever of onServiceConnected and refreshAdapter sees both first consumes the request.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The options-menu refresh item, or null before the menu exists or when needRefreshAction
     * removed it; showRefreshItem falls back to startProgressWhenReady while it is null.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh-progress request made before the menu existed; onCreateOptionsMenu
     * applies it once the item is found, and the flag survives recreation through the saved
     * bundle.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item at all; it becomes true only when the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is meant to be open. The OK and cancel handlers clear it;
     * when it is restored as true, onCreate requests the playlist with a max age of 0 instead of
     * one day.
     */
    boolean showingTrackInfo;
    /**
     * The playlist shown in the list. It can be replaced by the service's own instance in
     * onServiceConnected or by a newly loaded one in PlaylistManagerReceiver, so code should
     * re-read the field rather than keep a copy.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private MetadataTask pendingTask;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * A ringtone request waiting on permissions: type 1 is ringtone, 2 notification sound, 3
     * alarm, with the playlist position in pendingItemIndex; -1 means nothing pending. The type
     * doubles as the runtime-permission request code, which is how onRequestPermissionsResult maps
     * an answer back to a sound type.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One reused Toast, so showToast replaces the visible text instead of queueing several
     * messages.
     */
    private Toast toast = null;
    /**
     * Recomputed by applyColorTheme: primaryColor tints the main controls and the active shuffle
     * or repeat indicator, secondaryColor the inactive ones.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int toolbarColor;
    /**
     * serviceBound becomes true in onServiceConnected, while bindRequested becomes true as soon as
     * bindService is called, so onStart does not issue a second bind while the first connection is
     * still pending. onStop resets both after unbinding.
     */
    private boolean serviceBound = false;

    private boolean bindRequested = false;

    private AudioService audioService;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = false;
    private boolean showShareAsAction = false;
    /**
     * Visibility the elapsed-time label takes on the next blink tick.
     */
    private boolean blinkState = false;

    /**
     * Created while the activity is constructed on the main thread, so posts through it run there;
     * used to move track-info results onto the UI thread.
     */
    private final Handler handler = new Handler();

    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled and dropped in onStop.
     */
    private Audioplayer_1592590857_3d76afc220.PlaylistCacheSyncTask cacheSyncTask;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. It is saved
     * across recreation and compared with the no_track string to decide when the title may be
     * overwritten or blanked.
     */
    private String statusText;
    /**
     * Display rotation captured once in onCreate.
     */
    private int displayRotation = -1;
    private boolean cacheBound;
    /**
     * Bound cache service, non-null only between its connection and onStop; menu actions fall back
     * to starting AudioCacheService with an intent while it is null.
     */
    private AudioCacheService audioCacheService;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh start; -1
     * means none, and it returns to -1 once consumed so the same launch never plays twice.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Connecting reconciles the service's playlist with this screen's and may auto-play;
     * disconnecting only clears the bound flag.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder carries a reference to the service; the checks below allow the resulting
            // service to be null.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // Refreshes the seek bar, times, title and play/pause buttons from the service before
            // the playlist handover below.
            updatePlayerState();

            // A service paused on this screen's playlist shows a blinking elapsed time, the same
            // cue the Paused broadcast uses.
            if (audioService != null && isPlayingOwnPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused)
            {
                if (blinkTask != null) blinkTask.start();
            }

            // Three cases: a service with no tracks receives this playlist from position 0; a
            // service with the same content is kept, and the activity adopts the service's
            // instance so both share the current index and state, with the adapter switched to it;
            // a service playing another playlist is left alone.
            if (playlist != null && audioService != null)
            {
                Playlist p = audioService.getPlaylist();
                if (p == null || p.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                }
                else
                {
                    if (playlist.isSamePlaylist(p))
                    {
                        playlist = p;

                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) adapter.setPlaylist(p);
                    }
                }

                // Computed after the handover, so it is true in the empty-service case. Auto-play
                // never interrupts a playing service: it starts only when the service is stopped,
                // or paused on different content. Example: launched with AutoPlayTrack 3 while the
                // service is paused on another list, track 3 starts; if the service is playing,
                // nothing starts.
                boolean sameContent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (autoPlayTrackIndex >= 0)
                {
                    if (audioService.isStopped() || (audioService.isPaused() && !sameContent))
                        playTrack(autoPlayTrackIndex);
                    // The request is consumed even when nothing played, so a later rebind cannot
                    // replay it.
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    if (audioService.isStopped() || (audioService.isPaused() && !sameContent))
                        playTrack(0);
                    autoPlayPending = false;
                }
            }

            // The indicators follow the stored preferences rather than the service's playlist.
            updateShuffleIcon(getPlaylistMode());

            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName className)
        {
            // Only the flag is cleared; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    /**
     * On connect the cache service is pointed at one data file by fixed name and told to start
     * loading another, also by fixed name.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;

            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_3d76afc220_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName className)
        {
            cacheBound = false;
            // Any pending metadata task is dropped together with the binding.
            pendingTask = null;
        }
    };

    /**
     * Each tick flips the elapsed-time label between visible and invisible; the interval belongs
     * to BlinkTimer. Example: with blinkState false the label is hidden and the flag becomes true,
     * so the next tick shows it again.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable()
    {
        @Override
        public final void run()
        {
            // setCurrentTime looks this view up lazily, so it can still be null on early ticks.
            if (timeCurrentView != null)
            {
                if (blinkState)
                    timeCurrentView.setVisibility(View.VISIBLE);
                else
                    timeCurrentView.setVisibility(View.INVISIBLE);

                blinkState = !blinkState;
            }
        }
    });

    /**
     * Moves the seek bar and elapsed time to the service's position, then re-posts itself on the
     * seek bar every 1000 ms while the service reports playing. The chain ends on the first tick
     * after playback stops, and updatePlayerState starts it again.
     */
    private Runnable progressRunnable = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null && seekBar != null)
            {
                int progress = audioService.getPosition();
                // A position of -1 means the service has none to report; the label then shows
                // 0:00.
                if (progress != -1)
                {
                    seekBar.setProgress(progress);
                    setCurrentTime(TimeFormatter.format(progress));
                }
                else
                {
                    seekBar.setProgress(progress);
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying())
                    seekBar.postDelayed(progressRunnable, 1000);
            }
        }
    };

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Class names of the screens that may act as parent, read from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1592590857_3d76afc220_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    /**
     * A swatch of -1 means none, so the controls bar keeps its layout background. The text colour
     * is forwarded either way, and applyColorTheme treats -1 as a request to use the theme's
     * primary colour.
     */
    @Override
    protected void onToolbarSwatchReady(int swatch, int textColor)
    {
        if (swatch != -1)
        {
            toolbarColor = swatch;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) musicControls.setBackgroundColor(toolbarColor);
        }
        applyColorTheme(textColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must exist before onStart registers the three receivers with it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_3d76afc220_activity_title);

        // The controls bar starts as a ViewStub that is swapped for the music_controls layout;
        // with NO_ID the inflated root keeps the id from its own layout rather than one supplied
        // by the stub. If inflation yields no view, the stub is hidden.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null)
        {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View stubView = viewStub.inflate();
            if (stubView == null) viewStub.setVisibility(View.GONE);
        }

        // Buttons are cached in fields and any of them may be absent from the layout, hence the
        // null checks; setPlayPauseVisible reuses the cached play and pause pair.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
        if (previousButton != null)
            previousButton.setOnClickListener(this);

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            repeatButton.setOnClickListener(this);


        // Set when a track-info fetch was in progress at recreation; together with
        // showingTrackInfo it forces a max age of 0 on the playlist load below.
        boolean trackInfoRotated = false;
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The RecyclerView's own size does not depend on its rows, which lets it skip a full
        // relayout when the adapter changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);



        if (savedInstanceState != null)
        {
            // Restores the dialog texts and flags; statusText goes straight to the title so the
            // text survives rotation before the service reconnects.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) trackInfoRotated = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, never on recreation, so rotating the
        // device does not trigger auto-play again.
        if (intent != null && savedInstanceState == null)
        {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            autoPlayPending = intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // While the playlist manager is already loading or expanding, no new load starts and
        // playlist stays null; the pending result reaches PlaylistManagerReceiver later.
        boolean playlistManagerBusy = Audioplayer_1592590857_3d76afc220_PlaylistManager.isLoadingOrExpanding(this);
        if (!playlistManagerBusy)
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_3d76afc220_track_types,
                    R.array.Audioplayer_1592590857_3d76afc220_track_files);

            // 86400000 ms is 24 × 60 × 60 × 1000, one day. It is passed unchanged as
            // MAX_AGE_MILLISECS, replaced by 0 when the track-info dialog was open or being
            // fetched at recreation.
            if (playlistExpandable)
            {
                this.needRefreshAction = true;
                long maxAgeMilliseconds = (showingTrackInfo || trackInfoRotated) ?
                        0 : 86400000L;

                loadPlaylist(maxAgeMilliseconds);
            }
            else
            {
                // Non-expandable tracks are built synchronously from the four resource arrays,
                // with the same playlist id string expandPlaylist uses and the stored shuffle and
                // repeat modes.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_3d76afc220/playlist_9";
                Playlist.PlaylistExpander tracks = expander.addTracks(this,
                        R.array.Audioplayer_1592590857_3d76afc220_track_files,
                        R.array.Audioplayer_1592590857_3d76afc220_track_titles,
                        R.array.Audioplayer_1592590857_3d76afc220_track_descriptions,
                        R.array.Audioplayer_1592590857_3d76afc220_track_types);
                tracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                tracks.shuffleMode = getPlaylistMode();
                tracks.repeatMode = getRepeatMode();
                tracks.creatorId = getClass().getName();
                playlist = tracks.build();

                // Creates the adapter now; the auto-play step inside only fires if the service
                // happens to be bound already.
                refreshAdapter();
            }
        }
        else
        {
            // Recomputed only on a fresh start; after recreation playlistExpandable and
            // needRefreshAction came from the saved bundle.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_3d76afc220_track_types,
                        R.array.Audioplayer_1592590857_3d76afc220_track_files);
                this.needRefreshAction = playlistExpandable;
            }

            // An expansion already under way shows the refresh progress, deferred until the menu
            // exists if needed.
            if (Audioplayer_1592590857_3d76afc220_PlaylistManager.isExpanding(this))
                showRefreshItem();
        }

        // Hardware volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();

        // Theme colours first; onToolbarSwatchReady may later reapply them with a swatch text
        // colour.
        applyColorTheme(-1);
    }

    /**
     * A value of -1 selects the primary colour of the theme named by R.attr.toolbar_theme; any
     * other value is used as is. The secondary colour starts equal to primary and is derived from
     * it through that same theme when the attribute resolves. Shuffle and repeat take the
     * secondary colour here, and updateShuffleIcon and updateRepeatIcon later switch the active
     * mode's indicator to primary.
     */
    private void applyColorTheme(int toolbarTextColor)
    {
        if (toolbarTextColor == -1)
        {
            int toolbarThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0)
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
        }
        else
        {
            primaryColor = toolbarTextColor;
        }

        secondaryColor = primaryColor;
        int appThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (appThemeId != 0)
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, appThemeId), primaryColor);

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        TextView trackTitleText = (TextView) findViewById(R.id.track_title);
        if (trackTitleText != null) trackTitleText.setTextColor(primaryColor);

        TextView currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null) currentTimeText.setTextColor(primaryColor);

        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        TextView totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null) totalTimeText.setTextColor(primaryColor);
    }

    /**
     * Always yields "audio_event".
     */
    private static String getEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // A bind is issued only when the service is neither bound nor already requested. The
        // connection callback fills audioService later, so directly after this call audioService
        // may still be null.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;

            Intent service = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            // PLAYER_TYPE 0 accompanies the bind here and the play intents elsewhere in this
            // activity.
            service.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(service, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound)
        {
            // cacheBound reflects whether bindService accepted the request, before the connection
            // callback runs; the callback then sets it again.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers exist only between onStart and onStop, so broadcasts sent while the screen is
        // stopped are lost; the updatePlayerState call at the end resynchronises the controls.
        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                broadcastManager.registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3d76afc220.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3d76afc220.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3d76afc220.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3d76afc220.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3d76afc220.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        // Before the service connects this shows the no-track state; onServiceConnected repeats
        // the call once audioService is set.
        updatePlayerState();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Runs only when returning from the stopped state, and only for expandable playlists:
        // EXPANDED status triggers a fresh expansion, SAVED a reload from file with a one-day max
        // age, and any other status leaves the playlist unchanged.
        if (playlistExpandable)
        {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1592590857_3d76afc220_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
            {
                long maxAgeMilliseconds = 86400000L;
                loadPlaylist(maxAgeMilliseconds);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Persists the list's scroll position, the player state and the current track index to the
        // activity's preferences on every pause.
        savePlaybackPosition();
        retainingInstance = false;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (playlistExpandable)
        {
            // Saving is skipped while the manager is busy, so it does not start over a save or
            // expansion in progress.
            boolean playlistManagerBusy = Audioplayer_1592590857_3d76afc220_PlaylistManager.isSavingOrExpanding(this);
            if (!playlistManagerBusy)
                savePlaylistToFile();
        }

        // Interrupts the task; onPostExecute then skips its redraw because the task reports
        // cancelled.
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound)
        {
            // bindRequested is reset together with serviceBound so the next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound)
        {
            // audioCacheService is nulled here, unlike audioService, so cache actions use the
            // intent-based paths while stopped.
            unbindService(cacheServiceConnection);
            cacheBound = false;
            audioCacheService = null;
        }

        if (audioReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Forces the next setTrackTitle and updatePlayerState to look these views up again.
        trackTitleView = null;
        seekBar = null;

        // Collapses the refresh progress and clears any deferred progress request.
        hideRefreshItem();
    }

    @Override
    public void onDestroy()
    {
        // Stops any track-info fetch and drops the service reference before the activity goes
        // away.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that a configuration change is retaining this instance; onPause sets it back to
        // false.
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Written only while a fetch is pending, so finding the key after restore means a fetch
        // was interrupted.
        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);

        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows; otherwise the key is
        // absent and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void expandPlaylist()
    {
        // A playlist built without adding any tracks, carrying the id and the current modes, is
        // parked in the manager's static holder; the EXPAND intent then names the four resource
        // arrays and the file to save to once expanded. The answer arrives as PLAYLIST_EXPANDED,
        // or as ERROR with ERROR_EXPANDING, and both hide the progress shown here.
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3d76afc220.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1592590857_3d76afc220_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_3d76afc220/playlist_9";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = this.getPlaylistMode();
        expander.repeatMode = this.getRepeatMode();
        expander.creatorId = this.getClass().getName();
        Audioplayer_1592590857_3d76afc220_PlaylistManager.setPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_3d76afc220_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_3d76afc220_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_3d76afc220_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_3d76afc220_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_3d76afc220_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.showRefreshItem();
    }

    private void refreshAdapter()
    {
        if (this.recyclerView == null)
        {
            return;
        }

        // The adapter is created once and afterwards only given the new playlist, so its listeners
        // and the list's scroll state carry over.
        if (recyclerView.getAdapter() == null)
        {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_3d76afc220);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }

        // After restoring the saved scroll position, the same auto-play rule as in
        // onServiceConnected is applied, covering the order where the service connected before the
        // playlist arrived.
        restoreListPosition();

        if (playlist != null && audioService != null)
        {
            if (autoPlayTrackIndex >= 0)
            {
                Playlist p = audioService.getPlaylist();

                boolean sameContent = playlist.isSamePlaylist(p);
                if (audioService.isStopped() || (audioService.isPaused() && !sameContent))
                    playTrack(autoPlayTrackIndex);

                autoPlayTrackIndex = -1;
                autoPlayPending = false;
            }
            else if (autoPlayPending)
            {
                Playlist p = audioService.getPlaylist();

                boolean sameContent = playlist.isSamePlaylist(p);
                if (audioService.isStopped() || (audioService.isPaused() && !sameContent))
                    playTrack(0);

                autoPlayPending = false;
            }
        }
    }

    @Override
    public final void onItemClick(int index)
    {
        // Negative indexes, such as RecyclerView.NO_POSITION, are ignored.
        if (index < 0) return;

        playTrack(index);

        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3d76afc220");
    }

    private void playTrack(int index)
    {
        // The current index moves first, so the highlighted row follows the click even when the
        // service is not available.
        if (playlist != null)
            playlist.setCurrentIndex(index);

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

        AudioItem trackItem = (adapter != null ? adapter.getItem(index) : null);
        // A play command is sent only when the adapter has an item at that index and the service
        // is known; the service takes this playlist from position 0 with keep-position off, then
        // receives a PLAY intent carrying the index.
        if (trackItem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);

            Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            play.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);

            startService(play);

            // Forces the next setTrackTitle to find the title view again.
            trackTitleView = null;

            // If the connection had dropped, the service is rebound with the same play intent;
            // otherwise the controls refresh at once.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(play, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updatePlayerState();
            }
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position)
    {
        // Each added entry uses its action as group id and the playlist position as item id, and
        // onContextItemSelected decodes both. Group 6 opens track info; groups 1 to 4 are
        // ringtone, notification sound, alarm and share, each added only when its allowed flag is
        // set, and the ringtone entry also needs a voice-capable device.
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);

                final int TRACK_INFO_MENU_GROUP = 6;
                menu.add(TRACK_INFO_MENU_GROUP, position, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else
            {
                // Without an item at this position the header shows a generic title and the
                // track-info entry is left out.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && isVoiceCapable())
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);

            if (notificationAllowed)
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            if (alarmAllowed)
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);

            if (shareAllowed)
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id is the playlist position; -1 marks an entry that is not positional and goes
        // straight to super. Every listed group returns true, even when its preconditions fail and
        // nothing happens.
        int itemIndex = item.getItemId();
        if (itemIndex != -1)
        {
            int groupId = item.getGroupId();
            switch (groupId)
            {
                case 6:
                {
                    // Opens the progress dialog; its onPrepareDialog starts the fetch for
                    // trackInfoItem.
                    if (playlist != null)
                    {
                        AudioItem trackItem = playlist.getItem(itemIndex);
                        if (trackItem != null)
                        {
                            trackInfoItem = trackItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 11:
                {
                    // Download then play, only for downloadable, non-live tracks. The PLAY intent
                    // built here is what the cache service fires when the file is ready; it
                    // carries the position, playlist id, manager prefix, title and a PendingIntent
                    // that reloads the playlist from its JSON file.
                    if (playlist != null)
                    {
                        AudioItem trackItem = playlist.getItem(itemIndex);
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLive())
                        {
                            // Fresh request codes keep these PendingIntents distinct: the system
                            // matches PendingIntents by request code and intent while ignoring
                            // extras, so reusing a code would return an earlier intent with its
                            // old extras.
                            int code = RequestCodes.next();

                            PendingIntent callbackIntent = null;
                            Intent playIntent = null;

                            Playlist list = playlist;

                            String trackTitle = trackItem.title;

                            playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", itemIndex);
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

                            if (list != null)
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", list.id);

                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_3d76afc220_PlaylistManager.getActionPrefix());

                            if (trackTitle != null && !trackTitle.isEmpty())
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", trackTitle);

                            Intent loadIntent = Audioplayer_1592590857_3d76afc220_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_3d76afc220_playlist.json");
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                            callbackIntent = PendingIntent.getService(this, code, playIntent, 0);
                            if (callbackIntent != null)
                            {
                                // A bound cache service takes the callback directly; otherwise the
                                // same request is sent as a DOWNLOAD intent with AUTOPLAY true.
                                if (audioCacheService != null)
                                {
                                    audioCacheService.enqueueDownload(trackItem.uri, false, true, callbackIntent);
                                }
                                else
                                {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", trackItem.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", callbackIntent);
                                    startService(downloadIntent);
                                }

                                getEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3d76afc220");
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                case 12:
                {
                    // Same download, without auto-play.
                    if (playlist != null)
                    {
                        AudioItem trackItem = playlist.getItem(itemIndex);
                        if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLive())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(trackItem.uri);
                            }
                            else
                            {
                                Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", trackItem.uri);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13:
                {
                    // Cancelling needs the bound cache service; there is no intent fallback for
                    // it.
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem trackItem = playlist.getItem(itemIndex);
                        if (trackItem != null)
                        {
                            audioCacheService.cancelDownload(trackItem.uri);
                        }
                    }
                    break;
                }
                case 19:
                {
                    // Removes the cached copy, directly or through a DELETE intent.
                    if (playlist != null)
                    {
                        AudioItem trackItem = playlist.getItem(itemIndex);
                        if (trackItem != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCached(trackItem.uri);
                            }
                            else
                            {
                                Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", trackItem.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 14:
                {
                    // Groups 14 and 15 both play the chosen row.
                    playTrack(itemIndex);

                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3d76afc220");
                    break;
                }
                case 15:
                {
                    playTrack(itemIndex);

                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3d76afc220");
                    break;
                }
                case 16:
                {
                    // Pause is sent only when the service plays this same content and the row is
                    // its current track; other rows do nothing.
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            Playlist p = audioService.getPlaylist();
                            boolean differentContent = !playlist.isSamePlaylist(p);
                            if (!differentContent)
                            {
                                boolean isCurrent = playlist.isCurrentIndex(itemIndex);
                                if (isCurrent)
                                {
                                    audioService.startPosition = 0;
                                    audioService.setKeepPosition(false);

                                    Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                    startService(pause);
                                }
                            }
                        }
                    }
                    break;
                }
                case 17:
                {
                    // Same condition as the pause group, sending STOP instead.
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            Playlist p = audioService.getPlaylist();
                            boolean differentContent = !playlist.isSamePlaylist(p);
                            if (!differentContent)
                            {
                                boolean isCurrent = playlist.isCurrentIndex(itemIndex);
                                if (isCurrent)
                                {
                                    audioService.startPosition = 0;
                                    audioService.setKeepPosition(false);

                                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                    startService(stop);
                                }
                            }
                        }
                    }
                    break;
                }
                case 18:
                {
                    // Restart from the beginning: for the service's current track the playback
                    // seeks to 0 and the saved progress is reset; for any other row only the saved
                    // progress is reset, which needs the bound cache service. Rows are redrawn so
                    // their progress indicators update.
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            boolean refreshList = false;
                            Playlist p = audioService.getPlaylist();
                            boolean differentContent = !playlist.isSamePlaylist(p);
                            if (!differentContent && playlist.isCurrentIndex(itemIndex))
                            {
                                audioService.startPosition = 0;
                                audioService.setKeepPosition(false);

                                audioService.seekTo(0);

                                if (audioCacheService != null)
                                    audioCacheService.setProgress(playlist.getUri(itemIndex), 0);

                                refreshList = true;
                            }
                            else if (audioCacheService != null)
                            {
                                audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
                                refreshList = true;
                            }

                            if (refreshList)
                            {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 1:
                {
                    // Two permissions are needed, writing system settings and then storage. With
                    // settings already writable it goes straight to the storage step; otherwise
                    // the settings screen comes first and onActivityResult resumes the chain.
                    if (ringtoneAllowed)
                    {
                        if (canWriteSystemSettings())
                        {
                            requestFileSavePermission(1, itemIndex);
                        }
                        else
                        {
                            requestWriteSettingsPermission(1, itemIndex);
                        }
                    }
                    break;
                }
                case 2:
                    if (notificationAllowed)
                    {
                        if (canWriteSystemSettings())
                        {
                            requestFileSavePermission(2, itemIndex);
                        }
                        else
                        {
                            requestWriteSettingsPermission(2, itemIndex);
                        }
                    }
                    break;
                case 3:
                {
                    if (alarmAllowed)
                    {
                        if (canWriteSystemSettings())
                        {
                            requestFileSavePermission(3, itemIndex);
                        }
                        else
                        {
                            requestWriteSettingsPermission(3, itemIndex);
                        }
                    }
                    break;
                }
                case 4:
                {
                    // Shares the describeTrack text for the row as a plain-text ACTION_SEND
                    // intent, with a toast when the item or the playlist is missing.
                    if (shareAllowed)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem trackItem = playlist.getItem(itemIndex);
                            if (trackItem != null)
                            {
                                String info = this.describeTrack(trackItem);
                                if (info.length() == 0)
                                    info = getString(R.string.listening_to, AppLabels.getLabel(this, sourceIconRes));

                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", info);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    private void requestFileSavePermission(int type, int index)
    {
        // The request is recorded before checking because the answer may arrive in a later
        // callback. Without WRITE_EXTERNAL_STORAGE it asks, showing an explanation dialog first
        // when the platform suggests one, with the type as request code. With the permission held
        // it applies at once and clears the pending pair; example: type 3 calls
        // setAsRingtone(index, TYPE_ALARM).
        pendingRingtoneType = type;
        pendingItemIndex = index;

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                // pendingRingtoneType equals type here, so the request code still
                                // identifies the sound type.
                                ActivityCompat.requestPermissions(
                                        Audioplayer_1592590857_3d76afc220.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRingtoneType);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                            {
                                // Declining or dismissing clears the pending pair, so a later
                                // callback cannot apply a stale request.
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                                break;
                            }
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface)
                    {
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                    }
                };
                showPermissionDialog(message, listener, cancelListener);
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        }
        else
        {
            switch (type)
            {
                case 1:
                {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2:
                {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3:
                {
                    setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default:
                    break;
            }

            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        }
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener)
    {
        // Both buttons share one listener, which tells them apart by which.
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // grantResults can be empty when the request is interrupted, in which case nothing is set.
        // Codes 1 to 3 map to the three sound types and only the first result is read, since a
        // single permission was requested. The pending pair is cleared for every code, including
        // those passed to super.
        switch (requestCode)
        {
            case 1:
            {
                if (grantResults.length > 0)
                {
                    int permissionCheck = grantResults[0];
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                        setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2:
            {
                if (grantResults.length > 0)
                {
                    int permissionCheck = grantResults[0];
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                        setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3:
            {
                if (grantResults.length > 0)
                {
                    int permissionCheck = grantResults[0];
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                        setAsRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    private void requestWriteSettingsPermission(int type, int index)
    {
        // The pending pair stays set while the settings screen is open so onActivityResult knows
        // what to continue; the negative button and cancel clear it.
        pendingRingtoneType = type;
        pendingItemIndex = index;

        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        // Opens the system page where the user lets this package modify system
                        // settings; request code 50 is matched in onActivityResult.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                    {
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                        break;
                    }
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public final void onCancel(DialogInterface dialogInterface)
            {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        };
        showPermissionDialog(message, listener, cancelListener);
    }

    private boolean canWriteSystemSettings()
    {
        // Before Android 6.0 (API 23) the write-settings permission is granted at install time, so
        // only newer versions need the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(this);
        else
            return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultCode is ignored and the permission is checked directly. If it is now granted and a
        // request is pending, the chain continues with the storage permission; otherwise the
        // request is dropped. super always receives the result.
        if (requestCode == 50)
        {
            if (canWriteSystemSettings())
            {
                if (pendingRingtoneType != -1 && pendingItemIndex != -1)
                    requestFileSavePermission(pendingRingtoneType, pendingItemIndex);
            }
            else
            {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isVoiceCapable()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The device counts as voice-capable unless it reports PHONE_TYPE_NONE; a missing
        // TelephonyManager also counts as capable.
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private void setAsRingtone(int index, int type)
    {
        // Refuses with a toast when external storage is not mounted, the track is live, or a
        // ringtone is asked for on a device without telephony. Otherwise the item, the playlist
        // folder and the type go to SetRingtoneService, whose outcome arrives as RINGTONE_SET or
        // ERROR broadcasts; an invalid index gives the could-not-get-item toast.
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem item = (playlist.isValidIndex(index) ? playlist.getItem(index) : null);
                if (item != null)
                {
                    if (item.type.isLive())
                    {
                        String mediaTypeName = getMediaTypeLabel(type);
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, mediaTypeName),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    else if (!isVoiceCapable() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            String mediaTypeName = getMediaTypeLabel(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    mediaTypeName), Toast.LENGTH_LONG).show();
        }
    }

    private String getMediaTypeLabel(int type)
    {
        // Accepts only the three RingtoneManager types and throws for any other; callers here pass
        // only those three.
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
    }

    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private String describeTrack(AudioItem item)
    {
        // Builds "title (album, artist, year)" from the parts that are non-empty, comma-separated,
        // with parentheses only when at least one part exists; streams append their uri after a
        // space. Example: title "Song", no album, artist "Band", year "1999" gives "Song (Band,
        // 1999)". An untitled item yields its bare uri, a null item an empty string, and the
        // result is always wrapped in the listening_to format.
        String trackInfo = "";
        if (item != null)
        {
            String trackTitle = item.title;
            if (trackTitle != null && trackTitle.length() > 0)
            {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                if (hasAlbum || haveArtist || haveYear)
                {
                    trackTitle = trackTitle + " (";
                    if (hasAlbum)
                    {
                        trackTitle = trackTitle + album;
                        if (haveArtist)
                        {
                            trackTitle = trackTitle + ", " + artist;
                            if (haveYear)
                                trackTitle = trackTitle + ", " + year;
                        }
                        else if (haveYear)
                        {
                            trackTitle = trackTitle + ", " + year;
                        }
                    }
                    else if (haveArtist)
                    {
                        trackTitle = trackTitle + artist;
                        if (haveYear)
                            trackTitle = trackTitle + ", " + year;
                    }
                    else if (haveYear)
                    {
                        trackTitle = trackTitle + year;
                    }
                    trackTitle = trackTitle + ")";
                }

                if (item.isStream())
                {
                    if (trackTitle.length() > 0)
                        trackTitle = trackTitle + " ";
                    trackTitle = trackTitle + item.uri;
                }

                trackInfo = trackTitle;
            }
            else
            {
                String uri = item.uri;
                if (uri != null && uri.length() > 0)
                    trackInfo = item.uri;
            }
        }

        return getString(R.string.listening_to, trackInfo);
    }

    void onTrackInfoLoaded(final AudioItem trackItem, final LoadResult result)
    {
        // May be called from the fetch listener, so only the field resets happen at once and all
        // UI work is posted to the main thread.
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    // Closes the progress dialog, fills the dialog texts and opens the track-info
                    // dialog. A null or empty result gives just the title and an empty stats text,
                    // which hides that section.
                    removeDialog(3);

                    if (result == null || result == LoadResult.empty())
                    {
                        trackInfoTitle = trackItem.title;

                        trackInfoShoutcast = "";
                    }
                    else
                    {
                        // A non-empty song title follows the track title after a blank line; the
                        // stats text then lists status, current and unique listeners, peak,
                        // maximum and bitrate, one per line, joined with the platform line
                        // separator.
                        String nl = System.getProperty("line.separator");

                        if (result.getSongTitle().length() > 0)
                            trackInfoTitle = trackItem.title + nl + nl + result.getSongTitle();
                        else
                            trackInfoTitle = trackItem.title;

                        // A status of 0 reads as offline; any other value as online.
                        trackInfoShoutcast = getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);

                        trackInfoShoutcast = trackInfoShoutcast + nl
                                + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners);

                        trackInfoShoutcast = trackInfoShoutcast + nl
                                + getString(R.string.metadata_peak_listeners, result.peakListeners);

                        trackInfoShoutcast = trackInfoShoutcast + nl
                                + getString(R.string.metadata_max_listeners, result.maxListeners);

                        trackInfoShoutcast = trackInfoShoutcast + nl
                                + getString(R.string.metadata_bitrate, result.bitrate);
                    }

                    // Artist, album and year are cleared, so onPrepareDialog hides those sections
                    // for fetched results.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = trackItem.description;

                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isNewHtml(trackItem.uri);
                }
            });
        }
    }

    private boolean isNewHtml(String html)
    {
        // True only for a non-null value that differs from lastHtml; null never counts as new.
        return (html != null && !html.equals(lastHtml));
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id)
    {
        // Managed dialogs: the Activity creates each id once, caches it and calls onPrepareDialog
        // before every show, so per-show setup lives there. Id 2 is the track-info dialog, id 3
        // the fetch progress.
        Dialog dialog = null;
        switch (id)
        {
            case 2:
            {
                LayoutInflater inflater = LayoutInflater.from(this);

                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its
                // children.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                // OK and cancel both clear showingTrackInfo, so onPrepareDialog
                                // and the next saved state no longer treat the dialog as open.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                       })
                        .create();
                break;
            }
            case 3:
            {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;

                progress.setMessage(getString(R.string.getting_track_info));

                progress.setIndeterminate(true);

                progress.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancelling stops the fetch and removes the dialog, so the next request
                        // builds a fresh one.
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;

                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == 2)
        {
            // Sections are filled only while showingTrackInfo is set. Each of artist, album, year,
            // stats and description shows its heading, divider line and text together when the
            // text is non-empty, and hides all three otherwise; an empty title shows
            // track_has_no_title.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }

                View trackArtistViewHeading = trackInfoView.findViewById(R.id.artist_heading);
                View trackArtistViewLine = trackInfoView.findViewById(R.id.artist_line);
                TextView trackArtistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (trackArtistViewHeading != null)
                        trackArtistViewHeading.setVisibility(View.VISIBLE);
                    if (trackArtistViewLine != null)
                        trackArtistViewLine.setVisibility(View.VISIBLE);
                    if (trackArtistText != null)
                    {
                        trackArtistText.setText(trackInfoArtist);
                        trackArtistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (trackArtistViewHeading != null)
                        trackArtistViewHeading.setVisibility(View.GONE);
                    if (trackArtistViewLine != null)
                        trackArtistViewLine.setVisibility(View.GONE);
                    if (trackArtistText != null)
                        trackArtistText.setVisibility(View.GONE);
                }

                View trackAlbumViewHeading = trackInfoView.findViewById(R.id.album_heading);
                View trackAlbumViewLine = trackInfoView.findViewById(R.id.album_line);
                TextView trackAlbumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (trackAlbumViewHeading != null)
                        trackAlbumViewHeading.setVisibility(View.VISIBLE);
                    if (trackAlbumViewLine != null)
                        trackAlbumViewLine.setVisibility(View.VISIBLE);
                    if (trackAlbumText != null)
                    {
                        trackAlbumText.setText(trackInfoAlbum);
                        trackAlbumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (trackAlbumViewHeading != null)
                        trackAlbumViewHeading.setVisibility(View.GONE);
                    if (trackAlbumViewLine != null)
                        trackAlbumViewLine.setVisibility(View.GONE);
                    if (trackAlbumText != null)
                        trackAlbumText.setVisibility(View.GONE);
                }

                View trackYearViewHeading = trackInfoView.findViewById(R.id.year_heading);
                View trackYearViewLine = trackInfoView.findViewById(R.id.year_line);
                TextView trackYearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (trackYearViewHeading != null)
                        trackYearViewHeading.setVisibility(View.VISIBLE);
                    if (trackYearViewLine != null)
                        trackYearViewLine.setVisibility(View.VISIBLE);
                    if (trackYearText != null)
                    {
                        trackYearText.setText(trackInfoYear);
                        trackYearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (trackYearViewHeading != null)
                        trackYearViewHeading.setVisibility(View.GONE);
                    if (trackYearViewLine != null)
                        trackYearViewLine.setVisibility(View.GONE);
                    if (trackYearText != null)
                        trackYearText.setVisibility(View.GONE);
                }

                View shoutcastViewHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastViewLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastViewHeading != null)
                        shoutcastViewHeading.setVisibility(View.VISIBLE);
                    if (shoutcastViewLine != null)
                        shoutcastViewLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastViewHeading != null)
                        shoutcastViewHeading.setVisibility(View.GONE);
                    if (shoutcastViewLine != null)
                        shoutcastViewLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }

                View descriptionViewHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionViewLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionViewHeading != null)
                        descriptionViewHeading.setVisibility(View.VISIBLE);
                    if (descriptionViewLine != null)
                        descriptionViewLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null)
                        {
                            // Posted so the scroll runs after layout has measured the new text;
                            // ScrollView clamps scrollTo to its content height, so an earlier call
                            // could land short.
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (descriptionViewHeading != null)
                        descriptionViewHeading.setVisibility(View.GONE);
                    if (descriptionViewLine != null)
                        descriptionViewLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3)
        {
            // Preparing dialog 3 starts the fetch, so every show of it, including the framework
            // re-showing it after recreation, begins a new task for trackInfoItem.
            final AudioItem trackItem = trackInfoItem;
            if (trackItem != null)
            {
                if (trackItem.type.isLive())
                {
                    // A live track is queried over the network only when its uri differs from
                    // lastHtml; an equal uri gets an empty result at once, showing just the title
                    // and description.
                    if (isNewHtml(trackItem.uri))
                    {
                        trackInfoItem = trackItem;

                        Audioplayer_1592590857_3d76afc220$16 listener = new Audioplayer_1592590857_3d76afc220$16(this, trackItem);
                        StreamInfoTask2 streamTask = new StreamInfoTask2(listener);
                        trackInfoTask = streamTask;
                        streamTask.execute(trackItem.uri);

                        return;
                    }

                    onTrackInfoLoaded(trackItem, LoadResult.empty());

                    return;
                }


                trackInfoItem = trackItem;

                Audioplayer_1592590857_3d76afc220$16 listener = new Audioplayer_1592590857_3d76afc220$16(this, trackItem);
                // Asset uris are relative to the playlist folder: folder "music" and uri "a.mp3"
                // open "music/a.mp3", and a null or empty folder leaves the uri as is. If the
                // asset cannot be opened, an empty result is shown instead.
                if (trackItem.isAsset())
                {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    trackInfoTask = assetTask;
                    try
                    {
                        String filename = trackItem.uri;
                        String sourceFolder = playlist != null ? playlist.folder : null;
                        if (sourceFolder != null && !"".equals(sourceFolder))
                            filename = sourceFolder + "/" + filename;

                        assetTask.execute(getAssets().openFd(filename));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();

                        trackInfoTask = null;

                        trackInfoItem = null;
                        if (handler != null)
                            onTrackInfoLoaded(trackItem, LoadResult.empty());
                    }
                }
                else
                {
                    // Any other track is probed by its uri.
                    StreamInfoTask fileTask = new StreamInfoTask(listener);
                    trackInfoTask = fileTask;
                    fileTask.execute(trackItem.uri);
                }
            }
            else if (handler != null)
                handler.post(new Audioplayer_1592590857_3d76afc220$19(this));
        }
    }

    private void restoreListPosition()
    {
        // Scrolls to the saved first visible row, or row 0 when nothing was saved.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(index);
        }
    }

    private void savePlaybackPosition()
    {
        if (layoutManager != null)
        {
            // NO_POSITION, for example with an empty list, is stored as 0. Player state and
            // current index are stored too, and commit writes synchronously, so the values are on
            // disk before onPause returns.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION)
                index = 0;

            SharedPreferences.Editor edit;
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                edit = prefs.edit();
                if (edit != null)
                {
                    edit.putInt("listIndex", index);
                    if (playlist != null)
                    {
                        edit.putString("playerState", playlist.playerState.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Share becomes an always-visible action only when showShareAsAction is set; otherwise the
        // item is removed.
        if (showShareAsAction)
        {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null)
            {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenu != null)
                {
                    shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenu.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        // The refresh item stays only when needRefreshAction is set, and a progress request made
        // before the menu existed is applied now that the item can be found.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshItem();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Finishes through the superclass's three-argument overload rather than the platform one.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
        {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null)
            {
                // Anything other than SEQUENTIAL checks the shuffle-on entry; a repeat mode
                // outside the two listed cases checks repeat off.
                ShuffleMode mode = getPlaylistMode();
                int id = (mode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem menuItem = subMenu.findItem(id);
                if (menuItem != null)
                    menuItem.setChecked(true);
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null)
            {
                RepeatMode mode = getRepeatMode();

                int id = R.id.repeat_mode_off;
                switch (mode)
                {
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    default:
                        break;
                }

                MenuItem menuItem = subMenu.findItem(id);
                if (menuItem != null)
                    menuItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.shuffle_mode_off:
            {
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on:
            {
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                break;
            }
            // Repeat entries are handled only with a playlist present, while stop counts as
            // handled even without a service.
            case R.id.repeat_mode_off:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.stop:
                if (audioService != null)
                {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the list is re-expanded.
                savePlaybackPosition();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_3d76afc220");

                handled = true;
                break;
            case R.id.goto_current_track:
                // Always answers with the no_current_track toast.
                Toast.makeText(this, getString(R.string.no_current_track), Toast.LENGTH_LONG).show();

                handled = true;
                break;
            case R.id.share:
            {
                String info = "";
                // Prefers the service's now-playing text while it has a track, unless that text
                // equals no_track; a streamed item appends its uri. Otherwise the playlist's
                // current item is described when the index is not -1, and the app label is the
                // last fallback.
                if (audioService != null && audioService.hasTrack())
                {
                    String playingText = audioService.getNowPlayingText();
                    if (playingText != null && playingText.length() > 0
                            && !playingText.equals(getString(R.string.no_track)))
                        info = getString(R.string.listening_to, playingText);

                    AudioItem currentTrackItem = audioService.getCurrentItem();
                    if (currentTrackItem != null && currentTrackItem.isStream())
                    {
                        if (info.length() > 0)
                            info = info + " ";

                        info = info + currentTrackItem.uri;
                    }
                }
                else if (playlist != null)
                {
                    if (playlist.getCurrentIndex() != -1)
                    {
                        info = describeTrack(playlist.getCurrentItem());
                    }
                }

                if (info.length() == 0)
                    info = getString(R.string.listening_to, AppLabels.getLabel(this, sourceIconRes));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, info);
                startActivity(intent);

                handled = true;
                break;
            }
        }

        // Ids not handled above reach super.
        return handled || super.onOptionsItemSelected(item);
    }

    private boolean isPlayingOwnPlaylist()
    {
        // The gate for service broadcasts, previous/next routing, seeking and play/pause
        // visibility: true only while both objects exist and the service's playlist has the same
        // content.
        if (audioService == null || playlist == null)
            return false;

        return playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private SharedPreferences getAudioPreferences()
    {
        // A preferences file with a fixed name holds the repeat and shuffle modes, so they persist
        // across launches and apply to every playlist shown here.
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
    }

    private RepeatMode loadRepeatModePref()
    {
        SharedPreferences prefs = getAudioPreferences();
        // Defaults to OFF when nothing is stored; valueOf throws IllegalArgumentException if the
        // stored text is not a constant name.
        return prefs != null ? RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name())) : null;
    }

    private ShuffleMode loadPlaylistModePref()
    {
        SharedPreferences prefs = getAudioPreferences();
        // Defaults to SEQUENTIAL, with the same valueOf rule as the repeat preference.
        return prefs != null ? ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private void setRepeatMode(RepeatMode mode, String message)
    {
        // Applies the mode to the service, this playlist, the icon and the preferences in that
        // order. The toast appears only with a message: indicator taps pass one, menu choices pass
        // null.
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    private RepeatMode getRepeatMode()
    {
        // The stored preference wins; the fallbacks are consulted only when no preferences object
        // is returned.
        RepeatMode repeatMode = loadRepeatModePref();
        if (repeatMode == null)
        {
            if (playlist != null)
                repeatMode = playlist.repeatMode;
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = RepeatMode.OFF;
        }

        return repeatMode;
    }

    private void setPlaylistMode(ShuffleMode mode, String message)
    {
        // Shuffle reorders this playlist. The service's playlist also takes the mode but is
        // reshuffled only when there is no local playlist or its order differs from this one, so a
        // list already in the same order is not shuffled a second time.
        if (playlist != null)
        {
            playlist.shuffleMode = mode;

            if (mode == ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist uiPlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (uiPlaylist != null)
        {
            uiPlaylist.shuffleMode = mode;

            if (mode == ShuffleMode.SHUFFLE
                    && (playlist == null || !uiPlaylist.hasSameOrder(playlist)))
            {
                uiPlaylist.shuffle();
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    private ShuffleMode getPlaylistMode()
    {
        ShuffleMode playlistMode = loadPlaylistModePref();
        if (playlistMode == null)
        {
            if (playlist != null)
                playlistMode = playlist.shuffleMode;
            else if (audioService != null)
                playlistMode = audioService.getShuffleMode();
            else
                playlistMode = ShuffleMode.SEQUENTIAL;
        }

        return playlistMode;
    }

    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Play always hands this playlist to the service and asks for its current
                    // index, so pressing play while the service holds another list switches it to
                    // this one.
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;

                    Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) trackIndex = playlist.getCurrentIndex();
                    play.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", trackIndex);
                    play.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    startService(play);

                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3d76afc220");
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pause);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
            }
            else if (id == R.id.prev)
            {
                // Previous and next go to the service only while it plays this playlist; otherwise
                // just this playlist's current index moves and the rows redraw, without starting
                // playback.
                if (isPlayingOwnPlaylist())
                {
                    Intent prev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prev);
                }
                else if (playlist != null)
                {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingOwnPlaylist())
                {
                    Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(next);
                }
                else if (playlist != null)
                {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle)
            {
                // The shuffle indicator toggles between the two modes and toasts the new state.
                if (getPlaylistMode() == ShuffleMode.SEQUENTIAL)
                {
                    setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat)
            {
                // The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                switch (getRepeatMode())
                {
                    case OFF:
                    {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK:
                    {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
            }
        }

    }

    private void showRefreshItem()
    {
        // Expands the refresh item's action view when the item exists; otherwise the request waits
        // for onCreateOptionsMenu.
        if (refreshMenuItem != null)
        {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else
            startProgressWhenReady = true;
    }

    private void hideRefreshItem()
    {
        if (refreshMenuItem != null)
            MenuItemCompat.collapseActionView(refreshMenuItem);
        // The deferred request is cleared even without an item, so a menu built later shows no
        // progress.
        startProgressWhenReady = false;
    }

    private void updatePlayerState()
    {
        // The seek bar is looked up again on every call because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && isPlayingOwnPlaylist())
            {
                seekBar.setEnabled(true);

                // With a track, the bar's maximum is the duration and progress and times come from
                // the service, with -1 shown as 0:00. The title is refreshed only when the title
                // view is not cached or the status is missing or no_track, so a text already shown
                // is kept. The progress loop starts while playing.
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());

                    int currentTime = audioService.getPosition();
                    if (currentTime != -1)
                    {
                        seekBar.setProgress(currentTime);
                        setCurrentTime(TimeFormatter.format(currentTime));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int trackLength = audioService.getDuration();
                    if (trackLength != -1)
                        setTotalTime(TimeFormatter.format(trackLength));
                    else
                        setTotalTime("0:00");

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressRunnable, 1000L);
                }
                else
                {
                    seekBar.setProgress(0);
                }

                // The listener is replaced on each call; only user drags act, seeking when the
                // service plays this playlist and updating the time label either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        if (fromUser && audioService != null)
                        {
                            if (isPlayingOwnPlaylist())
                                audioService.seekTo(progress);


                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }
                });

                setPlayPauseVisible(audioService.isPlaying());
            }
            else
            {
                // Without the service on this playlist every control returns to the no-track state
                // and blinking stops.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                setPlayPauseVisible(false);

                setCurrentTime("0:00");
                setTotalTime("0:00");

                setTrackTitle(getString(R.string.no_track));

                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadPlaylist(long maxAgeMilliseconds)
    {
        // Asks the manager to load the saved JSON file; PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
        // follows, and the latter triggers an expansion.
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3d76afc220.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_3d76afc220_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_3d76afc220_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    private void savePlaylistToFile()
    {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3d76afc220.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_3d76afc220_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_3d76afc220_playlist.json");
        // The playlist travels through the manager's static holder, set before the service starts,
        // and is written to the same file name loadPlaylist reads.
        Audioplayer_1592590857_3d76afc220_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    private void updateShuffleIcon(ShuffleMode mode)
    {
        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null)
        {
            // SHUFFLE keeps the current drawable and tints it primary; SEQUENTIAL and anything
            // else reset the shuffle drawable and tint it secondary.
            switch (mode)
            {
                case SHUFFLE:
                    indicatorShuffle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                default:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorShuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIcon(RepeatMode mode)
    {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null)
        {
            // Active modes use primary with the repeat-one or repeat drawable; OFF shows the
            // repeat drawable in secondary.
            switch (mode)
            {
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case OFF:
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void showToast(String text)
    {
        // Null or empty text shows nothing.
        if (text != null && text.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    private void setTotalTime(String totalTime)
    {
        // Both time views are cached on first use and, unlike the title and seek bar, are not
        // cleared by onStop.
        if (timeTotalView == null)
            timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setText(totalTime);
    }

    private void setCurrentTime(String currentTime)
    {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(currentTime);
    }

    private void setTrackTitle(String text)
    {
        // statusText changes even when the view is missing, so onSaveInstanceState always holds
        // the latest text.
        statusText = text;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    private void stopBlinking()
    {
        // The label is left visible, which matters when the timer stops on an invisible tick;
        // nothing happens while the view has not been looked up yet.
        if (blinkTask != null && timeCurrentView != null)
        {
            blinkTask.stop();

            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void resetSeekBar()
    {
        // Looks the seek bar up again if onStop cleared it.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);

        setCurrentTime("0:00");
    }

    private boolean isCachedFileAvailable(String localFile)
    {
        // False while the cache service is unbound or the name is empty; otherwise checks the file
        // at the path the service resolves for that name.
        return audioCacheService != null && localFile != null && localFile.length() > 0
                && new File(audioCacheService.getFilePath(localFile)).exists();
    }

    private void setPlayPauseVisible(boolean visible)
    {
        // The argument means playing and is combined with isPlayingOwnPlaylist, so pause shows
        // only while the service plays this list. When both buttons exist, exactly one of them is
        // visible.
        visible = visible && isPlayingOwnPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
            if (visible)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (visible)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Every broadcast is dropped while the service is unbound or plays another playlist.
            if (!isPlayingOwnPlaylist())
                return;

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

                // valueOf throws if the STATE extra is missing or names no constant.
                switch (AudioService.PlaybackState.valueOf(state))
                {
                    case Playing:
                    {
                        updatePlayerState();

                        setPlayPauseVisible(true);

                        stopBlinking();
                        break;
                    }
                    // Paused shows the play button and starts the blinking elapsed time.
                    case Paused:
                        setPlayPauseVisible(false);
                        if (blinkTask != null) blinkTask.start();
                        break;
                    case Stopped:
                        // Stopped resets the bar and clears the title to empty unless it already
                        // shows the no-track text.
                        resetSeekBar();

                        setPlayPauseVisible(false);

                        stopBlinking();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    case Preparing:
                        // Preparing already shows the pause button and resets progress to 0:00
                        // before playback begins.
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());


                        setPlayPauseVisible(true);
                        stopBlinking();

                        if (seekBar != null)
                            seekBar.setProgress(0);

                        setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every state change so the current-row indicators follow.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    // A missing position extra is treated as 0.
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);

                    setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");

                // Empty text becomes no_track; non-empty text arriving while stopped blanks the
                // title unless it shows no_track, matching the Stopped case above.
                if (text == null || text.length() == 0)
                    text = getString(R.string.no_track);
                else
                {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped)
                    {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            text = "";
                    }
                }

                setTrackTitle(text);
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action))
            {
                // The error text replaces the title until the next state or text broadcast.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3d76afc220.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided against the old playlist before the field is replaced. Since && binds
                // tighter than ||, the service playlist is replaced when the service is connected
                // and either has no playlist or the same content. Example: with no service the
                // flag is false, which keeps the setPlaylist call below from running on null.
                boolean replaceServicePlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist))
                    replaceServicePlaylist = false;

                // Modes from preferences override whatever the loaded file carried.
                RepeatMode repeatMode = getRepeatMode();

                ShuffleMode playlistMode = getPlaylistMode();

                Playlist newPlaylist = Audioplayer_1592590857_3d76afc220_PlaylistManager.getPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playlistMode;

                    syncPlaylist(playlist);
                    refreshAdapter();

                    updateShuffleIcon(getPlaylistMode());
                    updateRepeatIcon(getRepeatMode());

                    // The loaded list is written straight back, so the file reflects the modes
                    // just applied.
                    savePlaylistToFile();

                    if (replaceServicePlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    updatePlayerState();

                    // A service paused on this list shows the blinking elapsed time again.
                    if (audioService != null && isPlayingOwnPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        if (blinkTask != null) blinkTask.start();
                    }
                }
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3d76afc220.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // A missing or unusable saved file falls back to a full expansion.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3d76afc220.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same handover as for a loaded playlist, minus the save, because the expand
                // request already asked the manager to save afterwards.
                boolean replaceServicePlaylist = true;
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist))
                    replaceServicePlaylist = false;

                RepeatMode repeatMode = getRepeatMode();

                ShuffleMode playlistMode = getPlaylistMode();

                Playlist newPlaylist = Audioplayer_1592590857_3d76afc220_PlaylistManager.getPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = playlistMode;

                    syncPlaylist(playlist);
                    refreshAdapter();

                    updateShuffleIcon(getPlaylistMode());
                    updateRepeatIcon(getRepeatMode());

                    if (replaceServicePlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                hideRefreshItem();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3d76afc220.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3d76afc220.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // The status name is parsed with valueOf; only ERROR_EXPANDING has a visible
                // effect, hiding the refresh progress.
                String status = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    PlaylistStatus summary = PlaylistStatus.valueOf(status);
                    switch (summary)
                    {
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

    // Carries the service's current track and state over to the newly loaded playlist.
    private void syncPlaylist(Playlist newPlaylist)
    {
        // Nothing happens without a bound service or a new list.
        if (audioService != null && newPlaylist != null)
        {
            Playlist p = audioService.getPlaylist();
            if (p != null)
            {
                Playlist.isLoggingEnabled();
                // Both callers pass the field itself, so this asks whether the service already
                // holds this very object, in which case the current index is left untouched. A
                // service list with different content returns before any change, so playback of
                // another playlist is never disturbed.
                if (!p.isSameInstance(playlist))
                {
                    if (!p.isSamePlaylist(newPlaylist))
                        return;

                    // The service playlist's current index is reused as is when it still points at
                    // the service's current item; otherwise the new list is searched by item, then
                    // by uri. Example: index -1 while the service plays an item found at position
                    // 2 of the new list gives 2.
                    int trackIndex = p.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(p.getItem(trackIndex), audioService.getCurrentItem()))
                    {
                        AudioItem currentTrackItem = audioService.getCurrentItem();
                        if (currentTrackItem != null)
                        {
                            trackIndex = newPlaylist.indexOf(currentTrackItem);
                            if (trackIndex == -1)
                                trackIndex = newPlaylist.indexOfUri(currentTrackItem.uri);
                        }
                        else
                            trackIndex = -1;
                    }

                    // If the playing track is not in the new list (index -1 or out of range), the
                    // new playlist keeps whatever current index it was built with.
                    if (newPlaylist.isValidIndex(trackIndex))
                        newPlaylist.setCurrentIndex(trackIndex);
                }

                // The player state is copied so the rows render playing or paused correctly.
                newPlaylist.playerState = audioService.getState();
            }

            // The service then takes the new list from position 0.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Background pass that reconciles the cache service's records with files on disk and with the
     * service's playback for every playlist item, returning a Boolean that says whether any record
     * was touched. It reads the owner's fields off the main thread, and each loop checks
     * isCancelled so a cancel from onStop stops it early.
     */
    final class PlaylistCacheSyncTask extends AsyncTask
    {
        Audioplayer_1592590857_3d76afc220 owner;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            boolean changed = false;

            Playlist playlist = owner.playlist;
            if (playlist != null && owner.audioCacheService != null)
            {
                boolean cachingEnabled = CacheSettings.isEnabled();
                boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();

                if (owner.audioService != null)
                {
                    boolean ownPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() is compared
                    // instead, and itemIsCurrent is only acted on together with ownPlaylist.
                    AudioItem currentItem = (ownPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty());

                    int count = owner.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null)
                        {
                            String streamUri = item.uri;
                            boolean itemIsCurrent = item.isSameTrack(currentItem);

                            if (owner.audioCacheService.isInMap(streamUri))
                            {
                                CacheItem cacheItem = owner.audioCacheService.getItem(streamUri);
                                // Partial records lose their flag unless caching is enabled and
                                // the file exists; DOWNLOADED records get the flag when the file
                                // is present and fall back to NONE otherwise.
                                if (cacheItem.partial)
                                {
                                    if (!(cachingEnabled && owner.isCachedFileAvailable(cacheItem.fileName)))
                                    {
                                        owner.audioCacheService.setFlag(streamUri, false);
                                        changed = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (cachingEnabled && owner.isCachedFileAvailable(cacheItem.fileName))
                                        owner.audioCacheService.setFlag(streamUri, true);
                                    else
                                        owner.audioCacheService.setState(streamUri, CacheItem.CacheState.NONE);

                                    changed = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued items start downloading when auto-download is on and the
                                // item is downloadable and not live; a PLAYING or STREAMING record
                                // for any track that is not the service's current one is marked
                                // STOPPED.
                                if (autoDownloadEnabled && cacheState == CacheItem.CacheState.QUEUED)
                                {
                                    if (item.isDownloadable() && !item.type.isLive())
                                        owner.audioCacheService.download(item.uri);
                                }
                                else if ((cacheState == CacheItem.CacheState.PLAYING
                                        || cacheState == CacheItem.CacheState.STREAMING) && (!ownPlaylist || !itemIsCurrent))
                                {
                                    owner.audioCacheService.setState(streamUri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current track's record mirrors the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused; in any other state the item is
                            // skipped without counting a change.
                            if (ownPlaylist && itemIsCurrent)
                            {
                                if (owner.audioService.isPlaying())
                                {
                                    if (owner.audioService.isStreaming())
                                        owner.audioCacheService.setState(streamUri, CacheItem.CacheState.STREAMING);
                                    else
                                        owner.audioCacheService.setState(streamUri, CacheItem.CacheState.PLAYING);
                                }
                                else
                                {
                                    if (!owner.audioService.isPaused())
                                        continue;

                                    owner.audioCacheService.setState(streamUri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                }
                else
                {
                    // Without the service only the disk reconciliation runs, and continue skips
                    // items whose record needs no change so they do not count as changed.
                    int count = owner.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null)
                        {
                            String streamUri = item.uri;

                            if (owner.audioCacheService.isInMap(streamUri))
                            {
                                CacheItem cacheItem = owner.audioCacheService.getItem(streamUri);
                                if (cacheItem.partial)
                                {
                                    if (cachingEnabled && owner.isCachedFileAvailable(cacheItem.fileName))
                                        continue;

                                    owner.audioCacheService.setFlag(streamUri, false);
                                }
                                else
                                {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED)
                                        continue;

                                    if (cachingEnabled && owner.isCachedFileAvailable(cacheItem.fileName))
                                        owner.audioCacheService.setFlag(streamUri, true);
                                    else
                                        owner.audioCacheService.setState(streamUri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            else if (owner.playlist != null)
            {
                AudioCacheService cachingService = owner.audioCacheService;
            }

            return changed;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // Rows are redrawn only after a pass that finished uncancelled and changed something.
            boolean changed = ((Boolean) result).booleanValue();
            if (!isCancelled() && changed)
            {
                if (owner.recyclerView != null)
                {
                    RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled()
        {
        }
    }
}
