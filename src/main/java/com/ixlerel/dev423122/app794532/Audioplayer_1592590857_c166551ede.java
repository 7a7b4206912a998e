/*
 * Shows a playlist of audio tracks with playback controls and drives playback by sending intents
 * to a bound audio service, while a cache service tracks downloaded files. The playlist is either
 * built at once from resource arrays or, when the arrays make it expandable, loaded, expanded and
 * saved by a separate playlist manager service whose local broadcasts hand back the result.
 * onStart binds both services and registers three local receivers, and onStop undoes all of it;
 * the receivers keep the seek bar, title, time labels and play/pause buttons in step with service
 * state. Shuffle and repeat modes are kept in shared preferences and pushed to both the local
 * playlist and the service's playlist. Context menu actions show track details through managed
 * dialogs and background tasks, or set a track as a ringtone, notification or alarm sound after a
 * chain of permission checks.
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

public class Audioplayer_1592590857_c166551ede extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Local playlist. It is replaced when the playlist manager broadcasts a loaded or expanded
     * playlist, and by the service's own instance when the connected service already holds an
     * equal playlist.
     */
    private Playlist playlist;
    /**
     * Set from the binder in onServiceConnected. Only onDestroy clears it, so it stays set after
     * onStop unbinds, and the null checks elsewhere cover the time before the first connection.
     */
    private AudioService audioService;
    /**
     * Set on connect and cleared in onStop; when null, cache actions fall back to starting
     * AudioCacheService with an intent.
     */
    private AudioCacheService cacheService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private Audioplayer_1592590857_c166551ede.CacheStatusTask cacheSyncTask;
    /**
     * True between onServiceConnected and onStop or onServiceDisconnected; playTrack uses it to
     * choose between binding and refreshing the UI.
     */
    private boolean audioServiceBound;
    /**
     * Holds bindService's return value, so onStop calls unbindService only after a bind that was
     * accepted.
     */
    private boolean cacheServiceBound;
    /**
     * When true, the playlist comes from the playlist manager service instead of being built in
     * onCreate; it is kept across recreation through the saved state.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch that did not come from a notification. It is consumed once, by
     * refreshPlaylistAdapter or onServiceConnected, whichever first finds both a playlist and a
     * service.
     */
    private boolean startPlaybackOnLoad;
    /**
     * Set in onRetainCustomNonConfigurationInstance and reset in onPause.
     */
    private boolean configChanging;
    /**
     * Records a spinner request that arrived before the refresh menu item existed;
     * onCreateOptionsMenu starts the spinner when it sees this flag.
     */
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
     * playlists.
     */
    private boolean refreshPending;
    /**
     * Null until the menu is created, or when the refresh item was removed; startRefreshSpinner
     * and stopRefreshSpinner test it.
     */
    private MenuItem refreshMenuItem;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MetadataTask cacheStatusLoader;
    private LocalBroadcastManager localBroadcastManager;

    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView titleView;
    private SeekBar seekBar;
    /**
     * Passed to AppLabels.getLabel for the fallback share text when no track text can be built.
     */
    int sourceId = -1;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog, taken in onSaveInstanceState and reapplied after
     * layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Item whose details are being fetched. Non-null means a fetch is under way; it is saved in
     * instance state so a recreated activity treats track info as pending.
     */
    AudioItem trackInfoItem;
    /**
     * True while the track info dialog is meant to be on screen; the OK button and cancel listener
     * clear it.
     */
    boolean trackInfoShowing;
    /**
     * A live item whose URI equals this value skips the network lookup in onPrepareDialog. It is
     * volatile because task callbacks may run off the main thread, and it is saved under the key
     * LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * The running info lookup (StreamInfoTask2, AssetInfoTask or StreamInfoTask). onDestroy and
     * the progress dialog's cancel listener cancel it, and loadTrackInfo clears it when a result
     * arrives.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Last text given to setTrackTitle; it is saved and restored so the title survives recreation
     * even before the service reconnects.
     */
    private String statusText;
    private int controlsBackgroundColor;
    /**
     * Ringtone type waiting on a permission step: 1 ringtone, 2 notification, 3 alarm, the same
     * numbers as the context menu groups and permission request codes; -1 means nothing is
     * pending.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    /**
     * Reread from PodcastPreferences on every onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * One Toast reused by showToast so quick taps replace the text instead of queueing several
     * toasts.
     */
    private Toast toast = null;
    /**
     * Starting colour until applyThemeColors replaces it with the toolbar theme colour or a
     * swatch.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    private static boolean autoLoadEnabled = true;

    /**
     * Stops onStart from issuing a second bindService while the first connection has not yet
     * arrived; onStop resets it after unbinding.
     */
    private boolean bindInProgress = false;

    /**
     * These four flags start false and are not assigned elsewhere in this class; while false,
     * onCreateContextMenu leaves out the matching entries and onContextItemSelected ignores those
     * groups.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = false;

    /**
     * When false, onCreateOptionsMenu removes the share item from the options menu.
     */
    private boolean shareMenuEnabled = false;

    // Toggles the current time label while playback is paused
    private BlinkTimer blinkController = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick flips the label and then the flag. Because blinkVisible starts false, the
            // first tick after start() hides the time, the second shows it, and so on.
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
     * Read and flipped only by the blink runnable above; stopTimeBlink forces the label visible
     * again, whatever this holds.
     */
    private boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, so Runnables posted here, such as the track
     * info results, run on the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track to play on launch, from the AutoPlayTrack extra and read only when there is no saved
     * state; -1 means none. Once used it is reset to -1 so a later refresh does not play it again.
     */
    private int autoPlayIndex = -1;

    /**
     * Delegates to the shared static checker with the key material.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_c166551ede_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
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

    /**
     * Order matters here: controls and list are set up first, saved state is restored next, and
     * only then is the playlist built or requested, because the restored track info flags change
     * the maximum age passed to the load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1592590857_c166551ede_activity_title);
        
        // The ViewStub is swapped for the music_controls layout. With View.NO_ID the inflated root
        // keeps the id its own layout gives it instead of getting a new one from the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View musicControlsView = stub.inflate();
            if (musicControlsView == null) stub.setVisibility(View.GONE);
        }

        // Buttons may already be cached by updatePlayPauseButtons; every control routes its clicks
        // to onClick below.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) prevButton.setOnClickListener(this);

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) nextButton.setOnClickListener(this);

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) shuffleButton.setOnClickListener(this);

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) repeatButton.setOnClickListener(this);

        // The layout must contain the recycler view, since it is used without a null check here
        // and in many methods below.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean trackInfoPending = false;

        // The keys read here match those written in onSaveInstanceState; a missing key yields
        // null, false or the given default.
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoShowing = trackInfoPending;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A saved trackInfoItem means a lookup was running when state was saved, so track info
            // counts as pending even when the dialog was not showing.
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
                trackInfoPending = true;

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

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;

        Intent intent = getIntent();
        if (intent != null) {
            // Only a fresh launch reads the auto-play extra, so recreation after rotation does not
            // start the same track again.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // For example, opening from a launcher with no saved state sets this true, while reopening
        // from the playback notification or after rotation leaves it false.
        startPlaybackOnLoad = savedInstanceState == null && !fromNotification;

        // If the playlist manager is already loading or expanding, no new request is sent; its
        // broadcast will deliver the playlist to PlaylistManagerReceiver.
        boolean loading = Audioplayer_1592590857_c166551ede_PlaylistManager.isLoadingOrExpanding(this);

        if (!loading) {
            // Expandable playlists go through the manager service: load the stored copy, and if
            // none is loaded the NOT_LOADED broadcast leads to expandPlaylist.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_c166551ede_track_types, R.array.Audioplayer_1592590857_c166551ede_track_files);
            if (playlistExpandable) {
                refreshPending = true;
                // 86400000 ms is 24 hours, the normal maximum age for the stored playlist; when
                // track info is showing or pending, 0 is passed instead.
                long maxAgeMillis = !trackInfoShowing && !trackInfoPending ? 86400000L : 0L;
                loadPlaylistFromStorage(maxAgeMillis);
            } else {
                // Non-expandable playlists are built synchronously from the resource arrays, with
                // shuffle and repeat modes taken from preferences, and shown at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_c166551ede/playlist_57";
                Playlist.PlaylistExpander withTracks = expander.addTracks(this, R.array.Audioplayer_1592590857_c166551ede_track_files, R.array.Audioplayer_1592590857_c166551ede_track_titles, R.array.Audioplayer_1592590857_c166551ede_track_descriptions, R.array.Audioplayer_1592590857_c166551ede_track_types);
                withTracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                withTracks.shuffleMode = getShuffleMode();
                withTracks.repeatMode = getRepeatMode();
                withTracks.creatorId = getClass().getName();
                playlist = withTracks.build();
                refreshPlaylistAdapter();
            }
        } else {
            // After recreation the restored flags are kept; only a fresh start recomputes them
            // while a load is running.
            if (savedInstanceState == null) {
                playlistExpandable = refreshPending = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_c166551ede_track_types, R.array.Audioplayer_1592590857_c166551ede_track_files);
            }

            // Only an expansion shows the spinner; a plain load does not.
            if (Audioplayer_1592590857_c166551ede_PlaylistManager.isExpanding(this))
                startRefreshSpinner();
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) lastRotation = display.getRotation();

        // -1 tells applyThemeColors to take its colour from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * swatch -1 means use the toolbar theme's primary colour, and anything else is used as the
     * primary colour. Secondary starts equal to primary and is replaced by the theme's secondary
     * when a toolbar theme exists. For example, with no toolbar theme and swatch -1, primary keeps
     * its previous value and secondary copies it. Transport buttons, title and time labels get
     * primary; the shuffle and repeat indicators get secondary, which their update methods may
     * later change.
     */
    private void applyThemeColors(int swatch) {
        if (swatch == -1) {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                Context toolbarContext = ThemeUtils.getThemedContext(this, toolbarTheme);
                primaryColor = ThemeUtils.getPrimaryColor(toolbarContext);
            }
        } else {
            primaryColor = swatch;

        }

        secondaryColor = primaryColor;

        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            Context toolbarContext = ThemeUtils.getThemedContext(this, toolbarTheme);
            secondaryColor = ThemeUtils.getSecondaryColor(toolbarContext, primaryColor);
        }

        ImageView playIndicator = (ImageView) findViewById(R.id.play);
        if (playIndicator != null) playIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView pauseIndicator = (ImageView) findViewById(R.id.pause);
        if (pauseIndicator != null) pauseIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) title.setTextColor(primaryColor);

        TextView current = (TextView) findViewById(R.id.time_current);
        if (current != null) current.setTextColor(primaryColor);

        ImageView prevIndicator = (ImageView) findViewById(R.id.prev);
        if (prevIndicator != null) prevIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView nextIndicator = (ImageView) findViewById(R.id.next);
        if (nextIndicator != null) nextIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView total = (TextView) findViewById(R.id.time_total);
        if (total != null) total.setTextColor(primaryColor);

    }

    /**
     * Called when a toolbar colour is known; a real swatch also colours the controls background,
     * and headerColor, which may be -1, sets the text and icon colours.
     */
    @Override
    protected void onToolbarSwatchReady(int swatch, int headerColor) {
        if (swatch != -1) {
            controlsBackgroundColor = swatch;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) controls.setBackgroundColor(controlsBackgroundColor);
        }

        applyThemeColors(headerColor);
    }

    /**
     * Returns audio_event.
     */
    private static String getAnalyticsEvent() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Binds the audio service with the START action and player type 0, binds the cache service,
     * and registers three local receivers. Each receiver is null-checked so a repeated onStart
     * does not register twice; onStop unregisters and nulls them. The UI refresh at the end runs
     * again once the connection arrives.
     */
    @Override
    public void onStart() {
        super.onStart();

        playbackMode = PodcastPreferences.getPlayerType(this);

        if (!audioServiceBound && !bindInProgress) {
            bindInProgress = true;

            // Binding with BIND_AUTO_CREATE creates the service if needed; the connection callback
            // then sets audioService.
            Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound) {
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Registered through LocalBroadcastManager, so only broadcasts sent inside this
            // process reach the receiver.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c166551ede.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c166551ede.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c166551ede.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c166551ede.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c166551ede.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // Before the connection callback runs, this shows the idle state unless a service kept
        // from an earlier start still plays this playlist.
        refreshPlaybackUi();
    }

    /**
     * Only for expandable playlists: a manager status of EXPANDED triggers a new expansion, SAVED
     * reloads the stored copy with a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1592590857_c166551ede_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = 86400000L;
                loadPlaylistFromStorage(maxAgeMillis);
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
     * Scroll position and playlist state are stored on every pause so restoreListPosition can
     * return the list to the same row.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        configChanging = false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Loads the content ad again once a delayed ad load is signalled.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then unbinds
     * both services and removes all receivers. audioService itself stays set until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audioplayer_1592590857_c166551ede_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (audioServiceBound) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            bindInProgress = false;
        }

        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheService = null;
        }

        if(audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if(playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping the cached title and seek bar makes setTrackTitle and refreshPlaybackUi look
        // them up again, and makes progressUpdater stop at its null check.
        titleView = null;
        seekBar = null;

        stopRefreshSpinner();
    }


    /**
     * Cancels any info lookup and drops the item and service references before the superclass
     * tears down.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;
        
        super.onDestroy();
    }

    /**
     * Called during a configuration change, which is how configChanging becomes true; onPause
     * resets it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate reads back; trackInfoItem is written only when a lookup is
     * running.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", trackInfoShowing);

        // Scroll is read from the live dialog view only while it is showing; otherwise the saved
        // value comes from trackInfoScrollY as it stands.
        if (trackInfoShowing && trackInfoView != null) {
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

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshPending);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The playlist registered with the manager carries only the id, modes and activity class.
     * The service fills in the tracks from the resource arrays in the extras, then saves the
     * result because SAVE_AFTER_EXPANDING is true.
     */
    private void expandPlaylist() {
        Playlist.PlaylistExpander expander;

        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c166551ede.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1592590857_c166551ede_PlaylistManager.class);

        expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_c166551ede/playlist_57";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = getClass().getName();

        // The playlist is placed in the manager's static slot before the service starts, so the
        // service finds it when it handles the EXPAND action.
        Audioplayer_1592590857_c166551ede_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_c166551ede_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_c166551ede_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_c166551ede_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_c166551ede_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_c166551ede_playlist.json");

        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // The spinner stops when PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
        startService(intent);
        startRefreshSpinner();
    }


    /**
     * The adapter is created once and later only given the new playlist, and the list then scrolls
     * to the saved row. Auto-play happens only once both the playlist and the service exist. For
     * example, a launch with AutoPlayTrack 3 and a stopped service plays track 3 and clears both
     * autoPlayIndex and startPlaybackOnLoad, so track 0 is not started afterwards.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_c166551ede));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }
        restoreListPosition();

        // When the service has not connected yet, onServiceConnected repeats this same auto-play
        // check.
        if (playlist == null || audioService == null) return;

        if (autoPlayIndex >= 0) {
            boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            // Starts only when the service is stopped, or paused on a different playlist; a
            // service that is playing, or paused on this playlist, is left alone.
            if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistPlaying))
                playTrack(autoPlayIndex);
            autoPlayIndex = -1;
            startPlaybackOnLoad = false;
        } else if (startPlaybackOnLoad) {
            boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistPlaying))
                playTrack(0);
            startPlaybackOnLoad = false;
        }

    }

    /**
     * Row taps start that track; negative positions, such as a row that is no longer bound, are
     * ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) return;
        playTrack(position);

        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c166551ede");
    }

    /**
     * The local current index is set before the item check, so a missing item still moves the
     * selection. The service gets this playlist with start position 0 and keep-position off, then
     * a play intent with the index. Clearing titleView makes the next setTrackTitle look the view
     * up again.
     */
    private void playTrack(int index) {
        if (this.playlist != null) this.playlist.setCurrentIndex(index);

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter == null ? null : adapter.getItem(index);
        if (item == null || audioService == null) return;

        audioService.setPlaylist(playlist);
        audioService.startPosition = 0;
        audioService.setKeepPosition(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
        startService(intent);
        titleView = null;

        // If the service is not bound, the same play intent is used to bind, and
        // onServiceConnected refreshes the UI.
        if (!audioServiceBound) {
            bindInProgress = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshPlaybackUi();
        }
    }

    /**
     * Connection for the audio service: takes the service from the binder, refreshes the UI,
     * reconciles the playlists, runs any pending auto-play, and redraws the mode indicators.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The binder exposes the service through serviceRef, whose get() may return null,
            // which is why the checks below test audioService.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();

            audioServiceBound = true;

            refreshPlaybackUi();

            // If the service is paused on this playlist, the time label starts blinking at once
            // instead of waiting for the next state broadcast.
            if (audioService != null && isPlaylistPlaying()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null) blinkController.start();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist svcPlaylist = audioService.getPlaylist();

                // When the service already holds a non-empty, equal playlist, the activity adopts
                // that instance so both share current index and state. An empty or missing service
                // playlist is replaced by ours. A different non-empty playlist is left in the
                // service.
                if (svcPlaylist != null && svcPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(svcPlaylist)) {
                        playlist = svcPlaylist;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) adapter.setPlaylist(svcPlaylist);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                }

                // Same rule as in refreshPlaylistAdapter: play only if the service is stopped, or
                // paused on another playlist.
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !samePlaylist);
                if (autoPlayIndex >= 0) {
                    if (canAutoPlay)
                        playTrack(autoPlayIndex);
                    autoPlayIndex = -1;
                    startPlaybackOnLoad = false;
                } else if (startPlaybackOnLoad) {
                    if (canAutoPlay)
                        playTrack(0);
                    startPlaybackOnLoad = false;
                }
            }

            // Indicators read the saved modes, so they match preferences after every reconnection.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());

        }

        // Only the flag is cleared; audioService keeps its last value.
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            audioServiceBound = false;
        }
    };

    /**
     * Connection for the cache service: stores it and starts loading the cache data file for this
     * player.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();

            cacheServiceBound = true;

            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.startLoadIfNotNotFound("Audioplayer_1592590857_c166551ede_cache.dat");

        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // Clearing the flag means onStop will not call unbindService for this connection.
            cacheServiceBound = false;
            cacheStatusLoader = null;
        }
    };

    /**
     * Private preferences file holding REPEAT_MODE and PLAYLIST_MODE; the list position lives in
     * getPreferences instead.
     */
    private SharedPreferences getActivityPrefs() {
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service, the local playlist, the indicator and preferences in that
     * order. commit writes synchronously, so the mode is on disk before the toast shows. An empty
     * or null message shows no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.repeatMode = mode;

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getActivityPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * Shuffling reorders the local playlist. The service's playlist is shuffled only if its order
     * now differs from ours. For example, when onServiceConnected made both the same instance, our
     * shuffle already reordered it, hasSameOrder is true, and it is not shuffled a second time.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) playlist.shuffle();
        }

        Playlist svcPlaylist = audioService == null ? null : audioService.getPlaylist();
        if (svcPlaylist != null) {
            svcPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null ? true : !svcPlaylist.hasSameOrder(playlist)) {
                    svcPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getActivityPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * The saved preference wins. getSavedRepeatMode falls back to OFF, so the playlist and service
     * fallbacks run only when getActivityPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode result = getSavedRepeatMode();

        if (result == null) {
            if (playlist != null)
                result = playlist.repeatMode;
            else if (audioService != null)
                result = audioService.getRepeatMode();
            else
                result = Playlist.RepeatMode.OFF;
        }

        return result;
    }

    /**
     * Works like getRepeatMode: the saved mode wins, and SEQUENTIAL is the default when nothing is
     * stored.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode result = getSavedShuffleMode();

        if (result == null) {
            if (playlist != null)
                result = playlist.shuffleMode;
            else if (audioService != null)
                result = audioService.getShuffleMode();
            else
                result = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return result;
    }

    /**
     * valueOf throws IllegalArgumentException if the stored text is not a RepeatMode constant
     * name.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode result = null;
        SharedPreferences prefs;

        prefs = getActivityPrefs();
        if (prefs != null)
            result = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));

        return result;
    }
    /**
     * valueOf throws IllegalArgumentException if the stored text is not a ShuffleMode constant
     * name.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode result = null;
        SharedPreferences prefs;

        prefs = getActivityPrefs();
        if (prefs != null)
            result = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));

        return result;
    }

    /**
     * Row 0 is used when nothing is stored.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int position = prefs.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Stores the first fully visible row, with 0 when none is fully visible, together with the
     * playlist's player state and current index.
     */
    private void saveListPosition() {
        SharedPreferences.Editor editor;

        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) index = 0;

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                editor = prefs.edit();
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

    /**
     * Share is removed unless shareMenuEnabled is set. Refresh is kept only while refreshPending
     * is set, and a spinner requested before the menu existed is started here. The last argument
     * to the superclass overload is true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuEnabled) {
            MenuItem sharePlaylistItem = menu.findItem(R.id.share);
            if (sharePlaylistItem != null) {
                sharePlaylistItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                sharePlaylistItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                sharePlaylistItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Runs each time the menu opens, so the checked items follow the current modes. Any shuffle
     * mode other than SEQUENTIAL checks shuffle_mode_on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item;

        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu menuMode = item.getSubMenu();
            if (menuMode != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                item = menuMode.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null)
                    item.setChecked(true);
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu menuMode = item.getSubMenu();
            if (menuMode != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();

                int menuId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        menuId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                }

                item = menuMode.findItem(menuId);
                if (item != null)
                    item.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // Saving the scroll first lets refreshPlaylistAdapter return to the same row once
                // the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();

                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_c166551ede");

                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                handled = true;
                break;

            // When the service has a track, its now-playing text is used, except when it is the
            // no_track string, and a stream's URI is appended. Otherwise the playlist's current
            // item is used; failing both, the app label is used. For example, a stream showing
            // Song A gives the listening_to text for Song A followed by a space and the stream
            // URI.
            case R.id.share:
                {
                    String text = "";
                    String listeningTo = "";

                    if (audioService != null && audioService.hasTrack()) {
                        listeningTo = audioService.getNowPlayingText();
                        if (listeningTo != null && listeningTo.length() > 0 && !listeningTo.equals(getString(R.string.no_track)))
                            text = getString(R.string.listening_to, listeningTo);

                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null && currentItem.isStream()) {
                            if (text.length() > 0) text += " ";
                            text += currentItem.uri;
                        }
                    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                        // buildListeningToText already wraps its text in listening_to, so it is
                        // not wrapped again here.
                        text = buildListeningToText(playlist.getCurrentItem());
                    }

                    if (text.length() == 0)
                        text = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(sendIntent);
                    handled = true;
                }

                break;
                
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
        }

        if (handled) return true;

        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when both the service and the playlist exist and the service holds an equal
     * playlist; the receivers and controls use it to ignore other players' playback.
     */
    private boolean isPlaylistPlaying() {
        return (audioService == null || playlist == null) ? false : playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Each entry uses its group id as the action code and the track position as its item id;
     * onContextItemSelected switches on the group. This method adds groups 6, 1, 2, 3 and 4, and
     * the handler also accepts groups 11 to 19.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, int position) {
        if (playlist == null || !playlist.isValidIndex(position)) return;

        AudioItem item = playlist.getItem(position);

        if (item != null) {
            contextMenu.setHeaderTitle(item.title);
            contextMenu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also requires a device with a phone radio.
        if (ringtoneEnabled && isCellularPhone()) {
            contextMenu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
        }

        if (notificationSoundEnabled) {
            contextMenu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }

        if (alarmSoundEnabled) {
            contextMenu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }

        if (shareEnabled) {
            contextMenu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * The item id carries the track position. Every known group returns true, even when its
     * enabled flag stops the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) return super.onContextItemSelected(item);

        boolean handled = false;

        switch (item.getGroupId()) {
            // Groups 1 to 3 differ only in type. Where system settings are writable, the storage
            // permission step follows at once; otherwise a rationale leads to the system settings
            // screen, and the result returns to onActivityResult with code 50.
            case 1:
                {
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(1, index);
                        } else {
                            requestWriteSettingsAndSetSound(1, index);
                        }
                    }
                    break;
                }
            case 2:
                {
                    if (notificationSoundEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(2, index);
                        } else {
                            requestWriteSettingsAndSetSound(2, index);
                        }
                    }
                    break;
                }
            case 3:
                {
                    if (alarmSoundEnabled) {
                        if (canWriteSettings()) {
                            setSoundWithPermission(3, index);
                        } else {
                            requestWriteSettingsAndSetSound(3, index);
                        }
                    }
                    break;
                }
            case 4:
                {
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                String text = buildListeningToText(selectedItem);
                                if (text.length() == 0)
                                    text = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) startActivity(intent);
                    }
                    break;
                }
            case 6:
                // Records the item and shows the progress dialog; onPrepareDialog for that dialog
                // starts the actual lookup.
                if (playlist != null) {
                    AudioItem pickedItem = playlist.getItem(index);
                    if (pickedItem != null) {
                        trackInfoItem = pickedItem;
                        showDialog(CUSTOM_DIALOG_ID_TRACK_INFO_PROGRESS);
                    }
                }
                break;

            case 11:
                // Download then play: the play intent is wrapped in a PendingIntent for the cache
                // service to fire when the download ends, together with a PendingIntent that
                // reloads the stored playlist. Each PendingIntent gets its own request code from
                // RequestCodes.next() so one does not match and replace the other.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null
                            && selectedItem.isDownloadable()
                            && !selectedItem.type.isLive()) {
                        int requestCode = RequestCodes.next();

                        String title = selectedItem.title;
                        Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        if (playlist != null)
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", playlist.id);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_c166551ede_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty())
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                        Intent intentLoad = Audioplayer_1592590857_c166551ede_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_c166551ede_playlist.json");
                        PendingIntent pendingIntentLoad = PendingIntent.getService(this, RequestCodes.next(), intentLoad, 0);
                        playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", pendingIntentLoad);
                        PendingIntent pendingIntentPlay = PendingIntent.getService(this, requestCode, playIntent, 0);

                        if (pendingIntentPlay != null) {
                            // With a bound cache service the download is queued directly;
                            // otherwise the service is started with the same URI and play intent
                            // as extras.
                            if (cacheService != null) {
                                cacheService.enqueueDownload(selectedItem.uri, false, true, pendingIntentPlay);
                            } else {
                                Intent intentDownload = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intentDownload.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                                intentDownload.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                intentDownload.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingIntentPlay);
                                startService(intentDownload);
                            }

                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c166551ede");

                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            case 12:
                // Download only, with no play afterwards; live and non-downloadable items are
                // skipped.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null
                            && selectedItem.isDownloadable()
                            && !selectedItem.type.isLive()) {

                        if (cacheService != null) {
                            cacheService.download(selectedItem.uri);
                        } else {
                            Intent intentDownload = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intentDownload.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                            intentDownload.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                            startService(intentDownload);
                        }

                    }
                }
                break;

            case 13:
                // Cancelling needs a bound cache service; without one nothing happens.
                if (playlist != null && cacheService != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) cacheService.cancelDownload(selectedItem.uri);
                }
                break;

            case 14:
                playTrack(index);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c166551ede");
                break;

            case 15:
                playTrack(index);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c166551ede");
                break;

            case 16:
                // Pause applies only when this row is the current track of the playlist the
                // service is playing.
                if (audioService != null && playlist != null) {
                    boolean canPause = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                    if (canPause) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            case 17:
                if (audioService != null && playlist != null) {
                    boolean canStop = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                    if (canStop) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            case 18:
                // For the current track the service seeks to 0 and the cached progress resets. For
                // any other track only the cached progress resets. The list redraws when either
                // happened.
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);

                        if (cacheService != null) cacheService.setProgress(playlist.getUri(index), 0);

                        handled = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(index), 0);
                        handled = true;
                    }

                    if (handled) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19:
                // Removes the cached file, directly through the bound service or with a DELETE
                // intent.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCached(selectedItem.uri);
                        } else {
                            Intent intentDelete = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intentDelete.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                            startService(intentDelete);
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
     * The pending pair is stored first so a permission result can finish the job. With storage
     * permission, types 1, 2 and 3 map to RingtoneManager's ringtone, notification and alarm
     * types, and the pending values are cleared. Without it, the request code used is the type
     * itself, so onRequestPermissionsResult can tell which sound to set.
     */
    private void setSoundWithPermission(int ringtoneType, int trackIdx) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIdx;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            switch (ringtoneType) {
                case 1:
                    setTrackAsSound(trackIdx, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(trackIdx, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(trackIdx, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String question = getString(R.string.file_save_permission_request);

                showPermissionRationale(question, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is read from the pending type when the button
                                // is pressed, not when the dialog was built.
                                int requestCode = pendingRingtoneType;
                                ActivityCompat.requestPermissions(Audioplayer_1592590857_c166551ede.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; dismissing
     * with Back goes to the cancel listener instead.
     */
    private void showPermissionRationale(String question, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(question)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }


    /**
     * Codes 1 to 3 come from setSoundWithPermission. A grant sets the pending track as the
     * matching sound. The pending values are cleared after every result, including codes passed to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Positive opens the system write-settings screen for this package with request code 50;
     * negative, Back or cancel clears the pending pair.
     */
    private void requestWriteSettingsAndSetSound(int ringtoneType, int trackIdx) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = trackIdx;

        String question = getString(R.string.write_settings_permission_request);

        showPermissionRationale(question, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        i.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                        startActivityForResult(i, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Write-settings permission exists only from API 23 (M); earlier versions always report true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }
    
    /**
     * Clears the task and item at once so the lookup counts as finished, then posts the dialog
     * work to the main thread. A non-empty result adds the song title after two line breaks; for
     * example, a title of Morning and a song of Tune give Morning, a blank line, then Tune. It
     * also builds the listener summary. Artist, album and year are always blanked, so those
     * sections stay hidden.
     */
    void loadTrackInfo(final AudioItem item, final LoadResult result) {
        trackInfoTask = null;
        trackInfoItem = null;

        if (handler != null)
            handler.post(new Runnable() {
            @Override
            public final void run() {
                String newline = System.getProperty("line.separator");

                removeDialog(CUSTOM_DIALOG_ID_TRACK_INFO_PROGRESS);

                // LoadResult.empty() is compared by reference, so the shared empty instance takes
                // the title-only branch.
                if (result != null && result != LoadResult.empty()) {
                    String resultMessage = result.getSongTitle();
                    if (resultMessage.length() > 0)
                        trackInfoTitle = item.title + newline + newline + resultMessage;
                    else
                        trackInfoTitle = item.title;

                    // A non-zero status selects the online text; the remaining lines show current
                    // and unique listeners, peak, maximum and bitrate.
                    trackInfoShoutcast =
                        getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
                        newline +
                        getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) +
                        newline +
                        getString(R.string.metadata_peak_listeners, result.peakListeners) +
                        newline +
                        getString(R.string.metadata_max_listeners, result.maxListeners) +
                        newline +
                        getString(R.string.metadata_bitrate, result.bitrate)
                        ;

                } else {

                    trackInfoTitle = item.title;
                    trackInfoShoutcast = "";
                }

                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";

                trackInfoDescription = item.description;
                trackInfoScrollY = 0;

                trackInfoShowing = true;
                showDialog(CUSTOM_DIALOG_ID_TRACK_INFO);

                isNewStatusText(item.uri);
            }

        });
    }

    /**
     * Managed dialog ids used with showDialog and removeDialog; the progress dialog triggers the
     * lookup and the info dialog shows its result.
     */
    private static final int CUSTOM_DIALOG_ID_TRACK_INFO_PROGRESS = 3;
    private static final int CUSTOM_DIALOG_ID_TRACK_INFO = 2;

    /**
     * True for any non-null URI other than lastBadHtml; while lastBadHtml is null, every non-null
     * URI counts as new.
     */
    private boolean isNewStatusText(final String statusText) {
        return (statusText != null && !statusText.equals(lastBadHtml));
    }

    /**
     * The info dialog's view is kept in trackInfoView so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll. Cancelling the progress dialog cancels a running
     * lookup and removes the dialog so it is built fresh next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog progressDialog;
        Dialog dialog = null;
        
        switch (id) {
            case CUSTOM_DIALOG_ID_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.audio_context_menu_track_info)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            trackInfoShowing = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            trackInfoShowing = false;
                        }
                    })
                    .create();
                break;

            case CUSTOM_DIALOG_ID_TRACK_INFO_PROGRESS:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(CUSTOM_DIALOG_ID_TRACK_INFO_PROGRESS);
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
     * For the info dialog, each section of artist, album, year, listener summary and description
     * shows its heading, line and text only when its text is non-empty; otherwise all three are
     * GONE. An empty title shows track_has_no_title.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        final ScrollView scrollView;

        switch (id) {
            case CUSTOM_DIALOG_ID_TRACK_INFO:
                if (trackInfoShowing && trackInfoView != null) {
                    View header;
                    TextView tvTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tvTitle != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            tvTitle.setText(trackInfoTitle);
                        else
                            tvTitle.setText(getString(R.string.track_has_no_title));
                    }

                    header = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView tvText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (header != null) header.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tvText != null) {
                            tvText.setText(trackInfoArtist);
                            tvText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) header.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tvText != null) tvText.setVisibility(View.GONE);
                    }

                    header = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tvText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (header != null) header.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tvText != null) {
                            tvText.setText(trackInfoAlbum);
                            tvText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) header.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tvText != null) tvText.setVisibility(View.GONE);
                    }

                    header = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tvText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (header != null) header.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tvText != null) {
                            tvText.setText(trackInfoYear);
                            tvText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) header.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tvText != null) tvText.setVisibility(View.GONE);
                    }

                    header = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tvText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (header != null) header.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tvText != null) {
                            tvText.setText(trackInfoShoutcast);
                            tvText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) header.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tvText != null) tvText.setVisibility(View.GONE);
                    }

                    header = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tvText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (header != null) header.setVisibility(View.VISIBLE);
                        if (line != null) line.setVisibility(View.VISIBLE);
                        if (tvText != null) {
                            tvText.setText(trackInfoDescription);
                            tvText.setVisibility(View.VISIBLE);

                            // The scroll is posted because the description's height is unknown
                            // until the view is laid out; scrolling at once would be clamped.
                            scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                        }
                    } else {
                        if (header != null) header.setVisibility(View.GONE);
                        if (line != null) line.setVisibility(View.GONE);
                        if (tvText != null) tvText.setVisibility(View.GONE);
                    }

                }
                break;

            // The lookup is chosen by item kind. Live items use StreamInfoTask2 unless their URI
            // equals lastBadHtml. Assets are read through an AssetFileDescriptor. Everything else
            // goes to StreamInfoTask with the URI. Every path ends in loadTrackInfo.
            case CUSTOM_DIALOG_ID_TRACK_INFO_PROGRESS:
                final AudioItem trackInfoGetItem = trackInfoItem;
                // With no item, the dialog is removed in a posted Runnable so the removal happens
                // after this prepare call returns.
                if (trackInfoGetItem == null) {
                    if (handler != null)
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(CUSTOM_DIALOG_ID_TRACK_INFO_PROGRESS);
                            }
                        });
                    break;
                }

                if (trackInfoGetItem.type.isLive()) {
                    if (isNewStatusText(trackInfoGetItem.uri)) {
                        trackInfoItem = trackInfoGetItem;

                        StreamInfoTask2.ResultListener callback = new StreamInfoTask2.ResultListener() {
                            @Override
                            public final void onResult(LoadResult result) {
                                loadTrackInfo(trackInfoGetItem, result);
                            }
                        };
                        StreamInfoTask2 shoutcastTask = new StreamInfoTask2(callback);
                        trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(trackInfoGetItem.uri);
                    } else {
                        loadTrackInfo(trackInfoGetItem, LoadResult.empty());
                    }
                    break;
                }

                trackInfoItem = trackInfoGetItem;

                TrackInfoCallback assetInfoCallback = new TrackInfoCallback() {
                    @Override
                    public final void onTrackInfo(TrackInfo assetInfo) {
                        loadTrackInfo(trackInfoGetItem, LoadResult.fromTrackInfo(assetInfo));
                    }
                };

                if (trackInfoGetItem.isAsset()) {
                    AssetInfoTask infoTask = new AssetInfoTask(assetInfoCallback);
                    trackInfoTask = infoTask;

                    try {
                        String fileName = trackInfoGetItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // A playlist folder is put before the file name; for example, folder audio
                        // and URI intro.mp3 open audio/intro.mp3.
                        if (folder != null && !"".equals(folder)) {
                            fileName = folder + "/" + fileName;
                        }
                        AssetFileDescriptor afd = getAssets().openFd(fileName);
                        infoTask.execute(afd);
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null)
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    loadTrackInfo(trackInfoGetItem, LoadResult.empty());
                                }
                            });
                    }
                    break;
                }

                String address = trackInfoGetItem.uri;
                StreamInfoTask streamInfoTask = new StreamInfoTask(assetInfoCallback);
                trackInfoTask = streamInfoTask;

                streamInfoTask.execute(address);
                
                break;
                
            default:
                break;
        }
    }

    /**
     * Request code 50 is the return from the write-settings screen. If settings are now writable
     * and a sound is pending, the flow resumes at the storage permission step; otherwise the
     * pending pair is cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1)
                    setSoundWithPermission(pendingRingtoneType, pendingTrackIndex);
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE returns false.
     */
    private boolean isCellularPhone() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? true : manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks in order: external storage mounted, valid index, not a live stream, and a phone radio
     * for ringtones. Each failure shows its own toast. On success, the item, folder and type go to
     * SetRingtoneService, which reports back through SetRingtoneReceiver.
     */
    private void setTrackAsSound(int trackIdx, int ringtoneType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;

        if (playlist != null) {
            item =  playlist.isValidIndex(trackIdx) ? playlist.getItem(trackIdx) : null;

            if (item != null) {
                if (item.type.isLive()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                } else if (!isCellularPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent updateIntent = new Intent(this, SetRingtoneService.class);
                updateIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                updateIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                updateIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(updateIntent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Only the three RingtoneManager types are mapped; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int ringtoneType) {
        String name;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }

        return name;
    }

    /**
     * True only when external storage is mounted read-write.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The title gets any album, artist and year in parentheses, separated by commas, for example
     * "Title (Album, Artist, 2001)". A shareable URL is appended after a space. With no title the
     * URI is used, and the result is always wrapped in the listening_to string.
     */
    private String buildListeningToText(AudioItem item) {
        String text = "";

        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String authorInfo = "";
                String musicTitle = title;
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // For example, no album, artist X and year 1999 give Title (X, 1999); with none of
                // the three, the bare title is used.
                if (hasAlbum || hasArtist || hasYear) {
                    authorInfo = title;
                    authorInfo += " (";
                    if (hasAlbum) {
                        authorInfo += album;
                        if (hasArtist)
                            authorInfo += ", " + artist;
                        if (hasYear)
                            authorInfo += ", " + year;
                    } else if (hasArtist) {
                        authorInfo += artist;
                        if (hasYear)
                            authorInfo += ", " + year;
                    } else if (hasYear) {
                        authorInfo += year;
                    }
                    authorInfo += ")";
                    musicTitle = authorInfo;
                }

                text = musicTitle;
                String url = item.uri;
                // Only streams get their URI appended; local and asset tracks share just the title
                // part.
                if (item.isStream()) {
                    if (text.length() > 0) text += " ";
                    text += url;
                }
            } else {
                // With no title the URI is used; with neither, an empty string goes into
                // listening_to.
                String path = item.uri;
                if (path != null && path.length() > 0) {
                    text = item.uri;
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * False when the cache service is unbound or the name is empty; otherwise it checks the file
     * at the path the service reports.
     */
    private boolean cacheFileExists(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    // Moves the loaded playlist to the service, keeping the service's current track if it plays the same list
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {
            Playlist svcPlaylist = audioService.getPlaylist();

            if (svcPlaylist != null) {
                // Playlist.isLoggingEnabled() runs before the playlists are compared.
                Playlist.isLoggingEnabled();

                // If the service still holds the activity's previous instance, index recovery is
                // skipped. Otherwise an unrelated service playlist ends the method without handing
                // the loaded one over.
                if (!svcPlaylist.isSameInstance(playlist)) {
                    if (!svcPlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }

                    // The service's index is kept if its item matches what is playing. Otherwise
                    // the playing item is looked up in the loaded list by equality, then by URI.
                    // For example, if the playing item is now at position 5 of the loaded list, 5
                    // becomes its current index.
                    int newTrackIndex = svcPlaylist.getCurrentIndex();
                    if (newTrackIndex == -1 || !AudioItem.areSame(svcPlaylist.getItem(newTrackIndex), audioService.getCurrentItem())) {
                        AudioItem svcItem = audioService.getCurrentItem();
                        if (svcItem != null) {
                            newTrackIndex = loadedPlaylist.indexOf(svcItem);
                            if (newTrackIndex == -1) newTrackIndex = loadedPlaylist.indexOfUri(svcItem.uri);
                        } else {
                            newTrackIndex = -1;
                        }
                    }

                    if (loadedPlaylist.isValidIndex(newTrackIndex)) loadedPlaylist.setCurrentIndex(newTrackIndex);
                }

                // Copying the service state keeps the loaded list's playing or paused marks
                // correct for the adapter.
                loadedPlaylist.playerState = audioService.getState();
            }

            // Start position 0 makes the service begin the next track from its start.
            audioService.setPlaylist(loadedPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Background pass that reconciles the cache service's per-URI records with files on disk and
     * with what the service is playing. It returns true when any record changed, so onPostExecute
     * redraws the list. The activity field must be set before execute, since every step
     * dereferences it.
     */
    final class CacheStatusTask extends AsyncTask<Object, Object, Boolean> {
        Audioplayer_1592590857_c166551ede activity;

        /**
         * False whenever caching is disabled, so with caching off partial entries lose their flag
         * and downloaded entries drop back to NONE.
         */
        private boolean cacheInfoExists(boolean autoLoad, CacheItem cacheItem) {
            return autoLoad && activity.cacheFileExists(cacheItem.fileName);
        }

        @Override
        protected final Boolean doInBackground(Object[] params) {
            boolean result = false;

            if (activity.playlist != null && activity.cacheService != null) {
                boolean autoLoad = CacheSettings.isEnabled();
                boolean queueTracks = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    AudioItem playlistItem = null;
                    String playlistItemUri;

                    boolean isPlaying = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());

                    // When another playlist is playing, rows are compared against
                    // AudioItem.empty() instead of the service's current item.
                    AudioItem nowPlaying = isPlaying ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();

                    boolean isSameAsNowPlaying;
                    int playlistSize = activity.playlist.size();

                    for (int index = 0; index < playlistSize; index++) {
                        if (isCancelled()) break;

                        playlistItem = activity.playlist.getItem(index);
                        if (playlistItem == null) continue;

                        playlistItemUri = playlistItem.uri;
                        isSameAsNowPlaying = playlistItem.isSameTrack(nowPlaying);

                        if (activity.cacheService.isInMap(playlistItemUri)) {
                            CacheItem cacheItem = activity.cacheService.getItem(playlistItemUri);

                            // A partial entry whose file is gone gets its flag cleared. A
                            // downloaded entry gets its flag set when the file exists and is reset
                            // to NONE when it does not.
                            if (cacheItem.partial) {
                                if (!cacheInfoExists(autoLoad, cacheItem)) {
                                    activity.cacheService.setFlag(playlistItemUri, false);
                                    result = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheInfoExists(autoLoad, cacheItem)) {
                                    activity.cacheService.setFlag(playlistItemUri, true);
                                } else {
                                    activity.cacheService.setState(playlistItemUri, CacheItem.CacheState.NONE);
                                }
                                result = true;
                            }

                            CacheItem.CacheState state = cacheItem.state;

                            // With auto-download on, queued tracks start downloading, except live
                            // and non-downloadable ones.
                            if (queueTracks && state == CacheItem.CacheState.QUEUED) {
                                if (playlistItem.isDownloadable() && !playlistItem.type.isLive()) {
                                    activity.cacheService.download(playlistItem.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                if (!isPlaying || !isSameAsNowPlaying) {
                                    activity.cacheService.setState(playlistItemUri, CacheItem.CacheState.STOPPED);
                                    result = true;
                                }
                            }
                        }

                        // The row now playing takes its state from the service: STREAMING or
                        // PLAYING while playing, PAUSED while paused.
                        if (isPlaying && isSameAsNowPlaying) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setState(playlistItemUri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.cacheService.setState(playlistItemUri, CacheItem.CacheState.PLAYING);
                                }
                                result = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setState(playlistItemUri, CacheItem.CacheState.PAUSED);
                                result = true;
                            }
                        }
                    }

                } else {
                    // Without a service only the file-existence checks run; playback marks are
                    // left as they are.
                    AudioItem playlistItem = null;
                    String playlistItemUri;

                    int playlistSize = activity.playlist.size();

                    for (int index = 0; index < playlistSize; index++) {
                        if (isCancelled()) break;

                        playlistItem = activity.playlist.getItem(index);
                        if (playlistItem == null) continue;

                        playlistItemUri = playlistItem.uri;
                        if (activity.cacheService.isInMap(playlistItemUri)) {
                            CacheItem cacheItem = activity.cacheService.getItem(playlistItemUri);

                            if (cacheItem.partial) {
                                if (!cacheInfoExists(autoLoad, cacheItem)) {
                                    activity.cacheService.setFlag(playlistItemUri, false);
                                    result = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheInfoExists(autoLoad, cacheItem)) {
                                    activity.cacheService.setFlag(playlistItemUri, true);
                                } else {
                                    activity.cacheService.setState(playlistItemUri, CacheItem.CacheState.NONE);
                                }
                                result = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }

            return result;
        }

        /**
         * Skips the redraw when cancelled, when nothing changed, or when the list is gone.
         */
        @Override
        protected final void onPostExecute(Boolean result) {
            if (!isCancelled() && result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected final void onCancelled() {

        }
    }

    /**
     * With no menu item yet, the request is remembered and onCreateOptionsMenu starts the spinner
     * later.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears any pending request too, so a menu created later does not start the spinner.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        progressPending = false;
    }

    /**
     * Play sends the playlist's current index, or 0 with no playlist, along with player type 0.
     * Pause and stop are forwarded to the service only when one exists.
     */
    @Override
    public void onClick(View sender) {
        if (sender == null) return;

        switch (sender.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c166551ede");
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.prev:
                // When the service is playing this playlist, it moves tracks itself. Otherwise
                // only the local selection moves and the list redraws, without any audio.
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.next:
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.indicator_shuffle:
                // Toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new state.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;

            case R.id.indicator_repeat:
                // Cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF,
                // with a toast for each.
                switch (getRepeatMode()) {
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                }
                break;
        }
    }
    
    /**
     * The seek bar is looked up again each time because onStop clears it. Without a service
     * playing this playlist, everything resets to the idle no_track state. Otherwise duration and
     * position, where -1 shows 0:00, and the title are set. While playing, progressUpdater is
     * scheduled. A seek listener is installed and the play/pause buttons updated.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) return;

        if (audioService == null || !isPlaylistPlaying()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            updatePlayPauseButtons(false);

            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopTimeBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        seekBar.setEnabled(true);

        if (audioService.hasTrack()) {
            seekBar.setMax(audioService.getDuration());

            // The title is replaced only when the view is not yet cached, or the current text is
            // missing or no_track, so a text already set by a broadcast is kept.
            if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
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
            if (duration != -1)
                setTotalTime(TimeFormatter.format(duration));
            else
                setTotalTime("0:00");

            if (audioService.isPlaying())
                seekBar.postDelayed(progressUpdater, 1000);

        } else {
            seekBar.setProgress(0);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek, and only on this playlist; programmatic progress
                // updates are ignored.
                if(fromUser && audioService != null) {
                    if (isPlaylistPlaying()) audioService.seekTo(progress);
                    setCurrentTime(TimeFormatter.format(progress));
                }
            }
        });

        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Reposts itself every 1000 ms while the service is playing, and stops once playback stops or
     * onStop clears the seek bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) return;
            if (seekBar == null) return;

            int position = audioService.getPosition();
            if (position != -1) {
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.format(position));
            } else {
                seekBar.setProgress(position);
                setCurrentTime("0:00");
            }

            if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
        }
    };

    /**
     * maxAgeMillis is passed as MAX_AGE_MILLISECS to the playlist manager.
     */
    private void loadPlaylistFromStorage(long maxAgeMillis) {
        // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
        // receiver start an expansion.
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c166551ede.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_c166551ede_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_c166551ede_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Places the playlist in the manager's static slot, then asks it to save to the same file used
     * by load and expand.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c166551ede.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_c166551ede_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_c166551ede_playlist.json");

        Audioplayer_1592590857_c166551ede_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }
    
    /**
     * Exactly one of the two buttons is visible; pause shows only when playing is true and the
     * service holds this playlist.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlaylistPlaying();

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
    }

    /**
     * SHUFFLE only recolours the current drawable. Any other mode restores the shuffle drawable
     * with the secondary colour.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (button != null) {
            switch (mode) {
                case SHUFFLE:
                    button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }

    }

    /**
     * ONE_TRACK and ALL_TRACKS use the primary colour with their own icons; OFF and any other
     * value use the plain repeat icon with the secondary colour.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            switch (mode) {

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;


                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Empty or null text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Caches the label on first use; nothing happens if the layout lacks it.
     */
    private void setTotalTime(String text) {
        if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setText(text);
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(text);
    }

    /**
     * statusText is updated even when the view is missing, so onSaveInstanceState still saves the
     * latest title.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (titleView == null) titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) titleView.setText(text);
    }

    /**
     * The label is forced visible because the blink may have stopped while it was hidden.
     */
    private void stopTimeBlink() {
        if (blinkController == null || currentTimeView == null) return;

        blinkController.stop();
        currentTimeView.setVisibility(View.VISIBLE);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }

    }

    /**
     * Every broadcast is dropped unless the service is playing this playlist. The state extra is
     * parsed with valueOf, which throws on a null or unknown name. Each state sets the buttons,
     * blink and labels, and the list redraws after any state change.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlaylistPlaying()) return;

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String stateValue = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateValue);

                switch (state) {
                    case Stopped:
                        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);

                        setCurrentTime("0:00");

                        updatePlayPauseButtons(false);

                        stopTimeBlink();

                        // On stop, a real title is blanked, while the no_track text is left in
                        // place.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) setTrackTitle("");

                        break;

                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());

                        updatePlayPauseButtons(true);

                        stopTimeBlink();

                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");

                        break;

                    // Playing goes through the full refresh so duration, title and the progress
                    // timer are set up again.
                    case Playing:
                        refreshPlaybackUi();

                        updatePlayPauseButtons(true);

                        stopTimeBlink();

                        break;

                    case Paused:
                        updatePlayPauseButtons(false);

                        if (blinkController != null) blinkController.start();

                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();

            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while no seek bar is cached, for example after
                // onStop.
                if (seekBar == null) return;
                int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.format(position));

            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");

                // Empty text becomes no_track. If the service is stopped and the title already
                // shows something other than no_track, the new text is blanked, just as the
                // Stopped state does.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (Audioplayer_1592590857_c166551ede.this.statusText != null && !Audioplayer_1592590857_c166551ede.this.statusText.equals(getString(R.string.no_track)))
                            nowPlaying = "";
                    }
                }

                setTrackTitle(nowPlaying);

            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // The error message replaces the track title; a broadcast without a message
                // changes nothing.
                String error = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (error != null)
                    setTrackTitle(error);
            }

        }
    }

    /**
     * Matches both ringtone broadcasts but takes no action for either.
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
     * LOADED and EXPANDED both take the playlist from the manager's static slot, apply the saved
     * modes, hand it to the service and refresh the list. LOADED also saves it back and refreshes
     * playback; EXPANDED stops the spinner. NOT_LOADED starts an expansion, and ERROR stops the
     * spinner only for an expansion error.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c166551ede.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced, so it compares the service with the
                // old playlist; a service holding no playlist counts as playing it.
                boolean isPlaylistPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                final Playlist loadedPlaylist = Audioplayer_1592590857_c166551ede_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;

                    // The saved modes override whatever modes the stored playlist carried.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // Saves the loaded playlist back at once through the manager.
                    savePlaylist();

                    if (isPlaylistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    refreshPlaybackUi();

                    if (audioService != null && isPlaylistPlaying()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkController != null) blinkController.start();
                        }
                    }
                }

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c166551ede.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c166551ede.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c166551ede.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as LOADED except for saving and refreshing playback; expandPlaylist
                // already asked the manager to save after expanding.
                boolean isPlaylistPlaying = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                final Playlist loadedPlaylist = Audioplayer_1592590857_c166551ede_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (isPlaylistPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // Stops the spinner even when the slot held no playlist.
                stopRefreshSpinner();

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c166551ede.PlaylistManager.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (message != null) {

                    // valueOf throws on a status name that is not a PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(message);

                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                    }
                }
            }

        }
    }

}
