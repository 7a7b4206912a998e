/*
 * Shows an audio playlist in a RecyclerView and drives a bound AudioService for playback and an
 * AudioCacheService for downloads, through direct calls and start intents. On creation it either
 * builds a fixed playlist from resource arrays or asks the playlist-manager service to load or
 * expand one. The manager answers with local broadcasts that PlaylistManagerReceiver handles by
 * installing the new playlist, syncing it into the audio service and redrawing the list. Playback
 * changes come back through AudioServiceReceiver broadcasts and a one-second progress runnable,
 * which update the seek bar, time labels and play/pause buttons. onStart binds both services and
 * registers the receivers, and onStop releases them, so the service fields can be null at other
 * times and are checked before use. Context-menu actions set tones after a write-settings then
 * storage permission chain, share text, manage cached downloads, or fetch track metadata behind a
 * progress dialog.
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
 * Acts as the click listener for its own transport buttons, and as the item-click and context-menu
 * listener that PlaylistAdapter calls with a list position.
 */
public class Audioplayer_1592590857_0f2159763a extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Request code for the system write-settings screen opened with startActivityForResult;
     * onActivityResult matches it to resume a pending tone request.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;
    /**
     * These three codes do two jobs. They select the tone type in requestStoragePermission, and
     * they are the permission request codes, so onRequestPermissionsResult can map each result
     * back to the matching RingtoneManager type.
     */
    private static final int REQUEST_CODE_RINGTONE = 1;
    private static final int REQUEST_CODE_NOTIFICATION = 2;
    private static final int REQUEST_CODE_ALARM = 3;
    /**
     * Passed to AppLabels.getLabel to build fallback share text when no track text can be
     * produced. It starts at -1.
     */
    int sourceId = -1;
    /**
     * Context-menu group ids. Each menu item's group holds one of these actions and its item id
     * holds the list position, which is why onContextItemSelected switches on the group and reads
     * the position from the item id.
     */
    private static final int CONTEXTMENU_SET_RINGTONE = 1;
    private static final int CONTEXTMENU_SET_NOTIFICATION = 2;
    private static final int CONTEXTMENU_SET_ALARM = 3;
    private static final int CONTEXTMENU_SHARE_TRACK = 4;
    /**
     * onCreateContextMenu in this class adds only the track-info, ringtone, notification, alarm
     * and share entries. The cache and playback groups are still handled in onContextItemSelected
     * if an item carries them.
     */
    private static final int CONTEXTMENU_VIEW_TRACK_INFO = 6;
    private static final int CONTEXTMENU_CACHE_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXTMENU_CACHE_QUEUE_DOWNLOAD = 12;
    private static final int CONTEXTMENU_CACHE_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXTMENU_PLAYBACK_PLAYLIST = 14;
    private static final int CONTEXTMENU_PLAYBACK_SINGLE_TRACK = 15;
    private static final int CONTEXTMENU_PLAYBACK_PAUSE = 16;
    private static final int CONTEXTMENU_PLAYBACK_STOP = 17;
    private static final int CONTEXTMENU_PLAYBACK_RESET = 18;
    private static final int CONTEXTMENU_DELETE_CACHED_TRACK = 19;
    /**
     * Ids for the managed dialogs used with showDialog, onCreateDialog and onPrepareDialog. They
     * are separate from the context-menu group numbers even where the values coincide.
     */
    private static final int DIALOG_POPUP_TRACK_INFO = 2;
    private static final int DIALOG_DOWNLOADING_TRACK_INFO = 3;
    /**
     * Keys in the PREF_TAG preferences file. Modes are stored as enum names and read back with
     * valueOf.
     */
    private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
    private static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_LAST_HTML = "LastBad7Html";
    private static final String KEY_STATUS_TEXT = "StatusText";
    private static final String KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_PENDING_TRACK_ITEM = "GettingTrackInfo";
    /**
     * These live in the activity's own getPreferences file, not the PREF_TAG file. saveListState
     * writes all three, and restoreListPosition reads only the list index.
     */
    private static final String PREF_TOP_VISIBLE_LIST_INDEX = "listIndex";
    private static final String PREF_PLAYER_STATE = "playerState";
    private static final String PREF_CURRENT_TRACK = "currentTrack";
    /**
     * Every playlist built here gets this id, so isSamePlaylist comparisons against the service's
     * playlist can match playlists built at different times.
     */
    private static final String PLAYLIST_ID = "Audioplayer_1592590857_0f2159763a/playlist_82";
    /**
     * File name the playlist manager is given for load, save and expand requests.
     */
    private static final String SAVED_PLAYLIST_FILE_NAME = "Audioplayer_1592590857_0f2159763a_playlist.json";
    /**
     * Cache index file the cache service is asked to load once it connects.
     */
    private static final String CACHE_FILE_NAME = "Audioplayer_1592590857_0f2159763a_cache.dat";
    private static final String PREF_TAG = "com.ixlerel.dev423122.app794532.AudioActivity";
    private boolean retaining;
    // Playlist manager
    private Playlist playlist;
    // Audio service
    private AudioService audioService;
    // Audio cache service
    private AudioCacheService cacheService;
    private MetadataTask cacheClient;
    // Broadcast receiver
    private AudioServiceReceiver audioReceiver;
    /**
     * Each receiver field is non-null exactly while it is registered. onStart registers only when
     * the field is null, and onStop unregisters and nulls it, so a receiver is never registered
     * twice.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    // Broadcast manager
    private LocalBroadcastManager broadcastManager;

    // UI references
    protected RecyclerView recyclerView;
    // recycler view layout
    protected LinearLayoutManager layoutManager;
    /**
     * Set only when the options menu keeps the refresh item. While it is null, startRefreshSpinner
     * records the request in startProgressWhenReady so the spinner can start once the menu exists.
     */
    private MenuItem refreshMenuItem;
    /**
     * Cached lazily by setStatusText. Nulling it (in onStop and playTrack) makes refreshPlayback
     * treat the title as unset and write the service's now-playing text again.
     */
    private TextView trackTitleView;
    /**
     * Found again in refreshPlayback and nulled in onStop; progressUpdater stops rescheduling once
     * it is null.
     */
    private SeekBar seekBar;
    private TextView timeTotalView;
    private TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * One toast is reused, so quick toggles of shuffle or repeat replace the visible text instead
     * of queuing several toasts.
     */
    private Toast toast = null;
    /**
     * Keeps its initial value until setPrimaryColor resolves a theme or palette color. Primary
     * tints the main controls; secondary tints the shuffle and repeat indicators in their off
     * state.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int toolbarColor;
    /**
     * True when the playlist is expandable; decides whether onCreateOptionsMenu keeps the refresh
     * item. It is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Records a spinner start requested before the refresh menu item existed, so
     * onCreateOptionsMenu can honor it later.
     */
    private boolean startProgressWhenReady;
    // State
    private boolean playlistExpandable;
    /**
     * serviceBinding is set as soon as bindService is issued, so a repeated onStart or playTrack
     * does not bind again before onServiceConnected sets serviceBound. onStop resets both after
     * unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Feature switches for the tone, share-track and share entries. All start false, which leaves
     * those menu entries out.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareTrackEnabled = false;
    private boolean shareEnabled = false;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Holds the result of bindService for the cache service. It stays false if the bind is
     * refused, so onStop skips the unbind and the next onStart tries again.
     */
    private boolean cacheBound;
    /**
     * Carry the chosen tone type and list position across the asynchronous permission dialogs and
     * result callbacks. -1 means nothing is pending, and each path that ends the flow resets both.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;
    /**
     * Track index from the AutoPlayTrack extra on a fresh launch, or -1. It is consumed once, by
     * updatePlaylistView or onServiceConnected, whichever first sees a bound service and a
     * playlist.
     */
    private int autoPlayTrack = -1;
    /**
     * True only on the first creation when not opened from a notification. It requests playing
     * track 0 once, and is cleared after that attempt.
     */
    private boolean autoPlayPending;
    private int displayRotation = -1;
    /**
     * Cancelled and dropped in onStop so a background pass does not outlive the service bindings
     * it reads.
     */
    private CacheSyncTask cacheSyncTask;
    private static boolean initialized = true;

    /**
     * Static, so one checker is shared by every instance of this screen.
     */
    private static ParentChecker parentResolver = new ParentChecker();

    /**
     * True while the track-info popup is shown. The OK button and cancel clear it, and it is saved
     * with the instance state.
     */
    boolean showingTrackInfo;
    // Dynamic track info dialogs
    View trackInfoView;
    /**
     * Text fields of the track-info popup. onTrackInfoLoaded fills them, onPrepareDialog shows
     * them, and they go through the saved-instance bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the popup's description. It is captured in onSaveInstanceState and applied
     * with a posted scroll in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Track whose info is being fetched behind the progress dialog. It is parcelled into the saved
     * state so the lookup can resume after recreation.
     */
    AudioItem pendingTrackItem;

    // Data refresh task
    TrackInfoTask pendingTask;

    /**
     * Compared by isNewStatus with a live track's uri to decide whether its status must be
     * fetched. It is restored from the saved bundle.
     */
    volatile String lastHtml;
    /**
     * Last text written to the track title view. Other code compares it with the no_track string
     * to decide whether to overwrite it.
     */
    private String statusText;

    /**
     * Created with the activity on the main thread, so runnables posted from onTrackInfoLoaded and
     * the failure path touch dialogs on that thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected boolean isParentReachable() {
        // Asks the shared checker whether the parent screen is reachable, using the "material"
        // key.
        return parentResolver.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of possible parent screens, read from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_0f2159763a_activity_title);
    }

    @Override
    protected void setContentView() {
        // Called by the parent activity class to inflate this screen's layout.
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        // Hooks the parent class reads: this screen does not manage custom window colors, is not a
        // detail screen, and shows a toolbar.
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

    // Activity lifecycle
    @Override
    public void onCreate(Bundle savedState) {
        // Wires the controls, restores the saved UI state, chooses how to get the playlist, then
        // applies theme colors. No service is bound here; onStart does that, so auto-play normally
        // waits for onServiceConnected.
        super.onCreate(savedState);

        // Must exist before onStart, which registers the three receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_0f2159763a_activity_title);

        // The music controls are a ViewStub. Passing NO_ID to setInflatedId keeps the id declared
        // in the inflated layout instead of replacing it.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Uses the same find-if-null caching as updatePlayPauseButtons, so either method can run
        // first and both reuse the same views.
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
        // Every control is optional; a layout without a given button simply leaves it without a
        // listener.
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleIndicator =
            (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        ImageButton repeatIndicator =
            (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The recycler's size does not depend on adapter contents, so item changes do not trigger
        // a full relayout.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // These locals record what the restored state contained. The two track-info flags choose
        // the playlist's maximum age below.
        boolean wasShowingTrackInfo = false;
        boolean pendingTrackInfo = false;
        boolean fromNotification = false;
        if (savedState != null) {
            wasShowingTrackInfo = savedState.getBoolean(KEY_SHOWING_TRACK_INFO);
            showingTrackInfo = wasShowingTrackInfo;
            lastHtml = savedState.getString(KEY_LAST_HTML);
            // Stream track info
            pendingTrackItem = savedState.getParcelable(KEY_PENDING_TRACK_ITEM);
            if (pendingTrackItem != null) {
                pendingTrackInfo = true;
            }
            trackInfoTitle = savedState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedState.getString(KEY_STATUS_TEXT);
            // Writes the restored status straight into the title view so it shows before any
            // service update arrives.
            if (statusText != null) {
                setStatusText(statusText);
            }
            startProgressWhenReady = savedState.getBoolean(KEY_START_PROGRESS_WHEN_READY);
            needRefreshAction = savedState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedState.getBoolean(KEY_PLAYLIST_EXPANDABLE);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The extra is honored only on a fresh launch, so a rotation does not replay it. For
            // example, an extra of 3 plays track 3 once both the playlist and the service are
            // ready.
            autoPlayTrack = savedState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        this.autoPlayPending =
            savedState == null && !fromNotification; // Don't auto-play on rotate

        // If the manager is not already loading or expanding, the resource arrays decide the
        // route: expandable lists are loaded from the saved file, others are built here at once.
        // If the manager is busy, for example after a rotation during a load, this instance waits
        // for its broadcast.
        if (!Audioplayer_1592590857_0f2159763a_PlaylistManager.isLoadingOrExpanding(this)) {
            // Create the default playlist
            playlistExpandable = Playlist
                .isExpandable(this, R.array.Audioplayer_1592590857_0f2159763a_track_types,
                   R.array.Audioplayer_1592590857_0f2159763a_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Expand playlist
                long maxAgeMillis = wasShowingTrackInfo || pendingTrackInfo ? 0 : 24 * 60 * 60 * 1000;
                loadPlaylist(maxAgeMillis);
            } else {
                // A non-expandable list is built synchronously from four parallel resource arrays,
                // with repeat and shuffle taken from the saved preferences. updatePlaylistView
                // shows it right away; auto-play waits until the service is bound.
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.id = PLAYLIST_ID;
                playlistExpander = playlistExpander.addTracks(this, R.array.Audioplayer_1592590857_0f2159763a_track_files,
                                   R.array.Audioplayer_1592590857_0f2159763a_track_titles,
                                   R.array.Audioplayer_1592590857_0f2159763a_track_descriptions,
                                   R.array.Audioplayer_1592590857_0f2159763a_track_types);
                playlistExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                playlistExpander.shuffleMode = getShuffleMode();
                playlistExpander.repeatMode = getRepeatMode();
                playlistExpander.creatorId = getClass().getName();
                playlist = playlistExpander.build();
                updatePlaylistView();
            }
        } else {
            if (savedState == null) {
                // Check if playlist is expandable
                playlistExpandable = Playlist
                    .isExpandable(this, R.array.Audioplayer_1592590857_0f2159763a_track_types,
                       R.array.Audioplayer_1592590857_0f2159763a_track_files);
                // On a fresh launch the refresh action follows expandability. On recreation the
                // restored bundle value stands.
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1592590857_0f2159763a_PlaylistManager.isExpanding(this)) {
                // The options menu does not exist yet at this point, so this only sets
                // startProgressWhenReady for onCreateOptionsMenu.
                startRefreshSpinner();
            }
        }

        // Hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);

        // check display rotation
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 makes setPrimaryColor resolve colors from the toolbar theme.
        setPrimaryColor(-1);
    }

    /**
     * -1 is the sentinel for "use the toolbar theme", so a palette color of -1 (opaque white as
     * ARGB) is treated as a theme lookup. Secondary is derived from primary through ThemeUtils, or
     * equals primary when no toolbar theme is set.
     */
    private void setPrimaryColor(int paletteColor) {
        if (paletteColor == -1) {
            int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeResId != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeResId));
            }
        } else {
            primaryColor = paletteColor;
        }

        secondaryColor = primaryColor;
        int themeResId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeResId != 0) {
            secondaryColor =
                ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, themeResId), primaryColor);
        }

        // Primary tints play, pause, previous, next, the title and both time labels; secondary
        // tints the shuffle and repeat indicators. Missing views are skipped.
        ImageView playImg = ((ImageView) findViewById(R.id.play));
        if (playImg != null) {
            playImg.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImg = ((ImageView) findViewById(R.id.pause));
        if (pauseImg != null) {
            pauseImg.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleTxt = ((TextView) findViewById(R.id.track_title));
        if (trackTitleTxt != null) {
            trackTitleTxt.setTextColor(primaryColor);
        }
        TextView currentTimeTxt = ((TextView) findViewById(R.id.time_current));
        if (currentTimeTxt != null) {
            currentTimeTxt.setTextColor(primaryColor);
        }
        ImageView prevImg = ((ImageView) findViewById(R.id.prev));
        if (prevImg != null) {
            prevImg.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextImg = ((ImageView) findViewById(R.id.next));
        if (nextImg != null) {
            nextImg.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleImg = ((ImageView) findViewById(R.id.indicator_shuffle));
        if (shuffleImg != null) {
            shuffleImg.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatImg = ((ImageView) findViewById(R.id.indicator_repeat));
        if (repeatImg != null) {
            repeatImg.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotalText = ((TextView) findViewById(R.id.time_total));
        if (timeTotalText != null) {
            timeTotalText.setTextColor(primaryColor);
        }
    }

    // called from parent after color palette is ready
    @Override
    protected void onToolbarSwatchReady(int bgColor, int textColor) {
        // override palette color with toolbar background
        if (bgColor != -1) {
            // A bgColor of -1 leaves the controls background unchanged. textColor may also be -1,
            // which makes setPrimaryColor fall back to the theme.
            toolbarColor = bgColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        setPrimaryColor(textColor);
    }

    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Activity type string reported to analytics.
        return "Audio";
    }

    @Override
    public void onStart() {
        // Reads the player type, binds both services, registers the receivers, then calls
        // refreshPlayback. The service is usually not connected yet at that point, so the controls
        // show the idle state until onServiceConnected refreshes them.
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // If the service isn't already bound, then bind to it
        if (!serviceBound && !serviceBinding) {
            // Set before bindService so a bind that is still in flight is not started again.
            serviceBinding = true;
            Intent intent =
                new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null,
                           this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // The cache service is bound on its own, independent of the audio service; its use
            // sites fall back to start intents while cacheService is null.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // If the audio service receiver isn't already registered then register it
        if (audioReceiver == null) {
            // One receiver covers the state, now-playing text, position, track-change and error
            // broadcasts of the audio service.
            IntentFilter filter =
                new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        // If the ringtone service receiver isn't already registered then register it
        if (ringtoneReceiver == null) {
            // Receives the result and error broadcasts of SetRingtoneService.
            IntentFilter filter =
                new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        // If the playlist manager service receiver isn't already registered then register it
        if (playlistReceiver == null) {
            // Receives the loaded, not-loaded, saved, expanded and error broadcasts of this
            // screen's playlist manager.
            IntentFilter filter =
                new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        refreshPlayback();
    }

    @Override
    protected void onRestart() {
        // Only expandable playlists are refreshed on return. EXPANDED status triggers a new
        // expansion, SAVED a reload with the one-day maximum age; any other status does nothing.
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistStatus = Audioplayer_1592590857_0f2159763a_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                final long maxAgeMillis = 24 * 60 * 60 * 1000;
                loadPlaylist(maxAgeMillis);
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

        // Stores the top visible row, player state and current index each time the screen leaves
        // the foreground.
        saveListState();
        // reset
        retaining = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Skips saving while the manager is already saving or expanding, so a second request is
        // not issued while one is in progress.
        if (playlistExpandable && !Audioplayer_1592590857_0f2159763a_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound) {
            // serviceBinding is reset along with the bound flag, so the next onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            // cacheService is nulled here because onServiceDisconnected is not called on an
            // explicit unbind; later uses then take the start-intent fallbacks.
            cacheService = null;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping these views makes refreshPlayback and setStatusText look them up again on the
        // next start.
        trackTitleView = null;
        seekBar = null;

        stopRefreshSpinner();
    }

    @Override
    public void onDestroy() {
        // Cancels the lookup so its listener does not post popup work for a destroyed activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // A pending lookup is saved so onCreate can resume it and treat the restore as
        // pendingTrackInfo, which forces a fresh playlist load.
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable(KEY_PENDING_TRACK_ITEM,
                                             pendingTrackItem);
        }
        // lastHtml and showingTrackInfo are always written. The scroll offset is written only
        // while the popup is showing and its scroll view exists; otherwise restore reads the
        // default 0.
        savedInstanceState.putString(KEY_LAST_HTML, lastHtml);
        savedInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            // Save scroll position
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                savedInstanceState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        // The popup text is saved even when the popup is hidden, so a restored popup has its
        // content.
        savedInstanceState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        savedInstanceState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        savedInstanceState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        savedInstanceState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        savedInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION,
                                     trackInfoDescription);
        // Saving these flags lets onCreateOptionsMenu start the spinner again after recreation
        // when an expansion was still running.
        savedInstanceState.putBoolean(KEY_START_PROGRESS_WHEN_READY,
                                      startProgressWhenReady);
        savedInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        savedInstanceState.putBoolean(KEY_PLAYLIST_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Nothing extra is restored here; onCreate reads the bundle.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Builds an empty playlist template (id, modes, creator) and stores it in the manager's static
     * slot before starting the EXPAND request. The request carries the four resource-array ids and
     * the file name, and asks the manager to save after expanding. The result arrives as a
     * PLAYLIST_EXPANDED or ERROR broadcast, which stops the spinner.
     */
    private void expandPlaylist() {
        Intent intent =
            new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.action.EXPAND",
                       null, getApplicationContext(),
                       Audioplayer_1592590857_0f2159763a_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.id = PLAYLIST_ID;
        playlistExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.creatorId = getClass().getName();
        Audioplayer_1592590857_0f2159763a_PlaylistManager.setPlaylist(playlistExpander.build());
        intent
            .putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
                      R.array.Audioplayer_1592590857_0f2159763a_track_files);
        intent
            .putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
                      R.array.Audioplayer_1592590857_0f2159763a_track_titles);
        intent.putExtra(
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audioplayer_1592590857_0f2159763a_track_descriptions);
        intent
            .putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                      R.array.Audioplayer_1592590857_0f2159763a_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                        SAVED_PLAYLIST_FILE_NAME);
        intent.putExtra(
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            true);
        startService(intent);

        // If the menu is not ready yet, this only records the request for onCreateOptionsMenu.
        startRefreshSpinner();
    }

    // Update playlist in ui
    private void updatePlaylistView() {
        // Guards calls that arrive before onCreate has set up the recycler.
        if (recyclerView == null) {
            return;
        }
        // The first call creates the adapter, passing this activity as its click and context-menu
        // listener. Later calls swap the playlist into the existing adapter.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                                                        R.layout.audio_list_row_audioplayer_1592590857_0f2159763a));
        } else {
            PlaylistAdapter adapter =
                (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition(); // scroll to last position

        // Auto-play needs both a playlist and a bound service. An explicit AutoPlayTrack index
        // wins over the default first-track play. Either one starts only if the service is
        // stopped, or paused on a different playlist. For example, if the service is paused on
        // this same playlist, nothing starts, but autoPlayTrack is still reset.
        if (playlist != null) {
            if (audioService != null) {
                if (autoPlayTrack >= 0) {
                    // Auto-play selected track
                    boolean samePlaylist =
                        playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() ||
                        (audioService.isPaused() && !samePlaylist)) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                } else if (autoPlayPending) {
                    // Auto-play first track
                    boolean samePlaylist =
                        playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isStopped() ||
                        (audioService.isPaused() && !samePlaylist)) {
                        playTrack(0);
                    }
                } else {
                    return;
                }
                // Cleared after either attempt; onServiceConnected clears the same fields, so
                // auto-play runs at most once per activity instance.
                autoPlayPending = false;
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions are ignored. A valid click plays the row and logs a play event.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_0f2159763a");
    }

    // Play selected track
    private void playTrack(int index) {
        // The index is set on the local playlist first, so the highlighted row follows even when
        // no service is bound. Playback needs both an adapter item and the service: the playlist
        // goes to the service, the start position is reset to 0, and a play intent carries the
        // index. If the service is not bound yet, the same intent is used to bind it.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            // Set service parameters
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0; // start from beginning
            audioService.setKeepPosition(false);
            // Build play intent
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                                       audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
            startService(intent);

            // reset object on track change
            trackTitleView = null;

            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Reset the UI
                refreshPlayback();
            }
        }
    }

    /**
     * The named PREF_TAG file holds repeat and shuffle. List position uses the activity's
     * getPreferences file instead.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service, the local playlist, the indicator and the preferences, then
     * shows a toast. commit writes synchronously. Menu choices pass a null message, so only taps
     * on the repeat indicator show a toast.
     */
    private void applyRepeatMode(
        Playlist.RepeatMode mode, String message) {
        // Apply selected option
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        // Update also the playlist
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);

        // Store in shared preferences
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(KEY_REPEAT_MODE, mode.name());
                // Commit edits
                prefsEditor.commit();
            }
        }

        // Display a toast
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Turning shuffle on reshuffles the local playlist. The service copy gets the mode and is
     * shuffled only when hasSameOrder finds its order differs from the local one, so a list
     * already matching the new local order is not shuffled a second time. Turning shuffle off only
     * changes the mode; the current order is kept.
     */
    private void applyShuffleMode(
        Playlist.ShuffleMode mode, String message) {
        // Update also the playlist
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    if (!servicePlaylist.hasSameOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);

        // Store in shared preferences
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(KEY_PLAYLIST_MODE, mode.name());
                // Commit edits
                prefsEditor.commit();
            }
        }

        // Display a toast
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The saved preference wins. getSavedRepeatMode returns non-null whenever preferences exist,
     * defaulting to OFF, so the playlist and service fallbacks are reached only without
     * preferences. For example, with nothing saved the result is OFF even if the playlist holds
     * ALL_TRACKS.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode ret = getSavedRepeatMode();
        if (ret == null) {
            if (playlist != null) {
                ret = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    ret = audioService.getRepeatMode();
                } else {
                    ret = Playlist.RepeatMode.OFF;
                }
            }
        }
        return ret;
    }

    /**
     * Same precedence as getRepeatMode: with preferences available, nothing saved yields
     * SEQUENTIAL regardless of the playlist's own mode.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode ret = getSavedShuffleMode();
        if (ret == null) {
            if (playlist != null) {
                ret = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    ret = audioService.getShuffleMode();
                } else {
                    ret = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return ret;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
            // constant.
            return Playlist.RepeatMode.valueOf(prefs.getString(KEY_REPEAT_MODE,
                                                 Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored name is not a ShuffleMode
            // constant.
            return Playlist.ShuffleMode.valueOf(prefs.getString(KEY_PLAYLIST_MODE,
                                                 Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    /**
     * Reads the saved top row, 0 by default, and scrolls the list to it. Only the row index is
     * restored, not its pixel offset.
     */
    private void restoreListPosition() {
        int topVisibleIndex = 0;

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            topVisibleIndex = prefs.getInt(PREF_TOP_VISIBLE_LIST_INDEX, 0);
            if (layoutManager != null) {
                // Set the position of the list
                layoutManager.scrollToPosition(topVisibleIndex);
            }
        }
    }

    /**
     * Uses the first fully visible row. NO_POSITION, for example with an empty list or no row
     * fully visible, is stored as 0. The player state name and current index are written only when
     * a playlist exists, in the same synchronous commit.
     */
    private void saveListState() {
        if (layoutManager != null) {
            // Save widget position
            int index =
                layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                if (prefsEditor != null) {
                    prefsEditor.putInt(PREF_TOP_VISIBLE_LIST_INDEX, index);

                    if (playlist != null) {
                        // Save player state
                        prefsEditor
                            .putString(PREF_PLAYER_STATE, playlist.playerState.name());
                        prefsEditor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
                    }

                    // Commit changes
                    prefsEditor.commit();
                }
            }
        }
    }

    /**
     * The share item is kept only when sharing is enabled. The refresh item is kept only when
     * needRefreshAction is set, and is captured so a deferred spinner request can start here.
     * Finally the parent's three-argument overload gets the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Share menu item
        if (shareEnabled) {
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                // Start progress when action is ready
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Runs each time the menu opens, so the checked submenu entries always match the current
     * modes. For shuffle, any mode other than SEQUENTIAL checks the "on" entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Playlist mode
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();

                MenuItem mnuItem = null;
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    mnuItem = subMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    mnuItem = subMenu.findItem(R.id.shuffle_mode_on);
                }
                if (mnuItem != null) {
                    mnuItem.setChecked(true);
                }
            }
        }

        // Repeat mode
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();

                // Starts from the "off" entry, so OFF and any unknown mode keep it; the case order
                // does not matter because every case breaks.
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case OFF:
                    default:
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                MenuItem mnuItem = subMenu.findItem(id);
                if (mnuItem != null) {
                    mnuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shuffle entries leave handled false, so super.onOptionsItemSelected also sees them.
        // Repeat entries count as handled only when a playlist exists.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                // Saving the list position first lets the expanded list scroll back to the same
                // row.
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_0f2159763a");
                handled = true;
                break;
            case R.id.stop:
                // Stop source
                if (audioService != null) {
                    Intent intent =
                        new Intent(audioService.getStopAction(), null, this,
                                   audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                applyShuffleMode(
                    Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyShuffleMode(
                    Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    applyRepeatMode(
                        Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(
                        Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(
                        Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.share: {
                // With a service track, the text is the listening_to string around its now-playing
                // text (unless that is no_track), followed by the uri for streams. Otherwise the
                // local current item goes through getShareText. If everything is empty, the app
                // label is used.
                String content = "";
                if (audioService != null && audioService.hasTrack()) {
                    String nowPlaying = "";
                    // Add the track title
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 &&
                        !trackTitle.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, trackTitle);
                    }
                    // Add the track URI
                    AudioItem track = audioService.getCurrentItem();
                    if (track != null && track.isStream()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += track.uri;
                    }
                    // Set the intent content
                    content = nowPlaying;
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    content = getShareText(playlist.getCurrentItem());
                }
                if (content.length() == 0) {
                    content = getString(R.string.listening_to,
                                        AppLabels.getLabel(this, sourceId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, content);
                startActivity(intent);
            }
            handled = true;
            break;
            case R.id.goto_current_track:
                // This entry only shows the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                    .show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True only when the service is bound and holds the same logical playlist. Seek, prev/next and
     * the service broadcasts are gated on it.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null &&
               playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu,
                                          int position) {

        // Make sure we have a valid playlist
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }

        // Get the selected track
        AudioItem track = playlist.getItem(position);
        if (track != null) {
            menu.setHeaderTitle(track.title);
            menu.add(CONTEXTMENU_VIEW_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also needs telephony hardware; notification and alarm entries do not.
        if (ringtoneEnabled) {
            if (isPhoneCapable()) {
                menu.add(CONTEXTMENU_SET_RINGTONE, position, 0,
                         R.string.audio_context_menu_ringtone);
            }
        }
        if (notificationEnabled) {
            menu.add(CONTEXTMENU_SET_NOTIFICATION, position, 0,
                     R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled) {
            menu.add(CONTEXTMENU_SET_ALARM, position, 0,
                     R.string.audio_context_menu_alarm_sound);
        }
        if (shareTrackEnabled) {
            menu.add(CONTEXTMENU_SHARE_TRACK, position, 0,
                     R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the list position. -1 marks an item this screen did not add, so it
        // goes to the parent.
        final int position = item.getItemId();

        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case CONTEXTMENU_VIEW_TRACK_INFO:
                // Storing the track and showing the progress dialog starts the lookup;
                // onPrepareDialog picks pendingTrackItem up.
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        pendingTrackItem = track;
                        showDialog(DIALOG_DOWNLOADING_TRACK_INFO);
                    }
                }
                break;
            case CONTEXTMENU_SET_RINGTONE:
                // Each tone action needs write-settings access first. Without it, the settings
                // screen opens and onActivityResult continues with the storage permission; with
                // it, the storage step runs now.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(REQUEST_CODE_RINGTONE, position);
                    } else {
                        requestWriteSettingsPermission(REQUEST_CODE_RINGTONE, position);
                    }
                }
                break;
            case CONTEXTMENU_SET_NOTIFICATION:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(REQUEST_CODE_NOTIFICATION, position);
                    } else {
                        requestWriteSettingsPermission(REQUEST_CODE_NOTIFICATION, position);
                    }
                }
                break;
            case CONTEXTMENU_SET_ALARM:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(REQUEST_CODE_ALARM, position);
                    } else {
                        requestWriteSettingsPermission(REQUEST_CODE_ALARM, position);
                    }
                }
                break;
            case CONTEXTMENU_SHARE_TRACK:
                if (shareTrackEnabled) {
                    // A track with no usable text still produces share text through the app-label
                    // fallback.
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            String content = getShareText(track);
                            if (content.length() == 0) {
                                content = getString(R.string.listening_to,
                                                    AppLabels.getLabel(this, sourceId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, content);
                        } else {
                            Toast
                                .makeText(this,
                                          R.string.error_could_not_get_selected_item,
                                          Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                       Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case CONTEXTMENU_CACHE_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    // Live streams and tracks that are not downloadable are skipped without any
                    // message.
                    if (track != null && track.isDownloadable() && !track.type.isLive()) {
                        // Two fresh request codes are used because PendingIntent identity ignores
                        // extras. With flag 0, reusing a code for the same component would return
                        // an earlier PendingIntent still carrying its old track index.
                        int requestCode = RequestCodes.next();
                        Playlist source = playlist;
                        String title = track.title;
                        // The PLAY intent names the position, playlist id and manager prefix, and
                        // embeds a PendingIntent for reloading the saved playlist. It is wrapped
                        // so playback can start after the download completes.
                        Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY",
                                                   null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        if (source != null) {
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", source.id);
                        }
                        intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audioplayer_1592590857_0f2159763a_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                        }
                        Intent loadIntent =
                            Audioplayer_1592590857_0f2159763a_PlaylistManager.createLoadIntent(this,
                                                                                                SAVED_PLAYLIST_FILE_NAME);
                        intent.putExtra(
                            "com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pending = PendingIntent.getService(this, requestCode, intent, 0);
                        if (pending != null) {
                            // When the cache service is bound, the download is queued directly
                            // with the autoplay intent; otherwise a DOWNLOAD start intent carries
                            // the same data.
                            if (cacheService != null) {
                                cacheService.enqueueDownload(track.uri, false, true, pending);
                            } else {
                                Intent downloadIntent = new Intent(
                                    "com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI",
                                                        track.uri);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT",
                                                        pending);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_0f2159763a");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                           Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case CONTEXTMENU_CACHE_QUEUE_DOWNLOAD: {
                Playlist currentPlaylist = playlist;
                if (currentPlaylist != null) {
                    AudioItem track = currentPlaylist.getItem(position);
                    if (track != null && track.isDownloadable() && !track.type.isLive()) {
                        // Queues a download without autoplay, directly or through a start intent
                        // with AUTOPLAY set to false.
                        if (cacheService != null) {
                            cacheService.download(track.uri);
                        } else {
                            Intent intent = new Intent(
                                "com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
            }
            break;
            case CONTEXTMENU_CACHE_CANCEL_DOWNLOAD: {
                Playlist currentPlaylist = playlist;
                // Cancelling works only through a bound cache service; without one this item does
                // nothing.
                if (currentPlaylist != null && cacheService != null) {
                    AudioItem track = currentPlaylist.getItem(position);
                    if (track != null) {
                        cacheService.cancelDownload(track.uri);
                    }
                }
                break;
            }
            case CONTEXTMENU_PLAYBACK_PLAYLIST:
                // Both playback entries start the row through playTrack and log the same play
                // event.
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_0f2159763a");
                break;
            case CONTEXTMENU_PLAYBACK_SINGLE_TRACK:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_0f2159763a");
                break;
            case CONTEXTMENU_PLAYBACK_PAUSE:
                // Pause and stop act only when this row is the service's current track in the same
                // playlist; other rows are ignored.
                if (audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);

                    // Pass the pause action
                    startService(new Intent(audioService.getPauseAction(), null, this,
                                            audioService.getClass()));
                }
                break;
            case CONTEXTMENU_PLAYBACK_STOP:
                if (audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(position)) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);

                    // Pass the stop action
                    startService(new Intent(audioService.getStopAction(), null, this,
                                            audioService.getClass()));
                }
                break;
            case CONTEXTMENU_PLAYBACK_RESET:
                // For the service's current track, playback is rewound and the cached progress
                // cleared. For any other row, only the cached progress is cleared, which needs the
                // cache service. The list is redrawn only if something was reset.
                if (audioService != null && playlist != null) {
                    boolean refresh = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(position)) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(position), 0);
                        }
                        refresh = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(position), 0);
                        refresh = true;
                    }
                    if (refresh) {
                        RecyclerView.Adapter adapter =
                            recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case CONTEXTMENU_DELETE_CACHED_TRACK:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
                        // Delete the cache file
                        if (cacheService != null) {
                            cacheService.deleteCached(track.uri);
                        } else {
                            Intent intent = new Intent(
                                "com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                            startService(intent);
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
     * Stores the pending request, then asks for storage access if it is missing. The rationale
     * dialog requests it with pendingRingtoneType as the code, so the result lands in the matching
     * case. With access already granted the tone is set at once. A type outside the three codes
     * sets nothing but still clears the pending fields.
     */
    private void requestStoragePermission(int type, int position) {
        pendingRingtoneType = type;
        pendingItemIndex = position;
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat
            .checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat
                .shouldShowRequestPermissionRationale(this, permission)) {
                String message = getString(R.string.file_save_permission_request);
                // One listener serves both buttons: positive requests the permission, and anything
                // else drops the pending request.
                showPermissionDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                    Audioplayer_1592590857_0f2159763a.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingRingtoneType);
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
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{permission},
                                                  type);
            }
        } else {
            // Permission has already been granted
            switch (type) {
                case REQUEST_CODE_RINGTONE:
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_CODE_NOTIFICATION:
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_CODE_ALARM:
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * The same listener is attached to both buttons, so it must tell them apart by its which
     * argument. The cancel listener covers dismissal with back or an outside tap.
     */
    private void showPermissionDialog(String message,
                                DialogInterface.OnClickListener listener,
                                DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder alertDialogBuilder =
            new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, listener);
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, listener);
        alertDialogBuilder.setOnCancelListener(cancelListener);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // An empty grantResults array means the request was interrupted, so no tone is set. The
        // pending fields are cleared after every result, including codes passed on to the parent.
        switch (requestCode) {
            case REQUEST_CODE_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_CODE_NOTIFICATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_CODE_ALARM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
     * The positive button opens the system write-settings screen for this package. That screen
     * returns no grant in resultCode, so onActivityResult rechecks canWrite instead.
     */
    private void requestWriteSettingsPermission(int type, int position) {
        pendingRingtoneType = type;
        pendingItemIndex = position;
        String message =
            getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener listener =
            new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: uri makes the settings screen open this app's own toggle.
                        intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener =
            new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        };
        showPermissionDialog(message, listener, cancelListener);
    }

    /**
     * Before API 23 (M), write-settings access is granted at install time, so the check is skipped
     * and true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Clears the pending lookup at once, then posts all dialog and view work to handler so it runs
     * on the main thread, whatever thread delivers the result.
     */
    void onTrackInfoLoaded(final AudioItem item,
                                   final LoadResult result) {
        pendingTask = null;
        pendingTrackItem = null;

        Handler h = handler;
        if (h != null) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_DOWNLOADING_TRACK_INFO);
                    // The result is compared by identity with LoadResult.empty(). For an empty
                    // result, only the item's title is shown and the status section stays hidden.
                    if (result == null || result == LoadResult.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String lineSeparator = System.getProperty("line.separator");
                        // With a song title, the popup title becomes the item title, two line
                        // separators, then the song: item "A" with song "B" gives "A", a blank
                        // line, then "B".
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        {
                            // Five resource strings joined by line separators. A non-zero status
                            // selects the online text, 0 the offline text.
                            trackInfoShoutcast = getString(result.status != 0 ? R.string.metadata_status_online :
                                                           R.string.metadata_status_offline) + lineSeparator +
                                                 getString(R.string.metadata_current_listeners,
                                                           result.currentListeners,
                                                           result.uniqueListeners) + lineSeparator +
                                                 getString(R.string.metadata_peak_listeners,
                                                           result.peakListeners) +
                                                 lineSeparator +
                                                 getString(R.string.metadata_max_listeners,
                                                           result.maxListeners) + lineSeparator +
                                                 getString(R.string.metadata_bitrate, result.bitrate);
                        }
                    }
                    // Artist, album and year are blanked on every lookup, so onPrepareDialog hides
                    // those sections. The scroll offset is reset for the new content.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_POPUP_TRACK_INFO);
                    isNewStatus(item.uri);
                }
            });
        }
    }

    /**
     * True when the uri is non-null and differs from lastHtml. For example, while lastHtml is
     * null, any non-null uri counts as new.
     */
    private boolean isNewStatus(String uri) {
        return uri != null && !uri.equals(lastHtml);
    }

    /**
     * The popup is inflated once per dialog creation, and its view is kept so onPrepareDialog and
     * onSaveInstanceState can reach its children. The progress dialog's cancel aborts the lookup
     * only if one is pending.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_POPUP_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
                builder.setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
            }
            break;
            case DIALOG_DOWNLOADING_TRACK_INFO: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Abort if there is a task queued up
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_DOWNLOADING_TRACK_INFO);
                        }
                    }
                });
                dialog = progressDialog;
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on every showDialog, so each show refills the popup from the current fields and
        // each progress dialog starts a new lookup.
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_POPUP_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = null;

                tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // An empty or null title falls back to the track_has_no_title text.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each optional section shows its heading, divider and text only when its value is
                // non-empty; otherwise all three are GONE, so no empty heading appears.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeadingView =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                View descriptionHeadingView =
                    trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView =
                    trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        // Restore scroll position
                        final ScrollView scrollView =
                            (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is posted so it runs after the dialog's layout pass, when the
                        // content height is known. It is restored only when a description is
                        // shown.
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
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_DOWNLOADING_TRACK_INFO) {
            // Live streams use StreamInfoTask2, but only for a uri isNewStatus accepts; otherwise
            // they finish at once with an empty result. Assets go through AssetInfoTask with a
            // file descriptor, and any other uri through StreamInfoTask. With no pending track, a
            // failure runnable is posted.
            AudioItem track = pendingTrackItem;
            if (track != null) {
                if (track.type.isLive()) {
                    if (isNewStatus(track.uri)) {
                        pendingTrackItem = track;

                        Audioplayer_1592590857_0f2159763a_TrackResultListener trackInfoListener =
                            new Audioplayer_1592590857_0f2159763a_TrackResultListener(this, track);
                        StreamInfoTask2 metadataTask =
                            new StreamInfoTask2(trackInfoListener);
                        pendingTask = metadataTask;
                        metadataTask.execute(new String[]{track.uri});
                    } else {
                        // cancel dialog
                        onTrackInfoLoaded(track, LoadResult.empty());
                    }
                } else {
                    pendingTrackItem = track;

                    Audioplayer_1592590857_0f2159763a_TrackResultListener trackInfoListener =
                        new Audioplayer_1592590857_0f2159763a_TrackResultListener(this, track);
                    if (track.isAsset()) {
                        AssetInfoTask metadataTask =
                            new AssetInfoTask(trackInfoListener);
                        pendingTask = metadataTask;
                        try {
                            String filePath = track.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // The playlist folder prefixes the asset path: folder "music" with uri
                            // "a.mp3" opens "music/a.mp3". A null or empty folder leaves the uri
                            // as is.
                            if (folder != null && !"".equals(folder)) {
                                filePath = folder + "/" + filePath;
                            }
                            // openFd throws IOException when the asset is missing or stored
                            // compressed. The catch then finishes with an empty result so the
                            // progress dialog is still removed.
                            metadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filePath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingTrackItem = null;
                            Handler h = handler;
                            if (h != null) {
                                onTrackInfoLoaded(track, LoadResult.empty());
                            }
                        }
                    } else {
                        StreamInfoTask metadataTask =
                            new StreamInfoTask(trackInfoListener);
                        pendingTask = metadataTask;
                        metadataTask.execute(new String[]{track.uri});
                    }
                }
            } else {
                // cancel dialog
                Handler h = handler;
                if (h != null) {
                    h.post(new Audioplayer_1592590857_0f2159763a_TrackInfoFailedRunnable(this));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // After the settings screen, a granted write permission with a pending request moves on to
        // the storage step; a refusal clears the request. The parent always receives the result
        // too.
        switch (requestCode) {
            case REQUEST_CODE_WRITE_SETTINGS:
                boolean granted = canWriteSettings();
                if (granted) {
                    if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                        requestStoragePermission(pendingRingtoneType, pendingItemIndex);
                    }
                } else {
                    pendingRingtoneType = -1;
                    pendingItemIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isPhoneCapable() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A device without a radio reports PHONE_TYPE_NONE and returns false. If no
        // TelephonyManager is available, the device is assumed capable.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void setRingtone(int position, int toneType) {
        // Setting a tone needs mounted external storage, a playlist and an index isValidIndex
        // accepts. Live streams are refused for every tone type, and a ringtone is refused on a
        // device without telephony. Otherwise SetRingtoneService receives the item, folder and
        // type, and reports back through the ringtone broadcasts.
        if (isStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Do not allow setting ringtone/notification/alarm sound for live stream
                    if (item.type.isLive()) {
                        Toast.makeText(this,
                                       getString(R.string.unable_to_set_live_stream, getToneTypeName(toneType)),
                                       Toast.LENGTH_LONG).show();
                    } else if (!isPhoneCapable() && toneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER",
                                        playlist.folder);
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE",
                                        toneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
            }
        } else {
            Toast.makeText(this,
                           getString(R.string.unable_to_set_no_external_storage,
                                     getToneTypeName(toneType)), Toast.LENGTH_LONG).show();
        }
    }

    private String getToneTypeName(int toneType) {
        // Only the three RingtoneManager types are named; any other value throws
        // IllegalArgumentException, so callers pass only those.
        switch (toneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + toneType);
        }
    }

    /* Checks if external storage is available for read and write */
    private static boolean isStorageMounted() {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY, which fails this check.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds "title (artist, album, year)" with only the present parts, separated by commas. For
     * example, title "T", album "L", year "Y" and no artist gives "T (L, Y)". Streams get the uri
     * after a space. With no title, the uri alone is used. The result is always wrapped in the
     * listening_to string, so even a null track yields that string with an empty argument.
     */
    private String getShareText(AudioItem track) {
        String share = "";
        if (track != null) {
            String title = track.title;
            final boolean hasTitle = (title != null && title.length() > 0);
            if (hasTitle) {
                String artist = track.artist;
                String album = track.album;
                String year = track.year;

                final boolean hasArtist = (artist != null && artist.length() > 0);
                final boolean hasAlbum = (album != null && album.length() > 0);
                final boolean hasYear = (year != null && year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details += year;
                    }
                    title = details + ")";
                }
                if (track.isStream()) {
                    share = (title.length() > 0 ? title + " " : title) + track.uri;
                } else {
                    share = title;
                }
            } else {
                String uri = track.uri;
                if (uri != null && uri.length() > 0) {
                    share = track.uri;
                }
            }
        }
        return getString(R.string.listening_to, share);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        // Play hands the playlist to the service and plays its current index, or 0 without a
        // playlist. Unlike playTrack, it does not reset keepPosition.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0; // start from beginning
                // Start the service running this playlist
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                                           audioService.getClass());
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_0f2159763a");
            }
        } else if (id == R.id.pause) {
            // Pause the track
            if (audioService != null) {
                // Pass the pause action
                startService(new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            // Stop track
            if (audioService != null) {
                // Pass the stop action
                startService(new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // Start previous
            if (isPlayingThisPlaylist()) {
                // Pass the previous action
                startService(new Intent(audioService.getPreviousAction(), null, this,
                                        audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
            }
        } else if (id == R.id.next) {
            // Start next
            if (isPlayingThisPlaylist()) {
                // Pass the next action
                startService(new Intent(audioService.getNextAction(), null, this,
                                        audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between two modes, with a toast for each.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                applyShuffleMode(
                    Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                applyShuffleMode(
                    Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast for each
            // step.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF: {
                    applyRepeatMode(
                        Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                }
                break;
                case ONE_TRACK: {
                    applyRepeatMode(
                        Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                }
                break;
                case ALL_TRACKS: {
                    applyRepeatMode(
                        Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise records the request
     * for onCreateOptionsMenu.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the action view and clears any deferred start, so a later menu rebuild does not
     * restart the spinner.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Without a seek bar in the layout, nothing is updated. While the service plays this playlist,
     * the bar is enabled with the track duration as its maximum and the title and times are set.
     * Otherwise every control is reset to idle and the list is redrawn so no row shows as current.
     */
    private void refreshPlayback() {
        // Initialize UI
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {

            // Update the UI if the service is playing an item
            if (audioService != null && isPlayingThisPlaylist()) {

                // Position the seek bar
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is overwritten only when it is unset, shows no_track, or its view
                    // was dropped, so a longer text set by a broadcast is not replaced.
                    if (trackTitleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setStatusText(audioService.getNowPlayingText());
                    }

                    // Set the time
                    int currentPosition = audioService.getPosition();
                    // A position of -1 is shown as 0:00 with an empty bar.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int currentTotal = audioService.getDuration();
                    if (currentTotal != -1) {
                        setTotalTime(TimeFormatter.format(currentTotal));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // The progress runnable is scheduled only while playing; it reschedules
                        // itself after that.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // Only drags by the user seek, and only while the service plays this playlist; the
                // time label follows the thumb in any case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int seekTo, boolean fromUser) {
                        // Only act when user has manually changed the slider
                        if (fromUser && audioService != null) {
                            // Update audio position
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(seekTo);
                            }
                            setCurrentTime(TimeFormatter.format(seekTo));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Disable changing
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                // Show/hide play
                updatePlayPauseButtons(false);

                setCurrentTime("0:00");
                setTotalTime("0:00");
                setStatusText(getString(R.string.no_track));
                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The manager answers with PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which
     * PlaylistManagerReceiver handles by starting an expansion.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
            "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.action.LOAD", null, this,
            Audioplayer_1592590857_0f2159763a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                        SAVED_PLAYLIST_FILE_NAME);
        intent.putExtra(
            "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis);
        startService(intent);
    }

    /**
     * The playlist is put in the manager's static slot before the SAVE request is sent. The
     * PLAYLIST_SAVED reply needs no action.
     */
    private void savePlaylist() {
        Intent intent =
            new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.action.SAVE",
                       null, this, Audioplayer_1592590857_0f2159763a_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                        SAVED_PLAYLIST_FILE_NAME);
        Audioplayer_1592590857_0f2159763a_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Pause shows only when playing and the service holds this playlist. For example, while
        // another playlist plays, this screen shows the play button.
        boolean show = (playing && isPlayingThisPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SEQUENTIAL and unknown modes restore the plain icon with the secondary tint; SHUFFLE keeps
     * the icon and uses the primary tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                case SEQUENTIAL: {
                    button.setImageDrawable(getResources()
                                                .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;
                case SHUFFLE: {
                    button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;
                default: {
                    button.setImageDrawable(getResources()
                                                .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;
            }
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            // OFF uses the secondary tint; ALL_TRACKS and ONE_TRACK use the primary tint, and
            // ONE_TRACK switches to the repeat-one icon.
            switch (mode) {
                case OFF: {
                    indicator.setImageDrawable(getResources()
                                                   .getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;
                case ALL_TRACKS: {
                    indicator.setImageDrawable(getResources()
                                                   .getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator
                        .setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;
                case ONE_TRACK: {
                    indicator.setImageDrawable(getResources()
                                                   .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;
                default: {
                    indicator.setImageDrawable(getResources()
                                                   .getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;
            }
        }
    }

    private void showToast(String text) {
        // Empty or null text shows nothing. The toast is created once and then only its text
        // changes.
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

    private void setTotalTime(String text) {
        // The view is looked up once and cached; the field stays null if the layout lacks it.
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setStatusText(String text) {
        // The text is stored even when no title view exists, so it can still be saved and compared
        // later.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void stopBlinking() {
        // Forces the time label visible, since a blink tick may have left it INVISIBLE when the
        // timer stopped.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            // Make sure the view is visible
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Checks whether the cached file for the given local path exists
    boolean isCachedFilePresent(String localPath) {
        // False without a bound cache service or with a null or empty path; otherwise true only if
        // the resolved file exists on disk.
        return cacheService != null && localPath != null && localPath.length() > 0 &&
               new File(cacheService.getFilePath(localPath)).exists();
    }

    // Keeps the service playlist in step with the newly loaded one
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service holds a different object for the same logical playlist, its position
        // carries over. The service's index is kept if it still points at the service's current
        // item; otherwise the item is searched in the new list, first as an object and then by
        // uri. A different playlist returns early without touching the service.
        if (audioService != null && newPlaylist != null) {
            Playlist currentList = audioService.getPlaylist();
            if (currentList != null) {
                Playlist.isLoggingEnabled();
                // Callers assign the field before calling, so this compares with the new playlist
                // itself; when the service already holds that exact object, the index search is
                // skipped.
                if (!currentList.isSameInstance(playlist)) {
                    if (!currentList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = currentList.getCurrentIndex();
                    // Example: the service list's index 4 still holds its current item, so index 4
                    // is applied to the new list. If that item had moved to 6 in the new list,
                    // indexOf finds 6.
                    if (index == -1 ||
                        !AudioItem.areSame(currentList.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied so the new list's rows show the right
                // state; the new list then replaces the service's and starts from position 0.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Runs off the main thread, checking each track's cache entry against the files on disk and
     * the service's playback state. It returns whether anything changed, and onPostExecute then
     * redraws the list. It reads fields of the activity set in its activity field, so that field
     * must be assigned before execute.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        Audioplayer_1592590857_0f2159763a activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean needRefresh = false;

            final Playlist playlist = activity.playlist;
            if (playlist != null && activity.cacheService != null) {
                // download means caching is enabled, queue that auto-download is on; both gate the
                // repairs below.
                boolean download = CacheSettings.isEnabled();
                boolean queue = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist, an empty item is used, so no track
                    // here matches as current.
                    AudioItem currentItem =
                        samePlaylist ? activity.audioService.getCurrentItem() : AudioItem
                            .empty();

                    int size = activity.playlist.size();
                    for (int id = 0; id < size && !isCancelled(); id++) {
                        AudioItem track = activity.playlist.getItem(id);
                        if (track != null) {
                            String url = track.uri;
                            boolean current = track.isSameTrack(currentItem);
                            // Verify pinned state
                            if (activity.cacheService.isCached(url)) {
                                CacheItem store = activity.cacheService.getItem(url);
                                if (store.partial) {
                                    if (!(download && activity.isCachedFilePresent(store.fileName))) {
                                        activity.cacheService.setFlag(url, false);
                                        needRefresh = true;
                                    }
                                } else if (store.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (download && activity.isCachedFilePresent(store.fileName)) {
                                        activity.cacheService.setFlag(url, true);
                                    } else {
                                        activity.cacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                    needRefresh = true;
                                }
                                // Verify download state
                                CacheItem.CacheState state = store.state;
                                // Queued entries restart when auto-download is on, for
                                // downloadable, non-live tracks. PLAYING or STREAMING entries that
                                // are not the service's current track become STOPPED.
                                if (queue && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isLive()) {
                                        activity.cacheService.download(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING ||
                                            state == CacheItem.CacheState.STREAMING) &&
                                           (!samePlaylist || !current)) {
                                    activity.cacheService.setState(url, CacheItem.CacheState.STOPPED);
                                    needRefresh = true;
                                }
                            }
                            // The current track's state is rewritten from the service: STREAMING
                            // or PLAYING while playing, PAUSED while paused. In any other state
                            // the loop continues without asking for a redraw.
                            if (samePlaylist && current) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService
                                            .setState(url, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.cacheService
                                            .setState(url, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.cacheService.setState(url, CacheItem.CacheState.PAUSED);
                                }
                                needRefresh = true;
                            }
                        }
                    }
                } else {
                    // Audio service has not been initialized
                    int size = activity.playlist.size();
                    for (int id = 0; id < size && !isCancelled(); id++) {
                        AudioItem track = activity.playlist.getItem(id);
                        if (track != null) {
                            String url = track.uri;
                            if (activity.cacheService.isCached(url)) {
                                CacheItem store = activity.cacheService.getItem(url);
                                if (store.partial) {
                                    if (download && activity.isCachedFilePresent(store.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setFlag(url, false);
                                } else {
                                    if (store.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (download && activity.isCachedFilePresent(store.fileName)) {
                                        activity.cacheService.setFlag(url, true);
                                    } else {
                                        activity.cacheService.setState(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                needRefresh = true;
                            }
                        }
                    }
                }
            }

            return needRefresh;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread and skips the redraw if the task was cancelled or the
            // recycler is gone.
            if (!isCancelled()) {
                if (result && activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    // Service connection
    private ServiceConnection audioConnection = new ServiceConnection() {
        // Stores the service, refreshes the controls and starts blinking if this playlist is
        // paused. An empty service gets our playlist. A service holding the same logical playlist
        // is adopted, so both fields share one object and later index or shuffle changes reach the
        // service directly. Auto-play runs once, under the same idle rule as updatePlaylistView.
        @Override
        public final void onServiceConnected(ComponentName name,
                                             IBinder service) {

            // Get the binder
            ServiceBinder binder = (ServiceBinder) service;

            // Get and store a reference to the audio service
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            refreshPlayback();
            if (audioService != null && isPlayingThisPlaylist() &&
                audioService.getState() == AudioService.PlaybackState.Paused && blinkTimer != null) {
                blinkTimer.start();
            }

            if (playlist != null && audioService != null) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0; // start from beginning
                    audioService.setKeepPosition(false);
                } else if (playlist.isSamePlaylist(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.startPosition = 0; // start from beginning
                    audioService.setKeepPosition(false);
                    PlaylistAdapter adapter =
                        (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
                boolean samePlaylist =
                    playlist.isSamePlaylist(audioService.getPlaylist());
                // Idle means stopped, or paused on another playlist; only then does auto-play
                // interrupt nothing.
                boolean idle = audioService.isStopped() ||
                               (audioService.isPaused() && !samePlaylist);
                if (autoPlayTrack >= 0) {
                    // Auto-play selected track
                    if (idle) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    // Auto-play first track by default
                    if (idle) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }

            // The indicators are drawn from the saved preferences once the service is available.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Called when the service process ends unexpectedly, not on unbind. Only the bound
            // flag is cleared; the audioService field is left as it was.
            if (serviceBound) {
                serviceBound = false;
            }
        }
    };

    // Service connection
    private ServiceConnection cacheConnection = new ServiceConnection() {
        // Stores the cache service, then names its current file and asks it to load this screen's
        // cache index if not already loaded.
        @Override
        public final void onServiceConnected(ComponentName name,
                                             IBinder service) {
            // Get the binder
            ServiceBinder binder = (ServiceBinder) service;

            // Get and store a reference to the cache service
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;

            cacheService.setCurrentFile("audio_cache.dat");

            cacheService.startLoadIfNotNotFound(CACHE_FILE_NAME);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            if (cacheBound) {
                cacheBound = false;
            }

            cacheClient = null;
        }
    };

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    /**
     * LOADED and EXPANDED install the manager's playlist with the current modes, sync it into the
     * service and redraw. LOADED also saves and refreshes playback; EXPANDED stops the spinner.
     * NOT_LOADED starts an expansion, and errors stop the spinner only for expansion failures.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
                // Computed before the playlist is replaced, so it compares the service with the
                // old list; a service without a playlist also counts as same.
                boolean samePlaylist = audioService != null &&
                                       (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSamePlaylist(playlist));
                // The modes are read before the replacement, so without preferences they fall back
                // to the old playlist's modes rather than the new one's.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1592590857_0f2159763a_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    updatePlaylistView();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    savePlaylist();

                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0; // start from beginning
                    }

                    refreshPlayback();
                    if (audioService != null && isPlayingThisPlaylist() &&
                        audioService.getState() == AudioService.PlaybackState.Paused && blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
                // A saved list that could not be loaded is rebuilt by expansion.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
                boolean samePlaylist = audioService != null &&
                                       (audioService.getPlaylist() == null ||
                                        audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1592590857_0f2159763a_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    updatePlaylistView();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (samePlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0; // start from beginning
                    }
                }
                // The spinner stops even if the manager returned no playlist.
                stopRefreshSpinner();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0f2159763a.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
                String status =
                    intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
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
     * Broadcasts are ignored unless the service is bound and playing this playlist. STATE_CHANGED
     * updates buttons, time and blinking per state, then redraws the list. POSITION_CHANGED moves
     * the seek bar, NOW_PLAYING_TEXT_CHANGED updates the title, and ERROR shows the message as the
     * title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Return if not hearing this service
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String state =
                    intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // valueOf throws NullPointerException if the STATE extra is missing, and
                // IllegalArgumentException for an unknown state name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if (audioService != null) {
                            setStatusText(audioService.getNowPlayingText());
                        }
                        // The pause button already shows while preparing, and the position is
                        // reset for the new track.
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                    }
                    break;
                    case Playing: {
                        refreshPlayback();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                    }
                    break;
                    case Paused: {
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                    break;
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // Stopping blanks the title unless it already shows no_track.
                        if (statusText != null &&
                                !statusText.equals(getString(R.string.no_track))) {
                            setStatusText("");
                        }
                    }
                    break;
                    default:
                        break;
                }

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {

                if (seekBar != null) {
                    int seekPosition =
                        intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);

                    // Position the seek bar
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText =
                    intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. Non-empty text is blanked while the service is
                // stopped and the title shows something other than no_track. For example, "S"
                // arriving while stopped with title "X" gives an empty title; with the title
                // showing no_track, "S" is shown.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if ((audioService != null) &&
                        (audioService.getState() == AudioService.PlaybackState.Stopped) &&
                        (statusText != null) &&
                            !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }
                setStatusText(nowPlayingText);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (message != null) {
                    setStatusText(message);
                }
            }
        }
    }

    /**
     * Posted on the seek bar once a second while playing. It stops rescheduling when the service
     * stops playing, is null, or the seek bar was nulled in onStop. A position of -1 is passed to
     * setProgress, which clamps it to 0.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000);
                }
            } else {
                return;
            }
        }
    };

    /**
     * Toggled on every blink tick so the time label alternates between visible and invisible.
     */
    private boolean blinkState = false;
    /**
     * Started while this playlist is paused and stopped by stopBlinking. As an instance field it
     * is created with the activity, so every method can use it.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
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

    /**
     * Overridden with an empty body, so the parent class's version of this hook does not run.
     */
    @Override
    protected void onUserLeaveHint() {
    }
}
