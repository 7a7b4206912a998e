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
 * Listens for its own control-bar clicks and for the adapter's item clicks and context-menu
 * requests; setupAdapter passes this activity to PlaylistAdapter in all three roles.
 */
public class Audioplayer_1592590857_c05b15d675 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it about the key "material".
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * The answer comes entirely from the shared ParentChecker, called with this activity and the
     * fixed key "material".
     */
    @Override
    protected boolean isParentReachable(){

        return parentChecker.isReachable(this, "material");

    }

    @Override
    protected String getActivityTypeForAnalytics() { return "Audio"; }

    /**
     * Returns the string array resource activity_000_classes as stored; nothing here filters or
     * changes it.
     */
    @Override
    public String[] getParentClassNamesArray() {

        return getResources().getStringArray(R.array.activity_000_classes);

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_c05b15d675_activity_title);
    }

    /**
     * The audio_main layout must provide the recycler id, because onCreate calls methods on the
     * RecyclerView without a null check; the other views it looks up are optional.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }
    @Override
    protected boolean isDetailActivity() { return false; }
    @Override
    protected boolean isToolbarEnabled() { return true; }

    /**
     * True between a bindService call for AudioCacheService that returned true and the unbind in
     * onStop; taking the value from bindService means a failed bind is tried again on the next
     * onStart.
     */
    private boolean cacheBound;
    /**
     * The three receiver fields double as "is registered" flags: onStart registers only when a
     * field is null, and onStop unregisters and nulls it, so a receiver is never registered twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Assigned in playerConnection.onServiceConnected from the binder's serviceRef;
     * onServiceDisconnected and onStop leave it set, and only onDestroy clears it.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * Cancelled with interruption and cleared in onStop, so a running background pass cannot
     * outlive the visible activity.
     */
    private PlaylistRefreshTask refreshTask;
    private static boolean firstRun = true;
    /**
     * Name of the SharedPreferences file for the two persisted modes; getPrefs opens it, while
     * list position and player state go to the separate per-activity file from getPreferences.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev423122.app794532.AudioActivity";
    /**
     * Keys under which the repeat and shuffle modes are stored as enum name() strings;
     * loadRepeatMode and loadShuffleMode turn them back with valueOf.
     */
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * Request code for the system write-settings screen; onActivityResult matches on it to resume
     * a pending ringtone, notification or alarm request.
     */
    private static final int WRITE_SETTINGS_REQUEST_CODE = 50;
    /**
     * Context-menu group ids: onCreateContextMenu puts the action in the group id and the track
     * index in the item id, and onContextItemSelected switches on the group.
     */
    private static final int CONTEXT_MENU_VIEW_TRACK_INFO = 6;
    /**
     * Values 1 to 3 are also reused as runtime-permission request codes, so
     * onRequestPermissionsResult can tell from the code alone which sound type was asked for.
     */
    private static final int CONTEXT_MENU_SET_AS_RINGTONE = 1;
    private static final int CONTEXT_MENU_SET_AS_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_SET_AS_ALARM = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_DOWNLOAD = 11;
    private static final int CONTEXT_MENU_QUEUE = 12;
    private static final int CONTEXT_MENU_DEQUEUE = 13;
    private static final int CONTEXT_MENU_PLAY_CACHED = 14;
    private static final int CONTEXT_MENU_PLAY_STREAM = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_RESTART = 18;
    private static final int CONTEXT_MENU_REMOVE_FROM_CACHE = 19;
    /**
     * Dialog ids for showDialog, onCreateDialog and onPrepareDialog; they share numbers with
     * context-menu groups but live in a separate id space.
     */
    private static final int DIALOG_SHOW_TRACKINFO = 2;
    private static final int DIALOG_GET_TRACKINFO = 3;
    /**
     * Last swatch colour passed to onToolbarSwatchReady; it is kept only when that colour is not
     * -1.
     */
    private int swatchColor;
    /**
     * Starting tint for the controls until applyThemeColors resolves a toolbar theme colour or is
     * handed one; secondaryColor starts from the same value.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound becomes true in onServiceConnected; bindRequested is set before each
     * bindService so onStart does not bind again while a connection is pending, and onStop clears
     * both together.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These capability flags decide which entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on a ringtone, notification, alarm or share choice.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = false;
    private boolean shareInMenu = false;
    /**
     * Toggled on every titleBlinker tick to alternate the current-time view between visible and
     * invisible.
     */
    private boolean titleBlinkOn = false;
    /**
     * Resource id given to AppLabels.getLabel to build the fallback share text when no track text
     * can be built.
     */
    int shareResId = -1;
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private MetadataTask pendingLoad;
    /**
     * Root of the inflated track-info dialog, kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll position.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields hold the contents of the track-info dialog; they are saved and restored
     * across recreation so the dialog can be rebuilt with the same text and scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched; it is saved as a parcelable, and a non-null value on
     * restore tells onCreate that a fetch was in progress.
     */
    AudioItem pendingTrackItem;
    /**
     * Running info lookup, kept so it can be cancelled from the progress dialog or in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared with a live track's uri by isNewStatus; saved and restored under the key
     * "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when the track resources must go through the playlist manager; it decides whether
     * onRestart reloads or expands and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch not started from a notification; cleared once autoplay has been
     * tried, whether or not it played.
     */
    private boolean autoPlayOnStart;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Set in onCreateOptionsMenu only when needRefreshAction holds, otherwise null;
     * showRefreshAction and hideRefreshAction test it before touching the menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show refresh progress made before the options menu existed, so
     * onCreateOptionsMenu can show it once the item is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; true for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Control-bar buttons are cached and looked up again lazily when null, so setPlayPauseVisible
     * still works if they were not found earlier.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Pending sound request and track index carried across the permission dialog, the system
     * settings screen and the permission result; -1 in either means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Mirrors the text last passed to setTrackTitle; it is saved with the instance state and
     * checked against the no_track string by several updates.
     */
    private String statusText;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One reused Toast, created on first use by showToast.
     */
    private Toast toast = null;
    private LocalBroadcastManager broadcastManager;
    /**
     * Created while the activity is built on the main thread, so the runnables it posts from
     * background callbacks run on the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra on a fresh launch; -1 means no
     * requested track, and it is reset to -1 once handled.
     */
    private int autoPlayTrack = -1;

    /**
     * Returns "audio_event", the lower-cased "Audio" followed by "_event".
     */
    private static String getEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The super call runs first; broadcastManager is then obtained here because onStart
        // registers every receiver through it.
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1592590857_c05b15d675_activity_title);

        // The control bar is added by inflating the music_controls layout into the stub; with
        // View.NO_ID the inflated root keeps the id from its own layout rather than taking one
        // from the stub.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
        }

        // Each control is optional in the layout; a missing button is skipped instead of failing.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) prevButton.setOnClickListener(this);

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) nextButton.setOnClickListener(this);

        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) shuffleIndicator.setOnClickListener(this);

        ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) repeatIndicator.setOnClickListener(this);

        // Unlike the controls, the RecyclerView is used at once, so the layout must contain it.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Set from a restored pendingTrackItem; together with showingTrackInfo it selects a zero
        // maximum age for the playlist load.
        boolean gettingTrackInfo = false;
        // Keys here must match the ones written in onSaveInstanceState; with no bundle, every
        // track-info field stays null and the flags stay false.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (pendingTrackItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Re-applies the saved title text so the bar shows it before the service connects.
            if (statusText != null) setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent startedIntent = getIntent();
        boolean fromNotification = false;
        if (startedIntent != null) {
            // The AutoPlayTrack extra is honoured only on a fresh creation; after recreation the
            // old intent is still delivered, and reading it again would restart the same track.
            autoPlayTrack = (savedInstanceState == null) ? startedIntent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = startedIntent.getBooleanExtra("fromNotification", false);
        }

        // Example: opened from the launcher gives true; opened from a notification, or recreated
        // after rotation, gives false.
        autoPlayOnStart = ((savedInstanceState == null) && !fromNotification);

        // While the manager is already loading or expanding, no new request is sent; its result
        // reaches PlaylistManagerReceiver once onStart has registered it.
        boolean loadingOrExpanding = Audioplayer_1592590857_c05b15d675_PlaylistManager.isLoadingOrExpanding(this);
        if (!loadingOrExpanding) {

            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_c05b15d675_track_types,
                    R.array.Audioplayer_1592590857_c05b15d675_track_files);
            // Expandable tracks are not built here; the saved JSON playlist is asked for instead,
            // and the refresh action is enabled.
            if (playlistExpandable) {

                needRefreshAction = true;
                // The maximum age is 0 when a track-info dialog is showing or being fetched, and
                // 86,400,000 ms (1000 × 60 × 60 × 24) otherwise.
                long maxAge = (showingTrackInfo || gettingTrackInfo)
                        ? 0L
                        : 1000L * 60 * 60 * 24; // 1 day
                loadPlaylist(maxAge);

            } else {

                // Non-expandable tracks are built at once from four parallel string arrays: files,
                // titles, descriptions and types.
                Playlist.PlaylistExpander builder =
                        new Playlist.PlaylistExpander(this);
                // Same playlist id string as expandPlaylist uses, so both build paths identify the
                // same playlist.
                builder.id = "Audioplayer_1592590857_c05b15d675/playlist_115";
                builder = builder.addTracks(this,
                        R.array.Audioplayer_1592590857_c05b15d675_track_files,
                        R.array.Audioplayer_1592590857_c05b15d675_track_titles,
                        R.array.Audioplayer_1592590857_c05b15d675_track_descriptions,
                        R.array.Audioplayer_1592590857_c05b15d675_track_types);

                builder.loadMode = Playlist.LoadMode.AUTOMATIC;
                // Modes come from the stored preferences, so user choices carry into a newly built
                // playlist.
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.creatorId = this.getClass().getName();
                playlist = builder.build();

                // On a new instance audioService is still null here, so the autoplay part of
                // setupAdapter is skipped and onServiceConnected handles it later.
                setupAdapter();

            }

        } else {

            // After recreation the restored playlistExpandable is kept; only a fresh launch works
            // it out again.
            if (savedInstanceState == null) {

                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_c05b15d675_track_types,
                        R.array.Audioplayer_1592590857_c05b15d675_track_files);
                needRefreshAction = playlistExpandable;

            }

            // Shows the refresh progress at once when an expansion is already running; before the
            // menu exists this just sets startProgressWhenReady.
            if (Audioplayer_1592590857_c05b15d675_PlaylistManager.isExpanding(this)) {

                showRefreshAction();

            }

        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        // The rotation is recorded only when the window manager returns a display.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 means: take the colors from the toolbar theme
        applyThemeColors(-1);

    }

    /**
     * Passing -1 takes the primary colour from the toolbar theme and leaves it unchanged if no
     * theme is set; any other value is used as given. Secondary starts equal to primary and, when
     * a toolbar theme exists, is derived from it with getSecondaryColor. Primary tints play,
     * pause, previous, next, title and both times; secondary tints the shuffle and repeat
     * indicators, which updateShuffleIcon and updateRepeatIcon later recolour by mode.
     */
    private void applyThemeColors(int color) {

        if (color == -1) {

            int resId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (resId != 0) {

                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, resId));

            }

        } else primaryColor = color;

        secondaryColor = primaryColor;

        // The theme id is looked up again because the branch above skips the lookup when an
        // explicit colour is passed.
        int resId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (resId != 0) {

            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, resId), primaryColor);

        }

        ImageView playView = (ImageView)findViewById(R.id.play);
        if (playView != null) playView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView pauseView = (ImageView)findViewById(R.id.pause);
        if (pauseView != null) pauseView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        TextView titleView = (TextView)findViewById(R.id.track_title);
        if (titleView != null) titleView.setTextColor(primaryColor);

        TextView currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setTextColor(primaryColor);

        ImageView prevView = (ImageView)findViewById(R.id.prev);
        if (prevView != null) prevView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView nextView = (ImageView)findViewById(R.id.next);
        if (nextView != null) nextView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        TextView totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setTextColor(primaryColor);

    }

    /**
     * A swatch of -1 means no swatch, and the bar keeps its background; the title colour is
     * applied either way, and a title colour of -1 falls back to the theme colour.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int titleColor){

        if (swatchColor != -1) {

            this.swatchColor = swatchColor;
            // Found through the music_controls id, which the inflated control bar keeps because
            // onCreate inflated it with View.NO_ID.
            LinearLayout controlBar = (LinearLayout)findViewById(R.id.music_controls);
            if (controlBar != null)
                controlBar.setBackgroundColor(this.swatchColor);

        }

        applyThemeColors(titleColor);

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Read on every start so a preference change made elsewhere is picked up on return.
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds only when neither bound nor already requested; the intent carries the START action
        // and player type 0, and BIND_AUTO_CREATE creates the service if it is not running.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
        }
        // Binds the cache service only if no binding is held; the stored result lets a failed bind
        // be tried again on the next start.
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Subscribes to the service's state, title, position, track and error broadcasts;
        // registration is skipped if the receiver already exists.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        // Subscribes to SetRingtoneService's RINGTONE_SET and ERROR broadcasts, which setAsSound
        // leads to.
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) broadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        // Subscribes to the playlist manager's loaded, not-loaded, saved, expanded and error
        // broadcasts, the only path by which loadPlaylist and expandPlaylist results come back.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c05b15d675.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c05b15d675.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c05b15d675.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c05b15d675.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c05b15d675.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) broadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // Refreshes the controls straight away; until the player connection calls syncPlayerState
        // again, the bar shows whatever state audioService currently gives.
        syncPlayerState();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react: a stored EXPANDED status leads to a fresh expansion,
        // SAVED to a reload limited to a day old, and any other status to nothing.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_c05b15d675_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // 1000 × 60 × 60 × 24 is 86,400,000 ms, which fits in an int before it widens to
                // the long parameter.
                loadPlaylist(1000 * 60 * 60 * 24); // 24 hours
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position and the player state on every pause so restoreListPosition can
        // return to them.
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Saves the playlist when it came through the manager, but not while the manager is
        // already saving or expanding.
        if (playlistExpandable && !Audioplayer_1592590857_c05b15d675_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // Stops the background cache pass before the services it reads are unbound.
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        // The player connection is released only when it actually connected; both flags are reset
        // so the next onStart binds again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // The cache service reference is dropped with its binding, so code that checks
        // audioCacheService sees null until the next connection.
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            audioCacheService = null;
        }
        // Each receiver is unregistered and nulled, which lets onStart register a new one on the
        // next start.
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
        // Dropping these cached views makes syncPlayerState look them up again, and a null
        // trackTitleView also makes it rewrite the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshAction();
    }

    @Override
    public void onDestroy()
    {
        // Cancels an outstanding info lookup and forgets its track before the activity goes away.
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

        // Marks that the instance is being retained across a configuration change; onPause resets
        // the flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Every key here is read back in onCreate; the parcelable is written only while a fetch is
        // pending, so its presence on restore means a fetch should resume.
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null) outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is measured only while the info dialog is showing and its view
        // exists; otherwise the last stored value is written.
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
     * Overridden without calling super, so AndromoActivity's onUserLeaveHint does not run for this
     * activity.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Asks the manager service to rebuild the playlist from the four resource arrays and save it
     * to the JSON file afterwards. A template playlist with this player's id, modes and creator is
     * registered as the manager's current playlist before startService, so it is in place when the
     * service handles the intent. The result comes back as PLAYLIST_EXPANDED or ERROR, and
     * showRefreshAction starts the progress indicator meanwhile.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c05b15d675.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1592590857_c05b15d675_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audioplayer_1592590857_c05b15d675/playlist_115";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.creatorId = this.getClass().getName();
        Audioplayer_1592590857_c05b15d675_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1592590857_c05b15d675_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1592590857_c05b15d675_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1592590857_c05b15d675_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1592590857_c05b15d675_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_c05b15d675_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshAction();
    }

    private void setupAdapter()
    {
        // Without the RecyclerView there is nothing to attach, and the autoplay check is skipped
        // too.
        if (recyclerView == null) return;

        RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
        // The adapter is created once and then given each new playlist, so swapping playlists
        // keeps the same adapter and its listeners.
        if (recyclerAdapter == null) {
            // build new adapter
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_audioplayer_1592590857_c05b15d675);
            recyclerView.setAdapter(adapter);
        } else {
            // update existing adapter
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerAdapter;
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scrolls back to the stored first visible row, defaulting to row 0.
        restoreListPosition();

        // Autoplay needs both a playlist and a connected service, and plays only if the service is
        // stopped, or paused on a different playlist. Example: autoPlayTrack 3 with a stopped
        // service plays track 3, then both autoPlayTrack and autoPlayOnStart are cleared; the same
        // request while the service is paused on this playlist plays nothing but still clears
        // both. With no requested track and no autoPlayOnStart the method returns before touching
        // the flags.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistsMatch)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayOnStart) {
                boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistsMatch)) {
                    playTrackAt(0);
                }
            } else return;
            autoPlayOnStart = false;
        }

    }

    @Override
    public final void onItemClick(int index)
    {
        // Negative indexes from the adapter are ignored, so nothing is played or logged.
        if (index < 0) return;
        playTrackAt(index);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c05b15d675");
    }

    /**
     * Selects the index in the local playlist first so the list marks it, then sends the play
     * action with TRACK_INDEX only if the adapter has an item there and the service is connected.
     * The service gets this playlist and restarts from position 0. If the connection is not up it
     * binds with the same intent; otherwise the controls are refreshed now.
     */
    private void playTrackAt(int index)
    {
        if (playlist != null) playlist.setCurrentIndex(index);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
            startService(serviceIntent);
            // Nulling the cached title view makes the next syncPlayerState write the new track's
            // title.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
            } else {
                syncPlayerState();
            }
        }
    }

    /**
     * The cache connection unwraps the service from the ServiceBinder's serviceRef, names the
     * cache file to use, then calls startLoadIfNotNotFound with this player's cache file name.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_c05b15d675_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag and pendingLoad are reset; audioCacheService keeps its reference until
            // onStop clears it.
            cacheBound = false;
            pendingLoad = null;
        }
    };

    /**
     * On connect, the controls are refreshed and the blinker started if this playlist is paused.
     * The playlists are then reconciled: an empty service gets this playlist; a service holding
     * the same playlist has its instance adopted here, keeping its current index and order, and
     * the adapter switches to it; a different playlist is left alone. Autoplay then runs as in
     * setupAdapter, and the icons are redrawn.
     */
    private ServiceConnection playerConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            syncPlayerState();
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (titleBlinker != null) titleBlinker.start();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) adapter.setPlaylist(servicePlaylist);
                }
                // Example: the service is playing another playlist, so it is neither stopped nor
                // paused and not idle; the autoplay request is dropped. Paused on another playlist
                // it counts as idle and playback starts.
                boolean serviceIdle = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (serviceIdle) playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayOnStart = false;
                } else if (autoPlayOnStart) {
                    if (serviceIdle) playTrackAt(0);
                    autoPlayOnStart = false;
                }
            }
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared; audioService still holds the old reference.
            serviceBound = false;
        }
    };

    /**
     * The mode store lives in its own named file, separate from the per-activity file that
     * restoreListPosition and savePlaybackState use.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and the local playlist, redraws the indicator, then stores
     * it with a synchronous commit; an empty or null toast text shows nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText)
    {
        if (audioService != null) audioService.setRepeatMode(mode);
        if (playlist != null) playlist.repeatMode = mode;

        updateRepeatIcon(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name()).commit();
            }
        }

        if (toastText != null && toastText.length() > 0) showToast(toastText);

    }

    /**
     * SHUFFLE reorders the local playlist; the service's playlist is reshuffled only when its
     * order differs from the local one, so a playlist the service shares with this activity is not
     * shuffled twice. SEQUENTIAL only sets the mode and reorders nothing here. The choice is
     * stored and the indicator redrawn.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText)
    {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) playlist.shuffle();
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)))
                servicePlaylist.shuffle();
        }

        updateShuffleIcon(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name()).commit();
            }
        }

        if (toastText != null && toastText.length() > 0) showToast(toastText);

    }

    /**
     * loadRepeatMode returns a value whenever the preferences exist, OFF when nothing is stored,
     * so the playlist, service and OFF fallbacks apply only when it returns null.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (playlist != null) mode = playlist.repeatMode;
            else if (audioService != null) mode = audioService.getRepeatMode();
            else mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    /**
     * Same order as getRepeatMode: stored value first, SEQUENTIAL when nothing is stored, and the
     * playlist or service mode only when loadShuffleMode returns null.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode mode = loadShuffleMode();
        if (mode == null) {
            if (playlist != null) mode = playlist.shuffleMode;
            else if (audioService != null) mode = audioService.getShuffleMode();
            else mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    private Playlist.RepeatMode loadRepeatMode()
    {
        SharedPreferences prefs = getPrefs();
        // valueOf throws IllegalArgumentException if the stored string is not the name of a
        // RepeatMode constant.
        return (prefs != null) ? Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode loadShuffleMode()
    {
        SharedPreferences prefs = getPrefs();
        // valueOf throws IllegalArgumentException if the stored string is not the name of a
        // ShuffleMode constant.
        return (prefs != null) ? Playlist.ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private void restoreListPosition() {
        // Reads "listIndex" from the per-activity preferences written by savePlaybackState; 0 when
        // never saved.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(index);
        }
    }

    private void savePlaybackState() {

        if (layoutManager == null) return;

        // findFirstCompletelyVisibleItemPosition gives NO_POSITION when no row is fully visible,
        // and that case is stored as row 0.
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == RecyclerView.NO_POSITION) index = 0;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                // The player state name and current index are written only when a playlist exists;
                // the list index is written regardless.
                if (playlist != null) {
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item stays only when shareInMenu is set, shown as an action with the share
        // icon; otherwise it is removed.
        if (shareInMenu) {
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
        // With a refresh action the item is captured for showRefreshAction, and a progress request
        // made before the menu existed is carried out now; without it the item is removed and the
        // reference cleared.
        if (needRefreshAction) {

            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }

        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Checks the submenu entry that matches the current shuffle mode each time the menu opens,
        // so the ticks follow changes made from the control bar.
        MenuItem shuffleParentItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleParentItem != null) {
            SubMenu shuffleMenu = shuffleParentItem.getSubMenu();
            if (shuffleMenu != null) {
                int id = (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem subItem = shuffleMenu.findItem(id);
                if (subItem != null) subItem.setChecked(true);
            }
        }
        MenuItem repeatParentItem = menu.findItem(R.id.repeat_mode);
        if (repeatParentItem != null) {
            SubMenu repeatMenu = repeatParentItem.getSubMenu();
            if (repeatMenu != null) {
                // ONE_TRACK and ALL_TRACKS map to their entries; OFF and any other value tick the
                // off entry.
                Playlist.RepeatMode mode = getRepeatMode();
                int id;
                switch (mode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        id = R.id.repeat_mode_off;
                }
                MenuItem subItem = repeatMenu.findItem(id);
                if (subItem != null) subItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId()) {
            // Saves the list position before asking for a new expansion, so the list can scroll
            // back after it arrives.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_c05b15d675");
                handled = true;
                break;

            // The share text prefers what the service is playing: example, now-playing "Song"
            // gives listening_to with "Song", followed by a space and the uri if the item is a
            // stream. The playlist's current item is used only when the service has no track, and
            // the app label is the last fallback when the text is still empty.
            case R.id.share:
                String postText = "";
                boolean usePlaylist = true;
                if (audioService != null && audioService.hasTrack()) {
                    usePlaylist = false;
                    String title = audioService.getNowPlayingText();
                    // The no_track placeholder is not shared as a title.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        postText = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isStream()) {
                        if (postText.length() > 0) postText += " ";
                        postText += currentItem.uri;
                    }
                }
                if (usePlaylist) {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        postText = buildShareText(playlist.getCurrentItem());
                    }
                }
                if (postText.length() == 0) {
                    postText = getString(R.string.listening_to, AppLabels.getLabel(this, shareResId));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, postText);
                startActivity(shareIntent);
                handled = true;
                break;

            // Repeat choices from the menu are applied only when a playlist exists.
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

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            // Always answers with the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // Sends the stop action only when a service reference exists, but reports the item as
            // handled either way.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

        }

        // If we've consumed the event, return true
        if (handled) return handled;

        // Otherwise, allow superclass to handle it
        return super.onOptionsItemSelected(item);

    }

    /**
     * True only when both are present and the service holds the same playlist as this activity;
     * most playback commands and broadcasts are gated on it.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int index)
    {
        // No menu for an invalid index or before a playlist exists.
        if (playlist == null || !playlist.isValidIndex(index)) return;

        AudioItem track = playlist.getItem(index);

        // Every entry is added with the action as group id and the track index as item id, which
        // onContextItemSelected decodes.
        if (track != null) {
            menu.setHeaderTitle(track.title);
            menu.add(CONTEXT_MENU_VIEW_TRACK_INFO, index, 0,
                    R.string.audio_context_menu_track_info);
        } else menu.setHeaderTitle(R.string.audio_context_menu_title);

        // The ringtone entry also needs a phone radio, as checked by hasPhoneService.
        if (canSetRingtone && hasPhoneService())
            menu.add(CONTEXT_MENU_SET_AS_RINGTONE, index, Menu.NONE, R.string.audio_context_menu_ringtone);
        if (canSetNotification)
            menu.add(CONTEXT_MENU_SET_AS_NOTIFICATION, index, Menu.NONE, R.string.audio_context_menu_notification_sound);
        if (canSetAlarm)
            menu.add(CONTEXT_MENU_SET_AS_ALARM, index, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        if (canShare)
            menu.add(CONTEXT_MENU_SHARE, index, Menu.NONE, R.string.audio_context_menu_share);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id carries the track index chosen in onCreateContextMenu.
        int index = item.getItemId();
        if (index == -1) return super.onContextItemSelected(item);
        AudioItem track;
        switch (item.getGroupId()) {
            // pendingTrackItem is set before showDialog because onPrepareDialog for
            // DIALOG_GET_TRACKINFO reads it to start the lookup.
            case CONTEXT_MENU_VIEW_TRACK_INFO:
                if (playlist != null) {
                    track = playlist.getItem(index);
                    if (track != null) {
                        pendingTrackItem = track;
                        showDialog(DIALOG_GET_TRACKINFO);
                    }
                }
                break;

            // Setting a sound takes two steps: write-settings access first, through the system
            // screen when canWriteSettings is false, then the storage permission in
            // requestRingtonePermission.
            case CONTEXT_MENU_SET_AS_RINGTONE:
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(CONTEXT_MENU_SET_AS_RINGTONE, index);
                    } else {
                        requestWriteSettingsPermission(CONTEXT_MENU_SET_AS_RINGTONE, index);
                    }
                }
                break;

            case CONTEXT_MENU_SET_AS_NOTIFICATION:
                if (canSetNotification) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(CONTEXT_MENU_SET_AS_NOTIFICATION, index);
                    } else {
                        requestWriteSettingsPermission(CONTEXT_MENU_SET_AS_NOTIFICATION, index);
                    }
                }
                break;

            case CONTEXT_MENU_SET_AS_ALARM:
                if (canSetAlarm) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(CONTEXT_MENU_SET_AS_ALARM, index);
                    } else {
                        requestWriteSettingsPermission(CONTEXT_MENU_SET_AS_ALARM, index);
                    }
                }
                break;

            // Shares the selected track rather than the playing one, with the same app-label
            // fallback as the menu's share action.
            case CONTEXT_MENU_SHARE:
                if (canShare) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem sharedItem = playlist.getItem(index);
                        if (sharedItem != null) {
                            String postText = buildShareText(sharedItem);
                            if (postText.length() == 0) {
                                postText = getString(R.string.listening_to,
                                        AppLabels.getLabel(this, shareResId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, postText);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) startActivity(shareIntent);
                }
                break;

            // Both play groups start the chosen track from the beginning and log the same
            // analytics event.
            case CONTEXT_MENU_PLAY_CACHED:
            case CONTEXT_MENU_PLAY_STREAM:
                playTrackAt(index);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c05b15d675");
                break;

            // Pauses only when the index is the current track of the playlist the service holds;
            // any other row is ignored.
            case CONTEXT_MENU_PAUSE:
                if (audioService != null && playlist != null) {
                    boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (playlistsMatch && playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                }
                break;

            case CONTEXT_MENU_STOP:
                if (audioService != null && playlist != null) {
                    boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (playlistsMatch && playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(serviceIntent);
                    }
                }
                break;

            // For the service's current track this seeks to 0 and clears the cached progress; for
            // any other row it clears only the cached progress, and only when the cache service is
            // bound. The list is redrawn when either case applied.
            case CONTEXT_MENU_RESTART:
                if (audioService != null && playlist != null) {
                    boolean refreshList = false;
                    boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (playlistsMatch && playlist.isCurrentIndex(index)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        refreshList = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        refreshList = true;
                    }
                    if (refreshList) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;

            // Only downloadable, non-live tracks are queued, through the bound cache service or
            // else through a DOWNLOAD intent with AUTOPLAY false.
            case CONTEXT_MENU_QUEUE:
                if (playlist != null) {
                    track = playlist.getItem(index);
                    if (track != null && track.isDownloadable() && !track.type.isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(track.uri);
                        } else {
                            Intent queueIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            queueIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                            queueIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                            startService(queueIntent);
                        }
                    }
                }
                break;

            // Cancelling a download needs the bound cache service; without it nothing happens.
            case CONTEXT_MENU_DEQUEUE:
                if (playlist != null && audioCacheService != null) {
                    track = playlist.getItem(index);
                    if (track != null)
                        audioCacheService.cancelDownload(track.uri);
                }
                break;

            // Downloads the track and plays it when done. A PLAY intent for AudioService carries
            // index, player type, playlist id, manager prefix, title and a PendingIntent that
            // reloads the saved JSON playlist. Each PendingIntent gets a fresh code from
            // RequestCodes.next(); with flags 0, an equal intent under the same code would return
            // the existing PendingIntent with its old extras.
            case CONTEXT_MENU_DOWNLOAD:
                if (playlist != null) {
                    track = playlist.getItem(index);
                    if (track != null && track.isDownloadable()
                            && !track.type.isLive()) {
                        int autoPlayRequestCode = RequestCodes.next();
                        Playlist plist = playlist;
                        String name = track.title;
                        Intent startIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null,
                                this, AudioService.class);
                        startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
                        startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        if (plist != null) {
                            startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", plist.id);
                        }
                        startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1592590857_c05b15d675_PlaylistManager.getActionPrefix());
                        if (name != null && !name.isEmpty()) {
                            startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", name);
                        }
                        Intent loadPlaylist = Audioplayer_1592590857_c05b15d675_PlaylistManager
                                .createLoadIntent(this, "Audioplayer_1592590857_c05b15d675_playlist.json");
                        PendingIntent onLoaded = PendingIntent.getService(this,
                                RequestCodes.next(), loadPlaylist, 0);
                        startIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", onLoaded);
                        PendingIntent startIntentPI = PendingIntent.getService(this,
                                autoPlayRequestCode, startIntent, 0);
                        // The download goes through the bound cache service when present,
                        // otherwise through a DOWNLOAD intent that carries AUTOPLAY true and the
                        // play PendingIntent.
                        if (startIntentPI != null) {
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(track.uri, false, true, startIntentPI);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", startIntentPI);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c05b15d675");
                        } else {
                            Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Deletes the cached copy through the bound service, or through a DELETE intent to
            // AudioCacheService when unbound.
            case CONTEXT_MENU_REMOVE_FROM_CACHE:
                if (playlist != null) {
                    track = playlist.getItem(index);
                    if (track != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(track.uri);
                        } else {
                            Intent removeIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            removeIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                            startService(removeIntent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);

        }

        // Every group matched above reports the item as handled, even when its checks stopped it
        // from acting.
        return true;

    }

    /**
     * The index is stored and later passed to setAsSound as the track index. requestCode selects
     * ringtone, notification or alarm.
     */
    private void requestRingtonePermission(int requestCode, int index) {
        // Stored before any dialog, since the permission result and the rationale dialog are
        // asynchronous and read these fields later.
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;
        // With storage permission already granted, the method falls through to set the sound at
        // once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When Android asks for a rationale, the explanation dialog comes first; OK requests
            // the permission, and Cancel or dismissal clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Audioplayer_1592590857_c05b15d675.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                        new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
                return;
            }
            // Without a rationale the permission is requested directly; the answer reaches
            // onRequestPermissionsResult under the same code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return;
        }
        // Maps codes 1, 2 and 3 to the ringtone, notification and alarm types; any other code sets
        // nothing.
        switch (requestCode) {
            case CONTEXT_MENU_SET_AS_RINGTONE:
                setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case CONTEXT_MENU_SET_AS_NOTIFICATION:
                setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case CONTEXT_MENU_SET_AS_ALARM:
                setAsSound(index, RingtoneManager.TYPE_ALARM);
        }
        // The pending request is cleared only on this granted path; the two request paths above
        // keep it until the dialog or the permission result clears it.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener okCancelListener,
                                      DialogInterface.OnCancelListener cancelListener) {

        // The same click listener serves OK and Cancel, and tells them apart by the which
        // argument.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okCancelListener)
                .setNegativeButton(android.R.string.cancel, okCancelListener).setOnCancelListener(cancelListener)
                .create().show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Each of the three codes uses the stored pendingTrackIndex; a denial or an empty result
        // array does nothing, and other codes go to the superclass.
        switch (requestCode) {
            case CONTEXT_MENU_SET_AS_RINGTONE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_MENU_SET_AS_NOTIFICATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_MENU_SET_AS_ALARM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // The pending request is cleared after every result, including codes handled by the
        // superclass.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    private void requestWriteSettingsPermission(int requestCode, int index) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = index;
        // OK opens the system write-settings screen for this package with code 50, and
        // onActivityResult carries on from there; Cancel or dismissal clears the pending request.
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                        startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        },
                new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        });

    }

    /**
     * Before Android 6.0 (API 23) write-settings access is granted at install, so only newer
     * versions ask Settings.System.canWrite.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ? Settings.System.canWrite(this)
                : true;
    }

    /**
     * Task state is cleared right away, and the UI work is posted to the main-thread handler
     * because the result callback may arrive off that thread.
     */
    private void onTrackInfoLoaded(final AudioItem item, final LoadResult result) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is removed before the info dialog is shown.
                    removeDialog(DIALOG_GET_TRACKINFO);
                    // An identity comparison with LoadResult.empty() marks a lookup that yielded no
                    // metadata.
                    if (result == null || result == LoadResult.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        // Example: item title "Radio" and song title "Song" give "Radio", two line
                        // separators, then "Song"; an empty song title leaves just "Radio". The
                        // status line reads online when result.status is non-zero and offline
                        // otherwise, followed by listeners, peak, maximum and bitrate lines.
                        String LF = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0)
                            trackInfoTitle = item.title + LF + LF + result.getSongTitle();
                        else trackInfoTitle = item.title;
                        trackInfoShoutcast = getString(
                                (result.status != 0)
                                        ? R.string.metadata_status_online
                                        : R.string.metadata_status_offline)
                                + LF
                                + getString(R.string.metadata_current_listeners,
                                result.currentListeners, result.uniqueListeners)
                                + LF
                                + getString(R.string.metadata_peak_listeners,
                                result.peakListeners)
                                + LF
                                + getString(R.string.metadata_max_listeners,
                                result.maxListeners)
                                + LF
                                + getString(R.string.metadata_bitrate,
                                result.bitrate);
                    }
                    // Artist, album and year are always cleared, so onPrepareDialog hides those
                    // sections; the description comes from the item, and the scroll restarts at
                    // the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_SHOW_TRACKINFO);
                    isNewStatus(item.uri);
                }
            });
        }
    }

    /**
     * True for any non-null uri that differs from lastBadHtml; a null uri gives false, and a null
     * lastBadHtml makes every non-null uri new.
     */
    private boolean isNewStatus(String uri) {
        return (uri != null) && !uri.equals(lastBadHtml);
    }

    private boolean hasPhoneService() {
        // A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts
        // as none.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Checks run in order: external storage mounted, a playlist, a valid index, a non-live track,
     * and a phone radio for the ringtone type only. Each failure shows a toast naming the sound
     * type. On success the item, the playlist folder and the type go to SetRingtoneService, which
     * reports back through the broadcasts SetRingtoneReceiver listens for.
     */
    private void setAsSound(int index, int ringtoneType)
    {
        if (!isStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item = (playlist.isValidIndex(index)) ? playlist.getItem(index) : null;
            if (item != null) {
                if (item.type.isLive()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else if (!hasPhoneService() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                    serviceIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                    serviceIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    serviceIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(serviceIntent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }

    }

    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                // Callers pass only the three RingtoneManager constants; any other value throws.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    private static boolean isStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount or absent storage returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Example: title "Song", album "A", no year, genre "Rock" gives "Song (A, Rock)"; a stream
     * then gets a space and its uri. Without a title the uri alone is used. The text always goes
     * through the listening_to format, even when it is empty, including for a null item.
     */
    private String buildShareText(AudioItem item) {
        String postText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String year = item.year;
                String genre = item.genre;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                boolean hasGenre = (genre != null && genre.length() > 0);
                if (hasAlbum || hasYear || hasGenre) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                            if (hasGenre) title += ", " + genre;
                        } else if (hasGenre) {
                            title += ", " + genre;
                        }
                    } else if (hasYear) {
                        title += year;
                        if (hasGenre) title += ", " + genre;
                    } else if (hasGenre) {
                        title += genre;
                    }
                    title += ")";
                }
                if (item.isStream()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                postText += title;
            } else {
                String filename = item.uri;
                if (filename != null && filename.length() > 0)
                    postText += item.uri;
            }
        }
        return getString(R.string.listening_to, postText);
    }

    private void setPlayPauseVisible(boolean startingPlayback) {
        // Pause shows only when playback is asked for and the service holds this playlist; every
        // other case shows play.
        if (startingPlayback && isPlayingThisPlaylist()) startingPlayback = true;
        else startingPlayback = false;

        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (startingPlayback) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (startingPlayback) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }

    }

    private boolean cachedFileExists(String fileName) {
        // False without a bound cache service or with a null or empty name; otherwise it checks
        // whether the file at the cache service's path exists.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    private void syncPlayerState() {

        // The seek bar is looked up on every call because onStop nulls it; a layout without one
        // skips the whole refresh.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null) return;

        boolean playingThisPlaylist = (audioService != null && isPlayingThisPlaylist());

        // When the service is absent or holds another playlist, the controls reset to zero times,
        // the no_track title and a disabled seek bar, and the list is redrawn so no row shows as
        // active.
        if (!playingThisPlaylist) {

            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            setPlayPauseVisible(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopTitleBlink();
            RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
            if (recyclerAdapter != null) recyclerAdapter.notifyDataSetChanged();
            return;

        }

        seekBar.setEnabled(true);
        // With a track, the bar's maximum is the duration; without one only the progress is reset.
        if (audioService.hasTrack()) {
            seekBar.setMax(audioService.getDuration());
            // The title is rewritten only when the cached view was dropped or the current text is
            // empty or the no_track placeholder, so an error or status message is not overwritten.
            if (trackTitleView == null || (statusText == null
                    || statusText.equals(getString(R.string.no_track)))) {
                // update track title
                setTrackTitle(audioService.getNowPlayingText());
            }
            // update progress bar
            int position = audioService.getPosition();
            // A position of -1 means none is known, shown as 0 with "0:00"; a duration of -1 is
            // handled the same way below.
            if (position != -1) {
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.format(position));
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            // update total duration
            int duration = audioService.getDuration();
            if (duration != -1) {
                setTotalTime(TimeFormatter.format(duration));
            } else {
                setTotalTime("0:00");
            }
            // While playing, progressUpdater is scheduled once a second through the seek bar's
            // message queue.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags seek, and only when this playlist is the one playing; the time
                // label follows the drag either way.
                if (fromUser && audioService != null) {
                    if (isPlayingThisPlaylist()) audioService.seekTo(progress);
                    setCurrentTime(TimeFormatter.format(progress));
                }
            }
        });

        // Finally play or pause is shown according to whether the service is playing.
        setPlayPauseVisible(audioService.isPlaying());

    }

    /**
     * Reschedules itself every 1000 ms while the service plays; the chain ends when playback
     * stops, the service reference is gone, or onStop nulls the seek bar.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        // A position of -1 is passed to the bar as is, while the label shows
                        // "0:00".
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * The result comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
     * PlaylistManagerReceiver answers by expanding.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c05b15d675.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_c05b15d675_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_c05b15d675_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c05b15d675.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_c05b15d675_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_c05b15d675_playlist.json");
        // The playlist is handed over statically before the intent is sent, so the manager saves
        // this instance.
        Audioplayer_1592590857_c05b15d675_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Hands a freshly loaded or expanded playlist to the service, keeping its current track where possible.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // Both callers assign newPlaylist to the playlist field first, so this asks
                // whether the service already holds the new instance; if it does, the index search
                // is skipped. A service holding an unrelated playlist is left untouched, and the
                // method returns before setPlaylist.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's current index when it still points at the playing item;
                    // otherwise the playing item is looked up in the new playlist by item, then by
                    // uri, and an index that is not valid there is not applied.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(item.uri);
                        } else index = -1;
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state into the new playlist before handing it
                // over; a service with no playlist just receives the new one.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Gets SetRingtoneService's RINGTONE_SET and ERROR broadcasts while registered between onStart
     * and onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Handles the playlist manager's broadcasts, the only route by which results of loadPlaylist,
     * expandPlaylist and savePlaylist reach this activity.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c05b15d675.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist field changes: true when the service has no
                // playlist or holds one equal to the old local playlist.
                boolean playingThisPlaylist = (audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist)));
                // The modes are read before the swap and written back onto the loaded playlist, so
                // the stored user choice wins over whatever the JSON file held.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1592590857_c05b15d675_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // Restore user modes
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // Saves again so the file holds the reapplied modes.
                    savePlaylist();

                    if (playingThisPlaylist) {

                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;

                    }

                    // Refreshes the controls against the new playlist and restarts the blinker
                    // when the service is paused on it.
                    syncPlayerState();

                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (titleBlinker != null) titleBlinker.start();
                        }
                    }

                }

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c05b15d675.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the playlist is built again from the resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c05b15d675.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same flow as a load, except there is no save here, since expandPlaylist asked
                // the manager to save after expanding, and the refresh progress is hidden whether
                // or not a playlist came back.
                boolean playingThisPlaylist = (audioService != null && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1592590857_c05b15d675_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    // Restore user modes
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    setupAdapter();

                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    if (playingThisPlaylist) {

                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;

                    }

                }
                hideRefreshAction();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c05b15d675.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_c05b15d675.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra is parsed with valueOf, which throws for a name that is not a
                // PlaylistStatus constant; only ERROR_EXPANDING hides the refresh progress.
                String status = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                    }
                }
            }
        }
    }

    /**
     * Compares cache entries with the files on disk and with playback state, then redraws the list
     * if anything changed. The activity field must be set before execute, and doInBackground reads
     * that activity's fields off the main thread.
     */
    final class PlaylistRefreshTask extends AsyncTask
    {
        Audioplayer_1592590857_c05b15d675 activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            boolean refreshUI = false;
            // Needs both a playlist and the cache service; otherwise it returns false and the list
            // is not redrawn.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CacheSettings.isEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean playlistsMatch = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // With a different playlist in the service, AudioItem.empty() is compared
                    // against each track, and playlistsMatch also guards each later use of
                    // isCurrentTrack.
                    AudioItem currentTrack = playlistsMatch
                            ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();
                    int n = activity.playlist.size();
                    // The loop checks isCancelled on each step, so cancelling in onStop ends the
                    // pass early.
                    for (int index = 0; index < n && !isCancelled(); index++) {
                        AudioItem track = activity.playlist.getItem(index);
                        if (track == null) continue;
                        String trackUri = track.uri;
                        boolean isCurrentTrack = track.isSameTrack(currentTrack);
                        // If already cached, verify the cached file.
                        if (activity.audioCacheService.isInMap(trackUri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(trackUri);
                            if (cacheItem.partial) {
                                // A cached flag survives only when caching is enabled and the cached
                                // file is still on disk.
                                if (!(cachingEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                    activity.audioCacheService.setFlag(trackUri, false);
                                    refreshUI = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setFlag(trackUri, true);
                                } else {
                                    activity.audioCacheService.setState(trackUri, CacheItem.CacheState.NONE);
                                }
                                refreshUI = true;
                            }

                            CacheItem.CacheState cacheState = cacheItem.state;
                            // With auto-download on, QUEUED downloadable non-live tracks start
                            // downloading; PLAYING or STREAMING tracks that are no longer current
                            // become STOPPED.
                            if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                if (track.isDownloadable() && !track.type.isLive()) {
                                    activity.audioCacheService.download(track.uri);
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING
                                    || cacheState == CacheItem.CacheState.STREAMING)
                                    && (!playlistsMatch || !isCurrentTrack)) {
                                // Not the current track any more
                                activity.audioCacheService.setState(trackUri, CacheItem.CacheState.STOPPED);
                                refreshUI = true;
                            }
                        }

                        // The current track's state follows the service: STREAMING or PLAYING
                        // while playing, chosen by isStreaming, and PAUSED while paused.
                        if (playlistsMatch && isCurrentTrack) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(trackUri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setState(trackUri, CacheItem.CacheState.PLAYING);
                                }
                                refreshUI = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(trackUri, CacheItem.CacheState.PAUSED);
                                refreshUI = true;
                            }
                        }
                    }
                } else {
                    // Without a connected player service only the file checks run; playback states
                    // are left as they are.
                    int n = activity.playlist.size();
                    for (int index = 0; index < n && !isCancelled(); index++) {
                        AudioItem track = activity.playlist.getItem(index);
                        if (track == null) continue;
                        String uri = track.uri;
                        // If already cached, verify the cached file.
                        if (activity.audioCacheService.isInMap(uri)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                            if (cacheItem.partial) {
                                if (!(cachingEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                    activity.audioCacheService.setFlag(uri, false);
                                    refreshUI = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cachingEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                    activity.audioCacheService.setFlag(uri, true);
                                } else {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                refreshUI = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return refreshUI;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // Redraws only when the pass was not cancelled, reported a change, and the list still
            // exists.
            if (!isCancelled() && (Boolean)result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected final void onCancelled()
        {
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Ignores every broadcast unless the service holds this activity's playlist, so another
     * player's events never touch these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) return;
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // The state name is parsed with valueOf, which throws for a null or unknown name;
                // after any handled state the list is redrawn so the active row updates.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows pause early, stops the blink and resets progress while the
                    // new title is set.
                    case Preparing:
                        if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
                        setPlayPauseVisible(true);
                        stopTitleBlink();
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;

                    case Playing:
                        syncPlayerState();
                        setPlayPauseVisible(true);
                        stopTitleBlink();
                        break;

                    // Paused shows play and starts blinking the current time.
                    case Paused:
                        setPlayPauseVisible(false);
                        if (titleBlinker != null) titleBlinker.start();
                        break;

                    // Stopped resets progress and controls; a real title is cleared to empty,
                    // while the no_track placeholder is kept.
                    case Stopped:
                        if (seekBar == null)
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        setPlayPauseVisible(false);
                        stopTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                }

                RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
                if (recyclerAdapter != null) recyclerAdapter.notifyDataSetChanged();

            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                // POSITION_CHANGED moves the bar and label to the broadcast position, 0 when the
                // extra is missing.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty or missing text becomes no_track; while the service is stopped and a
                // real title shows, the text is cleared instead of shown.
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) nowPlayingText = getString(R.string.no_track);
                else if (audioService != null && audioService.getState()
                        == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track)))
                    nowPlayingText = "";
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // Errors replace the title text when a message is present.
                String msg = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (msg != null)
                    setTrackTitle(msg);
            }
        }
    }

    private void stopTitleBlink(){
        // Acts only when both exist; the time view is forced visible so a stop never leaves it
        // hidden mid-blink.
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so saved state and syncPlayerState
        // still see the latest text.
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    private void setCurrentTime(String time) {
        // The views are looked up lazily; setCurrentTime and setTotalTime do nothing when the
        // layout lacks them.
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    /**
     * Each tick flips the current-time view between visible and invisible.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable()
    {
        @Override
        public void run()
        {
            if (currentTimeView != null) {
                if (titleBlinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                titleBlinkOn = !titleBlinkOn;
            }
        }
    });

    private void showToast(String text)
    {
        if (text == null || text.length() == 0) return;
        // One Toast is created on first use and reused, with only its text replaced on later
        // calls.
        if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            // ONE_TRACK shows the repeat-one icon in the primary colour, ALL_TRACKS the plain
            // repeat icon in the primary colour, and OFF the plain icon in the secondary colour.
            switch (mode) {
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case OFF:
                default:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // SHUFFLE only recolours the current drawable to primary; SEQUENTIAL also sets the
            // shuffle drawable and uses the secondary colour.
            switch (mode) {
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                default:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view == null) return;
        switch (view.getId()) {
            case R.id.play:
                // Play hands the service this playlist and sends the playlist's current index, or
                // 0 without a playlist, with player type 0.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_c05b15d675");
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

            // Previous and next go to the service when it holds this playlist; otherwise they only
            // move the local selection and redraw the list.
            case R.id.prev:
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
                        if (recyclerAdapter != null) recyclerAdapter.notifyDataSetChanged();
                    } else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.next:
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
                        if (recyclerAdapter != null) recyclerAdapter.notifyDataSetChanged();
                    } else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            // Toggles between SEQUENTIAL and SHUFFLE and confirms with a toast.
            case R.id.indicator_shuffle:
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;

            case R.id.indicator_repeat:
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast for
                // each step.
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
                }
                break;

        }

    }

    private void showRefreshAction() {
        // With the menu item present its action view is expanded as progress now; otherwise the
        // request waits in startProgressWhenReady for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void hideRefreshAction() {
        // The pending request is cleared whether or not the menu exists, so progress asked for
        // earlier is not shown later.
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * True while the track-info dialog should be showing; it is saved with the instance state and
     * cleared by OK or cancel.
     */
    boolean showingTrackInfo;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_GET_TRACKINFO:
                // Indeterminate progress dialog; cancelling it stops the lookup and removes the
                // dialog, but only while a lookup is running.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_GET_TRACKINFO);
                        }
                    }
                });
                break;

            case DIALOG_SHOW_TRACKINFO:
                // The view is kept in a field so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);

        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_SHOW_TRACKINFO:
                // Does nothing unless the dialog should be showing and its view exists.
                if (!showingTrackInfo || trackInfoView == null) return;
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows track_has_no_title instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistLabelView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each section's heading, rule and text are shown together only when its text is
                // non-empty, and hidden together otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistLabelView != null) {
                        artistLabelView.setText(trackInfoArtist);
                        artistLabelView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistLabelView != null) artistLabelView.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumLabelView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumLabelView != null) {
                        albumLabelView.setText(trackInfoAlbum);
                        albumLabelView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumLabelView != null) albumLabelView.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearLabelView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearLabelView != null) {
                        yearLabelView.setText(trackInfoYear);
                        yearLabelView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearLabelView != null) yearLabelView.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastLabelView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastLabelView != null) {
                        shoutcastLabelView.setText(trackInfoShoutcast);
                        shoutcastLabelView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastLabelView != null) shoutcastLabelView.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The restore is posted so it runs after the new text is laid out; it
                        // happens only when a description is shown.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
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
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
                break;

            case DIALOG_GET_TRACKINFO:
                // Each showing of the progress dialog starts a new lookup for pendingTrackItem.
                final AudioItem track = pendingTrackItem;
                if (track != null) {
                    // A live track is queried with StreamInfoTask2 only when isNewStatus accepts
                    // its uri; otherwise the dialog is filled at once from an empty result.
                    if (track.type.isLive()) {
                        if (isNewStatus(track.uri)) {
                            pendingTrackItem = track;
                            StreamInfoTask2.ResultListener loadCallback = new StreamInfoTask2.ResultListener() {
                                @Override
                                public void onResult(LoadResult result) {
                                    onTrackInfoLoaded(track, result);
                                }
                            };
                            StreamInfoTask2 streamTask = new StreamInfoTask2(loadCallback);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{track.uri});
                        } else {
                            onTrackInfoLoaded(track, LoadResult.empty());
                        }
                    } else {
                        pendingTrackItem = track;
                        StreamInfoTask2.ResultListener loadCallback = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult result) {
                                onTrackInfoLoaded(track, result);
                            }
                        };
                        // An asset is opened as folder/filename, or as the bare filename when the
                        // folder is null or empty; example, folder "audio" and file "a.mp3" give
                        // "audio/a.mp3". If opening fails, an empty result is posted so the dialog
                        // still appears.
                        if (track.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(loadCallback);
                            trackInfoTask = assetTask;
                            try {
                                String filename = track.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                String path = (folder != null && !"".equals(folder)) ? folder + "/" + filename : filename;
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onTrackInfoLoaded(track, LoadResult.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            // Other non-live tracks are queried by uri with StreamInfoTask.
                            StreamInfoTask streamTask = new StreamInfoTask(loadCallback);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{track.uri});
                        }
                    }
                } else if (handler != null) {
                    // With no pending track, for example after restore without one, the progress
                    // dialog is removed on the next main-thread turn.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GET_TRACKINFO);
                        }
                    });
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not used; access is checked again with canWriteSettings, and if
        // granted a pending request continues to the storage permission step, while a refusal
        // clears it.
        if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                    requestRingtonePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        // The superclass gets every result, including the write-settings one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
