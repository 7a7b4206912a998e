/*
 * Runs an audio playlist screen. The track list is either built directly from resource arrays or
 * loaded and expanded by a playlist manager service. The list is shown in a RecyclerView, playback
 * goes through a bound AudioService, and downloads go through a bound AudioCacheService. Each new
 * list lands in the playlist field and goes to the adapter, and to the service when the service's
 * list comes from the same source; local broadcasts from the service and the manager keep the seek
 * bar, title, buttons and rows in step. onStart binds both services and registers three receivers,
 * and onStop saves the list, unbinds the services and unregisters the receivers. Shuffle and
 * repeat modes are kept in shared preferences and copied into each new list, and the row context
 * menu handler covers system sounds, sharing, track info lookups and cache actions, with
 * permission requests and managed dialogs carrying state across callbacks.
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
import android.widget.AdapterView;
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
 * The activity is its own click listener for the transport buttons and its own item-click and
 * context-menu listener for the playlist adapter, so taps on rows and on buttons all arrive in
 * methods of this class.
 */
public class Audioplayer_1592590857_7f16d76565 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Resource id handed to AppLabels.getLabel when share text would otherwise be blank; this
     * class keeps it at -1.
     */
    int shareResId = -1;

    /**
     * Codes 1 to 3 serve two purposes. They are the request codes passed to requestPermissions,
     * and they also choose which RingtoneManager sound type ensureStoragePermission and
     * onRequestPermissionsResult set.
     */
    private static final int REQUEST_PERMISSION_FOR_RINGTONE = 1;
    private static final int REQUEST_PERMISSION_FOR_NOTIFICATION = 2;
    private static final int REQUEST_PERMISSION_FOR_ALARM = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume the
     * recorded sound request.
     */
    private static final int REQUEST_PERMISSION_WRITE_SETTINGS = 50;
    /**
     * Ids of the two managed dialogs built in onCreateDialog and filled in onPrepareDialog. The
     * progress dialog is shown first, and the info dialog follows once a lookup finishes.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Context menu group ids. Every entry added in onCreateContextMenu uses the row position as
     * its item id, so onContextItemSelected takes the action from the group id and the row from
     * the item id.
     */
    private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_GROUP_ALARM = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_GROUP_CACHE_DOWNLOAD = 11;
    private static final int CONTEXT_MENU_GROUP_CACHE_ENQUEUE = 12;
    private static final int CONTEXT_MENU_GROUP_CACHE_COPY = 13;
    private static final int CONTEXT_MENU_GROUP_PLAY = 14;
    private static final int CONTEXT_MENU_GROUP_PLAY_CACHED = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_REWIND = 18;
    private static final int CONTEXT_MENU_GROUP_CACHE_DELETE = 19;

    private static boolean showHint = true;

    /**
     * The sound request and the row waiting on a permission answer; -1 in either means none. They
     * survive the round trip through the rationale dialog, the system prompt or the settings
     * screen, and are reset to -1 after every outcome.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionIndex = -1;
    /**
     * Read from PodcastPreferences again on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Last text put in the track title view. It is saved across recreation and compared with the
     * no_track string to decide whether a title may be overwritten or blanked.
     */
    private String statusText;
    private int toolbarColor;
    /**
     * Tints for the controls. applyToolbarColors replaces both from the toolbar theme or a swatch
     * text color, and the shuffle and repeat indicators use primary for an active mode and
     * secondary for an inactive one.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound turns true only in onServiceConnected. bindingInProgress keeps onStart from
     * binding a second time while a bind request is outstanding. onStop clears both after
     * unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindingInProgress = false;
    /**
     * Each flag gates both the matching entry added in onCreateContextMenu and its handler in
     * onContextItemSelected, so an entry cannot act unless its flag is set.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = false;
    /**
     * Holds the return value of bindService, so it becomes true as soon as the bind request is
     * accepted, before the connection callback sets cacheService. Code must therefore still check
     * cacheService for null.
     */
    private boolean cacheBound;
    /**
     * When false, onCreateOptionsMenu removes the share action from the inflated menu.
     */
    private boolean shareMenuEnabled = false;
    /**
     * Local broadcasts reach only receivers in this process. The three receiver fields are
     * non-null exactly while they are registered: onStart creates and registers them, and onStop
     * unregisters them and sets them to null.
     */
    private LocalBroadcastManager broadcastManager;
    private AudioService audioService;
    private AudioCacheService cacheService;
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Content view of the track info dialog. It is inflated anew on each onCreateDialog for that
     * id, and both onPrepareDialog and onSaveInstanceState read it.
     */
    private View trackInfoView;
    /**
     * Views looked up lazily and cached. onStop clears titleView and seekBar so they are found
     * again, and playTrack clears titleView so the next refresh rewrites the title.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    /**
     * Refresh action item. It is kept only while needRefresh is true, and is null until the
     * options menu has been built.
     */
    private MenuItem refreshItem;
    /**
     * Set when the refresh spinner was asked to start before the menu item existed;
     * onCreateOptionsMenu then starts it. The flag is also saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * True for an expandable list. It keeps the refresh action in the options menu.
     */
    private boolean needRefresh;
    /**
     * True while the track info dialog is open; its OK button and cancel clear it. Together with
     * the trackInfo strings below, it is saved in onSaveInstanceState and read back in onCreate.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the info dialog's scroll view. It is captured on save and
     * reapplied by a posted scrollTo in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * Item whose track info is being looked up. It is set before the progress dialog is shown,
     * cleared when the lookup ends or is cancelled, and saved as a parcelable so a recreated
     * activity knows a lookup was under way.
     */
    AudioItem pendingItem;
    /**
     * The running lookup task, kept so that the progress dialog's cancel handler and onDestroy can
     * cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * isNewBadHtml compares a live stream's uri with this value, and the stream lookup is skipped
     * when they match. It is saved and restored with the instance state.
     */
    volatile String lastBadHtml;
    /**
     * Visibility that the next blink tick applies to the current time view; every tick flips it.
     */
    private boolean blinkVisible = false;
    /**
     * Created while the activity is constructed, so its posts run on the main thread. It carries
     * lookup results and dialog removal onto that thread.
     */
    private final Handler handler = new Handler();
    /**
     * True when the resource track arrays call for the playlist manager. It decides whether the
     * list is loaded, expanded and saved through that service, or built directly in onCreate.
     */
    private boolean playlistExpandable;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int lastRotation = -1;
    /**
     * Track index requested by the launching intent, or -1. It is used once, by whichever of
     * setupPlaylistView or onServiceConnected first has both a playlist and a connected service,
     * and is then reset to -1.
     */
    private int autoPlayTrack = -1;
    private boolean pendingAutoPlay;
    /**
     * List shown in the recycler view. It can be the very object the service holds, because
     * onServiceConnected adopts the service's list when both come from the same source.
     */
    private Playlist playlist;
    /**
     * Cache reconciliation task. onStop cancels it with interruption and drops the reference.
     */
    private CacheSyncTask cacheTask;
    private MetadataTask pendingLoader;
    /**
     * True from onRetainCustomNonConfigurationInstance, which runs while the activity is torn down
     * for a configuration change, until the next onPause.
     */
    private boolean retainingConfig;

    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_7f16d76565_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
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
    protected void setContentView() {
        // The layout must provide the recycler view, because onCreate calls methods on it without
        // a null check.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained here, before onStart registers any receiver with it.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);

        // Set title
        setToolbarTitle(R.string.Audioplayer_1592590857_7f16d76565_activity_title);

        // Inflate ViewStub for the music controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub is replaced by the music_controls layout. NO_ID leaves the inflated root with
        // the id from its own layout instead of overriding it, so a later
        // findViewById(R.id.music_controls) finds the controls only if that layout's root carries
        // the id itself.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Play and pause are kept in fields because setPlayPauseVisible swaps them often. The
        // other buttons are only wired to onClick, and a button missing from the layout is
        // skipped.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton btn = (ImageButton) findViewById(R.id.prev);
        if (btn != null)
            btn.setOnClickListener(this);
        btn = (ImageButton) findViewById(R.id.next);
        if (btn != null)
            btn.setOnClickListener(this);
        btn = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (btn != null)
            btn.setOnClickListener(this);
        btn = (ImageButton) findViewById(R.id.indicator_repeat);
        if (btn != null)
            btn.setOnClickListener(this);

        // setHasFixedSize tells RecyclerView that adapter changes never change its own size, so it
        // can skip measuring itself again when rows change.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);

        // True when an open info dialog or a lookup in progress is being restored. It makes the
        // playlist load below pass a max age of 0 instead of one day.
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            trackInfoPending = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            // The keys must match those written in onSaveInstanceState exactly. A mismatch yields
            // null, false or 0 without any error.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                trackInfoPending = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Puts the restored title back on screen before the service reconnects.
            if (this.statusText != null) {
                this.setStatusText(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        final Intent intent = getIntent();
        if (intent != null) {
            // The track request is honored only on a fresh launch. On recreation the activity gets
            // the same intent again, and reading it would restart the track after every rotation.
            this.autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            intent.getBooleanExtra("fromNotification", false);
        }

        this.pendingAutoPlay = false;

        // When the manager is idle, this activity decides how to get its list. When a load or an
        // expansion is already running, the result arrives later through PlaylistManagerReceiver,
        // so only the flags and the spinner are set here.
        if (!Audioplayer_1592590857_7f16d76565_PlaylistManager
                .isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_7f16d76565_track_types,
                    R.array.Audioplayer_1592590857_7f16d76565_track_files);
            // An expandable list goes through the manager service. loadPlaylist asks it to read
            // the saved JSON file with a max age of 1000 * 60 * 60 * 24 = 86,400,000 ms, one day;
            // PLAYLIST_NOT_LOADED makes the receiver fall back to expandPlaylist.
            if (this.playlistExpandable) {
                this.needRefresh = true;
                // Use 1 day for maxAgeMillis unless track info is being restored
                this.loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 1000L * 60 * 60 * 24 : 0L);
            } else {
                // A fixed list is built synchronously from the four resource arrays with the saved
                // shuffle and repeat modes, so the view can be set up at once. It uses the same id
                // string that expandPlaylist gives its list.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_7f16d76565/playlist_10";
                Playlist.PlaylistExpander tracks = expander.addTracks(this,
                        R.array.Audioplayer_1592590857_7f16d76565_track_files,
                        R.array.Audioplayer_1592590857_7f16d76565_track_titles,
                        R.array.Audioplayer_1592590857_7f16d76565_track_descriptions,
                        R.array.Audioplayer_1592590857_7f16d76565_track_types);
                tracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                tracks.shuffleMode = this.getShuffleMode();
                tracks.repeatMode = this.getRepeatMode();
                tracks.creatorId = this.getClass().getName();
                this.playlist = tracks.build();
                this.setupPlaylistView();
            }

        } else {
            // Expandability is recomputed only on a fresh launch; on recreation the saved flags
            // stand.
            if (savedInstanceState == null) {
                this.needRefresh = this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_7f16d76565_track_types,
                        R.array.Audioplayer_1592590857_7f16d76565_track_files);
            }

            // Shows the spinner while the manager expands. PLAYLIST_EXPANDED, or an error
            // broadcast with status ERROR_EXPANDING, stops it.
            if (Audioplayer_1592590857_7f16d76565_PlaylistManager
                    .isExpanding(this)) {
                this.startRefreshSpinner();
            }
        }

        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }

        // A value of -1 tells applyToolbarColors to take the primary color from the toolbar theme
        // instead of a swatch.
        applyToolbarColors(-1);
    }

    /**
     * A textColor of -1 means there is no swatch color. Primary then comes from the toolbar theme
     * when that attribute resolves, and keeps its current value otherwise. Secondary is derived
     * from primary through the theme. Shuffle and repeat get secondary and every other control
     * gets primary, until the update indicator methods retint those two by mode.
     */
    private void applyToolbarColors(int textColor) {
        if (textColor == -1) {
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            primaryColor = textColor;
        }
        secondaryColor = primaryColor;
        int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarTheme), primaryColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null)
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null)
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null)
            textView.setTextColor(primaryColor);
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null)
            textView.setTextColor(primaryColor);
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null)
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null)
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null)
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null)
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null)
            textView.setTextColor(primaryColor);
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, final int textColor) {
        // A toolbarColor of -1 means the swatch gave no background. The controls background is
        // then left alone, but the text color still goes through applyToolbarColors, which falls
        // back to the theme when that is -1 too.
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;

            LinearLayout playerViewParent = (LinearLayout) findViewById(R.id.music_controls);
            if (playerViewParent != null)
                playerViewParent.setBackgroundColor(this.toolbarColor);
        }
        applyToolbarColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Builds the lowercase event key: "Audio" lowercased plus "_event" gives "audio_event".
     */
    private static String getAudioEventKey() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is read again on each start, so a preference change takes effect when
        // the screen returns.
        playerType = PodcastPreferences.getPlayerType(this);

        // Connect to the AudioService
        if (!this.serviceBound && !this.bindingInProgress) {
            // Skipped while a previous bind is still outstanding. The START action and the player
            // type extra travel in the bind intent that the service receives in onBind, and
            // BIND_AUTO_CREATE creates the service if it is not running.
            this.bindingInProgress = true;
            Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // Takes bindService's return value, so a refused bind leaves the flag false and the next
        // onStart tries again.
        if (!this.cacheBound) {
            this.cacheBound = this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Create audio receiver
        if (audioReceiver == null) {
            // The actions in this filter are exactly the ones AudioServiceReceiver branches on.
            // Each receiver is created and registered only while its field is null, which pairs
            // registration with onStop's unregistration.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new AudioServiceReceiver();
            if (this.audioReceiver != null)
                this.broadcastManager.registerReceiver(this.audioReceiver, filter);
        }

        // Create ringtone receiver
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null)
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
        }

        // Create playlist receiver
        if (playlistReceiver == null) {
            // These are the actions PlaylistManagerReceiver handles: loaded, not loaded, saved,
            // expanded and error.
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null)
                this.broadcastManager.registerReceiver(this.playlistReceiver, filter);
        }

        // Syncs the seek bar, time labels and buttons with the service. Before the service
        // connects, audioService is null and this shows the idle state; onServiceConnected
        // refreshes again later.
        this.refreshPlaybackState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On return from the background, an expandable list is refreshed by the manager's last
        // status. EXPANDED expands again, SAVED reloads the file with the one-day max age, and any
        // other status leaves the list as it is.
        if (this.playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_7f16d76565_PlaylistManager
                    .readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(1000L * 60 * 60 * 24); // Use 1 day for maxAgeMillis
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

        // The scroll position is saved on every pause, and setupPlaylistView restores it after
        // each list change.
        this.saveListPosition();

        this.retainingConfig = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        super.onStop();

        // The list is written back only when the manager is not already saving or expanding, so a
        // second save is not queued on top of a running one.
        if (this.playlistExpandable) {
            if (!Audioplayer_1592590857_7f16d76565_PlaylistManager
                    .isSavingOrExpanding(this)) {
                this.savePlaylistToFile();
            }
        }

        // cancel(true) may interrupt doInBackground, and AsyncTask then calls onCancelled instead
        // of onPostExecute, so the rows are not redrawn.
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }

        // Clearing both flags lets the next onStart bind again. audioService itself keeps its
        // value until onDestroy.
        if (this.serviceBound) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.bindingInProgress = false;
        }
        // The cache service reference, unlike the audio service's, is dropped as soon as it is
        // unbound.
        if (this.cacheBound) {
            this.unbindService(this.cacheConnection);
            this.cacheBound = false;
            this.cacheService = null;
        }

        if (this.audioReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Dropped so the next refresh looks them up again and rewrites the title.
        this.titleView = null;
        this.seekBar = null;
        // This also clears startProgressWhenReady, so a deferred spinner request does not outlive
        // the stop.
        this.stopRefreshSpinner();
    }

    @Override
    public void onDestroy() {
        // cancel trackInfoTask if active
        if (this.trackInfoTask != null) {
            // Stops the lookup and clears the pending item, so no lookup state outlives the
            // activity.
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingItem = null;

        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys written here must match the reads in onCreate. The pending item is written only
        // when a lookup is under way, so a missing key means none.
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live dialog view only while the info dialog is shown.
        // Otherwise the key is left out and onCreate restores 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady",
                this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefresh);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks the manager service to rebuild the list from the resource arrays. Before the service
     * starts, a list holding only the id, the modes and the creator is put in the manager's static
     * cache. SAVE_AFTER_EXPANDING also has the result written to the JSON file, and
     * PLAYLIST_EXPANDED later delivers the result through getCachedPlaylist.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audioplayer_1592590857_7f16d76565_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1592590857_7f16d76565/playlist_10";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = this.getShuffleMode();
        expander.repeatMode = this.getRepeatMode();
        expander.creatorId = this.getClass().getName();
        // Placed in the cache before startService, so the list is there by the time the intent is
        // handled.
        Audioplayer_1592590857_7f16d76565_PlaylistManager
                .setCachedPlaylist(expander.build());
        intent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1592590857_7f16d76565_track_files);
        intent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1592590857_7f16d76565_track_titles);
        intent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1592590857_7f16d76565_track_descriptions);
        intent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1592590857_7f16d76565_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_7f16d76565_playlist.json");
        intent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        // Starting the service runs the expansion outside this activity's lifecycle. The result
        // returns only as a broadcast, which is missed if no receiver is registered at that
        // moment.
        startService(intent);

        this.startRefreshSpinner();
    }

    /**
     * Call this after loading or expanding playlist.
     * Updates view and restores position.
     */
    private void setupPlaylistView() {
        // Run after every list change. The adapter is created once, with this activity as item
        // click and context menu listener; later calls only give it the new playlist.
        if (this.recyclerView == null)
            return;

        // Without a null check, the first call would create an adapter and later calls would swap
        // its list. The cast assumes the recycler only ever holds a PlaylistAdapter.
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(
                    new PlaylistAdapter(
                        this,
                        this,
                        this,
                        this.playlist,
                        R.layout.audio_list_row_audioplayer_1592590857_7f16d76565));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(this.playlist);
        }

        // Restore list position
        restoreListPosition();

        // Autoplay needs both a list and a service. A requested track starts only when the service
        // is stopped, or is paused on a different list. If the service is playing anything, or is
        // paused on this list, the request is dropped. Either way it is cleared, so it fires at
        // most once.
        if ((this.playlist != null) && (this.audioService != null)) {
            if (this.autoPlayTrack >= 0) {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if ((this.audioService.isStopped())
                        || (this.audioService.isPaused() && !samePlaylist)) {
                    // queue the track and play
                    playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
                this.pendingAutoPlay = false;

            } else if (this.pendingAutoPlay) {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if ((this.audioService.isStopped())
                        || (this.audioService.isPaused() && !samePlaylist)) {
                    // queue the track and play
                    playTrack(0);
                }
                this.pendingAutoPlay = false;
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions such as RecyclerView.NO_POSITION (-1) are ignored.
        if (position < 0) {
            return;
        }

        this.playTrack(position);

        // Fire analytics events
        getAudioEventKey();
        getActivityTitleForAnalytics();
        Analytics.logEvent(
                "Audio",
                "Play",
                "Audioplayer_1592590857_7f16d76565");
    }

    /**
     * Selects the track in the activity's list. Playback then starts only when the adapter returns
     * an item for that index and the service is connected. The service gets this list object,
     * start position 0 and keepPosition off, so the track plays from its beginning; the play
     * intent carries the index.
     */
    private void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView
                .getAdapter();
        AudioItem item = (adapter != null) ? adapter.getItem(trackIndex) : null;
        if (item != null) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.startPosition = 0;
                this.audioService.setKeepPosition(false);
                Intent intent = new Intent(this.audioService.getPlayAction(),
                        null, this, this.audioService.getClass());
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                // Clearing titleView makes the next refreshPlaybackState replace the title with
                // the new track's text.
                this.titleView = null;

                // When not bound yet, the same play intent is used to bind, and onServiceConnected
                // does the refresh. Otherwise the refresh happens now.
                if (!this.serviceBound) {
                    this.bindingInProgress = true;
                    bindService(
                            intent,
                            this.serviceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    this.refreshPlaybackState();
                }
            }
        }
    }

    /**
     * Named preference file holding the shuffle and repeat modes. It is separate from the
     * getPreferences store that holds the list position.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences(
                "com.ixlerel.dev423122.app794532.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and to the activity's list, redraws the indicator, and
     * stores the enum name with commit, which writes synchronously so getRepeatMode reads it back
     * at once. A toast appears only for non-empty text: the indicator button passes text and the
     * menu passes null.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = repeatMode;
        }

        this.updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if ((toastText != null) && (toastText.length() > 0)) {
            this.showToast(toastText);
        }
    }

    /**
     * Sets the mode on the activity's list, reshuffling it when SHUFFLE is chosen, then on the
     * service's list, then stores it and redraws the indicator. Choosing SEQUENTIAL only changes
     * the mode and does not restore any earlier order here.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        // The service's list gets the same mode. On SHUFFLE it is reshuffled only when its order
        // differs from the activity's freshly shuffled list, or when the activity has no list; a
        // list already in the same order is left alone.
        Playlist list = (this.audioService != null) ? this.audioService.getPlaylist() : null;
        if (list != null) {
            list.shuffleMode = shuffleMode;

            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if ((this.playlist != null) ? (!list.hasSameOrder(this.playlist)) : true) {
                    list.shuffle();
                }
            }
        }

        this.updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if ((toastText != null) && (toastText.length() > 0)) {
            this.showToast(toastText);
        }
    }

    /**
     * The stored preference wins. getSavedRepeatMode falls back to OFF when the key is missing and
     * returns null only when getPrefs does, so the playlist and service branches run only in that
     * case.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = this.getSavedRepeatMode();
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.repeatMode;
            } else  if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same precedence as getRepeatMode. The stored value defaults to SEQUENTIAL, so the list and
     * service branches run only when getPrefs returns null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = this.getSavedShuffleMode();
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * valueOf throws IllegalArgumentException when the stored string is not a constant name.
     * setRepeatMode stores only name() values, so anything written here parses.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            return Playlist.RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE",
                            Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    /**
     * Same rule as the repeat mode: setShuffleMode writes name(), and a missing key reads as
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = this.getPrefs();
        if (prefs != null) {
            return Playlist.ShuffleMode.valueOf(
                    prefs.getString("PLAYLIST_MODE",
                            Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    /**
     * Scrolls to the stored first visible index, or 0 when none was saved. The index is not
     * checked against the current list size.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null)
                this.layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Stores the first completely visible row. NO_POSITION (-1), returned when no row is fully
     * visible, becomes 0. When a list exists, its player state name and current index are stored
     * with it.
     */
    private void saveListPosition() {
        if (this.layoutManager != null) {
            int index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            index = (index != RecyclerView.NO_POSITION) ? index : 0;
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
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
     * Removes the share and refresh items from the inflated menu when they are not wanted. Keeping
     * the refresh item in refreshItem lets an earlier spinner request, recorded in
     * startProgressWhenReady, start now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (this.shareMenuEnabled) {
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

        // refreshItem is set only here, so spinner calls made before this point are deferred
        // through startProgressWhenReady.
        if (this.needRefresh) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.startRefreshSpinner();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the submenu entries that match the current modes each time the menu opens. Any
     * shuffle mode other than SEQUENTIAL checks the on entry, and an unrecognised repeat mode
     * checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem topItem = menu.findItem(R.id.shuffle_mode);
        if (topItem != null) {
            SubMenu shuffle = topItem.getSubMenu();
            if (shuffle != null) {
                MenuItem subItem = shuffle.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        topItem = menu.findItem(R.id.repeat_mode);
        if (topItem != null) {
            SubMenu repeat = topItem.getSubMenu();
            if (repeat != null) {
                MenuItem subItem = null;
                switch (this.getRepeatMode()) {
                    case OFF:
                        subItem = repeat.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        subItem = repeat.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        subItem = repeat.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        subItem = repeat.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Items that are not handled here, or that are handled without setting result, go on to the
     * base class. The repeat entries do nothing while there is no list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(
                        this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                result = true;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(
                            Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(
                            Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            // The scroll position is saved before the expansion replaces the list, so
            // setupPlaylistView can restore it afterwards.
            case R.id.refresh: {
                saveListPosition();
                this.expandPlaylist();

                // Fire analytics events
                getAudioEventKey();
                getActivityTitleForAnalytics();
                Analytics.logEvent(
                        "Audio",
                        "Refresh",
                        "Audioplayer_1592590857_7f16d76565");

                result = true;
                break;
            }
            // Share text comes from the service when it holds a track: the now playing text
            // wrapped in listening_to unless it equals no_track, plus the uri of a stream. Without
            // a service track, the activity list's current item is used, and empty text falls back
            // to the app label.
            case R.id.share: {
                String nowPlayingText = "";

                // Based on the state of the audio service, create our share intent
                if ((audioService != null) && audioService.hasTrack()) {
                    // Get now playing text
                    String trackTitle = audioService.getNowPlayingText();
                    if ((trackTitle != null) && (trackTitle.length() > 0)) {
                        if (!trackTitle.equals(getString(R.string.no_track))) {
                            nowPlayingText = getString(
                                    R.string.listening_to,
                                    trackTitle);
                        }
                    }

                    // Append current track URL if it has one to share
                    AudioItem source = audioService.getCurrentItem();
                    // Example: now playing text T from a stream at uri U gives listening_to
                    // formatted with T, then a space, then U. Without T, only U is shared.
                    if ((source != null) && source.isStream()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += source.uri;
                    }
                } else  if ((this.playlist != null)
                        && (this.playlist.getCurrentIndex() != -1)) {
                    // Used only when the list has a current index other than -1.
                    nowPlayingText = buildNowPlayingText(
                            this.playlist.getCurrentItem());
                }

                // Prevent blank text
                if (nowPlayingText.length() == 0) {
                    nowPlayingText = getString(
                            R.string.listening_to,
                            AppLabels.getLabel(this, shareResId));
                }

                // Create intent
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

                startActivity(sendIntent);

                result = true;
                break;
            }
        }
        if (result) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only with a connected service whose list isSamePlaylist as the activity's list.
     * Transport commands, seeking and every AudioServiceReceiver broadcast are gated on it.
     */
    private boolean isPlayingThisPlaylist() {
        if (this.audioService != null) {
            if (this.playlist != null) {
                return this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            }
        }
        return false;
    }

    /**
     * Builds entries only for a valid row. The track info entry appears only when the row has an
     * item. Every entry's item id is the row position, which onContextItemSelected reads back.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if ((this.playlist != null) && this.playlist.isValidIndex(position)) {
            AudioItem source = this.playlist.getItem(position);
            if (source != null) {
                menu.setHeaderTitle(source.title);
                menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // A ringtone also needs a phone; hasPhoneService treats a missing TelephonyManager as
            // present.
            if (this.ringtoneAllowed && this.hasPhoneService()) {
                menu.add(CONTEXT_MENU_GROUP_RINGTONE, position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                menu.add(CONTEXT_MENU_GROUP_NOTIFICATION, position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                menu.add(CONTEXT_MENU_GROUP_ALARM, position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                menu.add(CONTEXT_MENU_GROUP_SHARE, position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids are row positions. INVALID_POSITION (-1) means the item did not come from
        // onCreateContextMenu, so it goes to the base class.
        int position = item.getItemId();
        if (position == AdapterView.INVALID_POSITION) {
            return super.onContextItemSelected(item);
        }

        AudioItem source = null;
        String message;

        switch (item.getGroupId()) {
            // For each system sound the write-settings permission comes first. Once that is
            // granted the storage permission is checked, and only then is the sound set; both
            // helpers record the request and row first.
            case CONTEXT_MENU_GROUP_RINGTONE:
                if (this.ringtoneAllowed) {
                    if (this.canWriteSettings()) {
                        // Save source to ringtone directory
                        ensureStoragePermission(REQUEST_PERMISSION_FOR_RINGTONE, position);
                    } else {
                        ensureWriteSettingsPermission(REQUEST_PERMISSION_FOR_RINGTONE, position);
                    }
                }
                break;
            case CONTEXT_MENU_GROUP_NOTIFICATION:
                if (this.notificationAllowed) {
                    if (this.canWriteSettings()) {
                        // Save source to notifications directory
                        ensureStoragePermission(REQUEST_PERMISSION_FOR_NOTIFICATION, position);
                    } else {
                        ensureWriteSettingsPermission(REQUEST_PERMISSION_FOR_NOTIFICATION, position);
                    }
                }
                break;
            case CONTEXT_MENU_GROUP_ALARM:
                if (this.alarmAllowed) {
                    if (this.canWriteSettings()) {
                        // Save source to alarms directory
                        ensureStoragePermission(REQUEST_PERMISSION_FOR_ALARM, position);
                    } else {
                        ensureWriteSettingsPermission(REQUEST_PERMISSION_FOR_ALARM, position);
                    }
                }
                break;
            // Shares one row's item through buildNowPlayingText. A missing list or a missing item
            // shows a toast instead, and no intent is sent.
            case CONTEXT_MENU_GROUP_SHARE:
                if (this.shareAllowed) {
                    Intent sendIntent = null;
                    if (this.playlist != null) {
                        source = this.playlist.getItem(position);
                        if (source != null) {
                            String nowPlayingText = this.buildNowPlayingText(source);
                            if (nowPlayingText.length() == 0) {
                                nowPlayingText = getString(
                                        R.string.listening_to,
                                        AppLabels.getLabel(this, shareResId));
                            }
                            sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        } else {
                            message = getString(R.string.error_could_not_get_selected_item);
                            Toast.makeText(this, message,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        message = getString(R.string.error_no_playlist);
                        Toast.makeText(this, message,
                                Toast.LENGTH_LONG).show();
                    }

                    if (sendIntent != null)
                        startActivity(sendIntent);
                }
                break;
            // Only records the item and opens the progress dialog. The lookup itself starts in
            // onPrepareDialog for that dialog, which reads pendingItem.
            case CONTEXT_MENU_GROUP_TRACK_INFO:
                // Get AudioItem
                if (this.playlist != null) {
                    source = this.playlist.getItem(position);

                    // Show progress dialog; the task is started when the dialog is prepared
                    if (source != null) {
                        this.pendingItem = source;
                        this.showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            // Live and non-downloadable items are skipped. The cache service gets a PendingIntent
            // that later plays this row from AudioService, carrying the playlist id, the manager
            // prefix, the title and a nested PendingIntent that reloads the saved playlist file.
            case CONTEXT_MENU_GROUP_CACHE_DOWNLOAD: {
                // Get AudioItem
                if (this.playlist != null)
                    source = this.playlist.getItem(position);
                if ((source == null) || !source.isDownloadable() || source.type.isLive())
                    break;

                // Create pending intents
                int requestCode = RequestCodes.next();
                Playlist currentPlaylist = this.playlist;
                String title = source.title;
                Intent playRequest = new Intent(
                        "com.ixlerel.dev423122.app794532.audio.action.PLAY",
                        null,
                        this,
                        AudioService.class);
                playRequest.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                playRequest.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                if (currentPlaylist != null)
                    playRequest.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", currentPlaylist.id);
                playRequest.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                        Audioplayer_1592590857_7f16d76565_PlaylistManager.getActionPrefix());
                if ((title != null) && !title.isEmpty())
                    playRequest.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                Intent loadIntent = Audioplayer_1592590857_7f16d76565_PlaylistManager.createLoadIntent(this,
                        "Audioplayer_1592590857_7f16d76565_playlist.json");
                // Each PendingIntent gets its own RequestCodes.next() value. PendingIntents with
                // equal intents and the same request code are matched as one, which would make the
                // play and load requests collide.
                playRequest.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                PendingIntent playIntent = PendingIntent.getService(this,
                        requestCode, playRequest, 0);
                // With the cache service bound the call is direct. Otherwise the same request goes
                // out as a DOWNLOAD intent with the autoplay extras.
                if (playIntent != null) {
                    // Start downloading
                    if (this.cacheService != null) {
                        this.cacheService.enqueueDownload(source.uri, false, true, playIntent);
                    } else {
                        Intent downloadIntent = new Intent(
                                "com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                null,
                                getApplicationContext(),
                                AudioCacheService.class);
                        downloadIntent.putExtra(
                                "com.ixlerel.dev423122.app794532.extra.FROM_URI", source.uri);
                        downloadIntent.putExtra(
                                "com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                        downloadIntent.putExtra(
                                "com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT",
                                playIntent);
                        startService(downloadIntent);
                    }

                    // Fire analytics events
                    getAudioEventKey();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play",
                                "Audioplayer_1592590857_7f16d76565");
                } else {
                    message = getString(R.string.error_unable_to_start_audio_service);
                    Toast.makeText(this, message,
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            // Same checks as the download case but without autoplay: either the bound service's
            // download call or a DOWNLOAD intent with AUTOPLAY set to false.
            case CONTEXT_MENU_GROUP_CACHE_ENQUEUE:
                // Get AudioItem
                if (this.playlist != null)
                    source = this.playlist.getItem(position);
                if ((source == null) || !source.isDownloadable() || source.type.isLive())
                    break;

                // Start downloading
                if (this.cacheService != null) {
                    this.cacheService.download(source.uri);
                } else {
                    Intent downloadIntent = new Intent(
                            "com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    downloadIntent.putExtra(
                            "com.ixlerel.dev423122.app794532.extra.FROM_URI", source.uri);
                    downloadIntent.putExtra(
                            "com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            // Needs both a list and a bound cache service, and calls cancelDownload for the row's
            // uri.
            case CONTEXT_MENU_GROUP_CACHE_COPY:
                // Get AudioItem
                if ((this.playlist != null) && (this.cacheService != null)) {
                    source = this.playlist.getItem(position);
                    if (source != null)
                        this.cacheService.cancelDownload(source.uri);
                }
                break;
            // Both play groups start the row through playTrack and log the same Play event.
            case CONTEXT_MENU_GROUP_PLAY:
            case CONTEXT_MENU_GROUP_PLAY_CACHED: {
                this.playTrack(position);

                // Fire analytics events
                getAudioEventKey();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play",
                        "Audioplayer_1592590857_7f16d76565");
                break;
            }
            // Pause and stop act only when the row is the current track of the list the service is
            // playing; other rows are ignored. Start position is reset first so a later play
            // starts at 0.
            case CONTEXT_MENU_GROUP_PAUSE:
                if ((this.audioService != null) && (this.playlist != null)
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                        && this.playlist.isCurrentIndex(position)) {
                    this.audioService.startPosition = 0;
                    this.audioService.setKeepPosition(false);
                    Intent pause = new Intent(
                            this.audioService.getPauseAction(), null,
                            this, this.audioService.getClass());
                    startService(pause);
                }
                break;
            case CONTEXT_MENU_GROUP_STOP:
                if ((this.audioService != null) && (this.playlist != null)
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                        && this.playlist.isCurrentIndex(position)) {
                    this.audioService.startPosition = 0;
                    this.audioService.setKeepPosition(false);
                    Intent stop = new Intent(
                            this.audioService.getStopAction(), null,
                            this, this.audioService.getClass());
                    startService(stop);
                }
                break;
            // For the row now playing, the service seeks to 0 and the cache's stored progress for
            // that uri resets to 0. For any other row only the stored progress resets, which needs
            // the cache service. The rows are redrawn only when something changed.
            case CONTEXT_MENU_GROUP_REWIND:
                if ((this.audioService != null) && (this.playlist != null)) {
                    boolean refreshList = false;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(position)) {
                        this.audioService.startPosition = 0;
                        this.audioService.setKeepPosition(false);
                        this.audioService.seekTo(0);
                        if (this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getUri(position), 0);
                        }
                        refreshList = true;
                    } else  if (this.cacheService != null) {
                        this.cacheService.setProgress(this.playlist.getUri(position), 0);
                        refreshList = true;
                    }

                    if (refreshList) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file for the row's uri, either directly or through a DELETE
            // intent when the service is not bound.
            case CONTEXT_MENU_GROUP_CACHE_DELETE:
                // Get AudioItem
                if (this.playlist != null)
                    source = this.playlist.getItem(position);
                if (source == null)
                    break;

                // Delete from cache
                if (this.cacheService != null) {
                    this.cacheService.deleteCached(source.uri);
                } else {
                    Intent deleteIntent = new Intent(
                            "com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
                            null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    deleteIntent.putExtra(
                            "com.ixlerel.dev423122.app794532.extra.FROM_URI", source.uri);
                    startService(deleteIntent);
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every recognised group counts as handled, even when its guard skipped the action.
        return true;
    }

    /**
     * Records the request first, because the dialog and the system prompt answer later. If the
     * permission is already granted, the sound is set at once and the record cleared. Otherwise a
     * rationale dialog appears when Android asks for one, or the permission is requested directly,
     * and onRequestPermissionsResult finishes with the recorded row.
     */
    private void ensureStoragePermission(int requestCode, int position) {
        this.pendingPermissionRequest = requestCode;
        this.pendingPermissionIndex = position;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int whichButton) {
                                // OK requests the permission using the recorded code. Negative, or
                                // any other button, clears the record.
                                switch (whichButton) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1592590857_7f16d76565.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                Audioplayer_1592590857_7f16d76565.this.pendingPermissionRequest);
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        Audioplayer_1592590857_7f16d76565.this.pendingPermissionRequest = -1;
                                        Audioplayer_1592590857_7f16d76565.this.pendingPermissionIndex = -1;
                                        return;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                Audioplayer_1592590857_7f16d76565.this.pendingPermissionRequest = -1;
                                Audioplayer_1592590857_7f16d76565.this.pendingPermissionIndex = -1;
                            }
                        });
                return;
            }
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(this,
                    new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                    requestCode);
            return;
        }
        // The request code picks the RingtoneManager type; an unknown code sets nothing but still
        // clears the record.
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_RINGTONE:
                // Save to ringtones
                setSystemSound(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_PERMISSION_FOR_NOTIFICATION:
                // Save to notifications
                setSystemSound(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_PERMISSION_FOR_ALARM:
                // Save to alarms
                setSystemSound(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        this.pendingPermissionRequest = -1;
        this.pendingPermissionIndex = -1;
    }

    /**
     * Both buttons share one listener, which tells them apart by whichButton. Back or a touch
     * outside goes to cancelListener instead.
     */
    private void showPermissionDialog(String dialogText, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(dialogText)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * The request code chosen at request time selects the sound type. An empty grantResults, as on
     * a cancelled request, sets nothing. The record is cleared whatever the answer, and unknown
     * codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_FOR_RINGTONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Save to ringtones
                    setSystemSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_PERMISSION_FOR_NOTIFICATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Save to notifications
                    setSystemSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_PERMISSION_FOR_ALARM:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Save to alarms
                    setSystemSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermissionRequest = -1;
        this.pendingPermissionIndex = -1;
    }


    /**
     * This permission has no runtime prompt. OK opens the system write-settings screen for this
     * package with code 50, and onActivityResult checks canWriteSettings on return.
     */
    private void ensureWriteSettingsPermission(int requestCode, int position) {
        this.pendingPermissionRequest = requestCode;
        this.pendingPermissionIndex = position;

        showPermissionDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent permissionIntent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                permissionIntent.setData(
                                        Uri.parse("package:com.ixlerel.dev423122.app794532"));
                                startActivityForResult(
                                        permissionIntent, REQUEST_PERMISSION_WRITE_SETTINGS);
                                return;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                Audioplayer_1592590857_7f16d76565.this.pendingPermissionRequest = -1;
                                Audioplayer_1592590857_7f16d76565.this.pendingPermissionIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1592590857_7f16d76565.this.pendingPermissionRequest = -1;
                        Audioplayer_1592590857_7f16d76565.this.pendingPermissionIndex = -1;
                    }
                });
    }

    /**
     * Settings.System.canWrite exists only from API 23 (M), so it is called only there.
     */
    private boolean canWriteSettings() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        // Before API 23 the permission is always granted
        return true;
    }

    /**
     * Receives a lookup result, possibly off the main thread, and posts the work to the handler.
     * The posted code removes the progress dialog so it is built fresh next time, fills the
     * trackInfo fields and shows the info dialog, which onPrepareDialog fills from them. Artist,
     * album and year are always cleared here, so after a fresh lookup only the title, the stream
     * section and the description can appear.
     */
    private void loadTrackInfo(final AudioItem item, final LoadResult result) {
        this.trackInfoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(
                    new Runnable() {
                        @Override
                        public final void run() {
                            Audioplayer_1592590857_7f16d76565.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                            // A null result, or the empty one, gives just the item title and no
                            // stream section. With a song title, the title is the item title, two
                            // line separators, then the song title.
                            if ((result != null) && (result != LoadResult.empty())) {
                                String cr = System.getProperty("line.separator");
                                if (result.getSongTitle().length() > 0) {
                                    Audioplayer_1592590857_7f16d76565.this.trackInfoTitle =
                                            item.title + cr
                                                    + cr + result.getSongTitle();
                                } else {
                                    Audioplayer_1592590857_7f16d76565.this.trackInfoTitle =
                                            item.title;
                                }
                                // The stream section reads online when status is nonzero and
                                // offline for 0, followed by current and unique listeners, peak,
                                // maximum and bitrate, one per line through their format strings.
                                Audioplayer_1592590857_7f16d76565.this.trackInfoShoutcast =
                                        getString(
                                                (result.status != 0) ?
                                                        R.string.metadata_status_online
                                                        : R.string.metadata_status_offline
                                        ) + cr
                                                + getString(
                                                R.string.metadata_current_listeners,
                                                result.currentListeners,
                                                result.uniqueListeners) + cr
                                                + getString(
                                                R.string.metadata_peak_listeners,
                                                result.peakListeners) + cr
                                                + getString(
                                                R.string.metadata_max_listeners,
                                                result.maxListeners) + cr
                                                + getString(
                                                R.string.metadata_bitrate,
                                                result.bitrate);
                            } else {
                                Audioplayer_1592590857_7f16d76565.this.trackInfoTitle =
                                        item.title;
                                Audioplayer_1592590857_7f16d76565.this.trackInfoShoutcast = "";
                            }
                            Audioplayer_1592590857_7f16d76565.this.trackInfoArtist = "";
                            Audioplayer_1592590857_7f16d76565.this.trackInfoAlbum = "";
                            Audioplayer_1592590857_7f16d76565.this.trackInfoYear = "";
                            Audioplayer_1592590857_7f16d76565.this.trackInfoDescription = item.description;
                            Audioplayer_1592590857_7f16d76565.this.trackInfoScrollY = 0;
                            Audioplayer_1592590857_7f16d76565.this.showingTrackInfo = true;
                            Audioplayer_1592590857_7f16d76565.this.showDialog(DIALOG_TRACK_INFO);
                            Audioplayer_1592590857_7f16d76565.this.isNewBadHtml(item.uri);
                        }
                    });
        }
    }

    /**
     * Returns true for a non-null uri that differs from lastBadHtml, and false for null. Example:
     * with lastBadHtml null, any non-null uri returns true.
     */
    private boolean isNewBadHtml(String html) {
        if (html != null) {
            if (!html.equals(this.lastBadHtml)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Managed dialogs: this runs once per id until removeDialog discards that dialog. Unknown ids
     * go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            // A new content view is inflated every time this dialog is created, and trackInfoView
            // is pointed at it for onPrepareDialog and the scroll save.
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                this.trackInfoView = inflater
                        .inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(
                        this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // Track info closed
                            @Override
                            public final void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                // Closing with OK or cancel clears the flag, so
                                // onSaveInstanceState stops saving the info as shown.
                                Audioplayer_1592590857_7f16d76565.this.showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // Track info closed
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                Audioplayer_1592590857_7f16d76565.this.showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }

            // An indeterminate progress dialog shown while a lookup runs. Its cancel handler stops
            // the task and drops the dialog only when a task is still recorded.
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog pd = new ProgressDialog(
                        this);
                dialog = pd;
                pd.setMessage(this
                        .getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // cancel trackInfoTask if active
                        if (Audioplayer_1592590857_7f16d76565.this.trackInfoTask != null) {
                            Audioplayer_1592590857_7f16d76565.this.trackInfoTask.cancel(true);
                            Audioplayer_1592590857_7f16d76565.this.trackInfoTask = null;
                            Audioplayer_1592590857_7f16d76565.this.pendingItem = null;
                            Audioplayer_1592590857_7f16d76565.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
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

    /**
     * Runs on every showDialog. For the info dialog it fills the view from the trackInfo fields;
     * for the progress dialog it starts the lookup for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Nothing is filled unless showingTrackInfo is set and the view exists.
        if (id == DIALOG_TRACK_INFO) {
            if (this.showingTrackInfo && (this.trackInfoView != null)) {
                TextView textView = null;
                View headingView = null;
                View lineView = null;
                if (this.trackInfoView != null) {
                    textView = (TextView) this.trackInfoView
                            .findViewById(R.id.title_text);
                    // A missing or empty title shows the track_has_no_title text.
                    if (textView != null) {
                        if ((this.trackInfoTitle != null)
                                && (this.trackInfoTitle.length() > 0)) {
                            textView.setText(this.trackInfoTitle);
                        } else {
                            textView
                                    .setText(getString(R.string.track_has_no_title));
                        }
                    }
                    headingView = this.trackInfoView
                            .findViewById(R.id.artist_heading);
                    lineView = this.trackInfoView
                            .findViewById(R.id.artist_line);
                    textView = (TextView) this.trackInfoView
                            .findViewById(R.id.artist_text);
                    // Each optional section is a heading, a divider line and a text. It is shown
                    // only when its text is non-empty and hidden with GONE otherwise, so an empty
                    // section takes no space. The album, year, stream and description blocks below
                    // follow the same pattern.
                    if ((this.trackInfoArtist != null)
                            && (this.trackInfoArtist.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = this.trackInfoView
                            .findViewById(R.id.album_heading);
                    lineView = this.trackInfoView
                            .findViewById(R.id.album_line);
                    textView = (TextView) this.trackInfoView
                            .findViewById(R.id.album_text);
                    if ((this.trackInfoAlbum != null)
                            && (this.trackInfoAlbum.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = this.trackInfoView
                            .findViewById(R.id.year_heading);
                    lineView = this.trackInfoView
                            .findViewById(R.id.year_line);
                    textView = (TextView) this.trackInfoView
                            .findViewById(R.id.year_text);
                    if ((this.trackInfoYear != null)
                            && (this.trackInfoYear.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = this.trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    lineView = this.trackInfoView
                            .findViewById(R.id.shoutcast_line);
                    textView = (TextView) this.trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if ((this.trackInfoShoutcast != null)
                            && (this.trackInfoShoutcast.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = this.trackInfoView
                            .findViewById(R.id.description_heading);
                    lineView = this.trackInfoView
                            .findViewById(R.id.description_line);
                    textView = (TextView) this.trackInfoView
                            .findViewById(R.id.description_text);
                    if ((this.trackInfoDescription != null)
                            && (this.trackInfoDescription.length() > 0)) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(this.trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The saved offset is applied in a posted runnable, so it runs after
                            // the new text has been laid out.
                            final ScrollView scroll = (ScrollView) this.trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scroll != null) {
                                scroll.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scroll.scrollTo(0, Audioplayer_1592590857_7f16d76565.this.trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Live streams use StreamInfoTask2, unless the uri equals lastBadHtml, in which case
            // the empty result is used at once. Other items use AssetInfoTask on the asset file
            // for assets, and StreamInfoTask for everything else. Every path ends in
            // loadTrackInfo.
            final AudioItem pendingItem = this.pendingItem;
            if (pendingItem != null) {
                if (pendingItem.type.isLive()) {
                    if (isNewBadHtml(pendingItem.uri)) {
                        // Get track info from the stream
                        this.pendingItem = pendingItem;
                        StreamInfoTask2.ResultListener streamListener = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult result) {
                                Audioplayer_1592590857_7f16d76565.this.loadTrackInfo(pendingItem, result);
                            }
                        };
                        StreamInfoTask2 streamInfoTask =
                                new StreamInfoTask2(
                                        streamListener);
                        this.trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{pendingItem.uri});
                        return;
                    }

                    this.loadTrackInfo(pendingItem, LoadResult.empty());
                    return;
                }

                this.pendingItem = pendingItem;
                StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                    @Override
                    public void onResult(LoadResult result) {
                        Audioplayer_1592590857_7f16d76565.this.loadTrackInfo(pendingItem, result);
                    }
                };
                // Asset paths are relative to the playlist's folder when it has one: folder music
                // and uri a.mp3 open music/a.mp3.
                if (pendingItem.isAsset()) {
                    AssetInfoTask assetInfoTask =
                            new AssetInfoTask(listener);
                    this.trackInfoTask = assetInfoTask;
                    try {
                        String path = pendingItem.uri;
                        String assetFolder = (this.playlist != null) ? this.playlist.folder : null;
                        if ((assetFolder != null) && !"".equals(assetFolder)) {
                            path = assetFolder + "/" + path;
                        }
                        // openFd throws an IOException for a missing asset, and for a compressed
                        // one because it needs a raw file descriptor. The catch then shows the
                        // info with an empty result, posted through the handler.
                        AssetFileDescriptor afd =
                                this.getAssets().openFd(path);
                        assetInfoTask.execute(new AssetFileDescriptor[]{afd});
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        this.trackInfoTask = null;
                        this.pendingItem = null;
                        if (this.handler != null)
                            this.handler
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Audioplayer_1592590857_7f16d76565.this.loadTrackInfo(pendingItem,
                                                    LoadResult.empty());
                                        }
                                    });
                    }
                } else {
                    // Get track info using StreamInfoTask
                    StreamInfoTask streamInfoTask =
                            new StreamInfoTask(
                                    listener);
                    this.trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(new String[]{pendingItem.uri});
                }
            } else {
                // Nothing to load; close the progress dialog
                if (this.handler != null)
                    this
                            .handler
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    Audioplayer_1592590857_7f16d76565.this.removeDialog(DIALOG_GETTING_TRACK_INFO);
                                }
                            });
            }
        }
    }

    /**
     * On return from the write-settings screen: if the permission is now granted and a sound
     * request is recorded, the storage check runs again; if not, the record is dropped. Other
     * request codes only reach the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == REQUEST_PERMISSION_WRITE_SETTINGS) {
            if(canWriteSettings()) {
                if((this.pendingPermissionRequest != -1) && (this.pendingPermissionIndex != -1)) {
                    // try again now that settings may be written
                    ensureStoragePermission(this.pendingPermissionRequest, this.pendingPermissionIndex);
                }
            } else {
                // cannot write settings, reset pending request type
                this.pendingPermissionRequest = -1;
                this.pendingPermissionIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null TelephonyManager counts as having a phone. Only a manager reporting PHONE_TYPE_NONE
     * gives false.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm =
                (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Live streams cannot become a system sound, and the ringtone type also needs a phone.
     */
    private void setSystemSound(int position, int type) {
        // Checks run in order: external storage mounted, a list, a valid row with an item, not a
        // live stream, and a phone unless the type is not a ringtone. Each failure shows its own
        // toast. On success SetRingtoneService receives the item, the list folder and the sound
        // type.
        if (isStorageMounted()) {
            AudioItem source = null;
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(position)) {
                    source = this.playlist.getItem(position);
                }
                if (source != null) {
                    if (!source.type.isLive()) {
                        if (this.hasPhoneService()
                                || (type != RingtoneManager.TYPE_RINGTONE)) {
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);
                            intent.putExtra(
                                    "com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM",
                                    source);
                            intent.putExtra(
                                    "com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER",
                                    this.playlist.folder);
                            intent.putExtra(
                                    "com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(intent);
                        } else {
                            String message = getString(
                                    R.string.unable_to_set_ringtone_on_wifi);
                            Toast.makeText(this, message,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String typeName = this.getSoundTypeName(type);
                        String message = getString(
                                R.string.unable_to_set_live_stream,
                                typeName);
                        Toast.makeText(this, message,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    String message = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                String message = getString(R.string.error_no_playlist);
                Toast.makeText(this, message,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = this.getSoundTypeName(type);
            String message = getString(
                    R.string.unable_to_set_no_external_storage,
                    typeName);
            Toast.makeText(this, message,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the three RingtoneManager types used in this class; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        // Get sound type name
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Compares with MEDIA_MOUNTED, so a read-only mount counts as not mounted.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    /**
     * Formats an item for sharing, always through the listening_to string. A title gets details in
     * parentheses from whichever of artist, album and year are non-empty, comma separated in that
     * order. A stream then gets a space and its uri. Without a title the uri alone is used, and
     * with neither the text is empty. Example: title Song, artist Band, album Live gives Song
     * (Band, Live).
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    // Append details as "title (artist, album, year)"
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                // For a stream the uri follows after a space, for example Song (Band, Live)
                // followed by a space and its uri.
                text = item.isStream()
                        ? ((title.length() > 0) ? title + " " : title) + item.uri
                        : title;
            } else {
                String uri = item.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Dispatches by view id. Transport actions go to the service as intents on its own action
     * strings, and a null view or a missing service does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        int id = v.getId();
        // Play hands this list to the service and starts at its current index, or 0 when there is
        // no list.
        if (id == R.id.play) {
            if (audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.startPosition = 0;
                Intent intent = new Intent(this.audioService.getPlayAction(),
                        null, this, this.audioService.getClass());
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX",
                        (this.playlist != null) ? this.playlist.getCurrentIndex()
                                : 0);
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                startService(intent);

                // Fire analytics events
                getAudioEventKey();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_7f16d76565");
            }

        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(this.audioService.getPauseAction(), null,
                        this, this.audioService.getClass());
                startService(intent);
            }

        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(this.audioService.getStopAction(), null,
                        this, this.audioService.getClass());
                startService(intent);
            }

        } else if (id == R.id.prev) {
            // While the service plays this list, prev and next go to the service. Otherwise they
            // only move the activity list's selection and redraw the rows, and with no list they
            // show an error toast.
            if (this.isPlayingThisPlaylist()) {
                Intent intent = new Intent(this.audioService.getPreviousAction(), null,
                        this, this.audioService.getClass());
                startService(intent);

            } else {
                if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                } else {
                    String message = getString(R.string.error_no_playlist);
                    Toast.makeText(this, message,
                            Toast.LENGTH_LONG).show();
                }
            }

        } else if (id == R.id.next) {
            if (this.isPlayingThisPlaylist()) {
                Intent intent = new Intent(this.audioService.getNextAction(), null,
                        this, this.audioService.getClass());
                startService(intent);

            } else {
                if (this.playlist != null) {
                    this.playlist
                            .next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    String message = getString(R.string.error_no_playlist);
                    Toast.makeText(this, message,
                            Toast.LENGTH_LONG).show();
                }
            }

        } else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE with a toast naming the new state.
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(
                        Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(
                        Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }

        } else if (id == R.id.indicator_repeat) {
            // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for the
            // new mode.
            Playlist.RepeatMode repeatMode = this.getRepeatMode();
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(
                            Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(
                            Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(
                            Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Expanding the refresh item's action view shows the spinner. Before the menu exists, the
     * request waits in startProgressWhenReady until onCreateOptionsMenu acts on it.
     */
    private void startRefreshSpinner() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * Always clears the deferred request, even when the menu item does not exist yet.
     */
    private void stopRefreshSpinner() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Looks up the seek bar again. When the service plays this list, it copies duration, position,
     * title and play state to the controls and starts the progress updater while playing.
     * Otherwise it shows the idle state and redraws the rows. Without a seek bar in the layout it
     * does nothing.
     */
    private void refreshPlaybackState() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if ((this.audioService != null) && this.isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is kept when a cached title view already shows a real track title.
                    // After playTrack or onStop clear titleView, or while the title reads
                    // no_track, it is replaced with the service's now playing text.
                    if ((this.titleView != null)
                            && (this.statusText != null)
                            && !this.statusText.equals(getString(R.string.no_track))) {
                        // leave title alone
                    } else {
                        this.setStatusText(this.audioService.getNowPlayingText());
                    }
                    int position = this.audioService.getPosition();
                    // -1 from the service means there is no position, or no duration, yet, and
                    // 0:00 is shown instead.
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter.format(position));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        this.setTotalTime(TimeFormatter.format(duration));
                    } else {
                        this.setTotalTime("0:00");
                    }
                    // The updater then reposts itself every 1000 ms for as long as playback
                    // continues.
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(
                                this.progressUpdater,
                                1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // The listener is replaced on every refresh. A drag seeks only while this list is
                // playing, but the time label follows the user's drag either way; programmatic
                // progress changes are ignored.
                this.seekBar.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public final void onProgressChanged(
                                    SeekBar seekBar,
                                    int progress,
                                    boolean fromUser) {
                                if (fromUser && (Audioplayer_1592590857_7f16d76565.this.audioService != null)) {
                                    if (Audioplayer_1592590857_7f16d76565.this.isPlayingThisPlaylist()) {
                                        audioService.seekTo(progress);
                                    }
                                    setCurrentTime(TimeFormatter.format(progress));
                                }
                            }

                            @Override
                            public final void onStartTrackingTouch(
                                    SeekBar seekBar) {
                            }

                            @Override
                            public final void onStopTrackingTouch(
                                    SeekBar seekBar) {
                            }
                        });
                // setPlayPauseVisible shows pause only while playing and only for this list.
                this.setPlayPauseVisible(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                this.setPlayPauseVisible(false);
                this.setCurrentTime("0:00");
                this.setTotalTime("0:00");
                this.setStatusText(
                        getString(R.string.no_track));
                this.stopBlinking();

                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks the manager service to read the saved JSON list, passing maxAgeMillis as its max-age
     * extra (0 from onCreate while track info is being restored). The result arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.action.LOAD",
                null, this,
                Audioplayer_1592590857_7f16d76565_PlaylistManager.class);
        intent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_7f16d76565_playlist.json");
        intent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        this.startService(intent);
    }

    /**
     * The list travels through the manager's static cache rather than through the intent, so it is
     * set before the service starts. PLAYLIST_SAVED or an ERROR_SAVING status reports the outcome.
     */
    private void savePlaylistToFile() {
        Intent intent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.action.SAVE",
                null, this,
                Audioplayer_1592590857_7f16d76565_PlaylistManager.class);
        intent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_7f16d76565_playlist.json");
        Audioplayer_1592590857_7f16d76565_PlaylistManager
                .setCachedPlaylist(this.playlist);
        this.startService(intent);
    }

    /*
     * @param visible true to show the pause button instead of the play button
     *                while this playlist is the one being played
     */
    private void setPlayPauseVisible(boolean visible) {
        // Play and pause swap with GONE, so only one of them takes space at a time.
        boolean showPause = visible && this.isPlayingThisPlaylist();
        if (this.playButton == null)
            this.playButton = (ImageButton) findViewById(R.id.play);
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null)
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE tints the icon with primary. SEQUENTIAL or any other value resets the icon and tints
     * it with secondary.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton btn = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (btn != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    btn.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    btn.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    btn.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    btn.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    btn.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon. OFF and ALL_TRACKS share the plain repeat icon
     * and differ by tint: primary when active, secondary when off.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView btn = (ImageView) findViewById(R.id.indicator_repeat);
        if (btn != null) {
            switch (repeatMode) {
                case OFF:
                    btn.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    btn.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    btn.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    btn.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    btn.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    btn.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    btn.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    btn.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    btn.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One Toast is reused, so a quick second message replaces the first one's text instead of
     * queuing another toast. Null or empty messages are ignored.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "",
                        Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    private void setTotalTime(String time) {
        if (this.totalTimeView == null)
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (this.currentTimeView == null)
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when no title view exists, so the value is still saved and
     * compared later.
     */
    private void setStatusText(String text) {
        this.statusText = text;
        if (this.titleView == null)
            this.titleView = (TextView) findViewById(R.id.track_title);
        if (this.titleView != null) {
            this.titleView.setText(text);
        }
    }

    /**
     * Leaves the time visible after the timer stops. Does nothing if the time view was never
     * looked up.
     */
    private void stopBlinking() {
        if ((this.blinkTimer != null) && (this.currentTimeView != null)) {
            this.blinkTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * False without a bound cache service or with a null or empty name. Otherwise it checks the
     * file at the service's path for that name.
     */
    private boolean cachedFileExists(String fileName) {
        return (this.cacheService != null) && (fileName != null) && (fileName.length() > 0)
                && new File(this.cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Gives the service the freshly loaded playlist, keeping the track it is playing selected.
     */
    private void attachPlaylistToService(Playlist newPlaylist) {
        // If the service holds a list object other than this new one and from a different source,
        // the method returns and the service keeps its list. From the same source, the playing
        // position carries over: the old index if it still points at the item the service plays,
        // otherwise that item's position in the new list, found by item and then by uri. Example:
        // old index -1 while the service plays an item found at index 5 of the new list sets index
        // 5; an invalid result leaves the index unchanged.
        if ((this.audioService != null) && (newPlaylist != null)) {
            Playlist oldPlaylist = this.audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.isLoggingEnabled();
                if (!oldPlaylist.isSameInstance(this.playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int pos = oldPlaylist.getCurrentIndex();
                    if ((pos == -1) || !AudioItem.areSame(
                            oldPlaylist.getItem(pos),
                            this.audioService.getCurrentItem())) {
                        AudioItem current = this.audioService.getCurrentItem();
                        if (current != null) {
                            pos = newPlaylist.indexOf(current);
                            if (pos == -1) {
                                pos = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            pos = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(pos)) {
                        newPlaylist.setCurrentIndex(pos);
                    }
                }
                // The service's playback state is copied into the new list whenever the service
                // had a list.
                newPlaylist.playerState = this.audioService.getState();
            }

            // Place the new playlist in service
            this.audioService.setPlaylist(newPlaylist);
            // Reached when the service had no list or the sources match; the new list goes to the
            // service with start position 0.
            this.audioService.startPosition = 0;
        }
    }

    // Toggles the current time's visibility while playback is paused
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Ticks that come before the time view has been looked up do nothing.
            if (Audioplayer_1592590857_7f16d76565.this.currentTimeView != null) {
                if (Audioplayer_1592590857_7f16d76565.this.blinkVisible) {
                    Audioplayer_1592590857_7f16d76565.this.currentTimeView
                            .setVisibility(View.VISIBLE);
                } else {
                    Audioplayer_1592590857_7f16d76565.this.currentTimeView
                            .setVisibility(View.INVISIBLE);
                }
                Audioplayer_1592590857_7f16d76565.this.blinkVisible = !Audioplayer_1592590857_7f16d76565.this.blinkVisible;
            }
        }
    });

    /**
     * Copies the service position to the seek bar and the time label, then reposts itself after
     * 1000 ms only while the service is still playing. The loop therefore ends by itself on pause
     * or stop, and a missing service or seek bar ends it too.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1592590857_7f16d76565.this.audioService == null) {
                return;
            }

            if (Audioplayer_1592590857_7f16d76565.this.seekBar != null) {
                int position = Audioplayer_1592590857_7f16d76565.this.audioService.getPosition();
                if (position != -1) {
                    Audioplayer_1592590857_7f16d76565.this.seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    Audioplayer_1592590857_7f16d76565.this.seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                if (Audioplayer_1592590857_7f16d76565.this.audioService.isPlaying()) {
                    Audioplayer_1592590857_7f16d76565.this.seekBar.postDelayed(Audioplayer_1592590857_7f16d76565.this.progressUpdater,
                            1000L);
                }
            }
        }
    };

    /**
     * Looked up lazily in onCreate and setPlayPauseVisible.
     */
    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className,
                                       IBinder serviceBinder) {
            // Bound to the service; take its instance from the binder
            audioService = (AudioService) ((ServiceBinder) serviceBinder).serviceRef.get();
            // audioService comes from the binder's service reference, and the steps below check it
            // for null before use.
            serviceBound = true;

            refreshPlaybackState();

            // A paused session of this list resumes blinking the time.
            if ((audioService != null)
                    && isPlayingThisPlaylist()
                    && (audioService
                    .getState() == AudioService.PlaybackState.Paused)) {
                // Playback is paused.
                if (Audioplayer_1592590857_7f16d76565.this.blinkTimer != null) {
                    Audioplayer_1592590857_7f16d76565.this.blinkTimer.start();
                }
            }

            // If the service already holds a non-empty list from the same source, the activity
            // adopts that very object so both share index and state, and the adapter switches to
            // it. An empty or missing service list is given the activity's list instead. A
            // non-empty list from another source is left alone.
            if ((Audioplayer_1592590857_7f16d76565.this.playlist != null) && (audioService != null)) {
                Playlist list = audioService.getPlaylist();
                if ((list != null) && (list.size() != 0)) {
                    if (Audioplayer_1592590857_7f16d76565.this.playlist.isSamePlaylist(list)) {
                        Audioplayer_1592590857_7f16d76565.this.playlist = list;

                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView
                                .getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(list);
                    }
                } else {
                    audioService.setPlaylist(Audioplayer_1592590857_7f16d76565.this.playlist);

                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                }

                // Autoplay runs here when the service connects after the list exists;
                // setupPlaylistView covers the opposite order. The request is cleared in both
                // places.
                if (Audioplayer_1592590857_7f16d76565.this.autoPlayTrack >= 0) {
                    boolean samePlaylist = Audioplayer_1592590857_7f16d76565.this.playlist
                            .isSamePlaylist(audioService.getPlaylist());
                    if ((audioService.isStopped())
                            || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(Audioplayer_1592590857_7f16d76565.this.autoPlayTrack);
                    }
                    Audioplayer_1592590857_7f16d76565.this.autoPlayTrack = -1;
                    Audioplayer_1592590857_7f16d76565.this.pendingAutoPlay = false;

                } else if (Audioplayer_1592590857_7f16d76565.this.pendingAutoPlay) {
                    playTrack(0);
                    Audioplayer_1592590857_7f16d76565.this.pendingAutoPlay = false;
                }
            }

            // The indicators are drawn once the service is known, from the stored or derived
            // modes.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its last value.
            serviceBound = false;
        }
    };

    /**
     * Class for interacting with the audio caching service.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className,
                                       IBinder serviceBinder) {
            // Bound to the service; take its instance from the binder
            cacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).serviceRef.get();
            // The service is told its data file names as soon as it is bound.
            cacheBound = true;
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.startLoadIfNotNotFound("Audioplayer_1592590857_7f16d76565_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            pendingLoader = null;
        }
    };

    /**
     * Mirrors the service's broadcasts into the controls, and ignores all of them while the
     * service plays another list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent
                        .getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // valueOf throws on a null or unknown state string, so the service must send a
                // PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the pause button and resets the seek bar and time to 0.
                    case Preparing:
                        if (Audioplayer_1592590857_7f16d76565.this.audioService != null) {
                            setStatusText(
                                    Audioplayer_1592590857_7f16d76565.this.audioService.getNowPlayingText());
                        }
                        Audioplayer_1592590857_7f16d76565.this.setPlayPauseVisible(true);
                        Audioplayer_1592590857_7f16d76565.this.stopBlinking();
                        if (Audioplayer_1592590857_7f16d76565.this.seekBar != null) {
                            Audioplayer_1592590857_7f16d76565.this.seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // Playing does a full refresh, which rereads the duration and restarts the
                    // progress updater.
                    case Playing:
                        refreshPlaybackState();
                        setPlayPauseVisible(true);
                        stopBlinking();
                        break;
                    // Paused shows the play button and starts blinking the time.
                    case Paused:
                        setPlayPauseVisible(false);
                        if (Audioplayer_1592590857_7f16d76565.this.blinkTimer != null) {
                            Audioplayer_1592590857_7f16d76565.this.blinkTimer.start();
                        }
                        break;
                    // Stopped resets the seek bar, which may need a fresh lookup after onStop
                    // cleared it, and blanks the title unless it already reads no_track.
                    case Stopped:
                        if (Audioplayer_1592590857_7f16d76565.this.seekBar == null) {
                            Audioplayer_1592590857_7f16d76565.this.seekBar =
                                    (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (Audioplayer_1592590857_7f16d76565.this.seekBar != null) {
                            Audioplayer_1592590857_7f16d76565.this.seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        setPlayPauseVisible(false);
                        stopBlinking();
                        if ((statusText != null)
                                && !statusText
                                .equals(getString(R.string.no_track))) {
                            setStatusText("");
                        }
                        break;
                    default:
                        break;
                }
                // The rows are redrawn on every state change, so they show the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek position extra defaults to 0, and the broadcast is ignored while no
                // seek bar is cached.
                int position;
                if (seekBar != null) {
                    position = intent.getIntExtra(
                            "com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }

            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track. While the service is stopped, incoming text is
                // blanked unless the title currently reads no_track, matching the Stopped case
                // above.
                String nowPlayingText = intent
                        .getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                    nowPlayingText = getString(R.string.no_track);
                } else if ((audioService != null)
                        && (audioService.getState() == AudioService.PlaybackState.Stopped)) {
                    if ((statusText != null)
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setStatusText(nowPlayingText);

            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do here

            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // The error text replaces the title; a missing message changes nothing.
                String message = intent
                        .getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (message != null) {
                    setStatusText(message);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET"
                    .equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR"
                    .equals(action)) {

            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Receives results from the playlist manager service. New lists arrive through its static
     * cache, not in the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // syncAudioService is worked out before this.playlist is replaced, using the old
                // list. It holds when the service has no list, or when its list shares a source with
                // the list shown before the load.
                boolean syncAudioService = (audioService != null)
                        && ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().isSamePlaylist(
                                Audioplayer_1592590857_7f16d76565.this.playlist));
                // The modes are read before the list is replaced, so the current choices carry
                // over to the new list.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_7f16d76565_PlaylistManager
                        .getCachedPlaylist();
                // When the cache holds no list, everything stays as it was.
                if (newPlaylist != null) {
                    Audioplayer_1592590857_7f16d76565.this.playlist =
                            newPlaylist;
                    Audioplayer_1592590857_7f16d76565.this.playlist.repeatMode =
                            repeatMode;
                    Audioplayer_1592590857_7f16d76565.this.playlist.shuffleMode =
                            shuffleMode;

                    // The handover runs before setupPlaylistView, so the new list's current index
                    // is already set when the view restores its scroll and considers autoplay.
                    attachPlaylistToService(Audioplayer_1592590857_7f16d76565.this.playlist);

                    setupPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The loaded list is written back to the file at once, through the manager's
                    // cache.
                    savePlaylistToFile();

                    if (syncAudioService) {
                        audioService.setPlaylist(Audioplayer_1592590857_7f16d76565.this.playlist);
                        audioService.startPosition = 0;
                    }

                    // The refresh and the pause check run after the handover, so the controls
                    // match the new list object.
                    refreshPlaybackState();

                    if ((audioService != null)
                            && isPlayingThisPlaylist()
                            && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        // Playback is paused.
                        if (Audioplayer_1592590857_7f16d76565.this.blinkTimer != null) {
                            Audioplayer_1592590857_7f16d76565.this.blinkTimer.start();
                        }
                    }
                }

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // A failed load falls back to rebuilding the list from the resource arrays.
                expandPlaylist();

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same handover as PLAYLIST_LOADED, without the save or the refresh. The spinner
                // stops even when no list arrived.
                boolean syncAudioService = (audioService != null)
                        && ((audioService.getPlaylist() == null) ||
                        audioService.getPlaylist().isSamePlaylist(
                                Audioplayer_1592590857_7f16d76565.this.playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_7f16d76565_PlaylistManager
                        .getCachedPlaylist();
                if (newPlaylist != null) {
                    Audioplayer_1592590857_7f16d76565.this.playlist =
                            newPlaylist;
                    Audioplayer_1592590857_7f16d76565.this.playlist.repeatMode =
                            repeatMode;
                    Audioplayer_1592590857_7f16d76565.this.playlist.shuffleMode =
                            shuffleMode;

                    attachPlaylistToService(Audioplayer_1592590857_7f16d76565.this.playlist);

                    setupPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (syncAudioService) {
                        audioService.setPlaylist(Audioplayer_1592590857_7f16d76565.this.playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshSpinner();

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {

            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7f16d76565.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // valueOf throws for an unknown status name. Only an expansion error has a visible
                // effect, stopping the spinner.
                String statusString = intent
                        .getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus
                            .valueOf(statusString);
                    switch (status) {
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
        }

    }

    /**
     * Reconciles the cache service's records for every row of the activity's list with the files
     * on disk and with the service's playback, off the main thread, then redraws the rows when
     * anything changed. activity must be set before execute, because the task reads its fields
     * directly.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1592590857_7f16d76565 activity;

        @Override
        protected final void onPostExecute(Object result) {
            // The unboxing relies on doInBackground returning a Boolean, which it does on every
            // path. A cancelled task never redraws.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;
            // Without a list or a bound cache service, nothing changes and false is returned.
            if ((this.activity.playlist != null)
                    && (this.activity.cacheService != null)) {
                boolean cacheEnabled = CacheSettings.isEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                // With a connected service, playback is also mirrored into the cache states.
                // Without one, only file presence is checked.
                if (this.activity.audioService != null) {
                    boolean isCurrentPlaylist =
                            this.activity.playlist
                                    .isSamePlaylist(this.activity.audioService.getPlaylist());
                    // current is AudioItem.empty() while another list is playing, and isCurrent is
                    // only acted on together with isCurrentPlaylist.
                    AudioItem current = isCurrentPlaylist
                            ? this.activity.audioService.getCurrentItem()
                            : AudioItem.empty();
                    int trackCount = this.activity.playlist.size();
                    // The loop stops early once the task has been cancelled.
                    for (int index = 0; (index < trackCount) && !isCancelled(); index++) {
                        AudioItem item = this.activity.playlist.getItem(index);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        boolean isCurrent = item.isSameTrack(current);
                        if (this.activity.cacheService
                                .isInMap(uri)) {
                            CacheItem cacheItem =
                                    this.activity.cacheService
                                            .getItem(uri);
                            // A partial entry loses its flag when caching is off or its file is
                            // gone.
                            if (cacheItem.partial) {
                                // Is the file missing?
                                if (!(cacheEnabled && this.activity.cachedFileExists(cacheItem.fileName))) {
                                    this.activity.cacheService
                                            .setFlag(uri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // A downloaded entry is flagged when caching is on and the file
                                // exists, and reset to NONE otherwise. Either way it counts as a
                                // change.
                                if (cacheEnabled && this.activity.cachedFileExists(cacheItem.fileName)) {
                                    // The file is present; mark it cached.
                                    this.activity.cacheService
                                            .setFlag(uri, true);
                                } else {
                                    // The file is missing; set state to NONE.
                                    this.activity.cacheService
                                            .setState(uri,
                                                    CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheState state = cacheItem.state;
                            // With auto download on, queued entries for downloadable, non-live
                            // items start downloading. PLAYING or STREAMING entries that are not
                            // the current track of the playing list become STOPPED.
                            if (autoDownload
                                    && (state == CacheItem.CacheState.QUEUED)) {
                                if (item.isDownloadable()
                                        && !item.type.isLive()) {
                                    this.activity.cacheService
                                            .download(item.uri);
                                }
                            } else if ((state == CacheItem.CacheState.PLAYING)
                                    || (state == CacheItem.CacheState.STREAMING)) {
                                if (!isCurrentPlaylist
                                        || !isCurrent) {
                                    // Stop playing
                                    this.activity.cacheService
                                            .setState(
                                                    uri,
                                                    CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current track's entry follows the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused. A stopped service leaves the entry
                        // as it is.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService
                                        .isStreaming()) {
                                    this.activity.cacheService
                                            .setState(
                                                    uri,
                                                    CacheItem.CacheState.STREAMING);
                                } else {
                                    this.activity.cacheService
                                            .setState(
                                                    uri,
                                                    CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (this.activity.audioService
                                    .isPaused()) {
                                this.activity.cacheService
                                        .setState(uri,
                                                CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Same file checks as above without any playback mirroring. Present partial
                    // files and entries not yet downloaded are skipped, so only a touched entry
                    // counts as a change.
                    int trackCount = this.activity.playlist.size();
                    for (int index = 0; (index < trackCount) && !isCancelled(); index++) {
                        AudioItem item = this.activity.playlist.getItem(index);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        if (this.activity.cacheService
                                .isInMap(uri)) {
                            CacheItem cacheItem =
                                    this.activity.cacheService
                                            .getItem(uri);
                            if (cacheItem.partial) {
                                // Is the file missing?
                                if (cacheEnabled && this.activity.cachedFileExists(cacheItem.fileName)) {
                                    continue;
                                }
                                this.activity.cacheService
                                        .setFlag(
                                                uri,
                                                false);
                            } else if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                continue;
                            } else {
                                if (cacheEnabled && this.activity.cachedFileExists(cacheItem.fileName)) {
                                    // The file is present; mark it cached.
                                    this.activity.cacheService
                                            .setFlag(uri,
                                                    true);
                                } else {
                                    // The file is missing; set state to NONE.
                                    this.activity.cacheService
                                            .setState(uri,
                                                    CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            }
            // Autoboxed to Boolean for onPostExecute.
            return changed;

        }

        @Override
        protected final void onCancelled() {
        }
    }

}
