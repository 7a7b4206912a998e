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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
 * Registers itself as the click listener for the transport buttons and as PlaylistAdapter's
 * item-click and context-menu listener, so row taps arrive in onItemClick and row long-presses
 * arrive in onCreateContextMenu.
 */
public class Audioplayer_1592590857_a88e365c2e extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Static, so every instance of this activity shares one checker; isParentReachable asks it
     * about the "material" parent.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * The body is empty and super is not called, so nothing runs in this activity when the
     * framework reports that the user is leaving it.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        // The layout must contain the ids that onCreate looks up: recycler, music_controls,
        // contentAdLayout and the buttons inside the controls layout.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_a88e365c2e_activity_title);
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
    protected boolean isParentReachable() {
        // The answer depends entirely on the shared parentChecker, given this activity and the
        // fixed key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string resource array rather than being fixed in
        // code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Passed to AppLabels.getLabel to build the fallback share text; this class never assigns it,
     * so it stays -1 unless code elsewhere changes it.
     */
    int defaultArtId = -1;

    /**
     * True when the track resources need the playlist manager to load or expand them. onStop then
     * saves the playlist and onRestart reloads it. The value survives recreation through the
     * "PlaylistIsExpandable" key.
     */
    private boolean playlistExpandable;

    /**
     * A null value means not registered. onStart creates and registers it once, and onStop
     * unregisters it and sets it back to null, so a second onStart registers it again.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * The playlist this screen shows. It is replaced when a playlist broadcast delivers a new one,
     * or by the service's own instance when onServiceConnected finds the same playlist there. Most
     * controls do nothing or show an error toast while it is null.
     */
    private Playlist playlist;
    /**
     * The cache connection's disconnect callback clears it; no method of this class assigns it.
     */
    private MetadataTask cacheObserver;
    /**
     * onStart refreshes this from PodcastPreferences, but the intents built here send player type
     * 0 no matter what it holds.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Null until onServiceConnected runs and again after onDestroy. onStop unbinds without
     * clearing it, so it can still hold the old service reference while the activity is stopped.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * The autoplay request for track 0 on a fresh launch that did not come from a notification.
     * Whichever of onServiceConnected or refreshPlaylistAdapter first has both a playlist and a
     * service consumes it and clears it.
     */
    private boolean autoPlayFirst;
    /**
     * The track index taken from the "AutoPlayTrack" intent extra on first creation, or -1 for
     * none. It is consumed in the same way as autoPlayFirst and takes priority over it.
     */
    private int autoPlayIndex = -1;
    /**
     * Filled from the default display's rotation at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Holds the last toolbar swatch colour, which onToolbarSwatchReady also paints behind the
     * music controls.
     */
    private int toolbarColor;

    /**
     * Records a refresh animation that was asked for before the refresh menu item existed.
     * onCreateOptionsMenu starts it once the item is inflated, and the flag is saved across
     * recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the refresh menu item is kept. It is true for expandable playlists, so the
     * user can ask for a new expansion.
     */
    private boolean needRefreshAction;

    /**
     * Restored under "LastBad7Html" and compared in isNewBadHtml. When it equals a live track's
     * uri, the track info dialog skips the network fetch and shows an empty result.
     */
    volatile String lastBadHtml;
    // Dialogs
    private static final int TRACK_INFO_DIALOG = 2;
    /**
     * True while the track info dialog is showing. Its OK and cancel handlers clear it. It is
     * saved so a recreated activity knows the dialog was open, and it makes onCreate load the
     * playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Dialog id for the progress dialog shown while metadata is being fetched. Preparing this
     * dialog is what starts the fetch.
     */
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    /**
     * The track whose info is being fetched. Context-menu group 6 sets it, and showTrackInfo, a
     * cancel or onDestroy clears it. It is saved as a Parcelable so a rotation during the fetch
     * can start the fetch again.
     */
    AudioItem pendingTrack;
    /**
     * The title, artist, album, year, description and stream-status texts below hold the track
     * info dialog's content between setTrackInfo and onPrepareDialog, and they survive recreation
     * through the instance state.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    /**
     * The vertical scroll offset of the track info dialog. It is captured on save and posted back
     * to the ScrollView when the dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * The running metadata fetch. It is cancelled when the progress dialog is cancelled and in
     * onDestroy.
     */
    MetadataTask metadataTask;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * onStop cancels it and sets it to null.
     */
    private CacheSyncTask syncTask;

    // Track Info Dialog
    private View trackInfoView;

    // Ringtone
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Each of these four flags controls one context menu entry and the matching handler in
     * onContextItemSelected; a false flag hides the entry and also ignores the action.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    /**
     * When false, onCreateOptionsMenu removes the share item from the options menu.
     */
    private boolean shareMenuEnabled = false;
    /**
     * These two fields hold a ringtone request (type code 1 to 3 and playlist index) across the
     * permission dialogs and the system settings screen; -1 in either means nothing is pending.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;

    /**
     * Starting tint values. applyColors overwrites both in onCreate when a toolbar theme resolves,
     * and again whenever the toolbar swatch arrives.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    /**
     * Handles the audio service's local broadcasts, registered in onStart. Every action is ignored
     * unless the service's playlist is this screen's playlist, so playback started from another
     * screen leaves these controls alone.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This check also returns when audioService is still null, for example when a
            // broadcast arrives before onServiceConnected.
            if (!isCurrentPlaylistPlaying())
                return;
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                // The player type extra is read and its value discarded.
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws NullPointerException for a missing extra and
                // IllegalArgumentException for a name that is not a PlaybackState, so the service
                // must always send a valid state name.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // While preparing, the pause button shows and the position resets, so the UI
                    // looks active before the first POSITION_CHANGED arrives.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // onStop sets seekBar to null, so the view is looked up again before it is
                        // reset.
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // Blanks the title unless it already shows the no-track text, so that
                        // message stays visible after a stop.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        // The current time view blinks while paused; each other state calls
                        // stopBlinking to make it visible and steady again.
                        if (blinkTimer != null)
                            blinkTimer.start();
                        break;
                    default:
                        break;
                }
                // Rows show per-track play state, so the whole list is redrawn after every state
                // change. recyclerView is assumed to be set because onCreate assigns it.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is in the same units as the seek bar maximum, which
                    // updateSeekBar sets from the service's duration, and TimeFormatter turns it
                    // into the time label.
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no-track string. If the service is stopped and the
                // screen shows something else, the title is blanked instead; for example a late
                // "Song A" after a stop yields "".
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                // A missing message leaves the title unchanged.
                if (errorMessage != null)
                    setTrackTitle(errorMessage);
            }
        }
    }

    /**
     * Listens for the results of SetRingtoneService; onStart registers it and onStop removes it.
     */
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
     * Handles the playlist manager's replies to the LOAD, EXPAND and SAVE requests this activity
     * sends.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the service's playlist with
                // the old one. It is also true when the service has no playlist at all.
                boolean playlistsAreEqual = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
                // The modes are read before the swap so the loaded playlist takes on the current
                // settings; getRepeatMode and getShuffleMode read saved preferences first.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager hands over its result through this static holder rather than in the
                // broadcast.
                Playlist newPlaylist = Audioplayer_1592590857_a88e365c2e_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Passed to the service first, so the service keeps its current track where
                    // possible, before the list is redrawn from the same playlist.
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Writes the loaded playlist back, now stamped with the current repeat and
                    // shuffle modes.
                    savePlaylist();
                    if (playlistsAreEqual) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateSeekBar();
                    // A broadcast that arrives after a pause still needs the paused time to blink.
                    if (audioService != null && isCurrentPlaylistPlaying())
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null)
                                blinkTimer.start();
                        }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist exists, so the playlist is expanded from the resource
                // arrays instead.
                startPlaylistExpand();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as PLAYLIST_LOADED, except nothing is saved here, because the EXPAND
                // request asks the manager to save after expanding. The refresh animation stops
                // even when no playlist was delivered.
                boolean playlistsAreEqual = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_a88e365c2e_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (playlistsAreEqual) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status is sent as an enum name; valueOf throws if the name is not a
                // PlaylistStatus. Only an expansion error needs handling here, to stop the spinner
                // started by startPlaylistExpand.
                String errorCodeString = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (errorCodeString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(errorCodeString);
                    switch (status) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }


    /**
     * Receives the audio service once binding completes, syncs the two playlists and carries out
     * any pending autoplay request.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to ServiceBinder and the service taken from its serviceRef; the
            // null checks that follow cover a get() that returns null.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // This call enables the seek bar and shows the current track now that the service is
            // known.
            updateSeekBar();
            if (audioService != null && isCurrentPlaylistPlaying())
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null)
                        blinkTimer.start();
                }
            // There are three cases. If the service holds the same non-empty playlist, its
            // instance is adopted so index and order match. If it holds nothing, this playlist is
            // handed over. If it holds a different non-empty playlist, both are left as they are.
            if (playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                if (audioPlaylist != null && audioPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(audioPlaylist)) {
                        playlist = audioPlaylist;
                        audioService.startPosition = 0;
                        // Every path that hands a playlist to the service resets startPosition to 0
                        // and turns resume off.
                        audioService.setKeepPosition(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                }
                // Autoplay runs only when the service is stopped, or paused on another playlist.
                // For example, AutoPlayTrack=3 with a stopped service plays track 3, while a
                // service paused on this same playlist is left paused.
                boolean playlistsAreEqual = (playlist.isSamePlaylist(audioService.getPlaylist()));
                if (autoPlayIndex >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlistsAreEqual))
                        playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlistsAreEqual))
                        playTrack(0);
                    autoPlayFirst = false;
                }
            }
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * Set from bindService's return value in onStart and again on connect. onStop checks it before
     * unbinding.
     */
    private boolean cacheBound;
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Binding starts the cache service's work: it is told its cache data file name and
            // asked to load this screen's cache file.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_a88e365c2e_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // cacheObserver is cleared here; audioCacheService itself is only cleared in onStop.
            cacheObserver = null;
        }

    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private static boolean initialFlag = true;

    /**
     * Runs the setup in a fixed order: the broadcast manager, the inflated controls and their
     * listeners, the list, the restored state, the intent extras, the playlist, the volume stream,
     * the ad, the rotation and the colours.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before onStart, which registers all three receivers with it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_a88e365c2e_activity_title);

        // The controls live in a ViewStub. It is inflated here, and the stub is hidden if
        // inflation returns nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated id of View.NO_ID leaves the inflated layout with its own root id.
            // onToolbarSwatchReady looks the controls up under R.id.music_controls.
            stub.setInflatedId(View.NO_ID);
            View stubInflated = stub.inflate();
            if (stubInflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Play and pause are cached because updatePlayPauseButtons toggles them; the other buttons
        // only need this activity as listener.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null)
            prev.setOnClickListener(this);
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null)
            next.setOnClickListener(this);
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null)
            shuffle.setOnClickListener(this);
        ImageButton repeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeat != null)
            repeat.setOnClickListener(this);

        // The layout is expected to contain the recycler, since it is dereferenced without a null
        // check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean hasPendingTrack = false;
        boolean fromNotification = false;
        // The keys read here must match the ones written in onSaveInstanceState, including
        // "LastBad7Html".
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null)
                hasPendingTrack = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // setTrackTitle stores the text again and puts it back into the title view.
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The AutoPlayTrack extra is honoured only on first creation, so a rotation does not
            // restart the chosen track.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Example: a fresh launch from the launcher gives true, so track 0 plays once the service
        // connects; a launch with fromNotification=true or any recreation gives false.
        autoPlayFirst = savedInstanceState == null && !fromNotification;

        // When the manager is idle, the playlist is either loaded from its saved file or built
        // directly. When the manager is busy, its pending broadcast delivers the playlist later.
        if (!Audioplayer_1592590857_a88e365c2e_PlaylistManager.isLoadingOrExpanding(this)) {
            // The decision depends only on the track type and track file resource arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_a88e365c2e_track_types, R.array.Audioplayer_1592590857_a88e365c2e_track_files);
            if (playlistExpandable) {
                // a cached playlist of up to one day is accepted unless track info is being shown or fetched
                needRefreshAction = true;
                // A maxAge of 0 is passed while track info is shown or being fetched.
                long maxAge = 0;
                if (!showingTrackInfo && !hasPendingTrack)
                    maxAge = DateUtils.DAY_IN_MILLIS;
                // LOAD gets its answer as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
                // the receiver start an expansion.
                loadPlaylist(maxAge);
            } else {
                // A playlist that needs no expansion is built at once from four parallel resource
                // arrays, under the same id string that startPlaylistExpand uses.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_a88e365c2e/playlist_22";
                Playlist.PlaylistExpander withTracks = expander.addTracks(this,
                        R.array.Audioplayer_1592590857_a88e365c2e_track_files,
                        R.array.Audioplayer_1592590857_a88e365c2e_track_titles,
                        R.array.Audioplayer_1592590857_a88e365c2e_track_descriptions,
                        R.array.Audioplayer_1592590857_a88e365c2e_track_types);
                withTracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                withTracks.shuffleMode = getShuffleMode();
                withTracks.repeatMode = getRepeatMode();
                withTracks.creatorId = getClass().getName();
                playlist = withTracks.build();
                refreshPlaylistAdapter();
            }
        } else {
            // Only a fresh creation recomputes these values; a recreation keeps the values
            // restored from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_a88e365c2e_track_types, R.array.Audioplayer_1592590857_a88e365c2e_track_files);
                needRefreshAction = playlistExpandable;
            }
            // refreshMenuItem is still null at this point, so startRefreshAnimation only sets
            // startProgressWhenReady, and onCreateOptionsMenu starts the spinner later.
            if (Audioplayer_1592590857_a88e365c2e_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
        // -1 asks applyColors to take the colours from the toolbar theme.
        applyColors(-1);
    }

    /**
     * When color is -1, primaryColor comes from the toolbar theme; otherwise the given colour is
     * used. If no toolbar theme resolves, primaryColor keeps its old value and secondaryColor
     * equals it. Play, pause, prev, next and both time labels take the primary tint, while shuffle
     * and repeat take the secondary one.
     */
    private void applyColors(int color) {
        if (color == -1) {
            int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0)
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResId));
        } else {
            primaryColor = color;
        }
        secondaryColor = primaryColor;
        int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeResId != 0)
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), primaryColor);
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null)
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null)
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null)
            trackTitle.setTextColor(primaryColor);
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null)
            timeCurrent.setTextColor(primaryColor);
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null)
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null)
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null)
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null)
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null)
            timeTotal.setTextColor(primaryColor);
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        // -1 means no swatch was found, so the controls background is left as it is.
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            // This lookup by R.id.music_controls depends on the stub keeping the layout's own root
            // id.
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(toolbarColor);
        }
        // The toolbar text colour becomes the controls' primary colour, so the controls match the
        // toolbar text.
        applyColors(textColor);
    }

    /**
     * serviceStarting marks a bind that has been requested but not yet connected, so a second
     * onStart does not bind twice; onStop resets both flags.
     */
    private boolean serviceBound = false;
    private boolean serviceStarting = false;

    @Override
    public void onStart() {
        super.onStart();
        // The preference is read on every start, but the bind intent below still sends player type
        // 0.
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            // BIND_AUTO_CREATE creates the service if needed; the START action is sent in the bind
            // intent itself.
            Intent bindServiceIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            bindServiceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(bindServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // Records whether the bind request succeeded; cacheBound being true is what later
            // makes onStop unbind.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null, which onStop guarantees after
        // every stop.
        if (audioServiceReceiver == null) {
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
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, filter);
        }
        // Before the service connects, this can only show whatever the current audioService
        // reference allows; onServiceConnected calls it again with the live service.
        updateSeekBar();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Fixed playlists need nothing on restart. For expandable ones, an EXPANDED status
        // triggers a new expansion and a SAVED status reloads a saved file up to one day old;
        // other statuses do nothing.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_a88e365c2e_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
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
        // Saves the scroll position here so it is stored even if the activity is then destroyed.
        saveListPosition();
        // Cleared on every pause; onRetainCustomNonConfigurationInstance sets it again when the
        // activity is recreated for a configuration change.
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saving is skipped while the manager is already saving or expanding.
        if (playlistExpandable && !Audioplayer_1592590857_a88e365c2e_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        // Unbinding uses the flags set by the connection callbacks; receivers are unregistered and
        // set to null so onStart registers fresh ones.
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
        // Views are forgotten so the next updates look them up again in the current layout.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * Starts a full rebuild of the playlist from the resource arrays. First it puts an empty
     * playlist carrying the id and modes into the manager's static holder, then it sends EXPAND
     * with the four resource ids and the save file name. The result returns as PLAYLIST_EXPANDED
     * or ERROR.
     */
    private void startPlaylistExpand() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1592590857_a88e365c2e_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_a88e365c2e/playlist_22";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = getClass().getName();
        Audioplayer_1592590857_a88e365c2e_PlaylistManager.setLoadedPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_a88e365c2e_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_a88e365c2e_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_a88e365c2e_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_a88e365c2e_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_a88e365c2e_playlist.json");
        // With this extra the manager saves the expanded playlist itself, so the PLAYLIST_EXPANDED
        // handler does not save.
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner runs until an expanded or error broadcast, or onStop, stops it.
        startRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a running fetch from later calling showTrackInfo on a destroyed
        // activity.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrack = null;

        audioService = null;
        super.onDestroy();
    }

    private boolean retainingInstance;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause resets
        // it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrack != null)
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows; otherwise the stored
        // value is not written.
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
     * Puts playlist into the list, creating the adapter on the first call with this activity as
     * context, item-click and context-menu listener. It then restores the saved scroll position
     * and carries out any autoplay request that was waiting for a playlist.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null)
            return;
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_a88e365c2e);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        restoreListPosition();
        // Check to see if there's a track waiting for a playlist update to happen before playing
        if (playlist != null && audioService != null) {
            // Same autoplay rule as in onServiceConnected: play only when the service is stopped,
            // or paused on another playlist. Both pending flags are cleared afterwards whether or
            // not a track started.
            if (autoPlayIndex >= 0) {
                boolean playlistsAreEqual = (playlist.isSamePlaylist(audioService.getPlaylist()));
                if (audioService.isStopped() || (audioService.isPaused() && !playlistsAreEqual))
                    playTrack(autoPlayIndex);
                autoPlayIndex = -1;
            } else if (autoPlayFirst) {
                boolean playlistsAreEqual = (playlist.isSamePlaylist(audioService.getPlaylist()));
                if (audioService.isStopped() || (audioService.isPaused() && !playlistsAreEqual))
                    playTrack(0);

            } else
                return;
            autoPlayFirst = false;
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0)
            return;
        playTrack(position);
        // The event name and title are computed and discarded; the logged event uses fixed
        // strings.
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_a88e365c2e");
    }

    /**
     * Makes position current in the local playlist, then starts it only when the adapter has an
     * item there and the service reference exists. The service gets this playlist from position 0
     * with resume off, then a play intent carrying the index. If the activity is not bound, the
     * same intent is used to bind.
     */
    private void playTrack(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            Intent svcIntent = new Intent(audioService.getPlayAction(), null, Audioplayer_1592590857_a88e365c2e.this, audioService.getClass());
            svcIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
            startService(svcIntent);
            // The title view is looked up again the next time it is updated.
            trackTitleView = null;
            if (!serviceBound) {
                serviceStarting = true;
                bindService(svcIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * One private preferences file holds the repeat and shuffle choices; the list scroll position
     * uses getPreferences, a separate file for this activity only.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service, the local playlist and the indicator, then stores its enum
     * name under "REPEAT_MODE" with a synchronous commit; a non-empty toastText is shown last.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * Turning shuffle on reshuffles the local playlist. The service's playlist is reshuffled only
     * when it is missing a local counterpart or hasSameOrder reports a different order, so a
     * shared instance that was just shuffled is not shuffled twice. The mode is stored under
     * "PLAYLIST_MODE".
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if ((playlist == null) || !audioPlaylist.hasSameOrder(playlist))
                    audioPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }


    /**
     * The saved preference wins and defaults to OFF when unset, so the playlist and service
     * fallbacks apply only when getPrefs returns null. A stored name that is not a RepeatMode
     * makes valueOf throw.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null)
                repeatMode = playlist.repeatMode;
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Same order as getRepeatMode: saved preference (default SEQUENTIAL), then the playlist, then
     * the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null)
                shuffleMode = playlist.shuffleMode;
            else if (audioService != null)
                shuffleMode = audioService.getShuffleMode();
            else
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null
                ?
                Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()))
                :
                null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null
                ?
                Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()))
                :
                null;
    }

    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            // Without a saved index the list scrolls to row 0.
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(index);
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // This returns NO_POSITION when no row is fully visible, for example when the list is
            // empty. That case is saved as 0.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION)
                index = 0;
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        // Besides the scroll index, the playlist's player state name and current
                        // index are stored in the same editor commit.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * The share item stays only when shareMenuEnabled is true. The refresh item stays only when
     * needRefreshAction is true, and is kept in refreshMenuItem so the spinner can expand it. A
     * deferred spinner request starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // Setting the same action state and icon twice has the effect of setting them
                // once.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else
            menu.removeItem(R.id.share);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                startRefreshAnimation();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Finishes through the base class's three-argument overload.
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Checks the submenu entries that match the current modes. Example: RepeatMode ALL_TRACKS
     * checks repeat_mode_all, and any shuffle mode other than SEQUENTIAL checks shuffle_mode_on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        if (shuffle != null) {
            SubMenu submenu = shuffle.getSubMenu();
            if (submenu != null) {
                shuffle = submenu.findItem((getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffle != null)
                    shuffle.setChecked(true);
            }
        }
        MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (repeat != null) {
            SubMenu submenu = repeat.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int menuResId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        menuResId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuResId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                repeat = submenu.findItem(menuResId);
                if (repeat != null)
                    repeat.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // This item always shows the no-current-track toast, whatever is playing.
                Toast.makeText(Audioplayer_1592590857_a88e365c2e.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                startPlaylistExpand();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_a88e365c2e");
                handled = true;
                break;
            case R.id.share:
                String text = "";
                // Example: if the service plays a stream titled "Song A", the text is
                // listening_to("Song A") followed by a space and the stream uri. Without a service
                // track, the playlist's current item is described by buildShareText instead.
                if (audioService != null && audioService.hasTrack()) {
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
                    text = buildShareText(playlist.getCurrentItem());
                }
                // If everything else is empty, the text names the source instead. defaultArtId is -1
                // unless set elsewhere.
                if (text.length() == 0)
                    text = getString(R.string.listening_to, AppLabels.getLabel(this, defaultArtId));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                handled = true;
                break;
            // Repeat choices need a playlist. Shuffle choices leave handled false, so
            // super.onOptionsItemSelected also runs for them.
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
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.stop:
                if (audioService != null) {
                    // Sends the service's stop action; it is marked handled even without a
                    // service.
                    Intent svcIntent = new Intent(audioService.getStopAction(), null, Audioplayer_1592590857_a88e365c2e.this, audioService.getClass());
                    startService(svcIntent);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Compares the playlists only: true whenever the service holds this screen's playlist, whether
     * it is playing, paused or stopped.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Each entry's item id is the playlist index and its group id the action code: 1 ringtone, 2
     * notification, 3 alarm, 4 share, 6 track info. onContextItemSelected decodes both.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, final int index) {
        if (playlist == null || !playlist.isValidIndex(index))
            return;
        AudioItem selectedItem = playlist.getItem(index);
        if (selectedItem != null) {
            menu.setHeaderTitle(selectedItem.title);
            menu.add(6, index, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also needs telephony, since a device without a phone cannot use a
        // ringtone.
        if (ringtoneEnabled && isPhoneAvailable()) {
            menu.add(1, index, Menu.NONE, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled) {
            menu.add(2, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(3, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
            menu.add(4, index, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the playlist index; -1 is left to the base class.
        int selectedIndex = item.getItemId();
        if (selectedIndex == -1)
            return super.onContextItemSelected(item);
        int groupId = item.getGroupId();
        switch (groupId) {
            // For groups 1 to 3, write-settings permission comes first; once it is granted, the
            // storage permission is checked, and only then does SetRingtoneService run.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermissionAndSet(1, selectedIndex);
                    } else {
                        checkWriteSettingsAndSet(1, selectedIndex);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermissionAndSet(2, selectedIndex);
                    } else {
                        checkWriteSettingsAndSet(2, selectedIndex);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermissionAndSet(3, selectedIndex);
                    } else {
                        checkWriteSettingsAndSet(3, selectedIndex);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(selectedIndex);
                        if (selectedItem != null) {
                            String shareText = buildShareText(selectedItem);
                            // An empty share text falls back to naming the source.
                            if (shareText.length() == 0)
                                shareText = getString(R.string.listening_to, AppLabels.getLabel(this, defaultArtId));
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)
                        startActivity(intent);
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedIndex);
                    if (selectedItem != null) {
                        // Showing the progress dialog triggers onPrepareDialog, which starts the
                        // fetch for pendingTrack.
                        pendingTrack = selectedItem;
                        showDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                }
                break;
            // Groups 11 to 19 are handled here, but onCreateContextMenu only adds groups 1 to
            // 4 and 6.
            case 11:
                // download and play once the download is ready
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedIndex);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                        // Two different request codes keep the play PendingIntent and the playlist
                        // load PendingIntent distinct, because PendingIntents that differ only in
                        // extras would otherwise be treated as the same.
                        int requestCode = RequestCodes.next();
                        Playlist playlistParam = playlist;
                        String currentTitle = selectedItem.title;
                        Intent svcIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, Audioplayer_1592590857_a88e365c2e.this, AudioService.class);
                        svcIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", selectedIndex);
                        svcIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        if (playlistParam != null)
                            svcIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", playlistParam.id);
                        svcIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_a88e365c2e_PlaylistManager.getActionPrefix());
                        if (currentTitle != null && !currentTitle.isEmpty())
                            svcIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", currentTitle);
                        // The load intent travels inside the play intent, so the service can
                        // reload this playlist from its saved file when the download finishes.
                        Intent playlistLoadIntent = Audioplayer_1592590857_a88e365c2e_PlaylistManager.loadIntent(this, "Audioplayer_1592590857_a88e365c2e_playlist.json");
                        svcIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));
                        PendingIntent playIntent = PendingIntent.getService(Audioplayer_1592590857_a88e365c2e.this, requestCode, svcIntent, 0);
                        if (playIntent != null) {
                            // The bound cache service is called directly; without it, a DOWNLOAD
                            // intent with autoplay on does the same through the service's start
                            // command.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(selectedItem.uri, false, true, playIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, Audioplayer_1592590857_a88e365c2e.this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", playIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_a88e365c2e");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedIndex);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(selectedItem.uri);
                        } else {
                            Intent svcIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, Audioplayer_1592590857_a88e365c2e.this.getApplicationContext(), AudioCacheService.class);
                            svcIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                            svcIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                            startService(svcIntent);
                        }
                    }
                }
                break;
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(selectedIndex);
                    if (selectedItem != null)
                        audioCacheService.cancelDownload(selectedItem.uri);
                }
                break;
            case 14:
            // Groups 14 and 15 both start the selected track.
            case 15:
                playTrack(selectedIndex);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_a88e365c2e");
                break;
            case 16:
                if (audioService != null && playlist != null) {
                    boolean playlistsAreEqual = (playlist.isSamePlaylist(audioService.getPlaylist()));
                    // Pause and stop, in groups 16 and 17, apply only when the selected row is the
                    // current track of the playlist the service holds.
                    if (playlistsAreEqual && playlist.isCurrentIndex(selectedIndex)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        Intent svcIntent = new Intent(audioService.getPauseAction(), null, Audioplayer_1592590857_a88e365c2e.this, audioService.getClass());
                        startService(svcIntent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean playlistsAreEqual = (playlist.isSamePlaylist(audioService.getPlaylist()));
                    if (playlistsAreEqual && playlist.isCurrentIndex(selectedIndex)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        Intent svcIntent = new Intent(audioService.getStopAction(), null, Audioplayer_1592590857_a88e365c2e.this, audioService.getClass());
                        startService(svcIntent);
                    }
                }
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    boolean playlistsAreEqual = (playlist.isSamePlaylist(audioService.getPlaylist()));
                    // Resetting the current track also seeks the player to 0; any other track only
                    // has its cached progress reset. The list redraws when something changed.
                    if (playlistsAreEqual && playlist.isCurrentIndex(selectedIndex)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(selectedIndex);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(selectedItem.uri);
                        } else {
                            Intent svcIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, Audioplayer_1592590857_a88e365c2e.this.getApplicationContext(), AudioCacheService.class);
                            svcIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                            startService(svcIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * The request code doubles as the ringtone type code (1 ringtone, 2 notification, 3 alarm) and
     * as the permission request code, which onRequestPermissionsResult decodes the same way. With
     * storage permission already granted, the service starts at once and the pending values are
     * cleared.
     */
    private void checkStoragePermissionAndSet(int requestCode, final int index) {
        pendingRingtoneType = requestCode;
        pendingItemIndex = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // A rationale dialog runs first when the system says one should be shown; its cancel
            // and negative paths clear the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The listener uses the stored pendingRingtoneType, because the
                                // request code argument is not reachable here.
                                ActivityCompat.requestPermissions(Audioplayer_1592590857_a88e365c2e.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            switch (requestCode) {
                case 1:
                    startRingtoneService(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    startRingtoneService(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    startRingtoneService(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * One click listener serves both buttons and tells them apart by the which argument;
     * cancelling through back or outside touch goes to the cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, onClickListener);
        builder.setNegativeButton(android.R.string.cancel, onClickListener);
        builder.setOnCancelListener(onCancelListener);
        builder.create().show();
    }

    /**
     * The pending index saved before the request is used here. The pending values are cleared
     * afterwards for every request code, including codes this activity does not own.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRingtoneService(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRingtoneService(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRingtoneService(pendingItemIndex, RingtoneManager.TYPE_ALARM);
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
	 * Opens the system screen for this package's write-settings permission with request code 50.
	 * onActivityResult picks up the pending request when the user returns.
	 */
	private void checkWriteSettingsAndSet(int requestCode, int index) {
		pendingRingtoneType = requestCode;
		pendingItemIndex = index;

		showPermissionDialog(getString(R.string.write_settings_permission_request),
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
							default:
								pendingRingtoneType = -1;
								pendingItemIndex = -1;
								return;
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
        // Before Android M the permission is granted at install time, so the check always passes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Both fields are cleared at once so the request no longer counts as pending. The dialog work
     * is posted to the main-thread handler, because metadata callbacks may not run on it.
     */
    private void showTrackInfo(final AudioItem item, final LoadResult trackResult) {
        metadataTask = null;
        pendingTrack = null;
        if (uiHandler != null)
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed rather than dismissed, so a later fetch
                    // creates a fresh one with new cancel handling.
                    removeDialog(GETTING_TRACK_INFO_DIALOG);
                    setTrackInfo(item, trackResult);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    // The result of this check is discarded.
                    isNewBadHtml(item.uri);
                }
            });
    }

    /**
     * Example: item title "Radio X" with song title "Y" gives "Radio X", two line separators, then
     * "Y". The stream block lists online or offline status (non-zero status means online),
     * listeners, peak, max and bitrate. Artist, album and year are always blanked, so
     * onPrepareDialog hides those sections.
     */
    private void setTrackInfo(AudioItem item, LoadResult trackResult) {
        // This is an identity check against LoadResult.empty(). An empty result built another way
        // would go down the first branch.
        if (trackResult != null && trackResult != LoadResult.empty()) {
            String lineSep = System.getProperty("line.separator");
            if (trackResult.getSongTitle().length() > 0)
                trackInfoTitle = item.title + lineSep + lineSep + trackResult.getSongTitle();
            else
                trackInfoTitle = item.title;
            String live = getString(trackResult.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            trackInfoShoutcast
                    = live + lineSep
                    + getString(R.string.metadata_current_listeners, trackResult.currentListeners, trackResult.uniqueListeners) + lineSep
                    + getString(R.string.metadata_peak_listeners, trackResult.peakListeners) + lineSep
                    + getString(R.string.metadata_max_listeners, trackResult.maxListeners) + lineSep
                    + getString(R.string.metadata_bitrate, trackResult.bitrate);
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * A null lastBadHtml makes every non-null uri count as new; a null uri never does.
     */
    private boolean isNewBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Managed dialogs are created once per id and reused until removeDialog, so per-show content
     * belongs in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TRACK_INFO_DIALOG:
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach it.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this)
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
            case GETTING_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling during a fetch stops the task and drops the dialog; if no
                        // task is running, only the cancel happens.
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrack = null;
                            removeDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                });
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on every showDialog, including the automatic re-show after recreation, so the
        // restored text fields are what get displayed.
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() == 0)
                        textView.setText(getString(R.string.track_has_no_title));
                    else
                        textView.setText(trackInfoTitle);
                }
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView contentView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section shows its heading, divider line and text only when the text is
                // non-empty; otherwise all three are hidden.
                if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (contentView != null)
                        contentView.setVisibility(View.GONE);
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (contentView != null) {
                        contentView.setText(trackInfoArtist);
                        contentView.setVisibility(View.VISIBLE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                contentView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (contentView != null)
                        contentView.setVisibility(View.GONE);
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (contentView != null) {
                        contentView.setText(trackInfoAlbum);
                        contentView.setVisibility(View.VISIBLE);
                    }
                }
                // Year
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                contentView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() == 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (contentView != null)
                        contentView.setVisibility(View.GONE);
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (contentView != null) {
                        contentView.setText(trackInfoYear);
                        contentView.setVisibility(View.VISIBLE);
                    }
                }
                // Shoutcast
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                contentView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (contentView != null)
                        contentView.setVisibility(View.GONE);
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (contentView != null) {
                        contentView.setText(trackInfoShoutcast);
                        contentView.setVisibility(View.VISIBLE);
                    }
                }
                // Description
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                contentView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (contentView != null)
                        contentView.setVisibility(View.GONE);
                } else {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (contentView != null) {
                        contentView.setText(trackInfoDescription);
                        contentView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the new text is laid out;
                        // trackInfoScrollY is 0 for a fresh dialog and the saved offset after a
                        // rotation.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
            // Preparing the progress dialog starts the fetch. Live tracks use StreamInfoTask2
            // unless their uri matches lastBadHtml; asset tracks read the asset file through
            // AssetInfoTask; other tracks use StreamInfoTask. Each one reports back through
            // showTrackInfo.
            final AudioItem track = pendingTrack;
            if (track != null) {
                if (track.type.isLive()) {
                    boolean fetchViaIcyFirst = isNewBadHtml(track.uri);
                    if (fetchViaIcyFirst) {
                        pendingTrack = track;
                        StreamInfoTask2 trackInfoTask = new StreamInfoTask2(new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult trackResult) {
                                showTrackInfo(track, trackResult);
                            }
                        });
                        metadataTask = trackInfoTask;
                        trackInfoTask.execute(new String[]{track.uri});
                    } else {
                        showTrackInfo(track, LoadResult.empty());
                    }
                } else {
                    pendingTrack = track;
                    StreamInfoTask2.ResultListener metadataCallback = new StreamInfoTask2.ResultListener() {
                        @Override
                        public void onResult(LoadResult trackResult) {
                            showTrackInfo(track, trackResult);
                        }
                    };
                    if (track.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(metadataCallback);
                        metadataTask = assetInfoTask;
                        try {
                            String audioUri = track.uri;
                            final String sep = "/";
                            String audioFolder = playlist != null ? playlist.folder : null;
                            // Example: folder "audio" and uri "a.mp3" open "audio/a.mp3"; with a
                            // null or empty folder, the uri is used as it is.
                            final String realPath = (audioFolder != null && !"".equals(audioFolder)) ? (audioFolder + sep) + audioUri : audioUri;
                            assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(realPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            pendingTrack = null;
                            if (uiHandler != null)
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(GETTING_TRACK_INFO_DIALOG);
                                        showTrackInfo(track, null);
                                    }
                                });
                        }
                    } else {
                        StreamInfoTask streamInfoTask = new StreamInfoTask(metadataCallback);
                        metadataTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{track.uri});
                    }
                }
            } else if (uiHandler != null)
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 50 is the write-settings screen. If the permission was granted, the storage check
		// continues for the pending request; otherwise the request is dropped.
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if ((pendingRingtoneType != -1) && (pendingItemIndex != -1)) {
					checkStoragePermissionAndSet(pendingRingtoneType, pendingItemIndex);
				}
			} else {
				pendingRingtoneType = -1;
				pendingItemIndex = -1;
			}
		}
        super.onActivityResult(requestCode, resultCode, data);
    }


    private boolean isPhoneAvailable() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as available; only a reported PHONE_TYPE_NONE counts
        // as no phone.
        return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * The checks run in order: external storage, playlist, valid index, not a live stream, and a
     * phone for the ringtone type. Only when every check passes does SetRingtoneService get the
     * item, the playlist folder and the type. Each failure shows a toast naming the reason.
     */
    private void startRingtoneService(int itemIndex, int ringtoneType) {
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem selectedItem = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
                if (selectedItem != null) {
                    if (selectedItem.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Intent svcIntent = new Intent(this, SetRingtoneService.class);
                        svcIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        svcIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        svcIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(svcIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

	private String getTypeLabel(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
		}
		// Callers pass only the three RingtoneManager constants; any other value throws.
		throw new IllegalArgumentException("Invalid type: " + Integer.toString(ringtoneType));
	}

    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Example: title "Song", album "LP", no artist, year "1999" gives "Song (LP, 1999)", and a
     * stream item then gets a space and its uri appended. An item without a title is described by
     * its uri, or by an empty string. The result is always wrapped in the listening_to format.
     */
    private String buildShareText(AudioItem selectedItem) {
        String shareText = "";
        if (selectedItem != null) {
            String title = selectedItem.title;
            if (title != null && title.length() > 0) {
                String album = selectedItem.album;
                String artist = selectedItem.artist;
                String year = selectedItem.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist)
                            title += ", " + artist;
                        if (hasYear)
                            title += ", " + year;
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear)
                            title += ", " + year;
                    } else if (hasYear)
                        title += year;
                    title += ")";
                }
                if (selectedItem.isStream()) {
                    if (title.length() > 0)
                        title += " ";
                    title += selectedItem.uri;
                }
            } else {
                title = "";
                String uri = selectedItem.uri;
                if (uri != null && uri.length() > 0)
                    title = selectedItem.uri;
            }
            shareText = title;
        }
        return getString(R.string.listening_to, shareText);
    }

    @Override
    public void onClick(View view) {
        if (view != null)
            switch (view.getId()) {
                case R.id.play:
                    // Play hands over this playlist at its current index, or at index 0 when there
                    // is no playlist, with startPosition 0.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                        Intent svcIntent = new Intent(audioService.getPlayAction(), null, Audioplayer_1592590857_a88e365c2e.this, audioService.getClass());
                        svcIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                        svcIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        startService(svcIntent);
                        getEventName();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_a88e365c2e");
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent svcIntent = new Intent(audioService.getPauseAction(), null, Audioplayer_1592590857_a88e365c2e.this, audioService.getClass());
                        startService(svcIntent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent svcIntent = new Intent(audioService.getStopAction(), null, Audioplayer_1592590857_a88e365c2e.this, audioService.getClass());
                        startService(svcIntent);
                    }
                    break;
                case R.id.prev:
                    // When the service holds this playlist it moves the track; otherwise only the
                    // local selection moves and the list redraws.
                    if (isCurrentPlaylistPlaying()) {
                        Intent svcIntent = new Intent(audioService.getPreviousAction(), null, Audioplayer_1592590857_a88e365c2e.this, audioService.getClass());
                        startService(svcIntent);
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isCurrentPlaylistPlaying()) {
                        Intent svcIntent = new Intent(audioService.getNextAction(), null, Audioplayer_1592590857_a88e365c2e.this, audioService.getClass());
                        startService(svcIntent);
                    } else if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle:
                    // The toggle decides from getShuffleMode, which reads the saved preference
                    // first.
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    else
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    break;
                case R.id.indicator_repeat:
                    // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                    // for each step.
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
                    break;
                default:
                    break;
            }
    }

    /**
     * Moves the seek bar and time label from the service position, then re-posts itself after 1000
     * ms while the service is playing. The chain stops once playback stops, or when seekBar is
     * null because onStop cleared it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying())
                        seekBar.postDelayed(this, 1000);
                }
            }
        }
    };

    private void startRefreshAnimation() {
        // Before the menu exists, the request is recorded in startProgressWhenReady and started by
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        startProgressWhenReady = false;
    }

    /**
     * Brings the whole control strip up to date. The seek bar is enabled and filled (max,
     * position, times, title) only while the service holds this playlist and has a track, and a
     * 1000 ms progress chain starts when it is playing. Otherwise everything resets to the
     * no-track state.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's text replaces the title only when no title view is cached, no
                    // status text exists, or the title still shows the no-track text, so an error
                    // message set by a broadcast is not overwritten.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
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
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                } else
                    seekBar.setProgress(0);
                // A new listener is installed on each call. Only user drags seek the service, and
                // only while it holds this playlist, but the time label follows the drag in every
                // case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying())
                                audioService.seekTo(progress);
                            setCurrentTime(TimeFormatter.format(progress));
                        }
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

    private void loadPlaylist(long maxAge) {
        // Asks the manager to load the saved JSON file no older than maxAge milliseconds; the
        // answer comes back as a broadcast.
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager.action.LOAD", null, Audioplayer_1592590857_a88e365c2e.this, Audioplayer_1592590857_a88e365c2e_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_a88e365c2e_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_a88e365c2e.PlaylistManager.action.SAVE", null, Audioplayer_1592590857_a88e365c2e.this, Audioplayer_1592590857_a88e365c2e_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_a88e365c2e_playlist.json");
        // The playlist travels to the manager through its static holder, set before the SAVE
        // request is started; the intent carries only the file name.
        Audioplayer_1592590857_a88e365c2e_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    private void updatePlayPauseButtons(boolean showPause) {
        // Exactly one of play and pause is visible; pause appears only when asked for and the
        // service holds this playlist.
        showPause = showPause && isCurrentPlaylistPlaying();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            // Shuffle on keeps the current image tinted primary; shuffle off resets the icon and
            // tints it secondary.
            switch (shuffleMode) {
                case SHUFFLE:
                    shuffle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            // ONE_TRACK gets the repeat-one icon. ALL_TRACKS and OFF share the plain repeat icon
            // and differ only by tint, primary for ALL_TRACKS and secondary for OFF.
            switch (repeatMode) {
                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One Toast is reused, so quick repeated toggles replace the text instead of queuing messages.
     */
    private Toast toast = null;

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    private TextView getTotalTimeTextView() {
        if (timeTotalView == null)
            timeTotalView = (TextView) findViewById(R.id.time_total);
        return timeTotalView;
    }

    private void setTotalTime(String text) {
        TextView totalTimeTextView = getTotalTimeTextView();
        if (totalTimeTextView != null) totalTimeTextView.setText(text);
    }

    private TextView getCurrentTimeTextView() {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        return timeCurrentView;
    }

    private void setCurrentTime(String text) {
        TextView currentTimeTextView = getCurrentTimeTextView();
        if (currentTimeTextView != null) currentTimeTextView.setText(text);
    }

    /**
     * Mirrors the last text given to setTrackTitle. Other methods compare it with the no-track
     * string, and it is saved under "StatusText".
     */
    private String statusText;

    private TextView getTrackTitleTextView() {
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        return trackTitleView;
    }

    private void setTrackTitle(String text) {
        statusText = text;
        TextView trackTitleTextView = getTrackTitleTextView();
        if (trackTitleTextView != null) trackTitleTextView.setText(text);
    }

    private boolean blinkState = false;
    /**
     * Created while the activity is constructed on the main thread, so posts from background
     * callbacks run on the main thread.
     */
    private final Handler uiHandler = new Handler();
    // toggles the current time view while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Does nothing until timeCurrentView has been cached by a time update; each tick flips
            // the label between visible and invisible.
            if (timeCurrentView != null) {
                if (blinkState)
                    timeCurrentView.setVisibility(View.VISIBLE);
                else
                    timeCurrentView.setVisibility(View.INVISIBLE);
                blinkState = !blinkState;
            }
        }
    });

    private void stopBlinking() {
        // The timer is stopped, and the label forced visible, only once the time view is cached.
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private static String getEventName() {
        // Always yields "audio_event"; every caller discards it.
        return "Audio".toLowerCase() + "_event";
    }

    // Hands the new playlist to the service, keeping the service's current track selected when possible
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without both a service and a new playlist. The service's instance is
        // compared with the field playlist, which callers have already set to newPlaylist.
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                // Index recovery is skipped when the service already holds this very instance.
                Playlist.isLoggingEnabled();
                if (!audioPlaylist.isSameInstance(playlist)) {
                    // A service playing a different playlist is left untouched, and this method
                    // returns before setPlaylist.
                    if (!audioPlaylist.isSamePlaylist(newPlaylist))
                        return;
                    // If the service's index is missing or no longer points at the item it plays,
                    // that item is found in the new playlist by identity and then by uri. Example:
                    // the service plays Y while its index 2 holds X, so newPlaylist.indexOf(Y)
                    // gives the index.
                    int index = audioPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(current.uri);
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's playback state before it is handed over.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Runs off the main thread to reconcile each playlist item's cache entry with the files on
     * disk and with the service's playback state, returning whether anything changed. The activity
     * field must be set before execute, since doInBackground reads its fields directly.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1592590857_a88e365c2e activity;

        @Override
        protected final Object doInBackground(Object[] args) {
            boolean changed = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isEnabled();
                boolean autoDownloadNext = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean playlistsAreEqual = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service is on another playlist, an empty item stands in for its
                    // current track.
                    AudioItem serviceItem = playlistsAreEqual ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        // The loop checks for cancellation before each item, so cancelling from
                        // onStop ends it between items.
                        if (isCancelled())
                            break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean sameItem = item.isSameTrack(serviceItem);
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A partial entry loses its flag when caching is off, it has no
                                // file name, or its file is gone.
                                if (cacheItem.partial) {
                                    boolean fileExists = cacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (!fileExists) {
                                        activity.audioCacheService.setFlag(uri, false);
                                        changed = true;
                                    }
                                } else {
                                    // A downloaded entry is flagged when its file exists and reset
                                    // to NONE otherwise; either way the list needs a redraw.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean fileExists = cacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                        if (fileExists) {
                                            activity.audioCacheService.setFlag(uri, true);
                                        } else {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, a queued, downloadable, non-live item
                                // starts downloading.
                                if (autoDownloadNext && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING ||
                                        state == CacheItem.CacheState.STREAMING) {
                                    // A PLAYING or STREAMING mark on any row other than the
                                    // service's current track is changed to STOPPED.
                                    if (!playlistsAreEqual || !sameItem) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                            // now check for playing state...
                            if (playlistsAreEqual) {
                                // The service's current row is marked STREAMING or PLAYING while
                                // it plays, or PAUSED; a stopped service changes nothing.
                                if (sameItem) {
                                    if (activity.audioService.isPlaying()) {
                                        if (activity.audioService.isStreaming())
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                        else
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                        changed = true;
                                    } else if (activity.audioService.isPaused()) {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without a service there is no playback state to mirror, so only the file
                    // checks run.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled())
                            break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.partial) {
                                    boolean fileExists = cacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (!fileExists) {
                                        activity.audioCacheService.setFlag(uri, false);
                                        changed = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        boolean fileExists = cacheEnabled && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                        if (fileExists) {
                                            activity.audioCacheService.setFlag(uri, true);
                                        } else {
                                            activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                        }
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object o) {

            Boolean resultChanged = (Boolean) o;
            // The Boolean from doInBackground is unboxed here, and a cancelled task skips the
            // redraw.
            if (!isCancelled() && resultChanged)
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
        }
    }

}
