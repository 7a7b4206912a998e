/*
 * Shows one playlist's tracks in a RecyclerView with player controls (play, pause, previous, next,
 * shuffle, repeat, seek bar) and drives the bound AudioService through explicit intents. The
 * playlist is either built at once from resource arrays or, when it is expandable, loaded,
 * expanded and saved by the playlist manager service, which answers with local broadcasts handled
 * by PlaylistManagerReceiver. onStart binds the audio and cache services and registers three local
 * receivers, and onStop undoes each of these steps, so the two methods must stay paired. Playback
 * state comes back through audioServiceConnection and AudioServiceReceiver, which reconcile the
 * service's playlist with this screen's playlist and may start auto-play. Long-press menu actions
 * set ringtones after a chain of permission checks, share text, download or delete cached tracks,
 * and load track metadata into dialogs.
 */
package com.ixlerel.dev423122.app794532;

import android.Manifest.permission;
import android.annotation.TargetApi;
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
 * Audio player screen: media player buttons and the list of tracks of a playlist.
 */

public class Audioplayer_1592590857_4a4f48cd65 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Intent extra holding a track index to play at once. onCreate reads it only when there is no
     * saved state and stores it in autoPlayTrack, where -1 means no track was asked for.
     */
    private static final String INTENT_EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";

    private static boolean firstLaunch = true;

    /**
     * Used to build the playlist id ("<prefix>/playlist_54"), the playlist file
     * "<prefix>_playlist.json" used by load, expand and save, and the cache file
     * "<prefix>_cache.dat".
     */
    private static final String FILENAME_PREFIX = "Audioplayer_1592590857_4a4f48cd65";
    /**
     * File name for getPrefs, which holds REPEAT_MODE and PLAYLIST_MODE. The list scroll state
     * goes to getPreferences instead, which is a different file owned by this activity.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.AudioActivity";

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Set only by onToolbarSwatchReady when it receives a real swatch (not -1); it becomes the
     * background of the music controls layout.
     */
    private int toolbarSwatchColor;

    /**
     * Specifies if the activity has a toolbar.
     */

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Delegates to the single static parentChecker shared by every instance of this screen.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * This activity's title.
     */

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_4a4f48cd65_activity_title);
    }

    /**
     * Name of the activity hierarchy in strings array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Specifies if the activity is a detail activity
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * This activity's content view.
     */

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The activity's type.
     */

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    private static AndromoActivity.ParentChecker parentChecker =
            new AndromoActivity.ParentChecker();

    /**
     * Obtained in onCreate before any receiver is registered. onStart registers and onStop
     * unregisters all three receivers through this same instance.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved in
     * instance state, and updateSeekBar and the state receivers compare it with the no_track
     * string to tell whether a real title is showing.
     */
    private String statusText;

    /**
     * The playlist shown in the list. onCreate builds it directly for non-expandable playlists,
     * the manager's LOADED and EXPANDED broadcasts replace it, and onServiceConnected swaps in the
     * service's own instance when the two are the same playlist.
     */
    private Playlist playlist;
    /**
     * Holds the result of bindService, so a failed bind leaves it false and the next onStart tries
     * again; onStop and the disconnect callback reset it.
     */
    private boolean cacheBound;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Taken from the binder in onServiceConnected and null until then, which is why every use
     * checks it first. It is cleared only in onDestroy, not on unbind.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheService audioCacheService;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * The pending pair holds which ACTION_* value and which track position wait for a permission;
     * -1 in either means nothing is pending. Every permission outcome (grant, denial, cancel)
     * resets both to -1.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionIndex = -1;
    /**
     * The ACTION_* values serve three purposes: they are the context menu group ids, the values
     * stored in pendingPermissionType, and the request codes passed to requestPermissions, so
     * onRequestPermissionsResult can switch on them directly.
     */
    private static final int ACTION_RINGTONE = 1;
    private static final int ACTION_NOTIFICATION = 2;
    private static final int ACTION_ALARM = 3;
    private static final int ACTION_SHARE = 4;
    /**
     * Replaced in applyThemeColors when a toolbar theme is found or an explicit title color is
     * given; accentColor tints the main controls and secondaryColor the shuffle and repeat
     * indicators in their inactive state.
     */
    private int accentColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * bindRequested stops onStart from binding again while an earlier bind has not connected yet;
     * serviceBound is set in onServiceConnected. onStop clears both after unbinding, so the next
     * onStart binds once more.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Each flag decides both whether its item is added in onCreateContextMenu and whether
     * onContextItemSelected acts on that item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    private boolean shareMenuEnabled = false;
    /**
     * Flipped on each blink tick; it decides whether the next tick shows or hides the elapsed
     * time.
     */
    private boolean timeLabelVisible = false;
    /**
     * Created while the activity is constructed, so it posts to the main thread; metadata results
     * and progress dialog removals go through it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int lastRotation = -1;

    /**
     * Called when the activity is first created. This is where you should do all of your normal
     * static set up: create views, bind data to lists, and so on. This method is passed a Bundle
     * object containing the activity's previous state, if that state was captured. Always followed
     * by onStart().
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Initialize activity.
        setToolbarTitle(R.string.Audioplayer_1592590857_4a4f48cd65_activity_title);

        // The player controls come from a separate layout inflated into the music_controls stub;
        // if inflation gives no view, the stub is hidden so it takes no space.
        ViewStub placeholder = (ViewStub) findViewById(R.id.music_controls);
        if (placeholder != null) {
            placeholder.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the ids from the inflated layout instead of replacing the root id.
            placeholder.setInflatedId(View.NO_ID);

            View inflatedView = placeholder.inflate();
            if (inflatedView == null) {
                placeholder.setVisibility(View.GONE);
            }
        }

        // Play and pause are cached in fields because updatePlayPauseButtons toggles them often;
        // each button that exists sends its clicks to onClick.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        // Previous, next, shuffle and repeat are not cached; updateShuffleIndicator and
        // updateRepeatIndicator look their views up again each time.
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null)
            button.setOnClickListener(this);

        // The recycler view must exist in audio_main, since it is used without a null check here.
        // setHasFixedSize tells RecyclerView that changes to the items do not change its own size.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // rotated turns true when the restored state shows the track info dialog or had a metadata
        // load in progress. It then makes the expandable branch below load the saved playlist with
        // a max age of 0 instead of 24 hours.
        boolean rotated = false;
        if (savedInstanceState != null) {
            // The chained assignment sets both showingTrackInfo and rotated from the same saved
            // flag.
            rotated = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Key names here must match those written in onSaveInstanceState, including
            // "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // The item whose metadata was being fetched. When the progress dialog is restored,
            // onPrepareDialog for dialog 3 starts loading from this item again.
            pendingAudioItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingAudioItem != null)
                rotated = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is shown at once; updateSeekBar later keeps it unless it is the
            // no_track text.
            if (statusText != null)
                setTrackTitle(statusText);

            // These flags restore the refresh progress state and whether the playlist is managed
            // by the playlist manager.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent startingIntent = getIntent();
        boolean fromNotification = false;
        if (startingIntent != null) {
            // The extra is read only on a fresh creation; a recreated activity gets -1, so a
            // rotation does not restart the requested track.
            autoPlayTrack = savedInstanceState == null ? startingIntent.getIntExtra(INTENT_EXTRA_AUTO_PLAY_TRACK, -1) : -1;
            fromNotification = startingIntent.getBooleanExtra("fromNotification", false);
        }

        // Auto-play of the first track is armed only for a fresh start that did not come from the
        // notification. For example, a launch from the home screen arms it, while opening from the
        // playback notification or after a rotation does not.
        autoPlayOnStart = (savedInstanceState == null && !fromNotification);

        // If the manager is already loading, its broadcast will deliver the playlist, so the
        // playlist is neither loaded nor built here.
        if (!Audioplayer_1592590857_4a4f48cd65_PlaylistManager.isLoading(this)) {
            // Playlist.isExpandable decides from the track type and file arrays whether the
            // manager must build this playlist.
            playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_4a4f48cd65_track_types,
                        R.array.Audioplayer_1592590857_4a4f48cd65_track_files);

            if (playlistExpandable) {
                // Let the playlist manager load the playlist.
                needRefreshAction = true;
                // needRefreshAction keeps the refresh item in the options menu. The max age is in
                // milliseconds: 0 after a restore, otherwise 86400000 (24 hours). The result
                // arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
                loadPlaylistService(showingTrackInfo || rotated ? 0L : 86400000L);
            }
            else {
                // Non-expandable path: the playlist is built at once from the four resource arrays
                // with the same id that expandPlaylist uses, and with the saved shuffle and repeat
                // modes, then shown.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = FILENAME_PREFIX + "/playlist_54";
                expander = expander
                        .addTracks(this,
                        R.array.Audioplayer_1592590857_4a4f48cd65_track_files,
                        R.array.Audioplayer_1592590857_4a4f48cd65_track_titles,
                        R.array.Audioplayer_1592590857_4a4f48cd65_track_descriptions,
                        R.array.Audioplayer_1592590857_4a4f48cd65_track_types
                        );
                expander.loadMode = Playlist.LoadMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();

                expander.creatorId = getClass().getName();

                // build() happens before refreshPlaylistAdapter, because the adapter and the
                // auto-play check read the playlist field.
                playlist = expander.build();
                refreshPlaylistAdapter();
            }
        }
        else {
            // While a load is running, expandability is recomputed only on a fresh start; after a
            // restore the saved flags are kept.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_4a4f48cd65_track_types,
                        R.array.Audioplayer_1592590857_4a4f48cd65_track_files);
            }
            if (Audioplayer_1592590857_4a4f48cd65_PlaylistManager.isExpanding(this)) {
                // If the menu does not exist yet, showRefreshAction only sets
                // startProgressWhenReady, and onCreateOptionsMenu starts the progress later.
                showRefreshAction();
            }
        }

        // Hardware volume keys on this screen change the music stream volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();

        // Passing -1 asks applyThemeColors to take the title color from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Colors the controls. A titleTextColor of -1 means "use the toolbar theme's primary color";
     * any other value is used as it is. The accent tints play, pause, previous, next, the title
     * and both time labels. The secondary color, derived from the theme with the accent as its
     * argument, tints shuffle and repeat. With -1 and no toolbar theme, accentColor keeps its
     * previous value.
     */
    private void applyThemeColors(int titleTextColor) {
        // Title text color comes from the toolbar theme unless one is given.
        if (titleTextColor == -1) {
            int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                accentColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, theme));
            }
        }
        else {
            accentColor = titleTextColor;
        }

        // Subtitle text color comes from the toolbar theme too.
        secondaryColor = accentColor;
        // secondaryColor falls back to the accent and is replaced only when a toolbar theme
        // resolves.
        int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, theme), accentColor);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        // SRC_IN keeps the icon's shape and paints its opaque pixels with the given color; each
        // view is looked up again and skipped if the layout lacks it.
        if (play != null)
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null)
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        TextView track = (TextView) findViewById(R.id.track_title);
        if (track != null)
            track.setTextColor(accentColor);

        TextView time = (TextView) findViewById(R.id.time_current);
        if (time != null)
            time.setTextColor(accentColor);

        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null)
            prev.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null)
            next.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null)
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null)
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        TextView duration = (TextView) findViewById(R.id.time_total);
        if (duration != null)
            duration.setTextColor(accentColor);
    }

    /**
     * This activity could be set according to a toolbar color
     * result created after an image has been loaded.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int titleTextColor) {
        // A swatch of -1 means none was produced, so the background stays as it is; the colors are
        // reapplied either way, and a title color of -1 falls back to the theme.
        if (swatchColor != -1) {
            toolbarSwatchColor = swatchColor;

            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null)
                controls.setBackgroundColor(toolbarSwatchColor);
        }

        applyThemeColors(titleTextColor);
    }

    /**
     * Binds to the audio service and registers the broadcast receivers.
     */

    @Override
    public void onStart() {
        super.onStart();

        // The player type is read from preferences again on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the service.
        if (!serviceBound && !bindRequested) {
            // bindRequested is set before bindService so another onStart, or playTrack, cannot
            // bind a second time before onServiceConnected runs.
            bindRequested = true;
            // Build the intent explicitly by service class name to ensure no other service will be resolved for the intent.
            Intent serviceIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if it is not running. The connection callback
            // arrives later, so work that needs the service happens in onServiceConnected, not
            // here.
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound) {
            // A false result leaves cacheBound false, and context actions then fall back to
            // startService intents for the cache service.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // The receivers are created only when null, and onStop sets them back to null, so each
            // start registers each receiver once. The five actions cover state, title, position,
            // track and error updates from the audio service.
            IntentFilter audio_action_filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            audio_action_filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audio_action_filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            audio_action_filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            audio_action_filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            audio_action_filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, audio_action_filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter setRingtone_action_filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            setRingtone_action_filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            setRingtone_action_filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                broadcastManager.registerReceiver(setRingtoneReceiver, setRingtone_action_filter);
        }

        if (playlistManagerReceiver == null) {
            // Covers every result the playlist manager reports: loaded, not loaded, saved,
            // expanded and error.
            IntentFilter playlist_action_filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlist_action_filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlist_action_filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlist_action_filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlist_action_filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.broadcast.ERROR");
            playlist_action_filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                broadcastManager.registerReceiver(playlistManagerReceiver, playlist_action_filter);
        }

        // Update the UI.
        updateSeekBar();
    }

    /**
     * Invoked after onStart() if the activity has previously been stopped and is being restarted. So this is not invoked on start.
     */

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only manager-backed playlists are refreshed on restart. An EXPANDED status starts a new
        // expansion and stops here; a SAVED status reloads the file if it is at most 24 hours old;
        // any other status does nothing.
        if (playlistExpandable) {
            AdManager.refresh();

            PlaylistStatus status = Audioplayer_1592590857_4a4f48cd65_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }

            if (status == PlaylistStatus.SAVED) {
                loadPlaylistService(86400000L);
            }
        }
    }

    /**
     * Called when the activity is ready to resume.
     */

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called before returning to the previous activity.
     */

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Invoked at the start of so-called user-leave behavior, such as when the user presses the Home key. When this is invoked, user interaction is leaving the activity, which is about to go into the background.
     */

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Called when the activity's user interaction ends, such as when another activity returns to the foreground.
     */

    @Override
    public void onPause() {
        super.onPause();

        // Stores the list scroll position and the playlist's player state and current index before
        // the screen goes away.
        saveListState();

        // Cleared on every pause; onRetainCustomNonConfigurationInstance sets it again when the
        // activity is kept across a configuration change.
        retainedInstance = false;
    }

    /**
     * This activity could load its ad delayed after
     * app start.
     */

    @Override
    public void onDelayedAdLoad() {
        // Loads the content ad into the same layout that onCreate used, once the delayed ad load
        // is ready.
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);
    }

    /**
     * Called when the activity is stopped. Invoked after onPause().
     */

    @Override
    public void onStop() {
        super.onStop();

        // The playlist is saved only for manager-backed playlists and only when the manager is
        // idle, so a save is not queued while a load or expansion is still running.
        if (playlistExpandable && !Audioplayer_1592590857_4a4f48cd65_PlaylistManager.isBusy(this))
            savePlaylistService();

        // Cancel the current cache sync task.
        if (cacheSyncTask != null) {
            // cancel(true) also interrupts the background thread if the task is running.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind from the service.
        if (serviceBound) {
            // Unbinding resets both bind flags so the next onStart binds again; the audioService
            // reference stays until onDestroy.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBound) {
            // Clearing audioCacheService makes the context actions use startService intents until
            // the cache service is bound again.
            unbindService(cacheServiceConnection);
            cacheBound = false;
            audioCacheService = null;
        }

        // Each receiver is unregistered and set to null, which is what lets onStart register it
        // again.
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

        // Clear members that can cause leaked views
        trackTitleView = null;
        // updateSeekBar looks the seek bar up again, and progressUpdater stops reposting once this
        // is null.
        seekBar = null;

        // Collapses the refresh progress and clears startProgressWhenReady, so a return to the
        // screen does not show stale progress.
        hideRefreshAction();
    }

    /**
     * Invoked when the activity finishes.
     */
    @Override
    public void onDestroy() {
        // Cancel current metadata task.
        if (metadataLoader != null) {
            // A running metadata task is cancelled so its result does not reach a finished
            // activity.
            metadataLoader.cancel(true);
            metadataLoader = null;
        }

        pendingAudioItem = null;

        // Clear activity's current instance.
        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that this instance is being kept across a configuration change.
        retainedInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only when a load is pending; otherwise onCreate reads null and does not restart
        // loading.
        if (pendingAudioItem != null)
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll position is read from the live dialog only while it is showing; otherwise the
        // key is not written and onCreate restores 0.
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
     * needRefreshAction decides whether the options menu keeps the refresh item.
     * startProgressWhenReady records that showRefreshAction was called before that item existed.
     */
    private boolean needRefreshAction;
    private boolean startProgressWhenReady;
    private boolean retainedInstance;

    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when the item is
     * removed.
     */
    private MenuItem refreshMenuItem;

    /**
     * Create this screen's menu and menu items.
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();

        // Build the menu from a resource XML file:
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share item is shown as an action with an icon when enabled; otherwise it is removed
        // from the menu.
        if (shareMenuEnabled) {
            // Set menu icons:
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only for manager-backed playlists; progress asked for earlier
        // is started now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshAction();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The three-argument super call is the base activity's own menu hook.
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
    * Update this screen's menu before showing
    * it to the user.
    */

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleSubMenu = item.getSubMenu();
            if (shuffleSubMenu != null) {
                // Any shuffle mode other than SEQUENTIAL checks the "on" item.
                final MenuItem checkedShuffleItem = shuffleSubMenu.findItem(
                        getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedShuffleItem != null)
                    checkedShuffleItem.setChecked(true);
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeatSubMenu = item.getSubMenu();
            if (repeatSubMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int checkedRepeatItemId;

                // Unknown repeat modes fall into the default label and check the "off" item.
                switch (repeatMode) {
                    default:
                    case OFF:
                        checkedRepeatItemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        checkedRepeatItemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        checkedRepeatItemId = R.id.repeat_mode_all;
                        break;
                }

                final MenuItem checkedRepeatItem = repeatSubMenu.findItem(checkedRepeatItemId);
                if (checkedRepeatItem != null)
                    checkedRepeatItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Implement this screen's menu actions.
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent intent;

        switch (item.getItemId()) {
            case R.id.repeat_mode_off:
                // Repeat choices count as handled only when a playlist exists; otherwise handled
                // stays false and the item goes to super.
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
                // Shuffle choices apply even without a playlist; they leave handled false, so
                // super.onOptionsItemSelected also receives them.
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.stop:
                // Stop goes to the service's own stop action and counts as handled even when no
                // service is bound.
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.share:
                // The share text is chosen in order: first the service's now-playing text
                // (skipping the no_track placeholder), with the stream URI added for a stream;
                // otherwise the playlist's current item; otherwise the default text. For example,
                // a service text "Song A" on a stream item gives the listening_to string for "Song
                // A", a space, then the item's URI.
                String chosenText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String name = audioService.getNowPlayingText();
                    if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
                        chosenText = getString(R.string.listening_to, name);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isStream()) {
                        if (chosenText.length() > 0) chosenText = chosenText + " ";
                        chosenText = chosenText + currentItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    chosenText = buildNowPlayingText(playlist.getCurrentItem());
                }
                // If neither gave text, a default share text is used; defaultArtId is passed to it.
                if (chosenText.length() == 0)
                    chosenText = getString(R.string.listening_to,
                            AppLabels.getLabel(this, defaultArtId));

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, chosenText);
                startActivity(intent);
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first because expandPlaylist replaces the playlist
                // when the EXPANDED broadcast arrives, and refreshPlaylistAdapter then restores
                // the saved position.
                saveListState();
                expandPlaylist();

                // Analytics:
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent(
                    "Audio",
                    "Refresh",
                    "Audioplayer_1592590857_4a4f48cd65");

                handled = true;
                break;

            case R.id.goto_current_track:
                // No jump is made; the item only shows the no_current_track message.
                Toast.makeText(this, getString(R.string.no_current_track), Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True only when the service is bound and plays a playlist equal to this screen's playlist by
     * isSamePlaylist. Seeking, previous and next routing, and every AudioServiceReceiver update
     * depend on it.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Each item added here stores the track position as its item id and the action as its group
     * id, which is how onContextItemSelected recovers both. Group 6, track info, is added only
     * when the item itself is not null.
     */
    @Override
    public final void onCreateContextMenu(final ContextMenu menu, final int position) {
        // We have valid index for the items list:
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone choice also needs telephony support, checked by hasPhoneService.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(ACTION_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(ACTION_NOTIFICATION, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(ACTION_ALARM, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(ACTION_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Handles context item clicks.
     */

    @Override
    public boolean onContextItemSelected(MenuItem menuItem){
        boolean handled = false;
        // The item id is the track position set in onCreateContextMenu; the group id, read below,
        // selects the action.
        int position = menuItem.getItemId();
        if(position != -1) {
            Intent intent;

            final int groupId = menuItem.getGroupId();
            switch (groupId) {
                // Ringtone, notification and alarm share one chain: if writing system settings is
                // already allowed, check storage permission next; otherwise ask for write settings
                // first. Both paths record the action and position for later.
                case ACTION_RINGTONE:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            ensureStoragePermission(ACTION_RINGTONE, position);
                        }
                        else {
                            requestWriteSettings(ACTION_RINGTONE, position);
                        }
                    }
                    break;

                case ACTION_NOTIFICATION:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            ensureStoragePermission(ACTION_NOTIFICATION, position);
                        }
                        else {
                            requestWriteSettings(ACTION_NOTIFICATION, position);
                        }
                    }
                    break;

                case ACTION_ALARM:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            ensureStoragePermission(ACTION_ALARM, position);
                        }
                        else {
                            requestWriteSettings(ACTION_ALARM, position);
                        }
                    }
                    break;

                case ACTION_SHARE:
                    // Shares the chosen item's text; a missing item or a missing playlist shows an
                    // error toast and starts nothing.
                    if (shareEnabled) {
                        String msg = "";
                        intent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(position);
                            if (item != null) {
                                msg = buildNowPlayingText(item);
                                if (msg.length() == 0)
                                    msg = getString(R.string.listening_to,
                                            AppLabels.getLabel(this,
                                                    defaultArtId));

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, msg);
                            }
                            else {
                                msg = getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            msg = getString(R.string.error_no_playlist);
                            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null)
                            startActivity(intent);
                    }
                    break;

                // Group 6, track info, stores the item and shows progress dialog 3;
                // onPrepareDialog then starts the metadata load for it.
                case 6: // Track info
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            pendingAudioItem = item;
                            showDialog(3);
                        }
                    }
                    break;

                // Group 11 downloads a track and then plays it. A PLAY intent for the AudioService
                // (track index, player type, playlist id, manager broadcast prefix, title, and a
                // PendingIntent that reloads the playlist) is wrapped in a PendingIntent that the
                // cache service fires after the download.
                case 11: // Download track
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            // Live streams and non-downloadable tracks are ignored.
                            if (!item.isDownloadable() || item.type.isLive())
                                return true;

                            // Each PendingIntent here gets its own request code from
                            // RequestCodes.next, so the play PendingIntent and the playlist-load
                            // PendingIntent stay separate.
                            int requestCode = RequestCodes.next();

                            // Build the intent explicitly by service class name to ensure no other service will be resolved for the intent.
                            final Playlist currentPlaylist = playlist;
                            final String itemTitle = item.title;
                            final Intent serviceIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                            serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                            serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

                            if (currentPlaylist != null)
                                serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", currentPlaylist.id);

                            serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1592590857_4a4f48cd65_PlaylistManager.getBroadcastPrefix());
                            if (itemTitle != null && !itemTitle.isEmpty())
                                serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", itemTitle);

                            Intent playlistLoadIntent = Audioplayer_1592590857_4a4f48cd65_PlaylistManager.createLoadIntent(this, FILENAME_PREFIX + "_playlist.json");
                            serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));

                            // The audio cache service plays the track through this pending intent once the download completes.
                            PendingIntent resultPendingIntent = PendingIntent.getService(this, requestCode, serviceIntent, 0 /* Flags */ );

                            // With a bound cache service the download is queued directly;
                            // otherwise the cache service is started with a DOWNLOAD intent
                            // carrying the URI, autoplay true and the same PendingIntent.
                            if (resultPendingIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.enqueueDownload(item.uri, false, true, resultPendingIntent);
                                }
                                else {
                                    intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", resultPendingIntent);
                                    startService(intent);
                                }

                                // Analytics:
                                buildEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent(
                                        "Audio",
                                        "Play",
                                        "Audioplayer_1592590857_4a4f48cd65");
                            } else {
                                Toast.makeText(this, getString(R.string.error_unable_to_start_audio_service), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;

                // Group 12 uses the same filter as group 11, but only downloads: either a direct
                // call, or a DOWNLOAD intent with AUTOPLAY false.
                case 12: // Download track without playing it
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            // Live streams and non-downloadable tracks are ignored.
                            if (!item.isDownloadable() || item.type.isLive())
                                return true;

                            if (audioCacheService != null) {
                                audioCacheService.download(item.uri);
                            }
                            else {
                                intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Group 13 works only while the cache service is bound; unlike group 19, it has no
                // intent fallback.
                case 13: // Remove cached track from cache
                    if (playlist != null) {
                        // Only proceed when audio cache service is bound.
                        if (audioCacheService != null) {
                            AudioItem item = playlist.getItem(position);
                            if (item != null) {
                                audioCacheService.deleteCached(item.uri);
                            }
                        }
                    }
                    break;

                // Groups 15 and 14 both play the track through playTrack and log a Play event.
                case 15: // Play cached track
                    playTrack(position);

                    // Analytics:
                    buildEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent(
                            "Audio",
                            "Play",
                            "Audioplayer_1592590857_4a4f48cd65");
                    break;

                case 14: // Stream track
                    playTrack(position);

                    // Analytics:
                    buildEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent(
                            "Audio",
                            "Play",
                            "Audioplayer_1592590857_4a4f48cd65");
                    break;

                // Pause and stop (groups 16 and 17) act only when the service plays this playlist
                // and the long-pressed row is its current track; otherwise nothing is sent.
                case 16: // Pause track
                    if (audioService != null) {
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            // Reset the service's track index and auto-start flag.
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);

                            // Build an intent explicitly by service class name to ensure no other service will be resolved for the intent.
                            final Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;

                case 17: // Stop track
                    if (audioService != null) {
                        if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            // Reset the service's track index and auto-start flag.
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);

                            // Build an intent explicitly by service class name to ensure no other service will be resolved for the intent.
                            final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;

                // Group 18 resets the saved playback position. If the service plays this track, it
                // is rewound to 0 and its cached progress is zeroed; otherwise only the cached
                // progress is zeroed, which needs the cache service. Without an audio service
                // nothing happens, even if the cache is bound. The list is redrawn only when
                // something changed.
                case 18: // Reset the cached position of a track
                    boolean updateRequired = false;

                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            // The service plays this track: rewind it first.
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }

                            updateRequired = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);

                            updateRequired = true;
                        }

                        if (updateRequired) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // Group 19 deletes the cached file, directly while the cache service is bound,
                // otherwise through a DELETE intent.
                case 19: // Delete track
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(item.uri);
                            }
                            else {
                                intent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups go straight to super without marking the selection handled.
                    return super.onContextItemSelected(menuItem);
            }

            // Any matched group counts as handled, even when its guard let it do nothing.
            handled = true;
        }

        return handled || super.onContextItemSelected(menuItem);
    }

    /**
     * Background pass that reconciles the cache service's entries with the local files and the
     * current playback. It returns true when any entry changed, and onPostExecute then redraws the
     * list. The player field must be set before execute, because doInBackground reads the
     * activity's playlist and services through it.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
        Audioplayer_1592590857_4a4f48cd65 player;

        @Override
        protected final Boolean doInBackground(Object[] params) {
            boolean changed = false;

            Playlist currentPlaylist = player.playlist;
            AudioCacheService cacheService = player.audioCacheService;
            // Without a playlist or a bound cache service the pass does nothing and reports no
            // change.
            if (currentPlaylist == null || cacheService == null) {
                return changed;
            }

            // Both cache settings are read once per pass, so a setting changed during the pass
            // applies only to the next one.
            boolean cachePlaybackEnabled = CacheSettings.isEnabled();
            boolean cacheQueued = CacheSettings.isAutoDownloadEnabled();

            // With a bound audio service the pass also marks the entry of the playing track;
            // without one, only the file checks below run.
            if (player.audioService != null) {
                boolean playingThisPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                // For a playlist the service is not playing, an empty item is used as the
                // now-playing item in the comparisons below.
                final AudioItem nowPlayingItem = playingThisPlaylist
                        ? player.audioService.getCurrentItem()
                        : AudioItem.empty();

                int len = player.playlist.size();
                for (int i = 0; i < len; i++) {
                    // Check for cancellation.
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem audioItem = player.playlist.getItem(i);
                    if (audioItem == null) {
                        continue;
                    }

                    String fromUri = audioItem.uri;
                    boolean sameAsItem = audioItem.isSameTrack(nowPlayingItem);

                    // If the item exists in the cache, then do something with it as per its state:
                    if (cacheService.isInMap(fromUri)) {
                        final CacheItem cacheItem = cacheService.getItem(fromUri);

                        // Check for forced caching:
                        if (cacheItem.partial) {
                            // Update the state from the actual local file status:
                            boolean localFileValid = cachePlaybackEnabled &&
                                    player.isCachedFileAvailable(cacheItem.fileName);
                            if (!localFileValid) {
                                cacheService.setFlag(fromUri, false);
                                changed = true;
                            }
                        }
                        else {
                            // A downloaded entry gets its flag set when the file is usable;
                            // otherwise it drops back to NONE. Both outcomes count as a change.
                            if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean localFileValid =
                                        cachePlaybackEnabled &&
                                        player.isCachedFileAvailable(cacheItem.fileName);
                                if (localFileValid) {
                                    cacheService.setFlag(fromUri, true);
                                }
                                else {
                                    cacheService.setState(fromUri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }

                        // Check for queued cache:
                        final CacheItem.CacheState cacheItemState = cacheItem.state;
                        // Queued entries are downloaded only when auto-download is on and the
                        // track is downloadable and not live.
                        if (cacheQueued && cacheItemState == CacheItem.CacheState.QUEUED) {
                            if (audioItem.isDownloadable() && !audioItem.type.isLive()) {
                                cacheService.download(audioItem.uri);
                            }
                        }
                        else if (cacheItemState == CacheItem.CacheState.PLAYING || cacheItemState == CacheItem.CacheState.STREAMING) {
                            // Stop if current playing tracks do not match:
                            if (!playingThisPlaylist || !sameAsItem) {
                                cacheService.setState(fromUri, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }

                    // Is it the one that's playing now?
                    if (playingThisPlaylist && sameAsItem) {
                        // Check for active playback:
                        if (player.audioService.isPlaying()) {
                            if (player.audioService.isStreaming()) {
                                cacheService.setState(fromUri, CacheItem.CacheState.STREAMING);
                            }
                            else {
                                cacheService.setState(fromUri, CacheItem.CacheState.PLAYING);
                            }
                            changed = true;
                        }
                        // Check for paused playback:
                        else if (player.audioService.isPaused()) {
                            cacheService.setState(fromUri, CacheItem.CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
            else {
                // Same file checks as above, without any playback states, because no audio service
                // is bound.
                int len = player.playlist.size();
                for (int i = 0; i < len; i++) {
                    if (isCancelled()) break;

                    AudioItem audioItem = player.playlist.getItem(i);
                    if (audioItem == null) continue;

                    String fromUri = audioItem.uri;

                    // If the item exists in the cache, then do something with it as per its state:
                    if (cacheService.isInMap(fromUri)) {
                        final CacheItem cacheItem = cacheService.getItem(fromUri);

                        // Check for forced caching:
                        if (cacheItem.partial) {
                            boolean localFileValid = cachePlaybackEnabled &&
                                    player.isCachedFileAvailable(cacheItem.fileName);
                            if (!localFileValid) {
                                cacheService.setFlag(fromUri, false);
                                changed = true;
                            }
                        }
                        else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            boolean localFileValid =
                                    cachePlaybackEnabled &&
                                    player.isCachedFileAvailable(cacheItem.fileName);
                            if (localFileValid) {
                                cacheService.setFlag(fromUri, true);
                            }
                            else {
                                cacheService.setState(fromUri, CacheItem.CacheState.NONE);
                            }
                            changed = true;
                        }
                    }
                }
            }

            return changed;
        }

        @Override
        protected final void onPostExecute(Boolean changed) {
            // Results from a cancelled task are dropped; the list is redrawn only on a change and
            // only while the view exists.
            if (!isCancelled()) {
                if (changed && player.recyclerView != null) {
                    RecyclerView.Adapter adapter = player.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /** Handle list item clicks: */

    @Override
    public final void onItemClick(final int position) {
        // Negative positions such as RecyclerView.NO_POSITION (-1) are ignored.
        if (position < 0)
            return;

        playTrack(position);

        // Analytics:
        buildEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent(
                "Audio",
                "Play",
                "Audioplayer_1592590857_4a4f48cd65");
    }

    /**
     * Moves the playlist's current index to the position, then plays the adapter's item at that
     * position. With a bound service, the service gets this playlist, its start position and
     * keep-position flag are reset, and a PLAY intent with the index is sent. Without an audio
     * service nothing is sent.
     */
    private void playTrack(final int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem audioItem = (adapter != null ? adapter.getItem(position) : null);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);

                // Reset the service's track index and auto-start flag.
                audioService.startPosition = 0;
                audioService.setKeepPosition(false);

                // Build an intent explicitly by service class name to ensure no other service will be resolved for the intent.
                final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                startService(serviceIntent);

                // Let the title view be looked up again.
                trackTitleView = null;

                // If the service is not bound, binding with the same play intent arms
                // onServiceConnected. If it is bound, updateSeekBar runs now, and because
                // trackTitleView was just cleared it replaces the title with the service's
                // now-playing text.
                if (!serviceBound)
                {
                    bindRequested = true;
                    bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else
                    updateSeekBar();
            }
        }
    }

    /**
     * The first call creates the adapter; later calls only give it the new playlist, so the views
     * already in the list are reused.
     */
    private void refreshPlaylistAdapter() {
        // Load and set list UI.
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_4a4f48cd65));
        }
        else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null)
                playlistAdapter.setPlaylist(playlist);
        }

        // Restore the list's scroll state.
        restoreListScroll();

        // Start the first track.
        if (playlist != null && audioService != null) {
            // Auto-play happens only once both the playlist and the service exist; until the
            // service connects, onServiceConnected makes the same decision. autoPlayTrack is
            // consumed either way. For example, a stopped service with autoPlayTrack 3 plays track
            // 3, while a service paused on the same playlist plays nothing and the request is
            // still dropped.
            if (autoPlayTrack >= 0) {
                boolean matched = playlist.isSamePlaylist(audioService.getPlaylist());
                // The && binds tighter than ||, so this reads "stopped, preparing, or (paused and
                // not this playlist)". A service that is stopped or preparing always gets the
                // auto-play track, even for an equal playlist.
                if (audioService.isStopped() || audioService.isPreparing() || audioService.isPaused() && !matched) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else if (autoPlayOnStart) {
                boolean matched = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPreparing() || audioService.isPaused() && !matched) {
                    playTrack(0);
                }
            }
            else {
                // With nothing armed, autoPlayOnStart is already false, so returning early skips
                // only a redundant reset.
                return;
            }

            autoPlayOnStart = false;
        }
    }

    /**
     * Reads the position stored by saveListState from this activity's own preferences; 0 (the top)
     * when nothing was stored.
     */
    private void restoreListScroll() {
        // Move to what's saved in shared preferences if any.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListState() {
        if (layoutManager != null) {
            // The first fully visible row is stored, so a row that was only partly on screen is
            // not restored as the top.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION means no row is fully visible, for example an empty list, so 0 is stored.
            if (listIndex == RecyclerView.NO_POSITION)
                listIndex = 0;

            // Save the current list scroll position:
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);

                    // Save the playlist's playback state.
                    if (playlist != null) {
                        // Player state is stored by enum name, together with the current track
                        // index, which can be -1.
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    // commit writes at once on this thread; its success result is not checked.
                    editor.commit();
                }
            }
        }
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and to the screen's playlist, redraws the indicator, and
     * persists the mode as REPEAT_MODE. The toast appears only for a non-empty msg, so menu
     * choices (which pass null) stay silent while the button cycle announces each change.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Sets the screen playlist's mode and reshuffles it when SHUFFLE is chosen. The service's
     * playlist gets the same mode but is reshuffled only when there is no screen playlist or
     * hasSameOrder reports a different order from the screen playlist that was just shuffled. The
     * mode is persisted as PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String msg) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // Shuffle only if the playlist being played is different than the one on the UI.
                boolean differ = (playlist == null || !servicePlaylist.hasSameOrder(playlist));
                if (differ) {
                    servicePlaylist.shuffle();
                }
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

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * The saved preference wins. loadSavedRepeatMode defaults to OFF when nothing was stored, so
     * the playlist and service fallbacks are reached only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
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
     * Same order as getRepeatMode: the saved preference, which defaults to SEQUENTIAL, then the
     * playlist, then the service.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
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

    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        // valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name;
        // only setRepeatMode writes this key.
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
                Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * With the refresh item present, expanding its action view shows the progress at once;
     * otherwise the flag makes onCreateOptionsMenu start it when the menu is built.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
            return;
        }

        startProgressWhenReady = true;
    }

    private void hideRefreshAction() {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);

        startProgressWhenReady = false;
    }

    /**
     * Brings the seek bar, times, title and buttons in line with the service. When no service is
     * bound or it plays another playlist, everything shows the idle state and blinking stops.
     * Otherwise the bar spans the track duration, shows the current position, installs the seek
     * listener, and starts one-second progress updates while playing.
     */
    private void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null)
            return;

        if (audioService == null || !isPlayingThisPlaylist()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            showTimeText();

            // The list is redrawn in the idle case too, so rows drop any playing marks.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            return;
        }

        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
            // The bar's maximum is the duration reported by the service, so progress values are
            // positions in the same unit.
            seekBar.setMax(audioService.getDuration());

            // Keep the current title unless none has been shown yet.
            if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                setTrackTitle(audioService.getNowPlayingText());

            int seekPosition = audioService.getPosition();
            // A position of -1 means the service has none; the bar and label then show 0 and
            // "0:00".
            if (seekPosition != -1) {
                seekBar.setProgress(seekPosition);
                setCurrentTime(TimeFormatter.format(seekPosition));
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

            if (audioService.isPlaying()) {
                // The first progress tick is posted on the seek bar; progressUpdater then reposts
                // itself every 1000 ms while playback continues.
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
        else {
            seekBar.setProgress(0);
        }

        // The listener is replaced on each call. Only drags by the user seek, and only when this
        // screen's playlist is playing; the time label follows the drag in either case.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && audioService != null) {
                    // Seek only if the playlist being played is the same as the one on the UI.
                    if (isPlayingThisPlaylist()) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTime(TimeFormatter.format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // audioService is known to be non-null here because the idle branch returned earlier.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Exactly one of play and pause is visible at a time; pause shows only while this screen's own
     * playlist is playing.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Only a playback of this screen's playlist shows the pause button.
        playing = playing && isPlayingThisPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SEQUENTIAL and unknown modes show the plain shuffle icon in the secondary color; SHUFFLE
     * keeps the current drawable and tints it with the accent.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffle == null)
            return;
        switch (shuffleMode) {
            case SEQUENTIAL:
                shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;

            case SHUFFLE:
                shuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;

            default:
                shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon. OFF and ALL_TRACKS share the repeat icon and
     * differ only by tint, secondary for OFF and accent for ALL_TRACKS.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat == null)
            return;
        switch (repeatMode) {
            case OFF:
                repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;

            case ONE_TRACK:
                repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                repeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;

            case ALL_TRACKS:
                repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                repeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;

            default:
                repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Both indicators follow the saved modes, the same source used when building menus and
     * playlists.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * A single Toast is created on first use and reused; each call only changes its text before
     * showing it.
     */
    private Toast toast = null;
    @SuppressWarnings("deprecation")
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Looks the view up only on first use; if the layout lacks it, the text is dropped.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    /**
     * statusText is updated even when no title view is found, so saved state and the title checks
     * still see the latest text.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    // Blinks the elapsed time while playback is paused.
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick flips the elapsed time between visible and invisible; nothing happens
            // until currentTimeView has been looked up by setCurrentTime.
            if (currentTimeView != null) {
                if (timeLabelVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                timeLabelVisible = !timeLabelVisible;
            }
        }
    });

    /**
     * Stops blinking and leaves the elapsed time visible; it does nothing until the time view has
     * been looked up.
     */
    private void showTimeText() {
        if (blinkTimer != null) {
            if (currentTimeView != null) {
                blinkTimer.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startBlinking() {
        if (blinkTimer != null)
            blinkTimer.start();
    }

    /**
     * Used for the Stopped state: the bar goes back to 0 and the elapsed time to "0:00".
     */
    private void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * False when the cache service is not bound or the path is null or empty; otherwise true only
     * when a file exists at the service's local path for that name.
     */
    private boolean isCachedFileAvailable(String path) {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getLocalPath(path)).exists();
    }

    /**
     * Hands this screen's playlist to the audio service, keeping the current track when
     * the service already plays an equal playlist.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // The service's playlist is compared with the playlist field, not with
                // newPlaylist; both callers assign newPlaylist to that field just before calling.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // A service playing an unrelated playlist keeps it, and newPlaylist is not
                    // handed over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // The service's index is trusted only when it points at the item the service
                    // is playing; otherwise the item is searched in newPlaylist, first as an item
                    // and then by URI. For example, a service index of -1 with the playing item at
                    // row 2 of the new list gives index 2.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new playlist takes over the service's player state, so the list shows the
                // same playing or paused state.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        /**
         * Called when the connection with the service is established.
         */
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // Get the service object.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();

            serviceBound = true;

            // Update the UI.
            updateSeekBar();

            // Blink the elapsed time while paused.
            if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            // When the service holds a non-empty playlist equal to this one, the screen adopts the
            // service's instance, so both share the current index and shuffle order. A service
            // with no or an empty playlist receives this screen's playlist. A service playing
            // another playlist is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;

                        // Reset the service's track index and auto-start flag.
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        // Show the service's playlist in the list:
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);

                    // Reset the service's track index and auto-start flag.
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                }

                // Same rule as in refreshPlaylistAdapter: play when the service is stopped or
                // preparing, or paused on another playlist. Both auto-play flags are consumed here
                // whether or not a track starts.
                boolean matched = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || audioService.isPreparing() || audioService.isPaused() && !matched;
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }
                    autoPlayOnStart = false;
                }
            }

            // The indicators are redrawn once the service is known, since the modes may fall back
            // to the service's values.
            updateModeIndicators();
        }

        /** Called when the connection to the service is lost due to some error. */
        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Only the bound flag is cleared; the service reference stays until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Runs on the main thread through the seek bar's post queue. Each run shows the position and
     * reposts itself after 1000 ms while the service is playing; it stops once playback stops or
     * onStop clears the seek bar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * autoPlayOnStart arms playing track 0 once on a fresh start; autoPlayTrack holds a requested
     * index, with -1 meaning none.
     */
    private boolean autoPlayOnStart;
    private int autoPlayTrack = -1;
    /**
     * Passed to AppLabels.getLabel to build the default share text.
     */
    int defaultArtId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Filled by fillTrackInfo or by restored state, shown by onPrepareDialog for dialog 2, and
     * written to the saved state so the dialog survives recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the track info dialog is shown; its OK button and its cancel clear it.
     */
    boolean showingTrackInfo;
    /**
     * The running metadata task. The result callback, a cancel of the progress dialog and
     * onDestroy each clear it.
     */
    TrackInfoTask metadataLoader;
    AudioItem pendingAudioItem;
    /**
     * isNewHtml treats a URI equal to this value as not new; volatile makes writes from one thread
     * visible to others.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist manager service builds and stores this playlist; it picks the load
     * path in onCreate and enables saving in onStop and refreshing in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Asks the playlist manager to load the saved playlist file. maxAgeMillis is the maximum age
     * in milliseconds, and the result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast.
     */
    private void loadPlaylistService(long maxAgeMillis) {
        // Ask the playlist manager to load the saved playlist file.
        Intent managerIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1592590857_4a4f48cd65_PlaylistManager.class);

        managerIntent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                FILENAME_PREFIX + "_playlist.json");
        managerIntent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);

        // The answer comes asynchronously to PlaylistManagerReceiver; a NOT_LOADED answer makes it
        // call expandPlaylist.
        startService(managerIntent);
    }

    /**
     * The manager receives a template playlist (id, load mode, saved modes, creator) through its
     * static setter, plus the ids of the four resource arrays to fill it from, the file name and a
     * save-after flag. Progress shows until the EXPANDED broadcast or an ERROR_EXPANDING status
     * hides it.
     */
    private void expandPlaylist() {
        // Ask the playlist manager to build the playlist from the resources and save it.
        Intent managerIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1592590857_4a4f48cd65_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = FILENAME_PREFIX + "/playlist_54";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();

        expander.creatorId = getClass().getName();

        // The template is stored through the manager's static setter before the service is
        // started.
        Audioplayer_1592590857_4a4f48cd65_PlaylistManager.setCurrentPlaylist(expander.build());

        managerIntent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1592590857_4a4f48cd65_track_files
        );
        managerIntent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1592590857_4a4f48cd65_track_titles
        );
        managerIntent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1592590857_4a4f48cd65_track_descriptions
        );
        managerIntent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1592590857_4a4f48cd65_track_types
        );

        // Builds the same "<prefix>_playlist.json" name that load and save use, so the expanded
        // playlist is written to the file they read.
        managerIntent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                FILENAME_PREFIX + "_" + "playlist.json");

        managerIntent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

        startService(managerIntent);

        // Show the progress refresh action item while waiting for the result.
        showRefreshAction();
    }

    /**
     * The current playlist is handed over through the same static slot used by expandPlaylist,
     * then a SAVE to the shared file is requested; its PLAYLIST_SAVED answer needs no action.
     */
    private void savePlaylistService() {
        // Request the PlaylistManager to save the playlist in the same file:
        Intent managerIntent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1592590857_4a4f48cd65_PlaylistManager.class);

        managerIntent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                FILENAME_PREFIX + "_playlist.json");

        Audioplayer_1592590857_4a4f48cd65_PlaylistManager.setCurrentPlaylist(playlist);
        startService(managerIntent);
    }

    /**
     * Registered in onStart for the ringtone service's success and error actions; neither action
     * changes the screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        /**
         * Called on receiving a broadcast from the set ringtone service.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing is shown for a successful change.
            } else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
                // Errors are not reported here.
            }
        }
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the
     * position holds an item, that the item is not live, and that a ringtone is asked for only on
     * a device with telephony. Each failure shows a toast; otherwise SetRingtoneService receives
     * the item, the playlist folder and the type.
     */
    private void setRingtoneOrSound(int position, int type) {
        // Check whether the external storage is mounted for read-write:
        if (isExternalStorageMounted()) {
            // At least track list is present.
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(position) ? playlist.getItem(position) : null);
                if (item != null) {
                    if (item.type.isLive()) {
                        String msg = getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, getString(R.string.unable_to_set_ringtone_on_wifi), Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Start the service.
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.error_could_not_get_selected_item), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
            }
        } else {
            String msg = getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM have names; any other type throws
     * IllegalArgumentException. All callers here pass one of those three.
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

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Without a TelephonyManager this reports true; otherwise it is false only for
     * PHONE_TYPE_NONE.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType()
                != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Null is never new, and neither is a value equal to lastBadHtml.
     */
    private boolean isNewHtml(String html) {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * Builds the text inside the listening_to string. Known details are added in parentheses after
     * the title: title "Song", artist "Band", no album and year "1999" give "Song (Band, 1999)".
     * For streams, a space and the URI follow. Without a title the URI alone is used, and without
     * either the text is empty.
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

                // Append the known details in parentheses.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum)
                            details = details + ", " + album;
                        if (hasYear)
                            details = details + ", " + year;
                    }
                    else if (hasAlbum) {
                        details = details + album;
                        if (hasYear)
                            details = details + ", " + year;
                    }
                    else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }

                text = item.isStream() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            }
            else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0)
                    text = item.uri;
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * With a result, the song title from the result follows the item title after two line
     * separators, and a block of stream status lines is built. Without a result, only the item
     * title is kept and the block is empty. Artist, album and year are always emptied, so
     * onPrepareDialog hides those rows.
     */
    private void fillTrackInfo(AudioItem item, LoadResult result) {
        if (result != null && result != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0)
                trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
            else
                trackInfoTitle = item.title;
            // The first line reads online for any non-zero status and offline for 0.
            trackInfoShoutcast = new StringBuilder()
                    .append(getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, result.peakListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, result.maxListeners)).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, result.bitrate))
                    .toString();
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    void onMetadataLoaded(final AudioItem item, final LoadResult result) {
        // Make the task invalid as soon as possible to prevent race condition of its recreation.
        metadataLoader = null;
        pendingAudioItem = null;

        // Result callback is posted to the handler for coordinating with UI events (e.g. dialog dismissal).
        if (handler != null) {
            // The runnable runs on the main thread: it removes the progress dialog, fills the
            // fields, resets the scroll and shows the track info dialog.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    fillTrackInfo(item, result);
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // The view is kept in trackInfoView because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll position.
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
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
                break;

            case 3: {
                // Indeterminate, because the metadata tasks report no progress.
                final ProgressDialog progressDlg = new ProgressDialog(this);
                dialog = progressDlg;
                progressDlg.setMessage(getString(R.string.getting_track_info));
                progressDlg.setIndeterminate(true);
                progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (metadataLoader != null) {
                            // Make the task invalid as soon as possible to prevent race condition of its recreation.
                            metadataLoader.cancel(true);
                            metadataLoader = null;
                            pendingAudioItem = null;

                            // removeDialog discards the managed progress dialog instead of keeping
                            // it for reuse.
                            removeDialog(3);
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

    private View trackInfoView;

    /**
     * Runs before each showDialog. For dialog 2 it fills the track info rows; for dialog 3 it
     * starts the loader that suits the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                int visibility;

                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    // An empty title falls back to the track_has_no_title text.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        title.setText(trackInfoTitle);
                    else
                        title.setText(getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistSeparator = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional row (heading, separator line and text) is shown only when its
                // value is non-empty and hidden as a whole otherwise; artist, album, year, the
                // status block and the description all follow this pattern.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    visibility = View.VISIBLE;
                    if (artistHeading != null)
                        artistHeading.setVisibility(visibility);
                    if (artistSeparator != null)
                        artistSeparator.setVisibility(visibility);
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (artistHeading != null)
                        artistHeading.setVisibility(visibility);
                    if (artistSeparator != null)
                        artistSeparator.setVisibility(visibility);
                    if (artist != null)
                        artist.setVisibility(visibility);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumSeparator = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    visibility = View.VISIBLE;
                    if (albumHeading != null)
                        albumHeading.setVisibility(visibility);
                    if (albumSeparator != null)
                        albumSeparator.setVisibility(visibility);
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (albumHeading != null)
                        albumHeading.setVisibility(visibility);
                    if (albumSeparator != null)
                        albumSeparator.setVisibility(visibility);
                    if (album != null)
                        album.setVisibility(visibility);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearSeparator = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    visibility = View.VISIBLE;
                    if (yearHeading != null)
                        yearHeading.setVisibility(visibility);
                    if (yearSeparator != null)
                        yearSeparator.setVisibility(visibility);
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (yearHeading != null)
                        yearHeading.setVisibility(visibility);
                    if (yearSeparator != null)
                        yearSeparator.setVisibility(visibility);
                    if (year != null)
                        year.setVisibility(visibility);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    visibility = View.VISIBLE;
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(visibility);
                    if (shoutcastSeparator != null)
                        shoutcastSeparator.setVisibility(visibility);
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(visibility);
                    if (shoutcastSeparator != null)
                        shoutcastSeparator.setVisibility(visibility);
                    if (shoutcast != null)
                        shoutcast.setVisibility(visibility);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionSeparator = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    visibility = View.VISIBLE;
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(visibility);
                    if (descriptionSeparator != null)
                        descriptionSeparator.setVisibility(visibility);
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(visibility);

                        // Restore the saved scroll position.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting defers the scroll until the view is laid out, where scrollTo
                            // can use the restored offset.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    visibility = View.GONE;
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(visibility);
                    if (descriptionSeparator != null)
                        descriptionSeparator.setVisibility(visibility);
                    if (description != null)
                        description.setVisibility(visibility);
                }
            }
        } else if (id == 3) {
            // Live items use StreamInfoTask2 when the URI is new and an empty result otherwise.
            // Asset items open the asset and run AssetInfoTask. Other items run StreamInfoTask.
            // Every path ends in onMetadataLoaded or in the fallback below, which replace this
            // progress dialog with dialog 2.
            final AudioItem item = pendingAudioItem;
            if (item != null) {
                if (item.type.isLive()) {
                    // Live streams get their metadata from the stream info task.
                    if (isNewHtml(item.uri)) {
                        pendingAudioItem = item;
                        StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(final LoadResult result) {
                                onMetadataLoaded(item, result);
                            }
                        };
                        StreamInfoTask2 task = new StreamInfoTask2(listener);
                        metadataLoader = task;
                        task.execute(item.uri);
                    }
                    else {
                        onMetadataLoaded(item, LoadResult.empty());
                    }
                } else {
                    pendingAudioItem = item;
                    StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                        @Override
                        public void onResult(final LoadResult result) {
                            onMetadataLoaded(item, result);
                        }
                    };

                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        metadataLoader = task;

                        try {
                            String path = item.uri;
                            String assetFolder = playlist != null ? playlist.folder : null;
                            // The asset path is prefixed with the playlist folder when one is set:
                            // folder "audio" and URI "a.mp3" give "audio/a.mp3"; an empty folder
                            // leaves "a.mp3".
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                path = assetFolder + "/" + path;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(path);
                            task.execute(afd);
                        } catch (IOException e) {
                            // If the asset cannot be opened, the dialog still appears, showing
                            // only the item's own title and description.
                            e.printStackTrace();

                            metadataLoader = null;
                            pendingAudioItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);

                                        fillTrackInfo(item, null);
                                        trackInfoScrollY = 0;

                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                        return;
                    } else {
                        StreamInfoTask task = new StreamInfoTask(listener);
                        metadataLoader = task;

                        task.execute(item.uri);
                    }
                }
            } else {
                // Nothing to load: just drop the progress dialog.
                if (handler != null) {
                    // With no pending item, for example after the load was cancelled, the progress
                    // dialog is only removed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 50 is the write settings screen opened by requestWriteSettings. If writing is
        // now allowed, the pending action goes on to the storage permission check; otherwise the
        // pending action is dropped.
        if (requestCode == 50) {
            // Check whether the write settings are now permitted.
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionIndex != -1) {
                    ensureStoragePermission(pendingPermissionType, pendingPermissionIndex);
                }
            }
            else {
                pendingPermissionType = -1;
                pendingPermissionIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view == null)
            return;

        int id = view.getId();
        // Play hands the playlist to the service and plays its current index, or 0 without a
        // playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;

                final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                startService(serviceIntent);

                // Analytics:
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent(
                        "Audio",
                        "Play",
                        "Audioplayer_1592590857_4a4f48cd65");
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        else if (id == R.id.stop) {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        else if (id == R.id.prev) {
            // Previous and next go to the service only when it plays this playlist; otherwise they
            // just move the playlist's current index and redraw the list, or show an error without
            // a playlist.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle) {
            // The toggle reads the saved mode, so it flips whatever was last persisted.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat) {
            // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF, with a toast for
            // each step.
            switch (getRepeatMode()) {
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

    /**
     * Its onReceive does nothing.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        /**
         * Called on receiving a broadcast from the audio cache service.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Called on receiving a broadcast from the playlist manager.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Whether the service takes the new playlist is decided before the playlist field is
            // replaced, so it compares the service with the old playlist.
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The service gets the new playlist if it has none or plays this one.
                boolean syncAudioService = (audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));

                // The modes are read before the replacement, so any fallback in them reads the old
                // playlist; the loaded playlist then takes the saved modes.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1592590857_4a4f48cd65_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();

                    updateModeIndicators();
                    // Saves the loaded playlist, with the modes just applied, back to its file.
                    savePlaylistService();

                    if (syncAudioService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    // Update UI.
                    updateSeekBar();

                    // Blink the elapsed time while paused.
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
                    action)) {
                // Build a new playlist when none could be loaded.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(
                    action)) {
                // The service gets the new playlist if it has none or plays this one.
                boolean syncAudioService = (audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));

                // Same order as for a loaded playlist, but nothing is saved, since the expand
                // request already asked the manager to save.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1592590857_4a4f48cd65_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();

                    updateModeIndicators();

                    if (syncAudioService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // Progress is hidden even when the manager had no playlist to give.
                hideRefreshAction();
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do once the playlist is saved.
            }
            else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_4a4f48cd65.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status name is parsed with valueOf, which throws for a name that is not a
                // PlaylistStatus; only ERROR_EXPANDING changes the screen, by hiding the progress.
                String status = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_LOADING:
                            break;

                        case ERROR_EXPANDING:
                            // Hide the progress refresh action item.
                            hideRefreshAction();
                            break;

                        case ERROR_SAVING:
                            break;
                    }
                }
            }
        }
    }

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        /**
         * Called when the connection with the service is established.
         */
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // Once connected, the cache service is told which files to use, and a load of
            // "<prefix>_cache.dat" is started.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound(FILENAME_PREFIX + "_cache.dat");
        }

        /** Called when the connection to the service is lost due to some error. */
        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Only the flag and the pending request are cleared; the service reference stays set.
            cacheBound = false;
            pendingCacheRequest = null;
        }
    };

    /**
     * Records the action and position, then checks storage permission. When it is missing, either
     * an explanation dialog leads to the request or the request is made at once, with the action
     * as request code, and onRequestPermissionsResult finishes the job. When it is granted, the
     * action runs now (ACTION_RINGTONE, ACTION_NOTIFICATION and ACTION_ALARM map to the matching
     * RingtoneManager type) and the pending pair is cleared.
     */
    private void ensureStoragePermission(final int actionType, final int position) {
        pendingPermissionType = actionType;
        pendingPermissionIndex = position;

        if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingPermissionType equals the actionType recorded
                                        // above, so the request code is the ACTION_* value.
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_4a4f48cd65.this,
                                                new String[]{permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining or dismissing clears the pending pair, so a
                                        // later result cannot act on a stale position.
                                        pendingPermissionType = -1;
                                        pendingPermissionIndex = -1;
                                        break;

                                    default:
                                        pendingPermissionType = -1;
                                        pendingPermissionIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingPermissionType = -1;
                                pendingPermissionIndex = -1;
                            }
                        }
                );
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, actionType);
            }
        }
        else {
            // Permission has already been granted.
            switch (actionType) {
                case ACTION_RINGTONE:
                    setRingtoneOrSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case ACTION_NOTIFICATION:
                    setRingtoneOrSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case ACTION_ALARM:
                    setRingtoneOrSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingPermissionType = -1;
            pendingPermissionIndex = -1;
        }
    }

    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener okListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        // The same listener serves both buttons and tells them apart by the which argument.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the ACTION_* value, and the position comes from
        // pendingPermissionIndex. An empty result array or a denial does nothing, and the pending
        // pair is cleared afterwards in every case, including unknown codes.
        switch (requestCode) {
            case ACTION_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case ACTION_NOTIFICATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case ACTION_ALARM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionType = -1;
        pendingPermissionIndex = -1;
    }

    /**
     * Records the action and position, then explains why the permission is needed. OK opens the
     * system write settings screen for this app with request code 50, and onActivityResult
     * continues from there; cancel or dismissal clears the pending pair.
     */
    private void requestWriteSettings(final int actionType, final int position) {
        pendingPermissionType = actionType;
        pendingPermissionIndex = position;

        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Open the system screen that grants the write settings permission.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: scheme with this app's package name opens the
                                // settings entry for this app only.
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
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionType = -1;
                        pendingPermissionIndex = -1;
                    }
                }
        );
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean canWriteSettings() {
        // Settings.System.canWrite exists only from API 23 (M); on older versions there is no such
        // check and writing counts as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (Settings.System.canWrite(this));
        }
        else {
            return true;
        }
    }

    /**
     * Cleared when the cache service disconnects.
     */
    private MetadataTask pendingCacheRequest;

    private static String buildEventName() {
        // Always "audio_event": "Audio" lowercased is "audio", and "_event" is appended.
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Ignores every broadcast unless the service plays this screen's playlist, so updates about
     * another playlist never touch these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Do not do anything if the playing track's playlist does not match this activity's current playlist instance.
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String playbackState = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);

                // valueOf throws if the state extra is missing or is not a PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(playbackState)) {
                    case Preparing: {
                        // Preparing shows the coming track's title, shows the pause button, stops
                        // blinking and zeroes the progress.
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());

                        updatePlayPauseButtons(true);
                        showTimeText();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }

                    case Stopped: {
                        // Update the views for the stop state.
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        showTimeText();

                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }

                    case Playing: {
                        // Playing refreshes everything through updateSeekBar, which also starts
                        // the one-second progress updates.
                        updateSeekBar();

                        updatePlayPauseButtons(true);
                        showTimeText();
                        break;
                    }

                    case Paused: {
                        // Paused shows the play button and blinks the elapsed time until another
                        // state stops it.
                        updatePlayPauseButtons(false);

                        // Blink the elapsed time while paused.
                        startBlinking();
                        break;
                    }

                    default:
                        break;
                }

                // The list is redrawn after every state change so the rows reflect the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra counts as 0.
                    final int seekPosition = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows no_track. A new text that arrives while the service
                // is stopped and a real title is still showing clears the title instead.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    // The player was stopped: clear the title.
                    nowPlayingText = "";
                }

                setTrackTitle(nowPlayingText);
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update on a track change.
            }
            else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                final String msg = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (msg != null) {
                    // Errors have no dialog; the message replaces the track title until the next
                    // title update.
                    setTrackTitle(msg);
                }
            }
        }
    }
}
