/*
 * Shows one playlist in a list with play, pause, previous, next, seek, shuffle and repeat
 * controls, and lets a separate playback service do the actual playing. onCreate either builds the
 * playlist directly from resource arrays or asks the playlist manager service to load or expand
 * it; the result arrives later as a local broadcast. onStart binds the playback and cache services
 * and registers the receivers, and onStop reverses all of it. When the playback service connects,
 * the activity and the service agree on one shared Playlist instance, and any pending auto-play
 * runs. The `playlist` and `audioService` fields are the shared state that almost every method
 * reads. Row context menus start downloads, track-info lookups shown in managed dialogs 2 and 3,
 * and ringtone changes that first pass through the write-settings and storage permission steps.
 */
package com.ixlerel.dev423122.app794532;

import android.Manifest;
import android.app.Activity;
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
import android.graphics.drawable.Drawable;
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
 * One instance handles the control buttons through onClick, row taps through onItemClick, and row
 * context menus through onCreateContextMenu. It also receives every broadcast that the services
 * send back.
 */
public class Audioplayer_1592590857_89f64c95f6 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Static, so all instances of this activity share one checker. isParentReachable asks it about
     * the "material" parent.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Created while the activity is being constructed, so it posts to the main thread's looper.
     * Track-info callbacks use it to move dialog changes onto the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * These view references are found lazily and cached. onStop clears seekBar and trackTitleView,
     * so they are looked up again after a restart.
     */
    private SeekBar seekBar;
    private ImageButton playButton, pauseButton;
    private Playlist playlist;
    private LocalBroadcastManager broadcastManager;
    private TextView trackTitleView, timeTotalView, timeCurrentView;

    /**
     * Taken from the binder in onServiceConnected and left null until then. onStop unbinds but
     * does not clear it; only onDestroy sets it back to null.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * serviceBound is true only after a connection, and bindRequested blocks a second bindService
     * call while one is pending; onStop resets both. initialAutoPlay holds only on a fresh launch
     * that did not come from the notification. startProgressWhenReady records a spinner request
     * made before the options menu exists. The ringtone, notification, alarm and share flags
     * decide which context-menu entries are added.
     */
    private boolean serviceBound = false, initialAutoPlay, bindRequested = false, cacheBound, activityRetained,
            needRefreshAction, startProgressWhenReady, ringtoneEnabled = false, notificationEnabled = false,
            alarmEnabled = false, shareEnabled = false, shareMenuEnabled = false, playlistExpandable,
            titleBlinkOn = false;

    /**
     * defaultArtId is passed to AppLabels.getLabel to build the share text used when nothing
     * better is available. trackInfoScrollY is the scroll offset of the track-info dialog and
     * survives recreation.
     */
    int trackInfoScrollY, defaultArtId = -1;

    /**
     * -1 in pendingPermissionCode and pendingPosition means no request is pending. Otherwise they
     * hold the media type (1 ringtone, 2 notification, 3 alarm) and the row, carried across the
     * permission dialog, the system request and the settings screen. autoPlayTrack is the row from
     * the "AutoPlayTrack" extra, with -1 meaning none.
     */
    private int pendingPermissionCode = -1, pendingPosition = -1, primaryColor = -536870913,
            secondaryColor = -536870913, toolbarSwatchColor, displayRotation = -1, autoPlayTrack = -1;

    /**
     * Texts for the sections of the track-info dialog. They are saved and restored with the
     * instance state so a reopened dialog shows the same content.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private MenuItem refreshMenuItem;
    /**
     * Cancelled and cleared in onStop, so a background cache pass never outlives the visible
     * activity.
     */
    private CacheSyncTask cacheTask;
    /**
     * A single Toast is reused by showToast, so a new message replaces the old one instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * True while the track-info dialog (id 2) is shown. The dialog's OK and cancel handlers clear
     * it.
     */
    boolean showingTrackInfo;
    private MetadataTask pendingLoader;
    /**
     * The item whose info dialog 3 is fetching. It is saved in the instance state under
     * "GettingTrackInfo".
     */
    AudioItem pendingAudioItem;
    /**
     * The running info lookup, kept so that cancelling dialog 3 or destroying the activity can
     * cancel it.
     */
    TrackInfoTask pendingTask;
    /**
     * Holds the uri of the last live item whose lookup returned no result. isNewHtml compares
     * against it so the same failing lookup is not repeated. It is volatile, so a write from one
     * thread is seen by the others.
     */
    volatile String lastBad7Html;
    /**
     * The inflated content of dialog 2. onPrepareDialog fills it, and onSaveInstanceState reads
     * its scroll offset.
     */
    private View trackInfoView;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing. Several
     * checks compare it with the no_track string.
     */
    private String statusText;


    ////////////////////////////////////////////////////////////////////////////////
    // Activity Info
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker, using the fixed key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from the string array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_89f64c95f6_activity_title);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Lifecycle Methods
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void setContentView() {
        // Supplies the audio_main layout. The view lookups in onCreate rely on it already being in
        // place.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run first. The findViewById calls below, including the unchecked recyclerView,
        // depend on the layout that the base activity sets during this call.
        super.onCreate(savedInstanceState);

        // Every receiver registered in onStart goes through this local manager, so only broadcasts
        // sent inside this app reach them.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1592590857_89f64c95f6_activity_title);

        // The stub is replaced by the music_controls layout. setInflatedId(NO_ID) leaves the id of
        // the inflated root untouched, which onToolbarSwatchReady later uses to find the controls
        // by R.id.music_controls.
        final ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if (viewstub != null) {
            viewstub.setLayoutResource(R.layout.music_controls);
            viewstub.setInflatedId(View.NO_ID);
            /* Hide the stub if inflating it yields no view. */
            if (viewstub.inflate() == null)
                viewstub.setVisibility(View.GONE);
        }

        // The null check keeps an already found button. A click listener is attached only when the
        // layout actually contains the button.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        // Each of the other control buttons is optional. A layout without it just leaves that
        // control out.
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null)
            prevButton.setOnClickListener(this);

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);

        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
            shuffleButton.setOnClickListener(this);

        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
            repeatButton.setOnClickListener(this);

        // Not null-checked, so the layout must contain R.id.recycler. setHasFixedSize tells
        // RecyclerView that adapter changes do not resize the list itself.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean showingGetTrackInfo = false;
        // Runs only when the activity is recreated, for example after a rotation. A fresh launch
        // keeps the field defaults.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            // A non-null item means a track-info fetch was running when the state was saved.
            // showingGetTrackInfo records this for the playlist load below.
            pendingAudioItem = savedInstanceState.getParcelable("GettingTrackInfo");
            showingGetTrackInfo = pendingAudioItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restoring the status text and showing it right away keeps the title line unchanged
            // across recreation.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            // Brings back a spinner request that had not reached the options menu yet, and whether
            // the refresh item and the expandable mode apply.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;

        // The auto-play row is read only on first creation, so a rotation does not start the track
        // again.
        Intent intent = getIntent();
        if (intent != null) {
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play of the first track is allowed only for a fresh launch. Opening from the
        // notification keeps whatever is already playing.
        initialAutoPlay = savedInstanceState == null && !fromNotification;

        // When the manager is not already loading, the playlist is set up here. When it is
        // loading, the result comes later as a PLAYLIST_LOADED broadcast. An expandable playlist
        // is requested from the manager. The other kind is built directly from the four resource
        // arrays.
        if (!Audioplayer_1592590857_89f64c95f6_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_89f64c95f6_track_types,
                    R.array.Audioplayer_1592590857_89f64c95f6_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A stored playlist older than a day is reloaded. A max age of 0 is used while a
                // track info dialog is open or pending.
                requestPlaylistLoad(showingTrackInfo || showingGetTrackInfo
                        ? 0L : DateUtils.DAY_IN_MILLIS);
            }
            else {
                // Uses the same id string as expandPlaylist, so both paths produce playlists with
                // the same id.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audioplayer_1592590857_89f64c95f6/playlist_46";
                Playlist.PlaylistExpander resourceBuilder = builder.addTracks(this,
                        R.array.Audioplayer_1592590857_89f64c95f6_track_files,
                        R.array.Audioplayer_1592590857_89f64c95f6_track_titles,
                        R.array.Audioplayer_1592590857_89f64c95f6_track_descriptions,
                        R.array.Audioplayer_1592590857_89f64c95f6_track_types);
                resourceBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                // The modes come from the stored preferences first, so a new playlist starts with
                // the user's last shuffle and repeat choice.
                resourceBuilder.shuffleMode = getShuffleMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.creatorId = getClass().getName();
                playlist = resourceBuilder.build();
                // audioService is still null this early in a new instance, so this call only
                // attaches the adapter and scroll position. Auto-play waits for
                // onServiceConnected.
                refreshPlaylistView();
            }
        }
        else {
            // On recreation playlistExpandable was already restored from the bundle, so it is
            // recomputed only on a fresh launch.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_89f64c95f6_track_types,
                        R.array.Audioplayer_1592590857_89f64c95f6_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The options menu does not exist yet here, so startRefreshSpinner only sets
            // startProgressWhenReady for onCreateOptionsMenu.
            if (Audioplayer_1592590857_89f64c95f6_PlaylistManager.isExpanding(this))
                startRefreshSpinner();
        }

        // Makes the hardware volume keys change the music stream while this screen is visible.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Stores the current rotation in displayRotation when a display is available. Otherwise
        // the field stays -1.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();

        // -1 asks applyColors to take the colors from the toolbar theme.
        applyColors(-1);
    }

    @SuppressWarnings("all")
    private void applyColors(int toolbarTextIconColor) {
        // -1 means no color was supplied. The primary color then comes from the toolbar theme, or
        // stays unchanged if the theme attribute is missing. Any other value is used directly.
        if (toolbarTextIconColor == -1) {
            int toolbarResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarResId != 0) {
                toolbarTextIconColor = ThemeUtils.getPrimaryColor(
                        ThemeUtils.getThemedContext(this, toolbarResId));
                primaryColor = toolbarTextIconColor;
            }
        }
        else {
            primaryColor = toolbarTextIconColor;
        }

        // secondaryColor falls back to the primary color, so without a toolbar theme both groups
        // of controls get the same tint.
        secondaryColor = primaryColor;

        int toolbarResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarResId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(
                    ThemeUtils.getThemedContext(this, toolbarResId), primaryColor);
        }

        // Main controls and time labels use the primary color. The shuffle and repeat indicators
        // use the secondary color until updateShuffleIndicator or updateRepeatIndicator marks them
        // as active.
        ImageView playIcon = (ImageView)findViewById(R.id.play);
        if (playIcon != null)
            playIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        ImageView pauseIcon = (ImageView)findViewById(R.id.pause);
        if (pauseIcon != null)
            pauseIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null)
            trackTitle.setTextColor(primaryColor);
        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null)
            currentTime.setTextColor(primaryColor);

        ImageView prevIcon = (ImageView)findViewById(R.id.prev);
        if (prevIcon != null)
            prevIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView nextIcon = (ImageView)findViewById(R.id.next);
        if (nextIcon != null)
            nextIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null)
            shuffleIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIcon != null)
            repeatIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        TextView timeTotal = (TextView)findViewById(R.id.time_total);
        if (timeTotal != null)
            timeTotal.setTextColor(primaryColor);
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarSwatchColor, int toolbarTextIconColor) {
        // -1 means no swatch was found. The control bar background then keeps its layout color,
        // and only the icon and text colors are updated.
        if (toolbarSwatchColor != -1) {
            this.toolbarSwatchColor = toolbarSwatchColor;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(this.toolbarSwatchColor);
        }
        // Passing the toolbar text color on makes it the primary color. If that color is -1,
        // applyColors falls back to the theme.
        applyColors(toolbarTextIconColor);
    }

    private static String getEventKey() {
        // Lowercases the activity type and appends "_event", giving "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read on each start, so a preference changed while the activity was stopped takes effect.
        playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested stops a second bind while the first is still connecting. The START intent
        // carries player type 0, and BIND_AUTO_CREATE creates the service if it is not running.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // Stores the result of bindService. If binding fails, cacheBound stays false and the
            // next onStart tries again.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // A null field means the receiver is not registered. It is registered once per start and
        // unregistered and cleared in onStop, so starts and stops always stay paired.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }

        // Listens for the ringtone service's success and error results.
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                broadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
        }

        // Listens for the playlist manager's load, not-loaded, save, expand and error results for
        // this activity's playlist.
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_89f64c95f6.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_89f64c95f6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_89f64c95f6.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_89f64c95f6.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_89f64c95f6.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
        }

        // If audioService still holds a service from an earlier start, the controls show its state
        // at once. Otherwise they show the disabled "no track" state until the connection arrives.
        updateSeekBar();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed on return. EXPANDED reruns the expansion, SAVED
        // reloads the stored copy if it is under a day old, and any other status changes nothing.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistStatus = Audioplayer_1592590857_89f64c95f6_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (playlistStatus == PlaylistStatus.SAVED)
                requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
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
        // Saves the scroll position early because onPause is the last callback that reliably runs
        // before the activity may be killed.
        saveListPosition();
        // Cleared here and set again by onRetainCustomNonConfigurationInstance when the pause is
        // part of a configuration change.
        activityRetained = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves an expandable playlist on stop, but skips this while the manager is already saving
        // it.
        if (playlistExpandable && !Audioplayer_1592590857_89f64c95f6_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // cancel(true) also interrupts the background thread. The loop in doInBackground checks
        // isCancelled on each item.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbinding makes the next onStart bind again. bindRequested is reset together with
        // serviceBound so that new bind is not blocked.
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

        // These views are found again on the next start, and a null trackTitleView makes
        // updateSeekBar refresh the title.
        trackTitleView = null;
        seekBar = null;
        // Collapses the refresh action view and drops any spinner request still waiting for the
        // menu.
        stopRefreshSpinner();
    }

    @Override
    public void onDestroy() {
        // Cancels an unfinished track-info lookup so its callback does not show dialogs on a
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
    @SuppressWarnings("all")
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks the stop as a configuration change. onPause clears the flag again.
        activityRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only while a fetch is in progress. onCreate uses its presence to request a
        // playlist load with a max age of 0, and onPrepareDialog for dialog 3 reads the field to
        // start the lookup.
        if (pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view only while the dialog is showing.
        // Otherwise the value from the last restore is not saved again.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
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
        // Saved so onCreate can show the same title line again before any service is connected.
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
        // intentionally empty
    }


    ////////////////////////////////////////////////////////////////////////////////
    // PlaylistManager Methods
    ////////////////////////////////////////////////////////////////////////////////

    private void expandPlaylist() {
        // The manager receives an empty playlist carrying id, load mode, shuffle and repeat mode.
        // The tracks come from the four resource array ids in the extras. After expanding, it
        // saves the result to the JSON file and broadcasts PLAYLIST_EXPANDED, which replaces the
        // local playlist and stops the spinner.
        final Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_89f64c95f6.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1592590857_89f64c95f6_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audioplayer_1592590857_89f64c95f6/playlist_46";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.creatorId = getClass().getName();
        Audioplayer_1592590857_89f64c95f6_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1592590857_89f64c95f6_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1592590857_89f64c95f6_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1592590857_89f64c95f6_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1592590857_89f64c95f6_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_89f64c95f6_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshSpinner();
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist, then restores the saved
     * scroll position. Auto-play runs only when both a playlist and a bound service exist, so it
     * is tried from here and again from onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1592590857_89f64c95f6));
        else {
            PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreListPosition();

        if (playlist == null || audioService == null)
            return;

        // An explicit auto-play row takes precedence over the first-track auto-play. Either one
        // plays only when the service is stopped, or paused on a different playlist. Example: the
        // service is paused on this same list, so nothing plays and both flags are cleared. A
        // paused track can then be resumed instead of restarting.
        if ( autoPlayTrack >= 0 ) {
            boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !isSameList))
                playTrack(autoPlayTrack);
            autoPlayTrack = -1;
        }
        else if ( initialAutoPlay ) {
            boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !isSameList))
                playTrack(0);
        }
        else
            return;

        // Cleared after either branch, so auto-play happens at most once per launch.
        initialAutoPlay = false;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Track Methods
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onItemClick(final int position) {
        // Negative positions such as RecyclerView.NO_POSITION (-1) are ignored.
        if (position < 0)
            return;

        playTrack(position);
        /* Log play event */
        getEventKey();
        getActivityTitleForAnalytics();
        // The play event is logged with the activity type, the action and this activity's fixed
        // name.
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_89f64c95f6");
    }

    /**
     * The current index moves even if the row cannot be found. Playback starts only when the
     * adapter returns an item and the service is available.
     */
    private void playTrack(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);
        final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? adapter.getItem(position) : null;
        if (audioItem != null && audioService != null) {
            // The service receives this playlist and starts at position 0 instead of a kept
            // position. startService keeps the service running on its own, independent of the
            // binding.
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);

            final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
            startService(intent);

            // Clearing the cached title view makes the next updateSeekBar write the new
            // now-playing text.
            trackTitleView = null;

            // When the connection has dropped, the same play intent is used to bind again.
            // Otherwise the seek bar is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else
                updateSeekBar();
        }
    }

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder exposes the service through serviceRef, which is dereferenced here.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;

            updateSeekBar();

            // Reconnecting while this playlist is paused starts the blinking time label again.
            if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null)
                    blinkTimer.start();
            }

            // If the service already holds a non-empty copy of this same playlist, the activity
            // adopts the service's instance so both share one current index and order. If the
            // service has no playlist, it gets ours. A different non-empty list in the service is
            // left alone.
            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.isSamePlaylist(serviceList)) {
                        playlist = serviceList;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        final PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(serviceList);
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                }
                // The same auto-play rule as in refreshPlaylistView. Both flags are cleared here,
                // so a later refreshPlaylistView does not play the track a second time.
                boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !isSameList);
                if ( autoPlayTrack >= 0 ) {
                    if (canAutoPlay)
                        playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    initialAutoPlay = false;
                }
                else if (initialAutoPlay) {
                    if (canAutoPlay)
                        playTrack(0);
                    initialAutoPlay = false;
                }
            }

            // The indicators are drawn only now, after the service connected and the modes could
            // also be read from it.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag changes. audioService keeps its stale reference until the activity is
            // destroyed.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // After connecting, the current file name is set before startLoadIfNotNotFound is
            // called with this activity's own cache file name.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_89f64c95f6_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // The cache connection is gone, so the pendingLoader reference is dropped.
            pendingLoader = null;
        }
    };


    ////////////////////////////////////////////////////////////////////////////////
    // Preference Methods
    ////////////////////////////////////////////////////////////////////////////////

    private SharedPreferences getPrefs() {
        // A private preference file that holds REPEAT_MODE and PLAYLIST_MODE. restoreListPosition
        // and saveListPosition use a separate per-activity file.
        return this.getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode in this order: the service, the local playlist, the indicator, then the
     * stored preference. commit writes synchronously. A null or empty message shows no toast.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String toastMsg) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;
        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs !=  null ? prefs.edit() : null;
        if (editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
        }

        if (toastMsg != null && toastMsg.length() > 0)
            showToast(toastMsg);
    }

    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMsg) {
        // Switching to SHUFFLE reshuffles the local playlist at once. Switching back to SEQUENTIAL
        // only changes the mode field.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.shuffleMode = shuffleMode;
            // The service's list is shuffled only when its order differs from the local playlist,
            // or when there is no local playlist.
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                if (playlist != null ? !serviceList.hasSameOrder(playlist) : true)
                    serviceList.shuffle();
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs !=  null ? prefs.edit() : null;
        if (editor != null) {
            // Stored under "PLAYLIST_MODE". getStoredShuffleMode reads the same key.
            editor.putString("PLAYLIST_MODE", shuffleMode.name());
            editor.commit();
        }

        if (toastMsg != null && toastMsg.length() > 0)
            showToast(toastMsg);
    }

    private Playlist.RepeatMode getRepeatMode() {
        // getStoredRepeatMode returns OFF as the default whenever the preferences object exists.
        // The playlist and service fallbacks are therefore reached only when getPrefs returns
        // null.
        Playlist.RepeatMode repeatMode = getStoredRepeatMode();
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

    private Playlist.ShuffleMode getShuffleMode() {
        // As with repeat mode, the stored value with its SEQUENTIAL default wins whenever
        // preferences are available.
        Playlist.ShuffleMode shuffleMode = getStoredShuffleMode();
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

    private Playlist.RepeatMode getStoredRepeatMode() {
        SharedPreferences prefs = getPrefs();
        // valueOf throws IllegalArgumentException if the stored text is not a RepeatMode constant
        // name.
        return prefs !=  null
                ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode getStoredShuffleMode() {
        SharedPreferences prefs = getPrefs();
        // valueOf throws IllegalArgumentException if the stored text is not a ShuffleMode constant
        // name.
        return prefs !=  null
                ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private void restoreListPosition() {
        // getPreferences uses a file private to this activity. With nothing saved, index 0 scrolls
        // to the top.
        final SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    private void saveListPosition() {
        if (layoutManager == null)
            return;

        // NO_POSITION means no row is fully visible, for example an empty list, and is saved as 0.
        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisibleItem == RecyclerView.NO_POSITION)
            firstVisibleItem = 0;

        // Also stores the player state and the current index next to the scroll row when a
        // playlist exists.
        final SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;
        if (editor != null) {
            editor.putInt("listIndex", firstVisibleItem);
            if (playlist != null) {
                editor.putString("playerState", playlist.playerState.name());
                editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
        }
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Menu Methods
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The share item appears only when sharing from the menu is enabled, and then always shows
        // as a toolbar icon.
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        // The refresh item exists only for expandable playlists. A spinner requested before the
        // menu existed is started here from startProgressWhenReady.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Passes the inflater and true to the base class's three-argument version.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu opens, so the checked radio items always match the current
        // modes. Any shuffle mode other than SEQUENTIAL checks "on".
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        SubMenu submenu = item != null ? item.getSubMenu() : null;
        if (submenu != null) {
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            int radioId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
            item = submenu.findItem(radioId);
            if (item != null)
                item.setChecked(true);
        }
        item = menu.findItem(R.id.repeat_mode);
        submenu = item != null ? item.getSubMenu() : null;
        if (submenu != null) {
            // ONE_TRACK and ALL_TRACKS map to their own items. OFF and any other value check
            // "off".
            Playlist.RepeatMode repeatMode = getRepeatMode();
            int radioId;
            switch (repeatMode) {
                case ONE_TRACK:
                    radioId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    radioId = R.id.repeat_mode_all;
                    break;
                default:
                    radioId = R.id.repeat_mode_off;
                    break;
            }
            item = submenu.findItem(radioId);
            if (item != null)
                item.setChecked(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so the restoreListPosition inside
                // refreshPlaylistView brings the list back to the same row after the reload.
                saveListPosition();
                expandPlaylist();
                handled = true;
                /* Log refresh event */
                getEventKey();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_89f64c95f6");
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            // The repeat choices apply only when a playlist exists. Without one, the item is
            // passed on to the base class.
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else
                    handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else
                    handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                else
                    handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    // Asks the service, not the activity, to stop, using the service's own stop
                    // action.
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.share:
                String text = "";
                // With a track in the service, the text is the formatted now-playing line, unless
                // it is empty or the no_track text. For a stream, a space and the stream uri
                // follow. Without a service track, the playlist's current item is described by
                // buildShareText.
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, nowPlaying);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isStream()) {
                        if (text.length() > 0)
                            text += " ";
                        text += audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    text = buildShareText(audioItem);
                }
                // If neither source produced text, the share falls back to the listening_to string
                // filled with the app label for defaultArtId.
                if (text.length() == 0)
                    text = getString(R.string.listening_to, AppLabels.getLabel(this, defaultArtId));

                // A plain-text ACTION_SEND lets the user pick any app that accepts shared text.
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);

                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        // Items that return false here, including the shuffle choices, are also passed to the base
        // class.
        return handled || super.onOptionsItemSelected(item);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Utility Methods
    ////////////////////////////////////////////////////////////////////////////////

    private boolean isPlayingThisPlaylist() {
        // True only when both exist and the service's playlist counts as the same playlist as
        // ours. Many UI updates are limited to this case so another list's playback does not
        // change this screen.
        return (audioService != null) &&
                (playlist != null) &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR results.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {

        // The row position is used as the item id of every entry, and the group id encodes the
        // action. onContextItemSelected reads both back. Invalid positions give an empty menu.
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6,
                        position, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs the feature flag and a device that reports a phone radio.
            if (ringtoneEnabled && hasTelephony())
                menu.add(1,
                        position, Menu.NONE, R.string.audio_context_menu_ringtone);

            if (notificationEnabled)
                menu.add(2,
                        position, Menu.NONE, R.string.audio_context_menu_notification_sound);

            if (alarmEnabled)
                menu.add(3,
                        position, Menu.NONE, R.string.audio_context_menu_alarm_sound);

            if (shareEnabled)
                menu.add(4,
                        position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    @Override
    @SuppressWarnings("all")
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the row position. -1 means the item did not come from a row menu and
        // is passed to the base class.
        final int position = item.getItemId();
        if (position == -1)
            return super.onContextItemSelected(item);

        // onCreateContextMenu here adds only groups 1 to 4 and 6. Groups 11 to 19 are also
        // handled, for menu items that carry a group id and a row position in the same way.
        switch (item.getGroupId()) {
            case 6: // track info
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // The item is stored before showDialog(3). onPrepareDialog reads it to
                        // start the lookup.
                        pendingAudioItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 1: // ringtone
                if (ringtoneEnabled) {
                    // Writing system sounds needs the write-settings grant first. Without it, the
                    // user is sent to that settings screen, and onActivityResult continues with
                    // the storage permission.
                    if (canWriteSettings())
                        ensureStoragePermission(1, position);
                    else
                        ensureWriteSettings(1, position);
                }
                break;
            case 2: // notification sound
                if (notificationEnabled) {
                    if (canWriteSettings())
                        ensureStoragePermission(2, position);
                    else
                        ensureWriteSettings(2, position);
                }
                break;
            case 3: // alarm sound
                if (alarmEnabled) {
                    if (canWriteSettings())
                        ensureStoragePermission(3, position);
                    else
                        ensureWriteSettings(3, position);
                }
                break;
            case 4: // share
                if (shareEnabled) {
                    // An unreadable row or a missing playlist shows an error toast instead of
                    // opening the share chooser.
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String text = buildShareText(audioItem);
                            if (text.length() == 0)
                                text = getString(R.string.listening_to, AppLabels.getLabel(this, defaultArtId));

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        else
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    if (intent != null)
                        startActivity(intent);
                }
                break;
            case 11: // download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                        if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
                            // Each PendingIntent gets a new request code. With flags 0, a matching
                            // earlier PendingIntent would be returned with its old extras, so
                            // distinct codes keep each track's play request separate.
                            int requestCode = RequestCodes.next();
                            // This local copy shadows the field for the rest of the block.
                            Playlist playlist = this.playlist;
                            String title = audioItem.title;
                            // Build intent for after the audio file is cached...
                            Intent intentPlay = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class).
                                    putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position).
                                    putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                            if (playlist != null)
                                intentPlay = intentPlay.
                                        putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", playlist.id);
                            intentPlay = intentPlay.
                                    putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                            Audioplayer_1592590857_89f64c95f6_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty())
                                intentPlay = intentPlay.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                            // A second PendingIntent, carried inside the play intent, lets
                            // playback reload the saved JSON playlist.
                            Intent intentLoadPlaylist = Audioplayer_1592590857_89f64c95f6_PlaylistManager.createLoadIntent(this,
                                    "Audioplayer_1592590857_89f64c95f6_playlist.json");
                            PendingIntent loadPlaylistIntent =
                                    PendingIntent.getService(this, RequestCodes.next(), intentLoadPlaylist, 0);
                            intentPlay = intentPlay.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                                    loadPlaylistIntent);
                            PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intentPlay, 0);
                            if (pendingIntent != null) {
                                // With a bound cache service the download is queued directly.
                                // Otherwise the service is started with a DOWNLOAD intent that
                                // carries the same autoplay request.
                                if (audioCacheService != null)
                                    audioCacheService.enqueueDownload(audioItem.uri, false, true, pendingIntent);
                                else {
                                    String uri = audioItem.uri;
                                    Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", uri);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(intent);
                                }
                                /* Log play event */
                                getEventKey();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_89f64c95f6");
                            }
                            else
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                }
                break;
            case 12: // download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                        if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
                            if (audioCacheService != null)
                                audioCacheService.download(audioItem.uri);
                            else {
                                String uri = audioItem.uri;
                                Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", uri);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                }
                break;
            case 13: // cancel download
                // Cancelling a download needs the bound cache service. There is no startService
                // fallback for it.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.uri);
                }
                break;
            case 14: // stream and play
                // Groups 14 and 15 both go through playTrack, as a row tap does.
                playTrack(position);
                /* Log play event */
                getEventKey();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_89f64c95f6");
                break;
            case 15: // play from cache
                playTrack(position);
                /* Log play event */
                getEventKey();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_89f64c95f6");
                break;
            case 16: // pause
                // Pause, stop and rewind act only on the row that is current in the playlist the
                // service is playing. Other rows are ignored, except that rewind still resets
                // their cache progress.
                if (audioService != null && playlist != null)
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                break;
            case 17: // stop
                if (audioService != null && playlist != null)
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                break;
            case 18: // rewind to start
                // refresh only marks that a position was reset, so the rows are redrawn. For the
                // playing track the live position is also moved to 0.
                boolean refresh = false;
                if (audioService != null && playlist != null)
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        refresh = true;
                    }
                    else {
                        // A row that is not playing only has its stored progress reset, and only
                        // when the cache service is bound.
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            refresh = true;
                        }
                    }
                if (refresh) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                break;
            case 19: // delete cached file
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                        if (audioCacheService != null)
                            audioCacheService.deleteCached(audioItem.uri);
                        else {
                            String uri = audioItem.uri;
                            Intent intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", uri);
                            startService(intent);
                        }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group returns true, even when its checks skipped the action.
        return true;
    }

    private void ensureStoragePermission(int mediaType, int position) {
        // Saved first, so the rationale dialog, onRequestPermissionsResult and onActivityResult
        // can all finish the same request. The media type doubles as the request code, from 1 to
        // 3.
        pendingPermissionCode = mediaType;
        pendingPosition = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The system reports a rationale only after an earlier refusal. The explanation dialog
            // then asks before the permission request is repeated.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String rationale = getString(R.string.file_save_permission_request);
                showPermissionDialog(rationale,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE: // Yes button clicked
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_89f64c95f6.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE: // No button clicked
                                    default:
                                        // Declining or dismissing the rationale drops the pending
                                        // request.
                                        pendingPermissionCode = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionCode = -1;
                                pendingPosition = -1;
                            }
                        });
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, mediaType);
            }
        }
        else {
            // With the permission already held, the sound is set at once and nothing stays
            // pending.
            switch (mediaType) {
                case 1:
                    setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionCode = -1;
            pendingPosition = -1;
        }
    }


    private void showPermissionDialog(final String requestMsg, final DialogInterface.OnClickListener retryListener,
                                      final DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        // Both buttons use the same listener, which tells them apart by the which argument.
        builder.setMessage(requestMsg)
                .setPositiveButton(android.R.string.ok, retryListener)
                .setNegativeButton(android.R.string.cancel, retryListener)
                .setOnCancelListener(cancelListener);
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the media type from ensureStoragePermission. The row comes from
        // pendingPosition, because the result callback has no position of its own.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setTrackAsSound(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        // Cleared for every request code, granted or not, so a later result never reuses an old
        // row.
        pendingPermissionCode = -1;
        pendingPosition = -1;
    }

    private void ensureWriteSettings(int mediaType, int position) {
        // The request is kept for onActivityResult, which continues with the storage permission
        // once the settings screen returns.
        pendingPermissionCode = mediaType;
        pendingPosition = position;
        String rationale = getString(R.string.write_settings_permission_request);
        showPermissionDialog(rationale,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Opens the system screen that grants this package permission to
                                // change system settings. Request code 50 ties the return to
                                // onActivityResult.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE: // No button clicked
                            default:
                                pendingPermissionCode = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionCode = -1;
                        pendingPosition = -1;
                    }
                });
    }

    private boolean canWriteSettings() {
        boolean result = true;
        // Before API 23 the write-settings permission is granted at install, so only newer
        // versions need the runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            result = Settings.System.canWrite(this);
        return result;
    }


    /**
     * A background pass that brings the cache service's entries in line with the files on disk and
     * with the current playback state. It returns true when any entry changed, so onPostExecute
     * can redraw the list.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
        /**
         * The task reads everything through owner, which has no constructor, so it must be
         * assigned before execute. The activity fields it reads are accessed from the background
         * thread.
         */
        Audioplayer_1592590857_89f64c95f6 owner;

        @Override
        protected Boolean doInBackground(Object[] params) {
            boolean updated = false;
            // Without a playlist or a bound cache service there is nothing to reconcile, and the
            // task returns false.
            if (owner.playlist != null && owner.audioCacheService != null) {
                boolean downloadEnabled = CacheSettings.isEnabled();
                boolean autoDownloadEnabled = CacheSettings.isAutoDownloadEnabled();

                if (owner.audioService != null) {
                    // When another playlist is playing, AudioItem.empty() stands in as the current
                    // item, so no row counts as the current track.
                    boolean isPlayingList = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                    AudioItem currentItem = isPlayingList ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int size = owner.playlist.size();

                    for (int i = 0; i < size; i++) {
                        // Checked on every item, so cancel(true) from onStop ends the pass
                        // quickly.
                        if (isCancelled())
                            break;

                        AudioItem audioItem = owner.playlist.getItem(i);

                        if (audioItem != null) {
                            String audioFileUri = audioItem.uri;
                            boolean isCurrentTrack = audioItem.isSameTrack(currentItem);

                            if (owner.audioCacheService.isInMap(audioFileUri)) {
                                CacheItem cacheItem = owner.audioCacheService.getItem(audioFileUri);
                                // hasCachedFile counts as false while downloading is disabled.
                                // Example: with caching turned off, a DOWNLOADED entry is reset to
                                // NONE, and a partial entry loses its flag.
                                if (cacheItem.partial) {
                                    boolean hasCachedFile = downloadEnabled && owner.hasCachedFile(cacheItem.fileName);
                                    if (!hasCachedFile) {
                                        owner.audioCacheService.setFlag(audioFileUri, false);
                                        updated = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasCachedFile = downloadEnabled && owner.hasCachedFile(cacheItem.fileName);
                                    if (hasCachedFile)
                                        owner.audioCacheService.setFlag(audioFileUri, true);
                                    else
                                        owner.audioCacheService.setState(audioFileUri, CacheItem.CacheState.NONE);
                                    updated = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, queued downloadable entries start
                                // downloading. Entries still marked as playing or streaming that
                                // are no longer the current track are set to STOPPED.
                                if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLive())
                                        owner.audioCacheService.download(audioItem.uri);
                                }
                                else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!isPlayingList || !isCurrentTrack) {
                                        owner.audioCacheService.setState(audioFileUri, CacheItem.CacheState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                            // The current track's entry follows the service: STREAMING or PLAYING
                            // while sound plays, PAUSED while paused.
                            if (isPlayingList && isCurrentTrack) {
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming())
                                        owner.audioCacheService.setState(audioFileUri, CacheItem.CacheState.STREAMING);
                                    else
                                        owner.audioCacheService.setState(audioFileUri, CacheItem.CacheState.PLAYING);
                                    updated = true;
                                }
                                else if (owner.audioService.isPaused()) {
                                    owner.audioCacheService.setState(audioFileUri, CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without a playback service, only the file checks run, and no entry's
                    // playback state is changed.
                    int size = owner.playlist.size();
                    for (int i = 0; i < size; i++) {
                        if (isCancelled())
                            break;

                        AudioItem audioItem = owner.playlist.getItem(i);
                        if (audioItem != null) {
                            String audioFileUri = audioItem.uri;
                            if (owner.audioCacheService.isInMap(audioFileUri)) {
                                CacheItem cacheItem = owner.audioCacheService.getItem(audioFileUri);
                                if (cacheItem.partial) {
                                    boolean hasCachedFile = downloadEnabled && owner.hasCachedFile(cacheItem.fileName);
                                    if (!hasCachedFile) {
                                        owner.audioCacheService.setFlag(audioFileUri, false);
                                        updated = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasCachedFile = downloadEnabled && owner.hasCachedFile(cacheItem.fileName);
                                    if (hasCachedFile)
                                        owner.audioCacheService.setFlag(audioFileUri, true);
                                    else
                                        owner.audioCacheService.setState(audioFileUri, CacheItem.CacheState.NONE);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (owner.playlist != null) { }

            return updated;
        }

        @Override
        protected void onPostExecute(Boolean updated) {
            // Nothing is redrawn after a cancel. Even when something changed, the adapter is only
            // notified if the list view still exists.
            if (isCancelled())
                return;

            if (updated && owner.recyclerView != null) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() { }
    }

    private boolean hasCachedFile(String fileName) {
        // Needs the cache service to resolve the path. A null or empty name counts as no file.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    void loadTrackInfo(final AudioItem item, final LoadResult result) {
        // The pending references are cleared first, so cancelling dialog 3 no longer finds a
        // running task once a result has arrived.
        pendingTask = null;
        pendingAudioItem = null;
        if (handler != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // removeDialog discards the progress dialog instead of just hiding it. The
                    // track-info dialog then opens with its scroll at the top.
                    removeDialog(3);
                    applyTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
    }

    private void applyTrackInfo(AudioItem item, LoadResult result) {
        String nl = System.getProperty("line.separator");
        // The check compares references, so only the very instance returned by LoadResult.empty()
        // counts as no data.
        if (result != null && result != LoadResult.empty()) {
            // With a song title, the item title is followed by two line separators and the song
            // title. Otherwise only the item title is used.
            if (result.getSongTitle().length() > 0)
                trackInfoTitle = item.title + nl + nl + result.getSongTitle();
            else
                trackInfoTitle = item.title;
            // Status, listener counts, peak, maximum and bitrate each take one line. A non-zero
            // status reads as online. Example: status 1, 12 current and 9 unique listeners gives
            // the online line, then the current-listeners line filled with 12 and 9, and so on.
            trackInfoShoutcast =
                    getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
                            getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + nl +
                            getString(R.string.metadata_peak_listeners, result.peakListeners) + nl +
                            getString(R.string.metadata_max_listeners, result.maxListeners) + nl +
                            getString(R.string.metadata_bitrate, result.bitrate);
        }
        else {
            // Without data, the stream section text is empty, so onPrepareDialog hides that
            // section.
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied here, so their sections stay hidden in the
        // dialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    private boolean isNewHtml(String html) {
        // True for any non-null uri that differs from the remembered one. Example: lastBad7Html is
        // null and the uri is non-null, so the result is true.
        return html != null && !html.equals(lastBad7Html);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        final Dialog dialog;
        switch (dialogId) {
            // The inflated view is kept in trackInfoView, so onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll offset. OK and cancel both mark the dialog
            // as closed.
            case 2: // track info
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;
            // An indeterminate progress dialog shown while the info lookup runs.
            case 3: // fetching track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the running lookup and removes the dialog, so the next
                        // request creates it fresh. If no task is pending, the cancel changes
                        // nothing.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingAudioItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == 2) {
            // Runs only while the dialog is marked as showing and its view exists. Each section
            // appears only when its text is non-empty, and its heading and underline are hidden
            // together with the text.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title falls back to the track_has_no_title string.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistUnderline = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistUnderline != null)
                        artistUnderline.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistUnderline != null)
                        artistUnderline.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumUnderline = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumUnderline != null)
                        albumUnderline.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumUnderline != null)
                        albumUnderline.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearUnderline = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearUnderline != null)
                        yearUnderline.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearUnderline != null)
                        yearUnderline.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastUnderline = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastUnderline != null)
                        shoutcastUnderline.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastUnderline != null)
                        shoutcastUnderline.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionUnderline = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionUnderline != null)
                        descriptionUnderline.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scollView != null) {
                            // Posted to the scroll view so the saved offset is applied after the
                            // new text is laid out. The offset is restored only when a description
                            // is shown.
                            scollView.post(new Runnable() {
                                public void run() {
                                    scollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionUnderline != null)
                        descriptionUnderline.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (dialogId == 3) {
            AudioItem audioItem = pendingAudioItem;
            // Without an item there is nothing to fetch. The removal is posted, so it happens
            // after the current showDialog call has finished.
            if (audioItem == null) {
                if (handler != null)
                    handler.post(new Runnable() {
                        public void run() {
                            removeDialog(3);
                        }
                    });
                return;
            }
            if (audioItem.type.isLive()) {
                // A live stream whose last lookup failed is not queried again. Example: a first
                // failed lookup stores the uri in lastBad7Html, and the next request for the same
                // stream shows the basic info without a network call.
                if (isNewHtml(audioItem.uri)) {
                    pendingAudioItem = audioItem;
                    final StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                        @Override
                        public void onResult(LoadResult result) {
                            // Only an empty or null result marks the uri. A successful lookup
                            // leaves lastBad7Html unchanged.
                            if (result == null || result == LoadResult.empty())
                                lastBad7Html = audioItem.uri;
                            loadTrackInfo(audioItem, result);
                        }
                    };
                    StreamInfoTask2 streamTask = new StreamInfoTask2(listener);
                    pendingTask = streamTask;
                    streamTask.execute(new String[]{audioItem.uri});
                }
                else
                    loadTrackInfo(audioItem, LoadResult.empty());
            }
            else {
                pendingAudioItem = audioItem;
                final StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                    @Override
                    public void onResult(LoadResult result) {
                        loadTrackInfo(audioItem, result);
                    }
                };
                // Asset tracks are read through a file descriptor. Their uri is prefixed with the
                // playlist folder when there is one. Example: folder "audio" and uri "intro.mp3"
                // open "audio/intro.mp3".
                if (audioItem.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    pendingTask = assetTask;
                    try {
                        String assetUri = audioItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        if (folder != null && !"".equals(folder))
                            assetUri = folder + "/" + assetUri;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetUri)});
                    } catch (IOException e) {
                        // If the asset cannot be opened, for example because it is missing or
                        // stored compressed, the dialog still opens, showing only the item's own
                        // title and description.
                        e.printStackTrace();
                        pendingTask = null;
                        pendingAudioItem = null;
                        if (handler != null)
                            handler.post(new Runnable() {
                                public void run() {
                                    removeDialog(3);
                                    trackInfoTitle = audioItem.title;
                                    trackInfoAlbum = "";
                                    trackInfoArtist = "";
                                    trackInfoYear = "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = audioItem.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            });
                    }
                }
                else {
                    // Other non-live tracks are looked up by their uri with StreamInfoTask.
                    StreamInfoTask urlTask = new StreamInfoTask(listener);
                    pendingTask = urlTask;
                    urlTask.execute(new String[]{audioItem.uri});
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50: {
                // When the user returns from the write-settings screen with the grant, the saved
                // request moves on to the storage permission step. Without the grant it is
                // dropped.
                if (canWriteSettings()) {
                    if (pendingPermissionCode != -1 && pendingPosition != -1) {
                        ensureStoragePermission(pendingPermissionCode, pendingPosition);
                    }
                }
                else {
                    pendingPermissionCode = -1;
                    pendingPosition = -1;
                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing telephony manager is treated as having telephony. PHONE_TYPE_NONE marks a
        // device without a phone radio.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void setTrackAsSound(int index, int type) {
        // The checks run in this order: external storage mounted, a playlist, a valid row, not a
        // live stream, and a phone radio when the target is a ringtone. Each failure shows its own
        // toast.
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    boolean isLiveStream = item.type.isLive();
                    if (isLiveStream) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            // The ringtone service receives the item, the playlist folder and the
                            // RingtoneManager type. It reports back through the broadcasts handled
                            // by SetRingtoneReceiver.
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                }
                else
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
    }

    private String getSoundTypeName(int type) {
        String soundType;
        // Only the three RingtoneManager types are accepted, and any other value throws. In this
        // class, callers pass only those three.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                soundType = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundType = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundType = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return soundType;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private String buildShareText(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String audioTitle = audioItem.title;
            // Artist, album and year that are present are joined with commas in parentheses after
            // the title. Example: title "Intro", artist "Band", album "Live" and no year give
            // "Intro (Band, Live)".
            if (audioTitle != null && audioTitle.length() > 0) {
                String audioArtist = audioItem.artist;
                String audioAlbum = audioItem.album;
                String audioYear = audioItem.year;
                boolean includeArtist = audioArtist != null && audioArtist.length() > 0;
                boolean includeAlbum = audioAlbum != null && audioAlbum.length() > 0;
                boolean includeYear = audioYear != null && audioYear.length() > 0;
                if (includeArtist || includeAlbum || includeYear) {
                    audioTitle += " (";
                    if (includeArtist) {
                        audioTitle += audioArtist;
                        if (includeAlbum)
                            audioTitle += ", " + audioAlbum;
                        if (includeYear)
                            audioTitle += ", " + audioYear;
                    }
                    else if (includeAlbum) {
                        audioTitle += audioAlbum;
                        if (includeYear)
                            audioTitle += ", " + audioYear;
                    }
                    else {
                        if (includeYear)
                            audioTitle += audioYear;
                    }
                    audioTitle += ")";
                }
                text = audioTitle;
                // For a stream, a space and the uri are appended to the title.
                if (audioItem.isStream()) {
                    if (text.length() > 0)
                        text += " ";
                    text += audioItem.uri;
                }
            }
            else {
                // An item without a title is described by its uri alone.
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0)
                    text = audioItem.uri;
            }
        }
        // The result is always passed through the listening_to format, even when the text is
        // empty.
        return getString(R.string.listening_to, text);
    }


    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Broadcasts about any other playlist are ignored, so another list's playback does not
            // change these controls.
            if (!isPlayingThisPlaylist())
                return;

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                final int playerType = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // valueOf needs the STATE extra to be present and to name a PlaybackState
                // constant, otherwise it throws.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        showCurrentTime();
                        // On stop, the title is cleared unless it already shows the no_track text.
                        if ( statusText != null && !statusText.equals(getString(R.string.no_track)) ) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        showCurrentTime();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        // Preparing shows the pause button and a zeroed position before the track
                        // has a duration.
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        // updateSeekBar reads the new duration and restarts the once-a-second
                        // progress updates.
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        showCurrentTime();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        // A pause makes the current-time label blink until showCurrentTime stops
                        // it.
                        if (blinkTimer != null)
                            blinkTimer.start();
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows, so each row's indicator follows the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is used as the seek bar progress, in the same units as the
                    // duration that updateSeekBar sets as the maximum.
                    final int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. A new text that arrives after a stop is blanked,
                // so the title stays cleared, unless the title currently shows no_track.
                if (text == null || text.length() == 0)
                    text = getString(R.string.no_track);
                else if ( audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped &&
                        statusText != null && !statusText.equals(getString(R.string.no_track)) ) {
                    text = "";
                }
                setTrackTitle(text);
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // A service error message replaces the title line.
                String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (text != null)
                    setTrackTitle(text);
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_89f64c95f6.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the local playlist is replaced, so it compares the service's
                // list with the old playlist. The modes are read first for the same reason.
                boolean syncAudioService = (audioService != null)
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1592590857_89f64c95f6_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    // The loaded playlist takes over the current modes, is synced with the
                    // service, and then refreshes the list and the indicators.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyLoadedPlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // A loaded playlist is saved again at once. The expanded case skips this
                    // because its request already asked the manager to save.
                    savePlaylist();
                    if (syncAudioService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updateSeekBar();

                    // A playlist that loads while paused starts the time label blinking.
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null)
                            blinkTimer.start();
                    }
                }
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_89f64c95f6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When the manager has no usable saved playlist, it is rebuilt by expanding.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_89f64c95f6.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as PLAYLIST_LOADED, without saving or refreshing the seek bar. The
                // spinner stops even when no playlist was returned.
                boolean syncAudioService = (audioService != null)
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1592590857_89f64c95f6_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyLoadedPlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (syncAudioService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshSpinner();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_89f64c95f6.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_89f64c95f6.PlaylistManager.broadcast.ERROR".equals(action)) {
                String value = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (value != null) {
                    // valueOf throws if the status text is not a PlaylistStatus name. Only an
                    // expansion error stops the spinner.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(value);
                    switch (playlistStatus) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private void applyLoadedPlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. At the end, the service always holds
        // the new playlist, starting from position 0.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.isLoggingEnabled();
                // If the service holds another instance, and it is not the same playlist as the
                // new one, the method returns, so a different list keeps playing untouched. If the
                // service holds our old instance, the new playlist keeps its own index.
                if (!serviceList.isSameInstance(playlist)) {
                    if (!serviceList.isSamePlaylist(newPlaylist))
                        return;

                    int position = serviceList.getCurrentIndex();
                    // If the index doesn't point to the playing item, look the playing item up in the loaded playlist.
                    if (position == -1 || !AudioItem.areSame(serviceList.getItem(position), audioService.getCurrentItem())) {
                        AudioItem currentAudioItem = audioService.getCurrentItem();
                        position = currentAudioItem != null ? newPlaylist.indexOf(currentAudioItem) : -1;
                        if (position == -1 && currentAudioItem != null)
                            position = newPlaylist.indexOfUri(currentAudioItem.uri);
                    }
                    if (newPlaylist.isValidIndex(position))
                        newPlaylist.setCurrentIndex(position);
                }
                // The new playlist takes over the service's playback state, so the rows show that
                // state at once.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }


    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // Control Methods
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    @SuppressWarnings("all")
    public void onClick(View view) {
        if (view == null)
            return;

        int viewId = view.getId();

        // Play hands the service this playlist and starts at the current index, or 0 when there is
        // no playlist, with player type 0.
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;

                final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                startService(intent);

                /* Log play event */
                getEventKey();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_89f64c95f6");
            }
        }
        else if (viewId == R.id.pause) {
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (viewId == R.id.stop) {
            if (audioService != null) {
                final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (viewId == R.id.prev) {
            // If the service is playing this list, it moves the track. Otherwise only the local
            // current index moves and the rows are redrawn, without starting playback.
            if (isPlayingThisPlaylist()) {
                final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (viewId == R.id.next) {
            if (isPlayingThisPlaylist()) {
                final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (viewId == R.id.indicator_shuffle) {
            // The button toggles between SEQUENTIAL and SHUFFLE and shows a short toast.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();

            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (viewId == R.id.indicator_repeat) {
            Playlist.RepeatMode repeatMode = getRepeatMode();

            // The button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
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

    private void startRefreshSpinner() {
        // If the menu exists, the refresh item's action view is expanded at once. Otherwise the
        // request waits in startProgressWhenReady for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else
            startProgressWhenReady = true;
    }

    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // Clears the flag even without a menu, so a stopped spinner is not started later.
        startProgressWhenReady = false;
    }

    private void updateSeekBar() {
        // Looked up on every call, because onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is rewritten only when the view was not found yet, there is no
                    // status, or the status is no_track. An error or status message already on
                    // screen is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());
                    int currentSeek = audioService.getPosition();
                    // -1 means the position is not known, and it is shown as 0:00. A duration of
                    // -1 is shown the same way.
                    if (currentSeek != -1) {
                        seekBar.setProgress(currentSeek);
                        setCurrentTime(TimeFormatter.format(currentSeek));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1)
                        setTotalTime(TimeFormatter.format(duration));
                    else
                        setTotalTime("0:00");

                    if (audioService.isPlaying()) {
                        // While playing, progressUpdater runs one second later and keeps
                        // rescheduling itself.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else
                    seekBar.setProgress(0);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user seek the service, and only when it plays this
                        // list. Progress set by code does nothing here.
                        if (fromUser && audioService != null) { // this is when actually seekbar has been seeked to a new position
                            if (isPlayingThisPlaylist())
                                audioService.seekTo(progress);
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
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                // Without a playing service for this list, the bar is disabled and zeroed, the
                // title reads no_track, and the rows are redrawn.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                showCurrentTime();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    private void resetSeekBar() {
        // Unlike updateSeekBar, this reuses the cached bar and only looks it up when it is
        // missing.
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Each run updates the bar and schedules the next run one second later while the
            // service plays. The loop stops when playback stops or when onStop has cleared
            // seekBar.
            if (audioService == null)
                return;

            if (seekBar != null) {
                int currentSeek = audioService.getPosition();
                if (currentSeek != -1) {
                    seekBar.setProgress(currentSeek);
                    setCurrentTime(TimeFormatter.format(currentSeek));
                }
                else {
                    // The -1 progress is clamped by ProgressBar to its minimum of 0.
                    seekBar.setProgress(currentSeek);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    private void requestPlaylistLoad(long maxAgeMillis) {
        // The manager answers with PLAYLIST_LOADED when the saved file is recent enough, or with
        // PLAYLIST_NOT_LOADED, which triggers an expansion.
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_89f64c95f6.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1592590857_89f64c95f6_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_89f64c95f6_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    private void savePlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_89f64c95f6.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1592590857_89f64c95f6_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_89f64c95f6_playlist.json");
        // The manager must hold the playlist before the SAVE intent is handled, so it is set
        // before startService.
        Audioplayer_1592590857_89f64c95f6_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void updatePlayPauseButtons(boolean audioServiceIsPlaying) {
        // A playing service counts only if it plays this list. While another list plays, the play
        // button is shown.
        final boolean isPlaying = audioServiceIsPlaying && isPlayingThisPlaylist();

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        // Exactly one of the play and pause buttons is visible at a time.
        if (playButton != null) {
            if (isPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleUI = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleUI != null) {
            // SHUFFLE only switches to the primary tint and keeps the current icon. Every other
            // mode resets the icon and uses the secondary tint.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    Drawable shuffleIcon  = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
                    shuffleUI.setImageDrawable(shuffleIcon);
                    shuffleUI.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleUI.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIcon  = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
                    shuffleUI.setImageDrawable(shuffleIcon);
                    shuffleUI.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatUI = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatUI != null) {
            // OFF uses the plain icon with the secondary tint. ONE_TRACK uses the repeat-one icon
            // and ALL_TRACKS the plain icon, both tinted with the primary color.
            switch (repeatMode) {
                case OFF:
                    Drawable repeatIcon  = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeatUI.setImageDrawable(repeatIcon);
                    repeatUI.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIcon  = getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp);
                    repeatUI.setImageDrawable(repeatIcon);
                    repeatUI.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIcon  = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeatUI.setImageDrawable(repeatIcon);
                    repeatUI.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatUI.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIcon  = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeatUI.setImageDrawable(repeatIcon);
                    repeatUI.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void showToast(final String message) {
        // Empty or null messages are ignored. The single toast is created on first use with empty
        // text, then refilled and shown each time.
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void setTotalTime(String time) {
        // The label is found once and reused. Without one in the layout, the call does nothing.
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    private void setTrackTitle(String text) {
        // The text is stored before the view lookup, so it is saved and restored even when no
        // title view exists.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void showCurrentTime() {
        // Stops the blinking and makes the label visible. It needs timeCurrentView, which
        // setCurrentTime finds on first use.
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tick flips the current-time label between visible and invisible. titleBlinkOn records
     * which one comes next. Field initializers run before any lifecycle callback, so the timer
     * already exists when the service connects.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                if (titleBlinkOn)
                    timeCurrentView.setVisibility(View.VISIBLE);
                else
                    timeCurrentView.setVisibility(View.INVISIBLE);
                titleBlinkOn = !titleBlinkOn;
            }
        }
    });
}
