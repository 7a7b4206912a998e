/*
 * Runs a music screen that lists a playlist in a RecyclerView, binds to AudioService for playback
 * and to AudioCacheService for cached files, and mirrors the service's state in the seek bar, time
 * labels, track title and play/pause buttons. The playlist is built straight from resource arrays,
 * or, when those arrays need expanding, it comes from the playlist manager service, which answers
 * through local broadcasts that PlaylistManagerReceiver handles. Binding and receiver registration
 * happen in onStart and are undone in onStop, so service callbacks and broadcasts reach the screen
 * only between those two calls. Shuffle and repeat modes are kept in shared preferences and pushed
 * into both the local playlist and the service's playlist. Context-menu actions open a track-info
 * dialog, share a track, manage downloads, or set a track as a system sound after the
 * write-settings and storage permissions are granted.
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
 * The activity is its own click listener for every transport button, and setupAdapter passes it to
 * PlaylistAdapter for item clicks and context menus, so all user input ends up in onClick,
 * onItemClick, onCreateContextMenu and onContextItemSelected.
 */
public class Audioplayer_1592590857_3c13b1fd23 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean firstRun = true;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable hands
     * it this activity and the string "material" on each call.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from the string-array resource activity_000_classes, so
        // changing which screens count as parents means editing that resource, not this method.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_3c13b1fd23_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // The same "Audio" string is also used as the analytics category in every
        // Analytics.logEvent call below, so the two should stay in step.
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
    protected void setContentView() {
        // The layout must contain a view with id recycler, because onCreate calls setHasFixedSize
        // on it without a null check; the other control views are looked up with null checks and
        // may be absent.
        setContentView(R.layout.audio_main);
    }

    /**
     * Leaving this override empty means no base-class work runs when the user leaves the screen,
     * because super is not called.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Filled only from onToolbarSwatchReady, and only when a real swatch colour arrives (anything
     * but -1); it becomes the background of the music controls bar.
     */
    private int toolbarBackgroundColor;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the last text passed to setTrackTitleText, even when the title view could not be
     * found; it is saved in the instance state and compared against the no_track string to decide
     * whether a stop or a late now-playing broadcast should blank the title.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set from the return value of bindService in onStart, so a failed bind leaves it false and
     * onStop then skips the unbind; it is cleared again on disconnect and in onStop.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * The trackInfo fields hold what the track-info dialog (id 2) displays, so onSaveInstanceState
     * can write them out and onPrepareDialog can refill the dialog after the activity is
     * recreated.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * A non-null value means a track-info load for this item is in progress; it is saved as the
     * parcelable "GettingTrackInfo", and onCreate uses its presence to request the playlist with a
     * max age of 0.
     */
    AudioItem pendingTrackItem;
    /**
     * The running loader for track info; it is cancelled in onDestroy and when the user cancels
     * the progress dialog, and showTrackInfo clears it once a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * isNewStatus treats a URI equal to this value as not new, so a live item whose URI matches
     * skips the stream-info fetch and gets empty info straight away; volatile makes a write from
     * one thread visible to the loaders' callbacks on another.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays require expansion by the playlist manager; it then drives
     * loading and saving through the manager, the refresh menu item, and the status check in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True only for a fresh launch that did not come from the notification; whichever of
     * onServiceConnected and setupAdapter first has both a playlist and a service clears it after
     * deciding whether to start playback.
     */
    private boolean autoPlayOnStart;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause, so it is true only
     * between a configuration-change retain and the next pause.
     */
    private boolean retainingConfig;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh-animation request made before the refresh menu item existed;
     * onCreateOptionsMenu replays it, and it is saved in the instance state so a rotation
     * mid-expansion keeps the spinner.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set whenever the playlist
     * is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is up; the OK button and cancel both clear it, and
     * onPrepareDialog refuses to fill the dialog when it is false.
     */
    boolean showingTrackInfo;
    /**
     * The activity's working playlist; it can be replaced by the service's own instance when both
     * describe the same list, or by the playlist manager's result after a load or expansion.
     */
    private Playlist playlist;
    private MetadataTask metadataTask;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Refreshed from PodcastPreferences at every onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * serviceBound says a connection is live, serviceBinding says a bind request is in flight;
     * onStart checks both so it does not issue a second bind while the first is still pending.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Created while the activity is being constructed, so it posts to the main thread; loader
     * callbacks use it to reach dialog and view code.
     */
    private final Handler mainHandler = new Handler();
    private int lastRotation = -1;

    /**
     * -1 is handed to AppLabels.getLabel to build the fallback share text when no track text is
     * available.
     */
    int shareResId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One LocalBroadcastManager instance registers and unregisters all three receivers, so
        // register and unregister calls must go through this same field.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_3c13b1fd23_activity_title);

        // The music controls are inflated from a ViewStub; with the inflated id set to NO_ID the
        // inflated root keeps whatever id the music_controls layout gives it, and the stub is
        // hidden if inflation returns nothing.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View inflated = musicControlsStub.inflate();
            if (inflated == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        // The button fields start null, so this lookup runs on creation; updatePlayPauseButtons
        // uses the same lazy lookup if the field is still null later.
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

        // Previous, next, shuffle and repeat buttons are found fresh here and all routed to
        // onClick; their ids are what onClick switches on.
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setOnClickListener(this);
        }

        ImageButton indicatorRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setOnClickListener(this);
        }

        // setHasFixedSize tells RecyclerView that item changes do not alter its own size, which
        // lets it skip re-measuring itself on adapter updates.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Tracks whether a track-info load was pending when state was saved; together with
        // showingTrackInfo it selects a max age of 0 for the playlist load below.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // The key "LastBad7Html" must match the one written in onSaveInstanceState, or the
            // value is lost across recreation.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = pendingTrackItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The saved title text is reapplied at once, so the title shows the last status before
            // the service reconnects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitleText(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // The AutoPlayTrack extra is honoured only on a fresh start; on recreation the index
            // is forced to -1 so a rotation does not replay the requested track. If the intent is
            // null the field keeps its initial -1.
            autoPlayTrackIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Example: a launch from the launcher with no saved state gives true; a launch carrying
        // fromNotification=true, or any recreation, gives false.
        autoPlayOnStart = savedInstanceState == null && !fromNotification;

        // When the playlist manager is idle, this screen decides how to obtain the playlist
        // itself; when it is busy, a broadcast from it will deliver the playlist later.
        if (!Audioplayer_1592590857_3c13b1fd23_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_3c13b1fd23_track_types, R.array.Audioplayer_1592590857_3c13b1fd23_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // The max age is 0 while a track-info dialog was showing or loading, otherwise
                // 86,400,000 ms; the manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED,
                // and the latter triggers expandPlaylist.
                schedulePlaylistLoad((showingTrackInfo || gettingTrackInfo) ? 0L : 86400000L);
            } else {
                // A non-expandable playlist is built synchronously from the files, titles,
                // descriptions and types arrays; addTracks returns the expander that carries on,
                // which gets the load mode, persisted shuffle and repeat modes and this class name
                // as creatorId before build.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_3c13b1fd23/playlist_27";
                Playlist.PlaylistExpander resourceExpander = expander.addTracks(this, R.array.Audioplayer_1592590857_3c13b1fd23_track_files, R.array.Audioplayer_1592590857_3c13b1fd23_track_titles, R.array.Audioplayer_1592590857_3c13b1fd23_track_descriptions, R.array.Audioplayer_1592590857_3c13b1fd23_track_types);
                resourceExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.creatorId = getClass().getName();
                playlist = resourceExpander.build();
                // setupAdapter attaches the list and may start autoplay if the service is already
                // connected; otherwise onServiceConnected makes that decision.
                setupAdapter();
            }
        } else {
            // On a fresh start the flags are recomputed from the resources; on recreation they
            // were already restored from the bundle, so they are left alone.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_3c13b1fd23_track_types, R.array.Audioplayer_1592590857_3c13b1fd23_track_files);
            }

            // If the manager is mid-expansion the spinner is requested; since the menu usually
            // does not exist yet, startRefreshAnimation just sets startProgressWhenReady for
            // onCreateOptionsMenu.
            if (Audioplayer_1592590857_3c13b1fd23_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Hardware volume keys on this screen adjust the music stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // The display rotation is recorded so later code can compare against it; -1 remains
            // when no default display is returned.
            lastRotation = display.getRotation();
        }

        // -1 asks applyToolbarColors to take the primary colour from the toolbar theme instead of
        // a given colour.
        applyToolbarColors(-1);
    }

    /**
     * 0xDFFFFFFF is white with alpha 0xDF (223 of 255, about 87% opaque); both colours keep this
     * value until a toolbar theme or swatch supplies another.
     */
    private int primaryColor = 0xDFFFFFFF;
    private int accentColor = 0xDFFFFFFF;

    /**
     * -1 means use the toolbar theme's primary colour, any other value is used directly; because
     * -1 is also 0xFFFFFFFF, an opaque white toolbar colour is treated as the request to use the
     * theme.
     */
    private void applyToolbarColors(int toolbarColor) {
        if (toolbarColor == -1) {
            int toolbarThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarThemeId));
            }
        } else {
            primaryColor = toolbarColor;
        }
        // The accent starts equal to the primary colour and stays so unless a toolbar theme exists
        // to derive a secondary colour from it.
        accentColor = primaryColor;

        int toolbarThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            accentColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarThemeId), primaryColor);
        }

        // Play, pause, previous, next and both time labels take the primary colour, while the
        // shuffle and repeat indicators take the accent; updateShuffleIndicator and
        // updateRepeatIndicator later retint the indicators according to the current mode.
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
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

        ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(primaryColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarSwatchColor, int toolbarColor) {
        // A swatch of -1 means none was found, so the controls bar background is only changed for
        // a real colour; the text and icon colours are reapplied either way.
        if (toolbarSwatchColor != -1) {
            toolbarBackgroundColor = toolbarSwatchColor;

            // The lookup casts to LinearLayout, so the view with id music_controls must be a
            // LinearLayout or this throws ClassCastException.
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarBackgroundColor);
            }
        }

        applyToolbarColors(toolbarColor);
    }

    private static String getEventKey() {
        // Returns "audio_event" ("Audio" lower-cased plus the suffix).
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is reread on every start, so a change made in another screen takes
        // effect when this one becomes visible again.
        playbackMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // The START action with player type 0 is bound with BIND_AUTO_CREATE, which creates
            // the service if needed; the result arrives asynchronously in
            // audioServiceConnection.onServiceConnected.
            Intent startIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // The cache service is bound independently of the audio service; its connection sets
            // the cache file and starts loading the per-player cache.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are registered only when their field is null, and onStop unregisters and nulls
        // them, so each start/stop pair registers every receiver exactly once.
        if (audioServiceReceiver == null) {
            // These five actions cover playback state, now-playing text, position, track change
            // and errors; AudioServiceReceiver handles them only while the service plays this
            // screen's playlist.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        // The manager's actions are namespaced with this player's class name, so broadcasts from
        // other players' managers are not received here.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // If audioService is still null, as on the first start, this draws the idle state;
        // onServiceConnected calls refreshUi again once the service is bound.
        refreshUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists go through the manager on restart; EXPANDED re-runs the
        // expansion and returns, SAVED reloads the saved file with a one-day max age, and other
        // statuses do nothing.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_3c13b1fd23_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                schedulePlaylistLoad(86400000L);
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
        // The list scroll position, player state and current index are written on every pause, so
        // restoreListPosition can return the user to the same rows.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        super.onStop();
        // The playlist is handed to the manager for saving unless it is already saving or
        // expanding, so a save never overlaps a running one.
        if (playlistExpandable && !Audioplayer_1592590857_3c13b1fd23_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Only a completed binding is undone; audioService itself is kept and is cleared only in
        // onDestroy.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached title view and seek bar are dropped so the next refreshUi and
        // setTrackTitleText look them up again.
        trackTitleView = null;
        seekBar = null;
        // Collapses the spinner and clears startProgressWhenReady, so a pending request is not
        // replayed when the menu is next created.
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // The loader is cancelled before the activity goes so its result does not try to show a
        // dialog on a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Records that the instance is being retained for a configuration change; onPause resets
        // the flag.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending item is written only when a load is running; onCreate treats its presence as
        // a load to resume.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the info dialog is showing; otherwise the last
        // stored value of trackInfoScrollY is not written.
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

    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service; get() can yield null, which is why
            // audioService is null-checked below.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // The UI is refreshed before the playlist reconciliation so controls reflect the
            // service's current track immediately.
            refreshUi();
            progressLoggingEnabled();
            if (audioService != null) {
                // If the service is paused on this screen's playlist, the current-time label
                // starts blinking to show the paused state.
                if (isPlayingCurrentPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                // An empty service gets this screen's playlist; if it already holds the same
                // playlist, the screen adopts the service's instance instead so the current index
                // and order shown in the list match what is playing.
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(cacheEnabled());
                } else {
                    if (playlist.isSamePlaylist(audioPlaylist)) {
                        playlist = audioPlaylist;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(cacheEnabled());
                        cacheEnabled();

                        // The adapter is given the service's instance so row highlights follow the
                        // service's own current track.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(audioPlaylist);
                        }
                    }
                }
                cacheEnabled();

                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Autoplay is allowed when the service is stopped, or paused on a different
                // playlist. Example: paused on this same playlist gives false, so returning to a
                // paused track does not restart it.
                boolean canAutoPlay = audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist);
                // A requested index wins over plain autoplay; both flags are cleared whether or
                // not playback started, so only the first connection after launch can autoplay.
                if (autoPlayTrackIndex >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlayOnStart = false;
                }
            }

            // The indicators are redrawn from the persisted modes once a service exists to fall
            // back on.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared; audioService keeps its old reference, so code that
            // checks it for null still sees a service.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // The service reference is used without a null check, so a binder with an empty
            // reference throws here.
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;

            // The cache service is first pointed at "audio_cache.dat", then asked to load this
            // player's own cache file if it exists.
            audioCacheService.setCurrentFile("audio_cache.dat");

            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_3c13b1fd23_cache.dat");
            cacheEnabled();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            metadataTask = null;
            cacheEnabled();
        }
    };

    private boolean titleBlinkOn = false;

    /**
     * Each tick flips the current-time label between visible and invisible; titleBlinkOn remembers
     * the next state, and stopBlinking forces the label visible.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {

        @Override
        public void run() {
            if (currentTimeView != null) {
                if (titleBlinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleBlinkOn = !titleBlinkOn;
            }
        }}
    );

    /**
     * Redraws the seek bar and current time from the service, then reposts itself after 1000 ms
     * only while the service is playing, so it stops by itself on pause or stop; refreshUi posts
     * it again.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    // A position of -1 means none is known; setProgress clamps it to the bar's
                    // minimum and the label shows "0:00".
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
                } else {
                    progressLoggingEnabled();
                }
            }
        }
    };

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            cacheEnabled();
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored unless the service is playing this screen's playlist, so
            // events from another player leave this screen untouched.
            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

                // valueOf throws if the STATE extra is missing or is not a PlaybackState name, so
                // the service must send an exact constant name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    // On stop the bar and time reset, the pause button is hidden, blinking stops,
                    // and the title is blanked unless it already reads no_track.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;
                    // refreshUi reads duration and position again and restarts the progress
                    // updater, which covers the case where playback starts after a pause.
                    case Playing:
                        progressTrackingEnabled();
                        refreshUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    // Pausing only swaps the buttons and starts the blink; the position is left as
                    // it was.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                        break;
                    // While preparing, the title shows the service's now-playing text and the
                    // pause button is shown even though audio has not started.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    default:
                        break;
                }
                // After any state change the whole list is redrawn so each row can show the new
                // playing or paused state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                // A position broadcast moves the bar only if the seek bar is cached; after onStop
                // it is null until refreshUi runs again.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    progressLoggingEnabled();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                nowPlayingTextEnabled();
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes no_track. Otherwise, if the service is stopped
                // and the title is not already no_track, a blank is shown, so a late text after a
                // stop does not bring back the old title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitleText(nowPlayingText);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // Error messages replace the track title; a broadcast without a message changes
                // nothing.
                String errorString = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (errorString != null) {
                    setTrackTitleText(errorString);
                }
            }
        }
    }

    /**
     * The timer is stopped only when the time label has been found, and the label is forced
     * visible so it cannot stay hidden mid-blink.
     */
    private void stopBlinking() {
        if (titleBlinker != null) {
            if (currentTimeView != null) {
                titleBlinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This is captured before playlist is replaced. It is true when the service has no
                // playlist or is playing the old one, so the service is then repointed at the new
                // list.
                boolean syncAudioService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // The modes are read before the swap, so when preferences are unavailable the
                // fallback comes from the old playlist; they are then stamped onto the loaded one.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_3c13b1fd23_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // The service is synced first, then the adapter gets the new list, the
                    // indicators are redrawn, and the playlist is saved back so the file records
                    // the current modes.
                    syncServicePlaylist(playlist);
                    setupAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    savePlaylist();
                    // syncAudioService was captured before the swap, so the service is repointed
                    // only if it had no playlist or was playing the old one.
                    if (syncAudioService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    progressTrackingEnabled();
                    refreshUi();
                    progressLoggingEnabled();
                    // After the reload, a service paused on this playlist makes the time label
                    // blink again.
                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (titleBlinker != null) {
                            titleBlinker.start();
                        }
                    }
                    cacheEnabled();
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is rebuilt from the resources through
                // an expansion.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like PLAYLIST_LOADED, except that nothing is saved here, because
                // expandPlaylist asks the manager to save after expanding, and the spinner is
                // stopped.
                boolean syncAudioService = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_3c13b1fd23_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    setupAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (syncAudioService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    cacheEnabled();
                }

                stopRefreshAnimation();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.broadcast.ERROR".equals(action)) {
                // valueOf throws if the STATUS extra is not a PlaylistStatus name; only
                // ERROR_EXPANDING has an effect, stopping the spinner that expandPlaylist started.
                String statusString = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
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

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    private static boolean isExternalStorageMounted() {
        // External storage counts as available only in the MEDIA_MOUNTED state; a read-only mount
        // is rejected.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Reconciles each playlist entry's cache record with the files on disk and the service's
     * playback state in the background, and returns whether anything changed so onPostExecute
     * redraws the list; the activity field must be assigned before execute, as doInBackground
     * dereferences it.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        Audioplayer_1592590857_3c13b1fd23 activity;

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The activity's fields are read from the background thread, so the playlist and
            // services seen here are whatever the main thread last stored.
            Playlist currentPlaylist = activity.playlist;
            boolean modified = false;

            if (currentPlaylist != null && activity.audioCacheService != null) {
                // keepDownloaded controls whether files on disk are trusted at all; when it is
                // false every partial or downloaded entry is cleared as if its file were gone.
                boolean keepDownloaded = CacheSettings.isEnabled();
                boolean downloadAll = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isPlayingCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() is used as the
                    // playing item, so no entry here matches the current track.
                    AudioItem playingItem = isPlayingCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        // The loop checks cancellation on every item so onStop's cancel(true) ends
                        // the pass promptly.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String uri = item.uri;
                        boolean sameAsPlayingItem = item.isSameTrack(playingItem);

                        if (activity.audioCacheService.isCached(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            // A partial entry keeps its flag only if its file still exists;
                            // otherwise the flag is cleared and the pass counts as a change.
                            if (cacheItem.partial) {
                                boolean fileExists = keepDownloaded && activity.isCachedFileExists(cacheItem.fileName);
                                if (!fileExists) {
                                    activity.audioCacheService.setFlag(uri, false);
                                    modified = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean fileExists = keepDownloaded && activity.isCachedFileExists(cacheItem.fileName);
                                if (fileExists) {
                                    activity.audioCacheService.setFlag(uri, true);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                modified = true;
                            }

                            CacheItem.CacheState cacheState = cacheItem.state;
                            // With auto-download on, QUEUED entries start downloading, skipping
                            // anything not downloadable or live.
                            if (downloadAll && cacheState == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLive()) {
                                    activity.audioCacheService.download(item.uri);
                                }
                            } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                if (!isPlayingCurrentPlaylist || !sameAsPlayingItem) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                        }

                        // The service's current track gets STREAMING or PLAYING while playing and
                        // PAUSED while paused; a stopped service leaves its state as is.
                        if (isPlayingCurrentPlaylist && sameAsPlayingItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                }
                                modified = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                modified = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the on-disk checks run; no playback states are
                    // touched.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String uri = item.uri;
                        if (activity.audioCacheService.isCached(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            // A partial entry whose file exists is skipped; only one with a
                            // missing file has its flag cleared.
                            if (cacheItem.partial) {
                                boolean fileExists = keepDownloaded && activity.isCachedFileExists(cacheItem.fileName);
                                if (fileExists) {
                                    continue;
                                }
                                activity.audioCacheService.setFlag(uri, false);
                            } else {
                                // Only DOWNLOADED entries are checked against the disk; other
                                // states are left untouched.
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                boolean fileExists = keepDownloaded && activity.isCachedFileExists(cacheItem.fileName);
                                if (fileExists) {
                                    activity.audioCacheService.setFlag(uri, true);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                            }
                            modified = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return modified;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The list is redrawn only for a pass that finished without cancellation and changed
            // something.
            if (!isCancelled()) {
                if (result) {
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

    private void expandPlaylist() {
        // The EXPAND request carries the resource array ids and the file name, and asks the
        // manager to save after expanding; the manager answers with PLAYLIST_EXPANDED or an ERROR
        // broadcast with status ERROR_EXPANDING.
        Intent expandIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1592590857_3c13b1fd23_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_3c13b1fd23/playlist_27";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.creatorId = getClass().getName();
        // The manager is seeded with an empty playlist carrying this player's id, load mode, modes
        // and creator before the request is started, so the expansion fills a shell with the right
        // identity.
        Audioplayer_1592590857_3c13b1fd23_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_3c13b1fd23_track_files);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_3c13b1fd23_track_titles);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_3c13b1fd23_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_3c13b1fd23_track_types);
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_3c13b1fd23_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        // Shows the spinner now, or defers it until the menu exists; it is stopped by
        // PLAYLIST_EXPANDED, ERROR_EXPANDING or onStop.
        startRefreshAnimation();
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist, so the RecyclerView keeps
     * its scroll state; the saved list position is then reapplied.
     */
    private void setupAdapter() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_3c13b1fd23);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter audioAdapter = (PlaylistAdapter) adapter;
            if (audioAdapter != null) {
                audioAdapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        // Same autoplay rule as onServiceConnected: play when the service is stopped or paused on
        // another playlist. Whichever of the two runs first with both a playlist and a service
        // consumes the autoplay flags.
        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else if (autoPlayOnStart) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(0);
                }
            } else {
                // With nothing to autoplay the method returns before autoPlayOnStart is cleared.
                return;
            }
            autoPlayOnStart = false;
        }
    }

    /**
     * -1 means no track was requested through the AutoPlayTrack extra.
     */
    private int autoPlayTrackIndex = -1;

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position < 0) {
            return;
        }

        playTrackAt(position);
        getEventKey();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3c13b1fd23");
    }

    /**
     * Marks the position current in the local playlist, then starts the service's play action with
     * that index only if the adapter returns an item and the service is connected; otherwise only
     * the local index changes.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem audioItem = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            audioItem = adapter.getItem(position);
        }

        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                // keepPosition is turned off so the track starts from the beginning instead of a
                // remembered position.
                audioService.setKeepPosition(false);

                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                startService(i);

                // The cached title view is dropped so the next refreshUi sets the title from the
                // service's now-playing text.
                trackTitleView = null;
                // If the service is not bound, the play intent is also bound so onServiceConnected
                // refreshes the screen; otherwise the UI refreshes at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshUi();
                }
            }
        }
    }

    private SharedPreferences getAudioPreferences() {
        // All player modes live in the preferences file named by this string, so any screen
        // opening the same name reads the same shuffle and repeat settings.
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", MODE_PRIVATE);
    }

    /**
     * The mode goes to the service first, then the local playlist, then the indicator, then
     * preferences; commit writes synchronously so a crash right after does not lose the change. A
     * null or empty toast text shows nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) playlist.repeatMode = repeatMode;
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The local playlist is reshuffled whenever SHUFFLE is chosen; the service's playlist gets the
     * mode too, but it is not shuffled again if hasSameOrder says it already matches the freshly
     * shuffled local list.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }

        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                boolean canDoQuickShuffle = playlist != null ? audioPlaylist.hasSameOrder(playlist) : false;
                if (!canDoQuickShuffle) {
                    audioPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The persisted mode wins; since loadRepeatMode falls back to OFF when the key is missing, the
     * playlist and service fallbacks are reached only when preferences cannot be opened.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order of sources as getRepeatMode: preferences, then the playlist, then the service,
     * then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            String repeatModeString = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            // valueOf throws if the stored string is not a RepeatMode name, so only values written
            // by setRepeatMode are safe to store.
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeString);
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            String shuffleModeString = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            // valueOf throws if the stored string is not a ShuffleMode name; setShuffleMode writes
            // shuffleMode.name() so its values round-trip.
            shuffleMode = Playlist.ShuffleMode.valueOf(shuffleModeString);
        }
        return shuffleMode;
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is stored; NO_POSITION (-1), when no row is fully
            // visible, is saved as 0.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            // getPreferences uses a file private to this activity, separate from the shared player
            // preferences, so list positions are not shared between screens.
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);

                    if (playlist != null) {
                        // The player state and current index are saved alongside the scroll
                        // position.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            // Without a stored value the list scrolls to the top (index 0).
            int position = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Can be called from a loader callback, so the task and pending item are cleared at once and
     * all dialog work is posted to the main thread, where the progress dialog is removed and the
     * info dialog shown.
     */
    private void showTrackInfo(final AudioItem audioItem, final LoadResult result) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(3);

                    // Only a null result or the exact LoadResult.empty() instance (compared with
                    // ==) counts as empty; then just the item title is shown and the status text
                    // is blanked.
                    if (result == null || result == LoadResult.empty()) {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    } else {
                        String newLine = System.getProperty("line.separator");

                        // A non-empty song title is appended after two line separators, e.g.
                        // "Station" plus "Song" gives "Station", a blank line, then "Song".
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = audioItem.title + newLine + newLine + result.getSongTitle();
                        } else {
                            trackInfoTitle = audioItem.title;
                        }

                        StringBuilder builder = new StringBuilder();
                        // The stream-status block has five lines: online or offline (status
                        // non-zero means online), current and unique listeners, peak, maximum and
                        // bitrate.
                        builder.append(getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(newLine);
                        builder.append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)).append(newLine);
                        builder.append(getString(R.string.metadata_peak_listeners, result.peakListeners)).append(newLine);
                        builder.append(getString(R.string.metadata_max_listeners, result.maxListeners)).append(newLine);
                        builder.append(getString(R.string.metadata_bitrate, result.bitrate));

                        trackInfoShoutcast = builder.toString();
                    }

                    // Artist, album and year are always blank here, so onPrepareDialog hides those
                    // sections; the description comes from the playlist item.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;
                    // The scroll offset resets to the top for each newly loaded item.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);

                    isNewStatus(audioItem.uri);
                }}
            );
        }
    }

    private boolean isNewStatus(String urlString) {
        // A null URI is never new; otherwise a URI is new unless it equals lastBadHtml.
        return urlString != null && !urlString.equals(lastBadHtml);
    }

    /**
     * Id 2 is the track-info dialog and id 3 the loading progress dialog; each is created once by
     * the managed-dialog mechanism and refilled in onPrepareDialog every time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                    // track info
                    trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both dismissal paths clear showingTrackInfo so a later
                                    // recreation does not reopen the dialog.
                                    showingTrackInfo = false;
                                }}
                            ).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    showingTrackInfo = false;
                                }}
                            );
                    dialog = builder.create();
                }
                break;
            case 3: {
                    // progress while the track info is being loaded
                    dialog = new ProgressDialog(this);

                    ProgressDialog progressDialog = (ProgressDialog) dialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the spinner stops the loader and removes dialog 3, so the
                            // next track-info request builds a fresh progress dialog.
                            if (trackInfoTask != null) {
                                trackInfoTask.cancel(true);
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                removeDialog(3);
                            }
                        }}
                    );
                }
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // The dialog is filled only while showingTrackInfo is true and its view exists;
                // otherwise it keeps its previous contents.
                if (!showingTrackInfo || trackInfoView == null) {
                    return;
                }
                // Each section below follows the same rule: heading, divider and text are shown
                // when the text is non-empty and hidden with GONE otherwise; the title instead
                // falls back to track_has_no_title.
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll restore is posted so it runs after the new description
                            // text has been laid out; an immediate scrollTo could be clamped to
                            // the old content height.
                            scrollView.post(new Runnable() {

                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }}
                            );
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                // Preparing the progress dialog is what starts the load; when the activity is
                // recreated with a restored pendingTrackItem, re-preparing dialog 3 restarts the
                // loader.
                final AudioItem audioItem = pendingTrackItem;
                if (audioItem != null) {
                    // Live items fetch stream status through StreamInfoTask2 only when isNewStatus
                    // allows it; otherwise they get empty info straight away.
                    if (audioItem.type.isLive()) {
                        if (isNewStatus(audioItem.uri)) {
                            pendingTrackItem = audioItem;

                            StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {

                                @Override
                                public void onResult(LoadResult result) {
                                    showTrackInfo(audioItem, result);
                                }}
                            ;
                            StreamInfoTask2 task = new StreamInfoTask2(listener);
                            trackInfoTask = task;
                            task.execute(new String[] { audioItem.uri });
                        } else {
                            showTrackInfo(audioItem, LoadResult.empty());
                        }
                    } else {
                        pendingTrackItem = audioItem;

                        StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {

                            @Override
                            public void onResult(LoadResult result) {
                                showTrackInfo(audioItem, result);
                            }}
                        ;
                        // Assets are opened through the AssetManager, with the playlist folder
                        // prefixed when it is set. Example: folder "music" and uri "a.mp3" open
                        // "music/a.mp3".
                        if (audioItem.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            trackInfoTask = task;
                            try {
                                String urlString = audioItem.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    urlString = folder + "/" + urlString;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(urlString);
                                task.execute(new AssetFileDescriptor[] { afd });
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            showTrackInfo(audioItem, LoadResult.empty());
                                        }}
                                    );
                                }
                            }
                        } else {
                            // Any other non-live item is read through StreamInfoTask using its
                            // URI.
                            StreamInfoTask task = new StreamInfoTask(listener);
                            trackInfoTask = task;
                            task.execute(new String[] { audioItem.uri });
                        }
                    }
                } else {
                    // With no pending item there is nothing to load, so the spinner is removed on
                    // the next main-thread turn.
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                removeDialog(3);
                            }}
                        );
                    }
                }
                break;
        }
    }

    private boolean hasPhoneService() {
        // A missing TelephonyManager is treated as having phone service; only a device reporting
        // PHONE_TYPE_NONE counts as lacking it.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Maps the three RingtoneManager types to their display names and throws
     * IllegalArgumentException for anything else; callers pass only those three constants.
     */
    private String getSoundTypeName(int ringtoneType) {
        String name = null;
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * These flags gate the matching context-menu entries and the share action; while false,
     * onCreateContextMenu and onCreateOptionsMenu leave those entries out.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = false;
    private boolean showShareAction = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is promoted to an always-visible action with its icon only when
        // showShareAction is set; otherwise it is removed from the menu.
        if (showShareAction) {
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
        // refreshMenuItem is kept only when refresh is wanted, and a spinner request made before
        // the menu existed is replayed now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The shuffle submenu checks off or on depending on whether the current mode is
        // SEQUENTIAL.
        MenuItem shuffleOptionMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleOptionMenu != null) {
            SubMenu submenu = shuffleOptionMenu.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                MenuItem item = submenu.findItem(mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatOptionMenu = menu.findItem(R.id.repeat_mode);
        if (repeatOptionMenu != null) {
            SubMenu submenu = repeatOptionMenu.getSubMenu();
            if (submenu != null) {
                // Any repeat mode outside the three known ones checks the off entry.
                Playlist.RepeatMode mode = getRepeatMode();
                int selected;
                switch (mode) {
                    case OFF:
                        selected = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        selected = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selected = R.id.repeat_mode_all;
                        break;
                    default:
                        selected = R.id.repeat_mode_off;
                        break;
                }

                MenuItem item = submenu.findItem(selected);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean handled = false;
        switch (itemId) {
            // Refresh keeps the scroll position, then rebuilds the playlist through the manager.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();

                getEventKey();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_3c13b1fd23");

                handled = true;
                break;
            case R.id.goto_current_track: {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    handled = true;
                }
                break;
            case R.id.share:
                String share = "";
                // With a track loaded, the share text is the listening_to format of the
                // now-playing title (skipped if it is no_track), followed by a space and the URI
                // for streams; otherwise it is built from the local current item.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        share = getString(R.string.listening_to, title);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isStream()) {
                        if (share.length() > 0) {
                            share += " ";
                        }
                        share += currentItem.uri;
                    }
                } else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        share = buildShareText(playlist.getCurrentItem());
                    }
                }

                // An empty share text falls back to the listening_to format applied to the app
                // label for shareResId.
                if (share.length() == 0) {
                    share = getString(R.string.listening_to, AppLabels.getLabel(this, shareResId));
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                startActivity(sendIntent);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            // Repeat choices take effect only when a playlist exists, and only then count as
            // handled.
            case R.id.repeat_mode_all: {
                    if (playlist != null) {
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                        handled = true;
                    }
                }
                break;
            case R.id.repeat_mode_off: {
                    if (playlist != null) {
                        setRepeatMode(Playlist.RepeatMode.OFF, null);
                        handled = true;
                    }
                }
                break;
            case R.id.repeat_mode_single: {
                    if (playlist != null) {
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                        handled = true;
                    }
                }
                break;
            // The shuffle cases leave handled false, so the item is also passed to the base class
            // afterwards.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            default:
                break;
        }
        if (handled) {
        } else if (super.onOptionsItemSelected(item)) {
            handled = true;
        }
        return handled;
    }

    private boolean isPlayingCurrentPlaylist() {
        // False when either the service or the playlist is missing; otherwise the playlist's
        // isSamePlaylist decides.
        boolean isPlayingCurrentPlaylist = false;
        if (audioService != null && playlist != null) {
            isPlayingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return isPlayingCurrentPlaylist;
    }

    /**
     * Each entry's group id encodes the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4
     * share) and its item id is the track position, which onContextItemSelected reads back.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }

        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also requires phone service, so devices without telephony never offer
        // it.
        if (canSetRingtone && hasPhoneService()) {
            menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
        }

        if (canSetNotification) {
            menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }

        if (canSetAlarm) {
            menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }

        if (canShare) {
            menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // An item id of -1 carries no track position, so it goes straight to the base class.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // For the three sound types, the write-settings grant is checked first and the storage
            // grant second; the group number doubles as the pending type and the permission
            // request code.
            case 1: // ringtone
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2: // notification sound
                if (canSetNotification) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3: // alarm sound
                if (canSetAlarm) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4: // share
                if (canShare) {
                    // The share text is built from the chosen row; missing playlist or item shows
                    // an error toast and no intent is sent.
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String share = buildShareText(audioItem);
                            if (share.length() == 0) {
                                share = getString(R.string.listening_to, AppLabels.getLabel(this, shareResId));
                            }

                            intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, share);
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
            // Storing the item and showing dialog 3 is enough; onPrepareDialog starts the matching
            // loader.
            case 6: // track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            // Builds a PLAY intent for this track, wraps it and a playlist-load intent in
            // PendingIntents, and has the cache service start playback when the download ends;
            // live or non-downloadable items are ignored.
            case 11: // download, then play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        boolean isCacheable = audioItem.isDownloadable();
                        if (isCacheable) {
                            if (!audioItem.type.isLive()) {
                                // Two separate RequestCodes.next() values keep the play and load
                                // PendingIntents distinct, since PendingIntents for the same
                                // service with equal request codes could otherwise match each
                                // other.
                                int requestCode = RequestCodes.next();
                                Playlist cachePlaylist = playlist;
                                String title = audioItem.title;
                                Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", itemId);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                                if (cachePlaylist != null) {
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", cachePlaylist.id);
                                }
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_3c13b1fd23_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty()) {
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                                }
                                Intent loadIntent = Audioplayer_1592590857_3c13b1fd23_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_3c13b1fd23_playlist.json");
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                                if (playPendingIntent != null) {
                                    // A bound cache service queues the download directly;
                                    // otherwise the DOWNLOAD action with autoplay set is sent to a
                                    // new service start.
                                    if (audioCacheService != null) {
                                        audioCacheService.enqueueDownload(audioItem.uri, false, true, playPendingIntent);
                                    } else {
                                        Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                        cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                        cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", playPendingIntent);
                                        startService(cacheIntent);
                                    }

                                    getEventKey();
                                    getActivityTitleForAnalytics();
                                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3c13b1fd23");
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                break;
            // Downloads without autoplay, through the bound service or a DOWNLOAD intent with
            // AUTOPLAY false.
            case 12: // download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        boolean isCacheable = audioItem.isDownloadable();
                        if (isCacheable) {
                            if (!audioItem.type.isLive()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.uri);
                                } else {
                                    Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                }
                break;
            case 13: // stop download
                // Stopping a download needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
                playTrackAt(itemId);
                getEventKey();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3c13b1fd23");
                break;
            case 15:
                playTrackAt(itemId);
                getEventKey();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3c13b1fd23");
                break;
            // Pause and stop apply only when the row is the current track of the playlist the
            // service is playing.
            case 16: // pause the current track
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17: // stop the current track
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Resets stored progress to 0 for the row; for the playing track the service also
            // seeks to 0. The list is redrawn only if something was reset.
            case 18: // reset the start position
                if (audioService != null && playlist != null) {
                    boolean updateList = false;
                    boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                    if (isCurrentTrack) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(itemId), 0);
                        }
                        updateList = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(itemId), 0);
                        updateList = true;
                    }
                    if (updateList) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: // delete the cached file
                // Deletes through the bound cache service, or sends a DELETE intent when it is not
                // bound.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(audioItem.uri);
                        } else {
                            Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", audioItem.uri);
                            startService(cacheIntent);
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
     * Remember which sound type and row are waiting for a permission; every completion or refusal
     * path sets them back to -1.
     */
    private int pendingItemIndex = -1;
    private int pendingPermissionType = -1;

    /**
     * Needs WRITE_EXTERNAL_STORAGE: when already granted the sound is set at once, otherwise a
     * request is made with the type as request code, preceded by a rationale dialog when the
     * system asks for one.
     */
    private void requestRingtonePermission(int type, int itemIndex) {
        pendingPermissionType = type;
        pendingItemIndex = itemIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int choice) {
                        switch (choice) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is pendingPermissionType, i.e. 1, 2 or 3, which
                                // onRequestPermissionsResult maps back to a sound type.
                                ActivityCompat.requestPermissions(Audioplayer_1592590857_3c13b1fd23.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                };
                showPermissionDialog(message, listener, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingItemIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
            }
        } else {
            switch (type) {
                case 1:
                    setAsSystemSound(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSystemSound(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSystemSound(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * The same click listener serves OK and cancel, telling them apart by the button constant it
     * receives.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener);
        builder.create().show();
    }

    /**
     * Request codes 1, 2 and 3 are the sound types; a grant sets the sound for pendingItemIndex,
     * and the pending fields are cleared afterwards whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setAsSystemSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                }
                break;
            case 2: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setAsSystemSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                }
                break;
            case 3: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setAsSystemSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Explains the need, then opens the system write-settings screen for this package with request
     * code 50; onActivityResult picks up from there.
     */
    private void requestWriteSettingsPermission(final int type, final int itemIndex) {
        pendingPermissionType = type;
        pendingItemIndex = itemIndex;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionType = -1;
                        pendingItemIndex = -1;
                        break;
                }
            }
        };
        showPermissionDialog(message, listener, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingItemIndex = -1;
            }
        });
    }

    private boolean canWriteSettings() {
        // From API 23 the app must hold the write-settings grant, checked with
        // Settings.System.canWrite; on older releases this returns true without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50: {
                    // returning from the write settings screen
                    boolean canWrite = canWriteSettings();
                    if (canWrite) {
                        if (pendingPermissionType != -1 && pendingItemIndex != -1) {
                            requestRingtonePermission(pendingPermissionType, pendingItemIndex);
                        }
                    } else {
                        pendingPermissionType = -1;
                        pendingItemIndex = -1;
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks in order: storage mounted, playlist present, valid index, not a live stream, and
     * phone service for ringtones; each failure shows its own toast, and only a passing item is
     * sent to SetRingtoneService.
     */
    private void setAsSystemSound(int audioItemIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem audioItem = null;
            if (playlist != null) {

                if (playlist.isValidIndex(audioItemIndex)) {
                    audioItem = playlist.getItem(audioItemIndex);
                }
                if (audioItem != null) {
                    boolean unableToSet = false;
                    if (audioItem.type.isLive()) {
                        unableToSet = true;
                        String soundType = getSoundTypeName(ringtoneType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundType), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        unableToSet = true;
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    if (!unableToSet) {
                            // The item, the playlist folder and the ringtone type travel as
                            // extras; success or failure comes back as SetRingtoneService
                            // broadcasts.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", audioItem);

                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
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
            // External storage is not mounted, so the sound can't be set.
            String soundType = getSoundTypeName(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundType), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Example: title "Song", album "A", no artist, year "2001" gives "Song (A, 2001)", and a
     * stream adds a space and its URI; a missing title uses the URI alone. The result is always
     * wrapped in the listening_to format, with an empty argument when nothing is known.
     */
    private String buildShareText(AudioItem audioItem) {
        String share = "";
        if (audioItem != null) {
            String trackText = audioItem.title;
            if (trackText == null || trackText.length() <= 0) {
                String trackUrl = audioItem.uri;
                if (trackUrl != null && trackUrl.length() > 0) {
                    share = audioItem.uri;
                }
            } else {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    trackText += " (";
                    if (haveAlbum) {
                        trackText += album;
                        if (haveArtist) {
                            trackText += ", " + artist;
                        }
                        if (haveYear) {
                            trackText += ", " + year;
                        }
                    } else if (haveArtist) {
                        trackText += artist;
                        if (haveYear) {
                            trackText += ", " + year;
                        }
                    } else if (haveYear) {
                        trackText += year;
                    }
                    trackText += ")";
                }
                if (audioItem.isStream()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += audioItem.uri;
                }
                share = trackText;
            }
        }
        return getString(R.string.listening_to, share);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int viewId = view.getId();
        switch (viewId) {
            // Previous and next go to the service when it plays this playlist; otherwise only the
            // local current index moves and the list is redrawn, without starting playback.
            case R.id.prev:
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else {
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
                break;
            // Play hands this playlist to the service and plays its current index, or index 0 when
            // there is no playlist.
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;

                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    startService(i);

                    getEventKey();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_3c13b1fd23");
                }
                break;
            case R.id.next:
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else {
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
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            // The shuffle button toggles between SEQUENTIAL and SHUFFLE and shows a toast naming
            // the new state.
            case R.id.indicator_shuffle:
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
            // toast for each step.
            case R.id.indicator_repeat:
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
     * Expanding the refresh item's action view shows the spinner; when the menu item does not
     * exist yet, the request is recorded so onCreateOptionsMenu can start it.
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
        startProgressWhenReady = false;
    }

    private void refreshUi() {
        // The seek bar is looked up on every call, which also restores the field onStop nulled.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Only a service playing this screen's playlist enables the bar; any other case shows
            // the idle state with no_track and 0:00.
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced from the service only when the title view is not
                    // cached or the status is empty or no_track, so an error or status text
                    // already shown is not overwritten.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitleText(audioService.getNowPlayingText());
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
                    // A duration of -1 means it is unknown and shows as "0:00".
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

                // Only user drags seek the service, and only while it plays this playlist;
                // programmatic progress updates are ignored.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (!fromUser || audioService == null) {
                            return;
                        }
                        if (isPlayingCurrentPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTimeText(TimeFormatter.format(progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }}
                );

                // audioService cannot be null here because this branch requires it.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitleText(getString(R.string.no_track));
                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The value travels as the MAX_AGE_MILLISECS extra of a LOAD request to the playlist
     * manager. Callers pass 0 or 86,400,000 ms, which is 24 × 60 × 60 ×
     * 1000, one day.
     */
    private void schedulePlaylistLoad(long maxAgeMillis) {
        // The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled in
        // PlaylistManagerReceiver.
        Intent loadIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_3c13b1fd23_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_3c13b1fd23_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_3c13b1fd23.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_3c13b1fd23_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_3c13b1fd23_playlist.json");
        // The manager reads the playlist from its static current slot, so it must be set before
        // the SAVE request starts.
        Audioplayer_1592590857_3c13b1fd23_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showingPause = false;
        // The pause button shows only when the state says playing and the service is playing this
        // playlist; in every other case the play button shows instead.
        if (isPlaying && isPlayingCurrentPlaylist()) {
            showingPause = true;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showingPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showingPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE keeps the current icon but tints it with the primary colour; SEQUENTIAL and any
     * other value reset the plain shuffle icon with the accent tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            switch (shuffleMode) {
                case SHUFFLE:
                    indicatorShuffle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorShuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorShuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            // OFF uses the plain icon with the accent tint, ONE_TRACK the repeat-one icon and
            // ALL_TRACKS the plain icon, both tinted with the primary colour.
            switch (repeatMode) {
                case OFF:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicatorRepeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    // The tint left on the icon is primaryColor, set by the call that follows.
                    indicatorRepeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicatorRepeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * A single Toast is reused, so repeated taps replace its text instead of queuing several
     * toasts.
     */
    private Toast toast = null;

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

    private void setTotalTimeText(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTrackTitleText(String text) {
        // statusText is updated even when the title view cannot be found, so the saved state still
        // holds the latest text.
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Resolves the cache file name through the cache service and checks that the file exists;
     * without the service or with an empty name it returns false.
     */
    private boolean isCachedFileExists(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    // Hands the newly loaded playlist to the audio service, keeping the track that is currently playing selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist; a service with no playlist simply
        // receives the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.isLoggingEnabled();

                // The comparison is with the activity's playlist field; when the service already
                // holds that instance, the current index is left as is.
                boolean sameInstance = audioPlaylist.isSameInstance(playlist);
                if (!sameInstance) {
                    // A service playing a different playlist is left untouched and does not
                    // receive the new one.
                    boolean samePlaylist = audioPlaylist.isSamePlaylist(newPlaylist);
                    if (!samePlaylist) {
                        return;
                    }
                    int newIndex = -1;
                    // The old index is kept when its item is still the service's current item;
                    // otherwise the current item is searched in the new list, first as an item and
                    // then by URI. Example: playing "b.mp3" at index 3, a new list with an item
                    // inserted before it yields index 4.
                    int currentIndex = audioPlaylist.getCurrentIndex();
                    if (currentIndex != -1) {
                        AudioItem oldItem = audioPlaylist.getItem(currentIndex);
                        if (AudioItem.areSame(oldItem, audioService.getCurrentItem())) {
                            newIndex = currentIndex;
                        }
                    }
                    if (newIndex == -1) {
                        AudioItem newItem = audioService.getCurrentItem();
                        if (newItem != null) {
                            newIndex = newPlaylist.indexOf(newItem);
                            if (newIndex == -1) {
                                String newUri = newItem.uri;
                                newIndex = newPlaylist.indexOfUri(newUri);
                            }
                        }
                    }
                    // An index that is not valid in the new list (such as -1 when nothing matched)
                    // leaves its current index unchanged.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }

                // The new playlist takes over the service's playback state before being handed to
                // the service with a start position of 0.
                newPlaylist.playerState = audioService.getState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    private static boolean progressTrackingEnabled() {
        return true;
    }

    private static boolean progressLoggingEnabled() {
        return false;
    }

    private static boolean nowPlayingTextEnabled() {
        return true;
    }

    private static boolean cacheEnabled() {
        return false;
    }
}
