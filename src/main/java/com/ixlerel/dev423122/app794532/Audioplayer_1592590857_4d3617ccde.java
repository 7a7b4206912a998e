/*
 * Drives the audio player screen: it shows a playlist in a RecyclerView and controls playback
 * through a bound AudioService, with a second bound AudioCacheService for downloaded copies of
 * tracks. onCreate either builds the playlist at once from resource arrays or asks the playlist
 * manager service to load or expand it. The manager's answers come back as local broadcasts to
 * PlaylistManagerReceiver, and the playback service's state, position and now-playing text arrive
 * the same way at AudioServiceReceiver. onStart binds both services and registers the receivers,
 * and onStop undoes this, so service-driven updates only happen between those two calls. Repeat
 * and shuffle modes are stored in SharedPreferences and pushed into both the displayed playlist
 * and the service's playlist. A context menu per row offers a track info dialog, sharing, and
 * setting a track as a ringtone, notification or alarm sound after a permission flow.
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
 * Audio player screen: shows the playlist and controls the AudioService.
 */
public class Audioplayer_1592590857_4d3617ccde extends AndromoActivity implements
        View.OnClickListener, PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {

    /**
     * Returns the fixed category under which this screen's analytics are grouped; the same literal
     * is the first argument of every Analytics.logEvent call in this class.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    private static boolean sFirstRun = true;
    /**
     * Static, so one checker is shared by all instances of this screen; isParentReachable asks it
     * whether the parent screen can be reached for the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Reads the parent screen class names from a resource array on each call, so the list comes
     * from the app's resources rather than from code.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Uses the same string resource that onCreate passes to setToolbarTitle, so the analytics
     * title matches the visible toolbar title.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_4d3617ccde_activity_title);
    }

    // Listener for broadcasts from the audio service
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Registered in onStart and unregistered in onStop, so it only reacts while the screen is
         * started. It handles five actions: state changes reset or refresh the seek bar, clock,
         * buttons and title; position updates move the seek bar; now-playing text updates the
         * title; errors replace the title with the message; track changes are accepted but change
         * nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            // Broadcasts about another playlist are ignored
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if (ACTION_STATE_CHANGED.equals(action)) {
                String state = intent.getStringExtra(EXTRA_STATE);
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                // Enum.valueOf throws if the state extra is missing or names no PlaybackState
                // constant, so the service has to send a valid constant name with every state
                // broadcast.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing counts as playing for the buttons, so the pause button shows while
                    // the next track loads, and the seek bar and clock go back to zero for the new
                    // track.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText(ZERO_TIME);
                        break;
                    case Stopped:
                        // onStop clears seekBar, so it is looked up again here before being reset
                        // rather than leaving the old position on screen.
                        if (seekBar == null) {
                            seekBar = findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText(ZERO_TIME);
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // A stopped player drops the old track name, but a title that already
                        // shows the no-track placeholder is left alone so it is not replaced by an
                        // empty line.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateSeekBarState reloads duration and position from the service and
                        // restarts the once-a-second progressUpdater loop, which stops by itself
                        // once the service is no longer playing.
                        updateSeekBarState();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        // Pausing starts the blink timer on the current-time text; the Preparing,
                        // Stopped and Playing branches call stopBlinking, which ends it and leaves
                        // the time visible.
                        if (trackTimer != null) {
                            trackTimer.start();
                        }
                        break;
                    default:
                        break;
                }

                // Every state change redraws the whole list so that row icons follow the new
                // playback state; recyclerView is set in onCreate and is assumed non-null here.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if (ACTION_POSITION_CHANGED.equals(action)) {
                if (seekBar != null) {
                    // A missing position extra reads as 0, which resets the bar and clock to the
                    // start.
                    int pos = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(timeString(pos));
                }
            } else if (ACTION_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String nowPlayingText = intent.getStringExtra(EXTRA_NOW_PLAYING_TEXT);
                // Empty or missing text shows the no-track placeholder. Non-empty text that
                // arrives while the service is stopped is blanked, unless the title already shows
                // the placeholder, so a stopped player does not show a finished track as playing.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if (ACTION_TRACK_CHANGED.equals(action)) {
                // nothing to do
            } else if (ACTION_ERROR.equals(action)) {
                // A null message leaves the current title unchanged.
                String error = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }

    } // end AudioServiceReceiver

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    } // end AudioCacheServiceReceiver

    /**
     * Registered in onStart for the ringtone service's result and error actions, and unregistered
     * in onStop together with the other receivers.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (!"com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action);
            }
        }
    } // end SetRingtoneReceiver

    /**
     * Receives the playlist manager service's replies. A load or expand result replaces
     * currentPlaylist, a failed load starts an expansion, and errors only matter when expanding,
     * where they stop the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4d3617ccde.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Must be computed before currentPlaylist is replaced, because isSamePlaylist
                // compares against the outgoing list. It is true when the service has no playlist
                // or holds the old version of this one, so the service is moved to the newly
                // loaded object further down.
                final boolean reloadAudioService = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(currentPlaylist));

                // Read before the swap because getRepeatMode and getShuffleMode fall back to
                // currentPlaylist when no stored preference is available. The fallback is then the
                // outgoing list's mode rather than whatever the loaded file carries.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager passes its result through its static current playlist, not through
                // the broadcast intent; a null result leaves the screen unchanged.
                Playlist newPlaylist = Audioplayer_1592590857_4d3617ccde_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    currentPlaylist = newPlaylist;

                    // Keep the repeat mode and shuffle mode
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;

                    // Copies the service's current track index into the new list when the service
                    // holds the same playlist, so the highlighted row does not jump after a
                    // reload.
                    syncServicePlaylist(currentPlaylist);

                    refreshAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // Writes the list back through the manager's SAVE action. This also sets the
                    // manager's static current playlist to this object.
                    savePlaylistFile();

                    if (reloadAudioService) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startPosition = 0;
                    }

                    // Redraws the seek bar for the new list. If this list is the service's and it
                    // is paused, the paused-time blink is started again, because
                    // updateSeekBarState does not start it.
                    updateSeekBarState();
                    if (audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            AudioService.PlaybackState state = audioService.getState();
                            if (state == AudioService.PlaybackState.Paused) {
                                if (trackTimer != null) {
                                    trackTimer.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4d3617ccde.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // When no saved file could be used, the list is rebuilt from the resource arrays
                // through expandPlaylist, which also starts the refresh spinner.
                expandPlaylist();

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4d3617ccde.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same swap as the loaded branch, except that the file is not saved here:
                // expandPlaylist already asks the manager to save after expanding.
                final boolean reloadAudioService = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(currentPlaylist));

                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_4d3617ccde_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    currentPlaylist = newPlaylist;

                    // Keep the repeat mode and shuffle mode
                    currentPlaylist.repeatMode = repeatMode;
                    currentPlaylist.shuffleMode = shuffleMode;

                    syncServicePlaylist(currentPlaylist);

                    refreshAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (reloadAudioService) {
                        audioService.setPlaylist(currentPlaylist);
                        audioService.startPosition = 0;
                    }
                }

                // Stops the spinner even when the manager returned no playlist, so a failed
                // expansion does not leave it running.
                stopRefreshSpinner();

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4d3617ccde.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

                // nothing to do

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4d3617ccde.PlaylistManager.broadcast.ERROR".equals(action)) {

                // valueOf throws on a status name that is not a PlaylistStatus constant. Only
                // ERROR_EXPANDING changes the UI, by stopping the spinner that expandPlaylist
                // started.
                String status = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        } // onReceive

    } // PlaylistManagerReceiver

    // Hands the given playlist to the service, keeping the service's current track when it
    // plays the same list
    private void syncServicePlaylist(Playlist playlist) {
        // Nothing happens without a bound service or a playlist. If the service holds a different
        // object for the same playlist, its track is carried over: first the service list's own
        // index, if that item is the one playing; otherwise the playing item is searched for by
        // item and then by uri. For example, if the service is on index 3 but plays an item found
        // at index 5 of the new list, index 5 is selected. A different playlist on the service
        // makes the method return, leaving the service untouched.
        if (audioService != null && playlist != null) {
            Playlist dataPlaylist = audioService.getPlaylist();
            if (dataPlaylist != null) {
                Playlist.isLoggingEnabled();
                if (!dataPlaylist.isSameInstance(currentPlaylist)) {
                    if (!dataPlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int currentIndex = dataPlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.areSame(dataPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem displayedTrack = audioService.getCurrentItem();
                        if (displayedTrack != null) {
                            currentIndex = playlist.indexOf(displayedTrack);
                            if (currentIndex == -1) {
                                currentIndex = playlist.indexOfUri(displayedTrack.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (playlist.isValidIndex(currentIndex)) {
                        playlist.setCurrentIndex(currentIndex);
                    }
                }
                // Copies the service's playback state into the list so it travels with the
                // playlist, for example into saveListState.
                playlist.playerState = audioService.getState();
            }
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
        }
    }

    //================================================================================
    // Instance Members
    //================================================================================

    private int swatchColor;

    /**
     * Looked up lazily by setTrackTitle. It is cleared in onStop and playTrackAt, and
     * updateSeekBarState treats a null value as a sign that the title must be refreshed from the
     * service.
     */
    private TextView titleView;
    /**
     * Looked up lazily by setCurrentTimeText. The blink timer and stopBlinking do nothing until it
     * has been set by a first time update.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * The running track-info lookup; it is cancelled from the progress dialog's cancel listener
     * and in onDestroy, and it is cleared when a result arrives.
     */
    TrackInfoTask infoTask;
    /**
     * The item whose info is being fetched. It is saved as a parcelable so that after recreation
     * the progress dialog's prepare step can restart the lookup; while it is set, onCreate accepts
     * a saved playlist file of any age.
     */
    AudioItem pendingItem;
    /**
     * A live stream's info is fetched only when its uri differs from this value (see
     * isNewBadHtml); the value is saved and restored with the instance state.
     */
    volatile String lastBadHtml;

    /**
     * Inflated in onCreateDialog and filled in onPrepareDialog; onSaveInstanceState reads its
     * scroll view's offset while the dialog is showing.
     */
    private View trackInfoView;

    /**
     * Replaced by a fresh lookup on every updateSeekBarState call and cleared in onStop, so code
     * that uses it checks for null first.
     */
    private SeekBar seekBar;
    /**
     * Cancelled and cleared in onStop so no cache sync keeps running while the screen is stopped.
     */
    private CacheSyncTask cacheTask;

    /**
     * Dereferenced without null checks by several handlers, so it must be set before any playlist
     * or service callback runs; onCreate sets it.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Null when the menu has no refresh action or has not been created yet; the spinner helpers
     * check it and fall back to startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;

    // Play/pause buttons
    private ImageButton playButton;
    /**
     * updatePlayPauseButtons keeps these two mutually exclusive: when one is visible, the other is
     * gone.
     */
    private ImageButton pauseButton;

    // Saved states
    private String statusText;
    /**
     * -1 means none; passed to AppLabels.getLabel as a fallback share title.
     */
    int shareResId = -1;

    // Track info dialog elements
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Scroll offset of the info dialog's text. It is restored by a posted scrollTo after layout,
     * and reset to 0 whenever new info is shown.
     */
    int trackInfoScrollY;

    /**
     * The list shown on screen. When the service connects with the same playlist, this is replaced
     * by the service's object, so both then share one current index.
     */
    private Playlist currentPlaylist;

    private PlayerType playerType = PlayerType.STREAM;

    private MetadataTask metadataTask;

    // Service callbacks
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * A non-null receiver field means it is registered; onStop unregisters it and sets it back to
     * null so the next onStart registers a new one.
     */
    private AudioCacheService audioCacheService;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Broadcasts through this manager stay inside the app process, and all three receivers use it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * True while the info dialog is open. It is saved with the instance state and cleared by the
     * dialog's OK button or by cancelling.
     */
    boolean showingTrackInfo;
    /**
     * True only on a fresh launch that did not come from the notification. It is consumed once, by
     * refreshAdapter or onServiceConnected, whichever first has both a playlist and a service.
     */
    private boolean autoPlayFirst;
    private boolean retainingInstance;
    /**
     * True when the track list needs expansion by the playlist manager; it decides whether the
     * refresh menu action exists and whether onStop and onRestart save or reload the playlist
     * file.
     */
    private boolean playlistExpandable;

    /**
     * Shown whenever there is no valid position or duration to format.
     */
    private static final String ZERO_TIME = "0:00";

    /**
     * Reschedules itself every 1000 ms while the service reports playing, and stops once it does
     * not or once seekBar is cleared. A position of -1 is passed to the bar as is, but the clock
     * shows ZERO_TIME.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(timeString(pos));
                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(ZERO_TIME);
                    }
                    if (audioService.isPlaying()) {  // Still playing
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    //================================================================================
    // Lifecycle Methods
    //================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1592590857_4d3617ccde_activity_title);

        // The music controls are inflated from a ViewStub; with the inflated id set to NO_ID the
        // inflated layout keeps its own ids, so the button lookups below find the controls inside
        // it.
        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Each control is optional: a layout without one of them simply gets no listener, and all
        // clicks go to onClick.
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // Fixed size and a linear layout manager; layoutManager is kept so saveListState and
        // restoreListPosition can read and set the scroll position.
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Restores what onSaveInstanceState wrote; the keys must match those used there exactly,
        // or the values silently come back as defaults.
        if (savedInstanceState != null) {

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Puts back the title text at once, before any service connects.
                setTrackTitle(statusText);
            }
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The requested track is only honoured on first creation; after a rotation or other
            // recreation it is -1, so the same track is not started again.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayFirst = savedInstanceState == null && !fromNotification;

        // If the manager is already loading or expanding, its broadcast will deliver the list, so
        // nothing is started twice; otherwise the list is built or requested here.
        if (!Audioplayer_1592590857_4d3617ccde_PlaylistManager.isLoadingOrExpanding(this)) {

            // An expandable list is requested from the manager, which replies with PLAYLIST_LOADED
            // or PLAYLIST_NOT_LOADED; a non-expandable one is built directly from the resource
            // arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_4d3617ccde_track_types, R.array.Audioplayer_1592590857_4d3617ccde_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The saved playlist file is accepted at any age while track info is shown
                long maxMillis = showingTrackInfo || pendingItem != null ? 0 : 24 * 60 * 60 * 1000;
                loadPlaylist(maxMillis);

            } else {

                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                // Uses the same id string as expandPlaylist, so both ways of building the list
                // produce the same playlist id.
                pe.id = "Audioplayer_1592590857_4d3617ccde/playlist_103";
                pe = pe.addTracks(this, R.array.Audioplayer_1592590857_4d3617ccde_track_files, R.array.Audioplayer_1592590857_4d3617ccde_track_titles,
                        R.array.Audioplayer_1592590857_4d3617ccde_track_descriptions, R.array.Audioplayer_1592590857_4d3617ccde_track_types);
                pe.loadMode = Playlist.LoadMode.AUTOMATIC;
                pe.shuffleMode = getShuffleMode();
                pe.repeatMode = getRepeatMode();
                pe.creatorId = getClass().getName();
                currentPlaylist = pe.build();
                refreshAdapter();
            }
        } else {
            // After recreation the expandable flags come from the saved state, so they are only
            // computed here on a fresh start.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_4d3617ccde_track_types, R.array.Audioplayer_1592590857_4d3617ccde_track_files);
            }
            // Puts the spinner back while an expansion is still running; it is stopped by
            // PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
            if (Audioplayer_1592590857_4d3617ccde_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }

        }

        // Makes the hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, ((LinearLayout) findViewById(R.id.contentAdLayout)));

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 selects the theme-derived colours; onToolbarSwatchReady applies them again later with
        // the toolbar's text colour.
        applyThemeColors(-1);
    }

    /**
     * A value of -1 means "take the primary colour from the toolbar theme"; any other value is
     * used as is. Because -1 is opaque white (0xFFFFFFFF), that colour cannot be passed explicitly
     * and falls back to the theme. With -1 and no toolbar theme, primaryColor keeps its previous
     * value. The secondary colour is derived from the theme, or equals the primary colour when
     * there is none.
     */
    private void applyThemeColors(int swatchColor) {

        // Apply icon color to text and icons
        if (swatchColor == -1) {
            int themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeId));
            }
        } else {
            primaryColor = swatchColor;
        }
        secondaryColor = primaryColor;
        int themeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeId), primaryColor);
        }

        // Transport controls and time texts take the primary colour; the shuffle and repeat
        // indicators take the secondary one, so that updateRepeatIndicator and
        // updateShuffleIndicator can mark an active mode by switching to primary.
        ImageView play = findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView title = findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(primaryColor);
        }
        TextView currentTime = findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(primaryColor);
        }

        ImageView prev = findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView next = findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffle = findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView total = findViewById(R.id.time_total);
        if (total != null) {
            total.setTextColor(primaryColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        // Only a real swatch recolours the controls background; the text colour is then applied
        // through applyThemeColors, where -1 again means the theme colour.
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.swatchColor);
            }
        }
        applyThemeColors(textColor);
    }

    private static String eventName() {
        // Lowercases the category literal, giving "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // serviceStarting stops a second bind while one is pending; onStop resets both flags so
        // the next start binds again. The bind intent carries the START action and player type 0.
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            Intent audioIntent = new Intent(ACTION_START, null, this, AudioService.class);
            audioIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
            bindService(audioIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // cacheBound follows bindService's return value, so a failed bind is retried on the
            // next start.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null; onStop nulls them,
        // keeping exactly one registration per started period.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(ACTION_STATE_CHANGED);
            filter.addAction(ACTION_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(ACTION_POSITION_CHANGED);
            filter.addAction(ACTION_TRACK_CHANGED);
            filter.addAction(ACTION_ERROR);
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
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4d3617ccde.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4d3617ccde.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4d3617ccde.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4d3617ccde.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4d3617ccde.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Before the service connects, this shows the disabled, zeroed state; onServiceConnected
        // calls it again with live values.
        updateSeekBarState();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Coming back to an expandable list re-syncs it with the manager's stored status: an
        // expanded list is expanded again, and a saved file is loaded if it is at most one day
        // (86,400,000 ms) old. Any other status does nothing.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_4d3617ccde_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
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

        // Stores the list scroll position and current track before the screen goes out of view.
        saveListState();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, ((LinearLayout) findViewById(R.id.contentAdLayout)));
    }

    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // Saves the list unless the manager is already saving or expanding, so a save is not
            // started on top of a running one.
            if (!Audioplayer_1592590857_4d3617ccde_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistFile();
            }
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinding clears the binding flags but keeps the audioService reference, which is only
        // dropped in onDestroy.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            this.serviceBound = false;
            this.serviceStarting = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            this.cacheBound = false;
            this.audioCacheService = null;
        }

        // Unregister broadcast listeners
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

        // Dropping these view references makes later updates look the views up again; the spinner
        // is stopped so it does not resume from a stale state.
        titleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    @Override
    public void onDestroy() {
        // Cancels a pending track-info lookup and forgets its item, so a late result does not
        // touch a destroyed screen.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Records that a configuration change is retaining this instance; onPause resets the flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The pending item is only written when a lookup is running, so onCreate reads null
        // otherwise.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is only read while the info dialog is showing; otherwise the
        // last stored trackInfoScrollY is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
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

    private void expandPlaylist() {

        // Seeds the manager's static current playlist with an empty list carrying this screen's
        // id, modes and creator, then asks the manager to fill it from the four resource arrays
        // and save it to the JSON file. The manager answers with PLAYLIST_EXPANDED or an ERROR
        // broadcast, which stop the spinner started here.
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4d3617ccde.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1592590857_4d3617ccde_PlaylistManager.class);
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.id = "Audioplayer_1592590857_4d3617ccde/playlist_103";
        pe.loadMode = Playlist.LoadMode.AUTOMATIC;
        pe.shuffleMode = getShuffleMode();
        pe.repeatMode = getRepeatMode();
        pe.creatorId = getClass().getName();
        Audioplayer_1592590857_4d3617ccde_PlaylistManager.setCurrentPlaylist(pe.build());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_4d3617ccde_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_4d3617ccde_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_4d3617ccde_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_4d3617ccde_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_4d3617ccde_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    private void refreshAdapter() {

        // Does nothing before onCreate has set the list view.
        if (recyclerView == null) {
            return;
        }

        // The adapter is created once; later calls only swap its playlist, so the list view keeps
        // its adapter.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, currentPlaylist, R.layout.audio_list_row_audioplayer_1592590857_4d3617ccde));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(currentPlaylist);
            }
        }

        // Scrolls to the position saved by saveListState.
        restoreListPosition();

        // Autoplay needs both a playlist and a service. A requested track is played once;
        // otherwise the first track is played once on a fresh launch. Either only starts when the
        // service is stopped, or paused on another playlist. For example, if the service is paused
        // on this same list, nothing plays and the user's paused track is kept.
        if (currentPlaylist != null && audioService != null) {
            if (autoPlayTrack >= 0) {

                boolean isSamePlaylist = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(autoPlayTrack);
                }

                autoPlayTrack = -1;

            } else {

                if (!autoPlayFirst) {
                    return;
                }

                boolean isSamePlaylist = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(0);
                }
            }

            // Cleared only once both playlist and service exist, so if the service is not yet
            // connected, onServiceConnected still gets to autoplay.
            autoPlayFirst = false;
        }
    }

    /**
     * True when the service's playlist is the displayed one, whether it is playing, paused or
     * stopped.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist());
    }

    //================================================================================
    // OnClickListener implementation
    //================================================================================

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play hands the displayed list to the service and starts at its current index, or
                // at 0 when there is no list.
                if (audioService != null) {
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startPosition = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int startTrack = currentPlaylist != null ? currentPlaylist.getCurrentIndex() : 0;
                    intent.putExtra(EXTRA_TRACK_INDEX, startTrack);
                    intent.putExtra(EXTRA_PLAYER_TYPE, 0);
                    startService(intent);
                    eventName(); getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_4d3617ccde");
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
                // When the service is on another list, prev and next only move the selection in
                // the displayed list, without starting playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (currentPlaylist != null) {
                        currentPlaylist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // The shuffle button toggles between sequential and shuffle order, with a toast
                // for the new state.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // The repeat button cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                Playlist.RepeatMode mode = getRepeatMode();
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

    //================================================================================
    // Audio Service Initialization
    //================================================================================

    private boolean serviceBound = false;
    /**
     * True from bindService until onStop; it stops onStart and playTrackAt from binding a second
     * time.
     */
    private boolean serviceStarting = false;
    private AudioService audioService;

    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {

            // The binder is expected to be the app's ServiceBinder; the checks below handle a null
            // service reference.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;

            updateSeekBarState();

            // If the service is already paused on this list, the paused-time blink is started at
            // once.
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (trackTimer != null) {
                    trackTimer.start();
                }
            }

            // If the service holds a non-empty version of this playlist, the screen adopts the
            // service's object, so both share one current index. If the service has no list or an
            // empty one, it is given this list. A different non-empty list on the service is left
            // in place.
            if (currentPlaylist != null && audioService != null) {

                Playlist dataPlaylist = audioService.getPlaylist();
                if (dataPlaylist != null && dataPlaylist.size() != 0) {
                    if (currentPlaylist.isSamePlaylist(dataPlaylist)) {
                        currentPlaylist = dataPlaylist;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(dataPlaylist);
                        }
                    }
                } else {
                    // The service has no playlist yet, give it this one
                    audioService.setPlaylist(currentPlaylist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                }

                // Same autoplay rules as refreshAdapter: play only when the service is stopped, or
                // paused on another list. Both flags are cleared here, so autoplay happens at most
                // once per launch.
                boolean isSamePlaylist = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist);
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayFirst = false;
                }
            }
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        // Only the flag is cleared; the audioService reference stays until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }

    };

    //================================================================================
    // Audio Cache Service Initialization
    //================================================================================

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {

            // After binding, the cache service is told its current file and asked to start loading
            // this screen's cache file.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");

            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_4d3617ccde_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clears the flag and the metadata task reference, while audioCacheService keeps its
            // last value.
            cacheBound = false;
            metadataTask = null;
        }

    };

    private boolean cacheBound;

    /**
     * Set when the spinner is requested before the menu exists; onCreateOptionsMenu starts the
     * spinner and startRefreshSpinner clears the flag.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the refresh action stays in the options menu; it is true for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Both false here, so the options menu drops the share item and rows get no share entry.
     */
    private boolean shareEnabled = false;
    private boolean shareVisible = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share item is promoted to the toolbar when shareVisible is set and removed
        // otherwise.
        if (shareVisible) {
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

        // Without a refresh action, refreshMenuItem is cleared so the spinner helpers fall back to
        // the flag.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Check state of certain menu items
        MenuItem shuffleOptionMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleOptionMenu != null) {

            SubMenu sub = shuffleOptionMenu.getSubMenu();
            if (sub != null) {
                MenuItem shuffleItem = sub.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        MenuItem repeatOptionMenu = menu.findItem(R.id.repeat_mode);
        if (repeatOptionMenu != null) {

            SubMenu sub = repeatOptionMenu.getSubMenu();
            if (sub != null) {
                // Any repeat mode other than ALL_TRACKS and ONE_TRACK is shown as off.
                int repeatId = R.id.repeat_mode_off;
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case ALL_TRACKS:
                        repeatId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        repeatId = R.id.repeat_mode_single;
                        break;
                    default:
                        break;
                }

                MenuItem repeatItem = sub.findItem(repeatId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                // Stores the scroll position first, so refreshAdapter restores it once the
                // expanded list arrives.
                saveListState();
                expandPlaylist();
                eventName(); getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_4d3617ccde");
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            // The shuffle cases leave handled false, so the item is also passed to the superclass;
            // the repeat cases only count as handled when a playlist exists.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (currentPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.share: {
                // Sharing prefers what the service is playing: the now-playing text, unless it is
                // the placeholder, plus the item's uri for a stream. For example, text "Song A" on
                // a stream gives the listening_to text for "Song A" followed by a space and the
                // uri. Without a service track, the selected row is used; if no text results, the
                // app label fills the message.
                String msg = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0) {
                        if (!nowPlaying.equals(getString(R.string.no_track))) {
                            msg = getString(R.string.listening_to, nowPlaying);
                        }
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isStream()) {
                        if (msg.length() > 0) {
                            msg += " ";
                        }
                        msg += currentItem.uri;
                    }
                } else {
                    // share the selected track
                    if (currentPlaylist != null) {
                        if (currentPlaylist.getCurrentIndex() != -1) {
                            msg = listeningToText(currentPlaylist.getCurrentItem());
                        }
                    }
                }
                if (msg.length() == 0) {
                    msg = getString(R.string.listening_to, AppLabels.getLabel(this, shareResId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.goto_current_track:
                // This entry only shows a toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, final int position) {

        // Each entry's item id is the row position and its group id is the action: 6 is track
        // info, 1 ringtone, 2 notification sound, 3 alarm sound, 4 share. Invalid positions get no
        // menu.
        if (currentPlaylist != null && currentPlaylist.isValidIndex(position)) {

            AudioItem item = currentPlaylist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires a phone radio, as checked by hasTelephony.
            if (ringtoneEnabled) {
                if (hasTelephony()) {
                    menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the row position set in onCreateContextMenu; -1 goes straight to the
        // superclass.
        int position = item.getItemId();
        if (position != -1) {
            int groupId = item.getGroupId();
            // Track info stores the item and shows the progress dialog; onPrepareDialog then
            // starts the actual lookup.
            if (groupId == 6) {
                if (currentPlaylist != null) {
                    AudioItem ai = currentPlaylist.getItem(position);
                    if (ai != null) {
                        pendingItem = ai;
                        showDialog(DIALOG_GET_TRACK_INFO);
                    }
                }
                return true;
            }
            switch (groupId) {
                // Setting a sound takes two permissions in turn: system write settings first
                // (through requestWriteSettingsForItem and onActivityResult), then storage
                // (through requestStorageForItem), before setAsSound runs.
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestStorageForItem(1, position);
                        } else {
                            requestWriteSettingsForItem(1, position);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestStorageForItem(2, position);
                        } else {
                            requestWriteSettingsForItem(2, position);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestStorageForItem(3, position);
                        } else {
                            requestWriteSettingsForItem(3, position);
                        }
                    }
                    break;
                case 4: {
                    // A missing item or playlist shows an error toast instead of the share
                    // chooser.
                    int error = 0;
                    String msg = "";
                    if (shareEnabled) {
                        if (currentPlaylist != null) {
                            AudioItem ai = currentPlaylist.getItem(position);
                            if (ai != null) {
                                msg = listeningToText(ai);
                                if (msg.length() == 0) {
                                    msg = getString(R.string.listening_to, AppLabels.getLabel(this, shareResId));
                                }
                            } else {
                                error = 1;
                                msg = getString(R.string.error_could_not_get_selected_item);
                            }
                        } else {
                            error = 1;
                            msg = getString(R.string.error_no_playlist);
                        }
                        if (error == 1) {
                            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, msg);
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case 11: {
                    // Cache the track, then play it
                    if (currentPlaylist != null) {
                        AudioItem ai = currentPlaylist.getItem(position);
                        if (ai != null && ai.isDownloadable() && !ai.type.isLive()) {

                            PendingIntent pendingIntent = null;

                            // Each PendingIntent gets its own request code from RequestCodes.next,
                            // so the play and load PendingIntents are kept apart rather than
                            // matched to an earlier one with the same code.
                            int pendingIntentReqCode = RequestCodes.next();
                            Playlist playlist = currentPlaylist;
                            String trackTitle = ai.title;

                            Intent playIntent = new Intent(ACTION_PLAY, null, this, AudioService.class);
                            playIntent.putExtra(EXTRA_TRACK_INDEX, position);
                            playIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
                            if (playlist != null) {
                                playIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            }
                            playIntent.putExtra(EXTRA_PLAYLIST_MANAGER_PREFIX, Audioplayer_1592590857_4d3617ccde_PlaylistManager.getActionPrefix());
                            if (trackTitle != null && !trackTitle.isEmpty()) {
                                playIntent.putExtra(EXTRA_TITLE, trackTitle);
                            }
                            Intent loadIntent = Audioplayer_1592590857_4d3617ccde_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_4d3617ccde_playlist.json");
                            PendingIntent loadPlaylistPI = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
                            playIntent.putExtra(EXTRA_PLAYLIST_LOAD_INTENT, loadPlaylistPI);
                            pendingIntent = PendingIntent.getService(this, pendingIntentReqCode, playIntent, 0);

                            if (pendingIntent != null) {

                                // A bound cache service is called directly; otherwise the download
                                // is requested by starting the service with the DOWNLOAD action
                                // and the same autoplay PendingIntent.
                                if (audioCacheService != null) {
                                    audioCacheService.enqueueDownload(ai.uri, false, true, pendingIntent);
                                } else {
                                    Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", ai.uri);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(intent);
                                }
                                eventName(); getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_4d3617ccde");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    // Downloads a downloadable, non-live track without autoplay, directly or
                    // through the DOWNLOAD action when the cache is not bound.
                    if (currentPlaylist != null) {
                        AudioItem ai = currentPlaylist.getItem(position);
                        if (ai != null && ai.isDownloadable() && !ai.type.isLive()) {

                            if (audioCacheService != null) {
                                audioCacheService.download(ai.uri);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", ai.uri);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling a download requires a bound cache service; without one nothing
                    // happens.
                    if (currentPlaylist != null && audioCacheService != null) {
                        AudioItem ai = currentPlaylist.getItem(position);
                        if (ai != null) {
                            audioCacheService.cancelDownload(ai.uri);
                        }
                    }
                    break;
                }
                case 14:
                    playTrackAt(position);
                    eventName(); getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_4d3617ccde");
                    break;
                case 15:
                    playTrackAt(position);
                    eventName(); getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_4d3617ccde");
                    break;
                case 16:
                    // Pause and stop only act when the row is the current track of the list the
                    // service is playing; the start position and keep-position flag are reset
                    // first.
                    if (audioService != null) {
                        if (currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist())) {
                            if (currentPlaylist.isCurrentIndex(position)) {

                                audioService.startPosition = 0;
                                audioService.setKeepPosition(false);

                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 17:
                    if (audioService != null) {
                        if (currentPlaylist != null && currentPlaylist.isSamePlaylist(audioService.getPlaylist())) {
                            if (currentPlaylist.isCurrentIndex(position)) {

                                audioService.startPosition = 0;
                                audioService.setKeepPosition(false);

                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 18: {
                    // For the current track of the service's list, playback seeks to 0 and the
                    // cached progress is reset; for any other row, only the cached progress is
                    // reset. The list is redrawn when either happened.
                    boolean updateListIcons = false;
                    if (audioService != null && currentPlaylist != null) {
                        if (currentPlaylist.isSamePlaylist(audioService.getPlaylist()) && currentPlaylist.isCurrentIndex(position)) {

                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);

                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(currentPlaylist.getUri(position), 0);
                            }

                            updateListIcons = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(currentPlaylist.getUri(position), 0);
                            updateListIcons = true;
                        }
                        if (updateListIcons) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    // Deletes the cached copy directly or through the DELETE action when the cache
                    // is not bound.
                    if (currentPlaylist != null) {
                        AudioItem ai = currentPlaylist.getItem(position);
                        if (ai != null) {

                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(ai.uri);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", ai.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                    // Unknown groups go to the superclass; all handled groups return true.
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Carry the chosen action (1 ringtone, 2 notification, 3 alarm) and row position across the
     * permission dialogs and callbacks; -1 means nothing pending. The type also serves as the
     * storage permission request code.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionIndex = -1;

    /**
     * If storage write permission is already granted, the pending action runs at once; otherwise a
     * rationale dialog or the system request follows, and the result arrives in
     * onRequestPermissionsResult with the type as request code.
     */
    private void requestStorageForItem(int type, int position) {
        pendingPermissionType = type;
        pendingPermissionIndex = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog's OK sends the request; Cancel, any other button, or dismissing
            // the dialog clears the pending action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_4d3617ccde.this, new String[] {
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                }, pendingPermissionType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingPermissionType = -1;
                                        pendingPermissionIndex = -1;
                                        break;
                                    default:
                                        pendingPermissionType = -1;
                                        pendingPermissionIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionIndex = -1;
                            }
                        });
            } else {
                // Request the permission
                ActivityCompat.requestPermissions(Audioplayer_1592590857_4d3617ccde.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
            }
        } else {

            // pendingPermissionType was set from type at the start of this method, so this switch
            // dispatches on the caller's type.
            switch (pendingPermissionType) {
                case 1:
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionIndex = -1;
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener,
                                         DialogInterface.OnCancelListener cancelListener) {
        // The same listener serves both buttons and tells them apart by the button constant it
        // receives.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 are the pending action types; a grant runs setAsSound for the
        // stored position. An empty result array means the request was cancelled.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // The pending action is cleared after any result, including a refusal or an unknown code.
        pendingPermissionType = -1;
        pendingPermissionIndex = -1;
    }

    private void requestWriteSettingsForItem(int type, final int position) {
        pendingPermissionType = type;
        pendingPermissionIndex = position;
        // OK opens the system screen for managing this app's write-settings permission with
        // request code 50; onActivityResult checks the outcome and continues to the storage step.
        showPermissionRationale(getString(R.string.write_settings_permission_request),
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
                                pendingPermissionType = -1;
                                pendingPermissionIndex = -1;
                                break;
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionIndex = -1;
                    }
                });
    }

    private boolean canWriteSettings() {
        // Before Android 6.0 (API 23) there is no runtime check for writing system settings, so it
        // counts as allowed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private void showTrackInfo(final AudioItem item, final LoadResult result) {
        // Clears the lookup state, then posts the dialog work to uiHandler, which was created with
        // the activity and so runs on the main thread even if the result arrives from elsewhere.
        infoTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    removeDialog(DIALOG_GET_TRACK_INFO);

                    // A non-empty result adds the song title under the item title after two line
                    // separators, for example "Radio X", blank line, "Tune". It also builds a
                    // block of stream statistics: online status, current and unique listeners,
                    // peak, maximum and bitrate. Artist, album and year are always blank on this
                    // path.
                    if (result != null && result != LoadResult.empty()) {
                        String lf = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + lf + lf + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        StringBuilder sb = new StringBuilder();
                        sb.append(getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lf);
                        sb.append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)).append(lf);
                        sb.append(getString(R.string.metadata_peak_listeners, result.peakListeners)).append(lf);
                        sb.append(getString(R.string.metadata_max_listeners, result.maxListeners)).append(lf);
                        sb.append(getString(R.string.metadata_bitrate, result.bitrate));
                        trackInfoShoutcast = sb.toString();
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    isNewBadHtml(item.uri);
                }
            });
        }

    }

    /**
     * Returns false for a null key and for the uri stored in lastBadHtml, so a live stream's info
     * is only fetched for a different uri.
     */
    private boolean isNewBadHtml(String key) {
        return key != null && !key.equals(lastBadHtml);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Fills the info dialog from the trackInfo fields. Each section with empty or null text
        // has its heading, divider and text hidden; otherwise all three are shown.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View header = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll offset is applied in a posted runnable, after the text has
                        // been laid out, so the restored position is not lost to the layout pass.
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
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // Starts the lookup for the pending item: live streams use StreamInfoTask2, assets use
            // AssetInfoTask, and other items use StreamInfoTask. Without a pending item, for
            // example after recreation with nothing saved, the progress dialog is just closed.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isLive()) {

                    if (isNewBadHtml(item.uri)) {
                        pendingItem = item;
                        StreamInfoTask2 streamTask = new StreamInfoTask2(new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult result) {
                                showTrackInfo(item, result);
                            }
                        });
                        infoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                    } else {
                        // An empty result leads showTrackInfo to show just the item's title and
                        // description.
                        showTrackInfo(item, LoadResult.empty());
                    }
                    return;
                }

                pendingItem = item;
                // A null info falls back to the item's title and blank artist, album and year; the
                // description always comes from the item.
                TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        infoTask = null;
                        pendingItem = null;
                        removeDialog(DIALOG_GET_TRACK_INFO);
                        trackInfoTitle = info != null && info.title.length() > 0 ? info.title : item.title;
                        trackInfoArtist = info != null ? info.artist : "";
                        trackInfoAlbum = info != null ? info.album : "";
                        trackInfoYear = info != null ? info.year : "";
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(DIALOG_TRACK_INFO);
                    }
                };

                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    infoTask = assetTask;
                    try {
                        String path = item.uri;
                        // The playlist folder, if any, is prefixed to the asset path: folder
                        // "music" and uri "a.mp3" give "music/a.mp3".
                        String folder = currentPlaylist != null ? currentPlaylist.folder : null;
                        if (folder != null && !"".equals(folder)) {
                            path = folder + "/" + path;
                        }
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        infoTask = null;
                        pendingItem = null;
                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GET_TRACK_INFO);
                                }
                            });
                        }
                    }
                    return;
                }

                StreamInfoTask fileTask = new StreamInfoTask(listener);
                infoTask = fileTask;
                fileTask.execute(new String[]{item.uri});
            } else {
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Managed dialog: created once per id and refilled by onPrepareDialog on each show.
            // Dismissing by OK or cancel clears showingTrackInfo, so a recreated screen does not
            // reopen it.
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                dialog = builder
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case DIALOG_GET_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels a running lookup and removes the dialog,
                // so the next request creates a fresh one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * position is the track position; ringtoneType is one of the RingtoneManager types.
     */
    private void setAsSound(int position, int ringtoneType) {
        // The checks run in order: external storage mounted, a playlist, a valid position, a
        // non-live item, and a phone radio for ringtones. Each failure shows its own toast. Only
        // then does SetRingtoneService get the item, the playlist folder and the sound type.
        if (isExternalStorageMounted()) {
            if (currentPlaylist != null) {
                AudioItem item = null;
                if (currentPlaylist.isValidIndex(position)) {
                    item = currentPlaylist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {

                        // Ringtones need a phone
                        if (!hasTelephony()) {
                            if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.folder);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);

                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 50 is the write-settings screen opened by requestWriteSettingsForItem. If
        // the permission is now granted and an action is pending, the storage step follows;
        // otherwise the pending action is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionIndex != -1) {
                    requestStorageForItem(pendingPermissionType, pendingPermissionIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingPermissionIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE, as on
        // devices without a phone radio, returns false.
        return tm == null ? true : tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Maps the three RingtoneManager types to their display names and throws for any other value.
     */
    private String getSoundTypeName(int soundType) {
        String typeName;
        switch (soundType) {
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return typeName;
    }

    private static boolean isExternalStorageMounted() {
        // True only when external storage is mounted for reading and writing.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Formats a track as its title followed by any album, artist and year in that order inside one
     * pair of brackets. For example, title "Song", album "Best" and artist "Band" give "Song
     * (Best, Band)". Streams get their uri appended after a space. Without a title, the uri alone
     * is used, and the text is finally wrapped in the listening_to string.
     */
    private String listeningToText(AudioItem selItem) {
        String msg = "";
        if (selItem != null) {
            String selTitle = selItem.title;
            if (selTitle != null && selTitle.length() > 0) {

                String selAlbum = selItem.album;
                String selArtist = selItem.artist;
                String selYear = selItem.year;

                boolean hasAlbum = selAlbum != null && selAlbum.length() > 0;
                boolean hasArtist = selArtist != null && selArtist.length() > 0;
                boolean hasYear = selYear != null && selYear.length() > 0;

                String text = selTitle;
                if (hasAlbum || hasArtist || hasYear) {
                    text += " (";
                    if (hasAlbum) {
                        text += selAlbum;
                        if (hasArtist) {
                            text += ", " + selArtist;
                        }
                        if (hasYear) {
                            text += ", " + selYear;
                        }
                    } else if (hasArtist) {
                        text += selArtist;
                        if (hasYear) {
                            text += ", " + selYear;
                        }
                    } else if (hasYear) {
                        text += selYear;
                    }
                    text += ")";
                }
                if (selItem.isStream()) {
                    // Put the URL on the share text
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += selItem.uri;
                }
                msg = text;

            } else {
                // No title, share the URL
                String path = selItem.uri;
                if (path != null && path.length() > 0) {
                    msg = selItem.uri;
                }
            }
        }
        if (msg.length() > 0) {
            msg = getString(R.string.listening_to, msg);
        } else {
            msg = getString(R.string.listening_to, "");
        }
        return msg;
    }

    //================================================================================
    // PlaylistAdapter.ItemClickListener implementation: runs on UI thread
    //================================================================================

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        eventName(); getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_4d3617ccde");
    }

    /**
     * Selects the row, then plays it through the service only if the adapter yields an item and
     * the service reference exists. titleView is cleared so the next updateSeekBarState takes the
     * new title from the service. If the service is not bound, it is bound again with the play
     * intent.
     */
    private void playTrackAt(int position) {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(currentPlaylist);
                audioService.startPosition = 0;
                audioService.setKeepPosition(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra(EXTRA_TRACK_INDEX, position);

                startService(intent);
                titleView = null;
                if (!serviceBound) {
                    serviceStarting = true;
                    bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    updateSeekBarState();
                }

            }
        }
    }

    /**
     * -1 means no track was requested through the AutoPlayTrack extra.
     */
    private int autoPlayTrack = -1;

    //================================================================================
    // Mode Member Access
    //================================================================================

    private SharedPreferences getAudioPreferences() {
        // A private preferences file shared by the repeat and shuffle settings, kept apart from
        // the per-activity file that stores the list position.
        return getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
    }
    private static final String AUDIO_PREFS_NAME = "com.ixlerel.dev423122.app794532.AudioActivity";

    /**
     * Updates the service, the displayed list and the indicator, then stores the mode with a
     * synchronous commit. Menu calls pass null feedback and get no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String feedback) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (currentPlaylist != null) {
            currentPlaylist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        // Save the preference
        SharedPreferences pref = getAudioPreferences();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(KEY_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (feedback != null && feedback.length() > 0) {
            showToast(feedback);
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String feedback) {

        // Turning shuffle on reshuffles the displayed list. The service's list is shuffled only
        // when its order differs from the displayed one. When both are the same object, as after
        // onServiceConnected, it is not shuffled a second time.
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }

        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (currentPlaylist != null) {
                    if (!serviceList.hasSameOrder(currentPlaylist)) {
                        serviceList.shuffle();
                    }
                } else {
                    serviceList.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // Save the preference
        SharedPreferences pref = getAudioPreferences();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(KEY_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        if (feedback != null && feedback.length() > 0) {
            showToast(feedback);
        }
    }

    private Playlist.RepeatMode getRepeatMode() {

        // loadRepeatMode already substitutes OFF when nothing is stored, so the fallbacks below
        // only apply when no preferences object is available; they then use the playlist, the
        // service, and finally OFF.
        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {

        // Same order as getRepeatMode: stored value, then playlist, then service, then SEQUENTIAL.
        Playlist.ShuffleMode mode = loadShuffleMode();
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private static final String KEY_REPEAT_MODE = "REPEAT_MODE";

    private Playlist.RepeatMode loadRepeatMode() {

        // Load the persisted mode, if possible
        SharedPreferences pref = getAudioPreferences();
        Playlist.RepeatMode result = null;
        if (pref != null) {
            // valueOf throws if the stored string is not a RepeatMode constant name.
            result = Playlist.RepeatMode.valueOf(pref.getString(KEY_REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
        }
        return result;
    }

    private static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";

    private Playlist.ShuffleMode loadShuffleMode() {

        // Load the persisted mode, if possible
        SharedPreferences pref = getAudioPreferences();
        Playlist.ShuffleMode result = null;
        if (pref != null) {
            // valueOf throws if the stored string is not a ShuffleMode constant name.
            result = Playlist.ShuffleMode.valueOf(pref.getString(KEY_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return result;
    }

    //================================================================================
    // Misc Helpers
    //================================================================================

    private void restoreListPosition() {
        int scrollPosition = 0;
        // Load saved list position
        SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
        if (pref != null) {
            scrollPosition = pref.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(scrollPosition);
            }
        }
    }

    private void saveListState() {
        int currentIndex = 0;
        if (layoutManager != null) {
            // Uses the first fully visible row; NO_POSITION, for example with an empty list, is
            // stored as 0. The player state and current track are only written when a playlist
            // exists.
            currentIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (currentIndex == RecyclerView.NO_POSITION) {
                currentIndex = 0;
            }
            SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                if (editor != null) {
                    editor.putInt("listIndex", currentIndex);
                    if (currentPlaylist != null) {
                        editor.putString("playerState", currentPlaylist.playerState.name());
                        editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            // Expands the refresh item's action view and clears the pending flag.
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
            return;
        }
        // Menu not created yet, start once it is
        startProgressWhenReady = true;
    }

    private void stopRefreshSpinner() {
        // Clears the flag as well, so a menu created later does not start a spinner that was
        // already stopped.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    // Stops blinking and leaves the current time visible
    private void stopBlinking() {
        // Only acts once the time view has been looked up, leaving the time visible however the
        // blink ended.
        if (trackTimer != null && currentTimeView != null) {
            trackTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void updateSeekBarState() {

        // Without a service or with another playlist on it, the bar is disabled and the clock,
        // buttons and title are reset. Otherwise the bar gets the service's duration as maximum
        // and its position as progress. For example, duration 180000 and position 60000 leave the
        // thumb a third of the way along, with both times formatted by timeString.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {

            if (audioService == null || !isPlayingThisPlaylist()) {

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

            } else {

                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {

                    seekBar.setMax(audioService.getDuration());

                    // The title is only taken from the service when the view must be looked up
                    // again or shows no track yet, so a status or error text set by a broadcast is
                    // not overwritten.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(timeString(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText(ZERO_TIME);
                    }

                    int dur = audioService.getDuration();
                    if (dur != -1) {
                        setTotalTimeText(timeString(dur));
                    } else {
                        setTotalTimeText(ZERO_TIME);
                    }

                    if (audioService.isPlaying()) {  // Still playing
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is installed on every call. Dragging seeks only while the service
                // plays this list; otherwise only the time label follows the thumb.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only seek when the user moved the thumb
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(timeString(progress));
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

    private void updatePlayPauseButtons(boolean playing) {

        // The pause button is shown only while playing and while the service's list is the
        // displayed one; in every other case the play button is shown.
        boolean showPauseButton = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private int lastRotation = -1;

    //================================================================================
    // Playlist State Lists
    //================================================================================

    private void loadPlaylist(long maxAge) {
        // Asks the manager to load the saved JSON file if it is not older than maxAge; the answer
        // comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4d3617ccde.PlaylistManager.action.LOAD", null,
                this, Audioplayer_1592590857_4d3617ccde_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_4d3617ccde_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    private void savePlaylistFile() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4d3617ccde.PlaylistManager.action.SAVE", null,
                this, Audioplayer_1592590857_4d3617ccde_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_4d3617ccde_playlist.json");
        // The manager reads the list to save from its static current playlist, so that is set
        // before the SAVE request.
        Audioplayer_1592590857_4d3617ccde_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(intent);
    }

    //================================================================================
    // UI delegate methods
    //================================================================================

    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            // OFF shows the plain repeat icon in the secondary colour; ONE_TRACK and ALL_TRACKS
            // use the primary colour, with the repeat-one icon for ONE_TRACK.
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
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageView shuffleButton = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            // SHUFFLE only switches the tint to primary and keeps the current icon; SEQUENTIAL
            // resets the icon and uses the secondary colour.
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
    }

    private static final String EXTRA_NOW_PLAYING_TEXT = "com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT";
    private Toast toast = null;

    /**
     * Reuses one Toast, so quick repeated mode changes update its text instead of queueing several
     * toasts.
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

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTrackTitle(String text) {
        // statusText is recorded even when the view is missing, because it is saved with the
        // instance state and compared against the no-track placeholder elsewhere.
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    // Blinks the current time while paused
    private BlinkTimer trackTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkState) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkState = !blinkState;
            }
        }
    });

    private static String timeString(int milliseconds) {
        return TimeFormatter.format(milliseconds);
    }

    // Whether the cached file at the given path is present
    private boolean isCachedFileAvailable(String path) {
        // False when the cache service is not bound or the path is empty; otherwise the path is
        // resolved by the cache service and checked on disk.
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    @Override
    protected void setContentView() {
        // Supplies this screen's layout to the superclass's content setup.
        setContentView(R.layout.audio_main);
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

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Action and extra names used in intents and broadcasts exchanged with AudioService and the
     * cache; both sides have to use the same strings for delivery and extras to work.
     */
    private static final String ACTION_START = "com.ixlerel.dev423122.app794532.audio.action.START";
    private static final String ACTION_PLAY = "com.ixlerel.dev423122.app794532.audio.action.PLAY";

    private static final String ACTION_POSITION_CHANGED = "com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED";
    private static final String ACTION_STATE_CHANGED = "com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED";
    private static final String ACTION_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String ACTION_ERROR = "com.ixlerel.dev423122.app794532.broadcast.ERROR";
    private static final String ACTION_TRACK_CHANGED = "com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED";
    private static final String EXTRA_TITLE = "com.ixlerel.dev423122.app794532.extra.TITLE";
    private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev423122.app794532.extra.TRACK_INDEX";
    private static final String EXTRA_STATE = "com.ixlerel.dev423122.app794532.extra.STATE";
    private static final String EXTRA_SEEK_POSITION = "com.ixlerel.dev423122.app794532.extra.SEEK_POSITION";
    private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE";
    private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID";
    private static final String EXTRA_PLAYLIST_MANAGER_PREFIX = "com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX";
    private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT";

    /**
     * Ids of the managed dialogs used with showDialog and removeDialog; they must differ from each
     * other and from ids the superclass handles.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * All false here, so the ringtone, notification and alarm entries are not added to the row
     * menu and their handlers do nothing.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    /**
     * Starting colours, used until applyThemeColors replaces them.
     */
    private int primaryColor = 0xDFFFFFFF;
    private int secondaryColor = 0xDFFFFFFF;
    /**
     * Created with the activity, so posted runnables run on the main thread; showTrackInfo and the
     * asset error path use it for dialog work.
     */
    private final Handler uiHandler = new Handler();

    private boolean blinkState = false;

    // Brings the cache states of the playlist items in line with the player and the stored files
    final class CacheSyncTask extends AsyncTask {
        /**
         * doInBackground reads the activity's playlist and both service references through this
         * field, so it has to be set before the task runs.
         */
        Audioplayer_1592590857_4d3617ccde activity;

        @Override
        protected final void onPostExecute(Object result) {
            // Redraws the list only when a cache state changed and the task was not cancelled,
            // which happens when onStop cancels it.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Brings each list item's cache entry into line with stored files and with playback.
            // Partial entries lose their flag when caching is disabled or the file is gone.
            // Downloaded entries get the flag when the file exists, and otherwise fall back to
            // NONE. Queued entries start downloading when auto-download is on. Playing or
            // streaming marks on tracks other than the service's current one become STOPPED.
            Playlist playlist = activity.currentPlaylist;
            boolean changed = false;
            if (playlist != null && activity.audioCacheService != null) {
                boolean storageAvailable = CacheSettings.isEnabled();
                boolean canDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isSamePlaylist = activity.currentPlaylist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrent = item.isSameTrack(currentItem);
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.partial) {
                                    if (!(storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setFlag(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                if (canDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isSamePlaylist || !isCurrent)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current track is marked STREAMING or PLAYING while
                            // playing, or PAUSED while paused; a stopped current track keeps its
                            // state.
                            if (isSamePlaylist && isCurrent) {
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
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a playback service, only the file checks run. Partial entries with a
                    // present file, and non-downloaded entries, are skipped without counting as a
                    // change.
                    int count = activity.currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.currentPlaylist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.audioCacheService.isInMap(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.partial) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.currentPlaylist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }
    }

}
