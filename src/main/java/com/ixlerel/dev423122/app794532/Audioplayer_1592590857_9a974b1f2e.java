/*
 * Activity that lists an audio playlist in a RecyclerView and controls playback through a bound
 * AudioService, with an AudioCacheService for downloads. The playlist is either built directly
 * from resource arrays or loaded and expanded by the PlaylistManager service, which reports back
 * through local broadcasts that PlaylistManagerReceiver turns into a new playlist synced with the
 * service's own playlist. onStart binds both services and registers three receivers; onStop saves
 * the playlist, unbinds the services and unregisters the receivers. The seek bar, time labels,
 * title and play/pause buttons are refreshed from the service on connect, on service broadcasts,
 * and every second while playing. Context menu groups lead to ringtone setting behind
 * write-settings and storage permission steps, sharing, cache actions, and a track info dialog
 * whose metadata is fetched by background tasks.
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

public class Audioplayer_1592590857_9a974b1f2e extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * Vertical scroll offset of the track info dialog. It is saved in onSaveInstanceState only
     * while that dialog is showing, reset to 0 when new info arrives, and applied by a posted
     * scrollTo in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The six trackInfo strings are filled by onTrackInfoLoaded, survive recreation through the
     * saved-state bundle, and are read by onPrepareDialog; a null or empty value hides the
     * matching heading, divider and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched while the progress dialog (id 3) is up. It is saved as a
     * parcelable, so after recreation onCreate treats a non-null value as a pending refresh, and
     * onPrepareDialog starts the fetch from it.
     */
    AudioItem pendingTrack;
    /**
     * Running metadata fetch; it is cancelled when the progress dialog is cancelled and in
     * onDestroy, and cleared once a result arrives.
     */
    TrackInfoTask metadataTask;
    /**
     * Stream URI compared against by isNewBadHtml; a live track whose URI equals it is not queried
     * and gets an empty result instead. Marked volatile because it is read when deciding on a
     * fetch and is kept across recreation.
     */
    volatile String lastBadHtml;
    /**
     * True while the track info dialog should be showing; set before showDialog(2) and cleared by
     * that dialog's OK button or by cancelling it.
     */
    boolean showingTrackInfo;
    /**
     * Whether the playlist comes from the PlaylistManager service rather than being built in
     * place; it gates the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Request to start track 0 once both playlist and service are available; consumed by
     * updatePlaylistView or by the service connection callback, whichever sees both first.
     */
    private boolean autoPlayFirst;
    private boolean retaining;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action item, or null before the menu exists or when refresh was removed;
     * startRefreshWhenReady expands it when present.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh progress request made before the menu item existed, so onCreateOptionsMenu
     * can expand the action view once it does.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the menu keeps a refresh item; true for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Source id handed to AppLabels.getLabel to build fallback share text when no track text is
     * available.
     */
    int sourceId = -1;
    /**
     * With pendingItemIndex, holds the context-menu group (1 ringtone, 2 notification, 3 alarm)
     * and track index across the permission dialogs and the system settings round trip; -1 means
     * nothing pending.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private View trackInfoView;
    private LocalBroadcastManager broadcastManager;
    private AudioService audioService;
    private Playlist playlist;
    private MetadataTask trackInfoLoader;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private String statusText;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Toast toast = null;
    /**
     * Starting tint, kept until applyColors finds a toolbar theme or a swatch supplies a color.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int swatchColor;

    /**
     * serviceBound and serviceStarting together stop onStart from issuing a second bind while one
     * is pending or active; both are cleared in onStop after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceStarting = false;

    /**
     * Background cache reconciliation task, cancelled in onStop.
     */
    private CacheSyncTask syncTask;

    /**
     * Feature switches that decide which context menu entries are added and whether their handlers
     * act.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    private boolean shareOptionEnabled = false;
    private boolean blinkState = false;

    /**
     * Handler created on the UI thread with the activity, used to post dialog changes from
     * metadata task callbacks onto that thread.
     */
    private final Handler uiHandler = new Handler();

    private static boolean initialFlag = true;
    /**
     * Static, so the parent reachability result is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentChecker parentReachability = new AndromoActivity.ParentChecker();
    private int lastRotation = -1;
    /**
     * Track index to start automatically, read from the "AutoPlayTrack" extra only on a fresh
     * start; -1 means none, and it is reset after its single use.
     */
    private int autoPlayIndex = -1;

    /**
     * Asks the shared checker whether the parent screen registered under the "material" key can be
     * reached from here.
     */
    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    /**
     * Parent activity class names come from a string array resource.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Returning false leaves window coloring to the base activity's default handling.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_9a974b1f2e_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Base-class hook that installs the audio_main layout.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Wires the views and click listeners, restores dialog and status state, decides how the
     * playlist is obtained and then applies theme colors; services are bound later in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1592590857_9a974b1f2e_activity_title);

        // With NO_ID the inflated controls keep the id their own layout gives them instead of
        // taking the stub's inflated id; if inflation yields nothing the stub is hidden.
        ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.music_controls);
            controlStub.setInflatedId(View.NO_ID);
            View controlView = controlStub.inflate();
            if (controlView == null) {
                controlStub.setVisibility(View.GONE);
            }
        }

        // The buttons may already be cached by an earlier lookup; updatePlayPauseButtons uses the
        // same lazy lookup.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The recycler view is required by the layout; fixed size lets it skip relayout when
        // adapter contents change.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        boolean needRefreshing;

        // needRefreshing becomes true when the info dialog was open or an info fetch was still
        // pending, and later forces a maximum playlist age of 0.
        if (savedInstanceState != null) {
            needRefreshing = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = needRefreshing;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingTrack != null) {
                needRefreshing = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Restoring the status text through setTrackTitle both shows it and keeps statusText
            // for later comparisons in refreshPlaybackUi.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            needRefreshing = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Auto play is taken from the intent only on a fresh start, so a rotation does not
            // restart the requested track.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayFirst = false;
        // When the manager service is idle: an expandable playlist is requested from storage with
        // a 24-hour limit (86,400,000 ms = 24 × 60 × 60 × 1000), or 0 when dialog state was
        // restored; otherwise the playlist is built directly from the four resource arrays.
        if (!Audioplayer_1592590857_9a974b1f2e_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_9a974b1f2e_track_types, R.array.Audioplayer_1592590857_9a974b1f2e_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 86400000L; // 24 hours
                if (showingTrackInfo || needRefreshing) {
                    maxAge = 0L;
                }
                requestPlaylistLoad(maxAge);
            } else {
                // The built playlist uses the same id as the one expandPlaylist creates, with
                // shuffle and repeat taken from saved preferences.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1592590857_9a974b1f2e/playlist_19";
                Playlist.PlaylistExpander configured = expander.addTracks(this, R.array.Audioplayer_1592590857_9a974b1f2e_track_files, R.array.Audioplayer_1592590857_9a974b1f2e_track_titles, R.array.Audioplayer_1592590857_9a974b1f2e_track_descriptions, R.array.Audioplayer_1592590857_9a974b1f2e_track_types);
                configured.loadMode = Playlist.LoadMode.AUTOMATIC;
                configured.shuffleMode = getShuffleMode();
                configured.repeatMode = getRepeatMode();
                configured.creatorId = getClass().getName();
                playlist = configured.build();
                updatePlaylistView();
            }
        } else {
            // The manager is already loading or expanding; only a first run recomputes
            // expandability, and an ongoing expansion shows refresh progress, deferred if the menu
            // is not built yet.
            if (savedInstanceState == null) { // first run
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_9a974b1f2e_track_types, R.array.Audioplayer_1592590857_9a974b1f2e_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audioplayer_1592590857_9a974b1f2e_PlaylistManager.isExpanding(this)) {
                startRefreshWhenReady();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyColors to take the primary color from the toolbar theme.
        applyColors(-1);
    }

    /**
     * A primary of -1 means read it from the toolbar theme; any other value is used directly. If
     * no toolbar theme exists and -1 is passed, primaryColor keeps its previous value. The
     * secondary color is derived from the primary through the theme, or equals it. Transport
     * buttons and time and title text get the primary tint; the shuffle and repeat indicators get
     * the secondary one.
     */
    private void applyColors(int primary) {
        int toolbarTheme;
        if (primary == -1) {
            toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                Context context = ThemeUtils.getThemedContext(this, toolbarTheme);
                primaryColor = ThemeUtils.getPrimaryColor(context);
            }
        } else {
            primaryColor = primary;
        }
        secondaryColor = primaryColor;

        toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            Context context = ThemeUtils.getThemedContext(this, toolbarTheme);
            secondaryColor = ThemeUtils.getSecondaryColor(context, primaryColor);
        }

        ImageView button;
        button = (ImageView) findViewById(R.id.play);
        if (button != null) {
            button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        button = (ImageView) findViewById(R.id.pause);
        if (button != null) {
            button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView;
        textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        button = (ImageView) findViewById(R.id.prev);
        if (button != null) {
            button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        button = (ImageView) findViewById(R.id.next);
        if (button != null) {
            button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        button = (ImageView) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        button = (ImageView) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * A color of -1 means no swatch, so the controls background is left alone; the text color is
     * passed on as the primary tint, and -1 there again means a theme lookup.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            swatchColor = color;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(swatchColor);
            }
        }
        applyColors(textColor);
    }

    /**
     * Yields "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Binds the audio service with the START action and player type 0 unless a bind is active or
     * pending, and the cache service unless already bound. Storing bindService's result means a
     * failed cache bind is retried on the next start. Receivers are created only when null and
     * nulled in onStop, so each start and stop pair registers them once. The final refresh usually
     * runs before the service connects and shows the no-track state until the connection callback
     * refreshes again.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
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
            IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        refreshPlaybackUi();
    }

    /**
     * Coming back from stopped re-syncs an expandable playlist: EXPANDED status starts a new
     * expansion, SAVED reloads the file with a 24-hour age limit; other states leave it alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audioplayer_1592590857_9a974b1f2e_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L); // 24 hours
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
     * Persists the list scroll position and player state whenever the screen loses focus.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListState();

        retaining = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Saves an expandable playlist through the manager unless a save or expansion is already under
     * way, then cancels the sync task, unbinds both services and unregisters the receivers.
     * Dropping trackTitleView and seekBar makes the next refresh look them up again; with
     * trackTitleView null, refreshPlaybackUi reloads the title from the service. The refresh
     * progress is collapsed last.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audioplayer_1592590857_9a974b1f2e_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistToService();
            }
        }

        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }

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

        trackTitleView = null;
        seekBar = null;

        cancelRefreshAction();
    }

    /**
     * Cancels any metadata fetch before teardown so its result callback does not show a dialog on
     * a destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrack = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Marks that this instance is being kept across a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys written here must match those read in onCreate. The scroll offset is read from the
     * live dialog view only while the dialog is showing; otherwise no offset is written and
     * onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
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

    @Override
    protected void onUserLeaveHint() {

    }

    /**
     * Publishes a playlist with the fixed id and current modes as the manager's current playlist
     * before starting EXPAND, which fills it from the four resource arrays and saves it to the
     * JSON file afterwards. The result arrives as PLAYLIST_EXPANDED or ERROR, and the refresh
     * action shows progress until then.
     */
    private void expandPlaylist() {
        // start the service that expands the playlist
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1592590857_9a974b1f2e_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.id = "Audioplayer_1592590857_9a974b1f2e/playlist_19";
        playlistExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.creatorId = getClass().getName();

        Audioplayer_1592590857_9a974b1f2e_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1592590857_9a974b1f2e_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1592590857_9a974b1f2e_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1592590857_9a974b1f2e_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1592590857_9a974b1f2e_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_9a974b1f2e_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshWhenReady();
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist, then restores the saved
     * scroll position. Auto play fires only when the service is stopped, or paused on a different
     * playlist, because && binds tighter than ||. For example, with autoPlayIndex 2 and the
     * service paused on this same playlist nothing plays, yet the index is still reset to -1.
     */
    private void updatePlaylistView() {
        PlaylistAdapter adapter;

        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1592590857_9a974b1f2e);
            recyclerView.setAdapter(adapter);
        } else {
            adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListIndex();

        if (playlist != null && audioService != null) {
            if (autoPlayIndex >= 0) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                    playTrackAt(autoPlayIndex);
                }
                autoPlayIndex = -1;
                autoPlayFirst = false;
            } else if (autoPlayFirst) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                    playTrackAt(0);
                }
                autoPlayFirst = false;
            }
        }
    }

    /**
     * Negative positions, such as a row no longer bound to the adapter, are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) return;
        playTrackAt(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_9a974b1f2e");
    }

    /**
     * Sets the current index, takes the track from the adapter and needs both a track and a
     * service to continue. The service receives the local playlist with start position 0 and
     * keep-position off, so the track plays from the beginning. Clearing trackTitleView makes the
     * next refresh read the now-playing text. When not bound, the same intent is used to bind, and
     * the connection callback then refreshes the UI.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem track = null;
        PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            track = adapter.getItem(position);
        }
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
            startService(intent);

            trackTitleView = null;

            if (!serviceBound) {
                serviceStarting = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * One preferences file holds both REPEAT_MODE and PLAYLIST_MODE.
     */
    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and the local playlist, updates the indicator, then persists
     * the enum name with commit, which writes synchronously; an empty or null message shows no
     * toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences sharedPreferences = getPlayerPrefs();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * The local playlist is reshuffled whenever SHUFFLE is chosen. The service playlist is
     * reshuffled only when its order differs from the local one; when it already has the local
     * order it is left alone, so a second shuffle does not make the two orders diverge. The mode
     * name is then persisted and the indicator updated.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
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
                boolean shouldShuffle = playlist == null || !servicePlaylist.hasSameOrder(playlist);
                if (shouldShuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences sharedPreferences = getPlayerPrefs();
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Saved preference wins; because getSavedRepeatMode falls back to OFF whenever preferences
     * exist, the playlist, service and OFF fallbacks apply only when no preferences object is
     * returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * A missing key yields OFF; a stored name that is not an enum constant makes valueOf throw.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;

        SharedPreferences sharedPreferences = getPlayerPrefs();
        if (sharedPreferences != null) {
            String repeatMode = sharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(repeatMode);
        }
        return mode;
    }

    /**
     * A missing key yields SEQUENTIAL; valueOf throws on an unknown stored name.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;

        SharedPreferences sharedPreferences = getPlayerPrefs();
        if (sharedPreferences != null) {
            String shuffleMode = sharedPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(shuffleMode);
        }
        return mode;
    }

    /**
     * Uses the activity's private preferences, not the shared player file, and scrolls so the
     * saved row (0 by default) is visible.
     */
    private void restoreListIndex() {
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            int listIndex = sharedPreferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, with NO_POSITION (nothing fully visible) stored as 0,
     * plus the playlist's player state name and current index.
     */
    private void saveListState() {
        int listIndex = 0;
        if (layoutManager != null) {
            listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) listIndex = 0;

            SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);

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
     * The share item is pinned to the toolbar only when sharing is enabled and is removed
     * otherwise. The refresh item is kept only when needRefreshAction is set; if progress was
     * requested before the item existed, it is started now. The base overload receives the
     * inflater.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareOptionEnabled) {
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

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshWhenReady();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the submenu entries matching the current shuffle and repeat modes each time the menu
     * opens; any repeat mode outside the switch stays on the OFF entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SubMenu subMenu;
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            subMenu = shuffleModeItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                int id = mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleModeToggle = subMenu.findItem(id);
                if (shuffleModeToggle != null) {
                    shuffleModeToggle.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            subMenu = repeatModeItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF : id = R.id.repeat_mode_off; break;
                    case ONE_TRACK: id = R.id.repeat_mode_single; break;
                    case ALL_TRACKS: id = R.id.repeat_mode_all; break;
                }
                MenuItem repeatModeToggle = subMenu.findItem(id);
                if (repeatModeToggle != null) {
                    repeatModeToggle.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sharing prefers the service's now-playing text unless it is the no_track placeholder,
     * formats it with listening_to and appends the stream URI for stream tracks; for example title
     * T on stream U gives listening_to(T) + " " + U. Without a service track it uses the local
     * current item through buildShareText, and with no text at all it falls back to the app label.
     * Refresh saves the list position before starting an expansion.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            case R.id.share:
                String shareText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, title);
                    }

                    AudioItem track = audioService.getCurrentItem();
                    if (track != null && track.isStream()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += track.uri;
                    }
                } else if (playlist != null) {
                    int trackIndex = playlist.getCurrentIndex();
                    if (trackIndex != -1) {
                        shareText = buildShareText(playlist.getCurrentItem());
                    }
                }
                if (shareText.length() == 0) {
                    // resort to app label
                    shareText = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);

                consumed = true;
                break;
            case R.id.refresh:
                saveListState();

                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_9a974b1f2e");

                consumed = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
            // Stop is sent only when a service exists, but the item counts as handled either way.
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                consumed = true;
                break;
            default:
                break;
        }

        // The base class sees only items not handled above.
        return consumed || super.onOptionsItemSelected(item);
    }

    /**
     * True only when the service's playlist is the same playlist as the one shown here; most
     * playback UI depends on this check.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The group id encodes the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share) and
     * the item id carries the list position, which onContextItemSelected reads back through
     * getItemId. The ringtone entry also requires telephony.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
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

    /**
     * Groups 1 to 3 require write-settings permission before storage permission. Group 11
     * downloads and then plays; 12 downloads only; 13 cancels a download; 14 and 15 play; 16, 17
     * and 18 pause, stop or rewind only the track the service is currently playing from this
     * playlist; 19 deletes the cached file; 6 opens track info.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) return super.onContextItemSelected(item);

        switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermission(1, index);
                    } else {
                        requestWriteSettingsPermission(1, index);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermission(2, index);
                    } else {
                        requestWriteSettingsPermission(2, index);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermission(3, index);
                    } else {
                        requestWriteSettingsPermission(3, index);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            String shareText = buildShareText(track);
                            if (shareText.length() == 0) {
                                // resort to app label
                                shareText = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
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
            case 11:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        // Live streams and items that are not downloadable are skipped silently.
                        if (track.isDownloadable() && !track.type.isLive()) {
                            // Separate request codes keep the play and load PendingIntents
                            // distinct, since PendingIntents with the same target and request code
                            // are matched and reused.
                            int requestId = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String trackTitle = track.title;
                            Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_9a974b1f2e_PlaylistManager.getActionPrefix());
                            if (trackTitle != null && !trackTitle.isEmpty()) {
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", trackTitle);
                            }
                            // A load PendingIntent for the saved playlist file rides along inside
                            // the play intent, together with the playlist id and manager action
                            // prefix, so the play request can be served after the download
                            // finishes.
                            Intent loadIntent = Audioplayer_1592590857_9a974b1f2e_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_9a974b1f2e_playlist.json");
                            PendingIntent loadPendingIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                            PendingIntent playPendingIntent = PendingIntent.getService(this, requestId, intent, 0);

                            if (playPendingIntent != null) {
                                // A bound cache service gets the download directly; otherwise the
                                // DOWNLOAD action starts it with AUTOPLAY and the play
                                // PendingIntent as extras.
                                if (audioCacheService != null) {
                                    audioCacheService.enqueueDownload(track.uri, false, true, playPendingIntent);
                                } else {
                                    Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    startService(cacheIntent);
                                }

                                getEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_9a974b1f2e");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        if (track.isDownloadable() && !track.type.isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.uri);
                            } else {
                                Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                                cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                }
                break;
            case 13:
                if (playlist != null) {
                    if (audioCacheService != null) {
                        AudioItem track = playlist.getItem(index);
                        if (track != null) {
                            audioCacheService.cancelDownload(track.uri);
                        }
                    }
                }
                break;
            case 14:
                playTrackAt(index);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_9a974b1f2e");
                break;
            case 15:
                playTrackAt(index);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_9a974b1f2e");
                break;
            case 16:
                // Pause and stop act only when the selected row is the service's current track in
                // the same playlist; the start position is zeroed first.
                if (audioService == null || playlist == null) break;
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean sameIndex = samePlaylist && playlist.isCurrentIndex(index);
                if (sameIndex) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);

                    Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pause);
                }
                break;
            case 17:
                if (audioService == null || playlist == null) break;
                samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                sameIndex = samePlaylist && playlist.isCurrentIndex(index);
                if (sameIndex) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);

                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
                break;
            case 18:
                if (audioService == null || playlist == null) break;

                // On the current track the player is rewound to 0 as well; in every case the
                // cached progress for that URI is set to 0 when the cache service is bound, and
                // the list is redrawn so rows show the reset.
                boolean updateUi = false;
                samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                sameIndex = samePlaylist && playlist.isCurrentIndex(index);
                if (sameIndex) {
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                    audioService.seekTo(0);
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                    }
                    updateUi = true;
                } else {
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        updateUi = true;
                    }
                }

                if (updateUi) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                break;
            case 19:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(track.uri);
                        } else {
                            Intent cacheIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", track.uri);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            // Storing the track and showing dialog 3 lets onPrepareDialog start the metadata
            // fetch.
            case 6:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        pendingTrack = track;
                        showDialog(3);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Every handled group reports the item as consumed.
        return true;
    }

    /**
     * Remembers the request so it can resume after a dialog or permission prompt. When storage
     * permission is already granted the sound is set at once. Otherwise a rationale dialog comes
     * first if the system asks for one, and its OK button requests the permission with the group
     * number as request code; declining or cancelling clears the pending request.
     */
    private void checkStoragePermission(int ringtoneType, int index) {
        pendingRingtoneType = ringtoneType;
        pendingItemIndex = index;

        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // The permission request code is the context-menu group (1 ringtone, 2 notification, 3
            // alarm), which is mapped to the RingtoneManager sound type here and in
            // onRequestPermissionsResult.
            switch (pendingRingtoneType) {
                case 1 : setSoundFromTrack(index, RingtoneManager.TYPE_RINGTONE); break;
                case 2 : setSoundFromTrack(index, RingtoneManager.TYPE_NOTIFICATION); break;
                case 3 : setSoundFromTrack(index, RingtoneManager.TYPE_ALARM); break;
            }
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String text = getString(R.string.file_save_permission_request);
                showDialogWithCallbacks(text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1592590857_9a974b1f2e.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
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
                ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
        }
    }

    /**
     * One click listener serves both buttons and tells them apart through the which argument.
     */
    private void showDialogWithCallbacks(String text, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create().show();
    }

    /**
     * The request code is the menu group, and the track index comes from pendingItemIndex. Nothing
     * is set on denial or on an empty result array, as happens when the request is interrupted.
     * The pending request is cleared after every result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1 : {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundFromTrack(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
            } break;
            case 2 : {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundFromTrack(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            } break;
            case 3 : {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSoundFromTrack(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
            } break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    /**
     * OK opens the system write-settings screen for this package with request code 50;
     * onActivityResult picks the request up again from the pending fields.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int index) {
        pendingRingtoneType = ringtoneType;
        pendingItemIndex = index;

        String text = getString(R.string.write_settings_permission_request);
        showDialogWithCallbacks(text, new DialogInterface.OnClickListener() {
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
    }

    /**
     * Before Android M the write-settings permission is granted at install, so only M and later
     * need the runtime check.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Clears the task and pending track right away, then posts the dialog work to the UI thread. A
     * null result, or the LoadResult.empty() value compared by reference, gives the plain title
     * and no stream section. Otherwise the song title follows the track title after two line
     * breaks, and five stream lines are built; for example status 1, 12 current and 10 unique
     * listeners, peak 30, max 100 and bitrate 128 give an online line plus formatted counts. The
     * progress dialog is removed before the info dialog is shown.
     */
    private void onTrackInfoLoaded(final AudioItem item, final LoadResult result) {
        metadataTask = null;
        pendingTrack = null;

        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    if (result == null || result == LoadResult.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String eol = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + eol + eol + result.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        int status = result.status;
                        int currentListeners = result.currentListeners;
                        int maximumListeners = result.maxListeners;
                        int peakListeners = result.peakListeners;
                        int streamListeners = result.uniqueListeners;
                        int bitRate = result.bitrate;

                        int statusResId = status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
                        String statusLine = getString(statusResId);
                        String currentText = getString(R.string.metadata_current_listeners, currentListeners, streamListeners);
                        String peakText = getString(R.string.metadata_peak_listeners, peakListeners);
                        String maxText = getString(R.string.metadata_max_listeners, maximumListeners);
                        String bitrateText = getString(R.string.metadata_bitrate, bitRate);

                        StringBuilder sb = new StringBuilder();
                        sb.append(statusLine).append(eol).append(currentText).append(eol)
                                .append(peakText).append(eol).append(maxText).append(eol).append(bitrateText);
                        trackInfoShoutcast = sb.toString();
                    }

                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    // New info always opens at the top.
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * True for a non-null URI that differs from lastBadHtml.
     */
    private boolean isNewBadHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Dialog 2 keeps its inflated view in trackInfoView so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll offset. Dialog 3 is an indeterminate progress dialog
     * whose cancel stops the fetch and removes the dialog, so the next showDialog(3) builds a
     * fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
            case 2: // track info
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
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
            case 3: // loading progress
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (metadataTask != null) {
                            metadataTask.cancel(true);
                            metadataTask = null;
                            pendingTrack = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;

        }

        return dialog;
    }

    /**
     * For dialog 2 each section (artist, album, year, stream, description) shows its heading,
     * divider and text only when its string is non-empty. The scroll restore is posted so it runs
     * after layout, and only when a description is shown. For dialog 3 the fetch for pendingTrack
     * starts here; with no pending track the dialog is removed through a post.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = null;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artist_heading = trackInfoView.findViewById(R.id.artist_heading);
                final View artist_line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artist_heading != null) artist_heading.setVisibility(View.VISIBLE);
                    if (artist_line != null) artist_line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artist_heading != null) artist_heading.setVisibility(View.GONE);
                    if (artist_line != null) artist_line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                final View album_heading = trackInfoView.findViewById(R.id.album_heading);
                final View album_line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (album_heading != null) album_heading.setVisibility(View.VISIBLE);
                    if (album_line != null) album_line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (album_heading != null) album_heading.setVisibility(View.GONE);
                    if (album_line != null) album_line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                final View year_heading = trackInfoView.findViewById(R.id.year_heading);
                final View year_line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (year_heading != null) year_heading.setVisibility(View.VISIBLE);
                    if (year_line != null) year_line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (year_heading != null) year_heading.setVisibility(View.GONE);
                    if (year_line != null) year_line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                final View shoutcast_heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcast_line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcast_heading != null) shoutcast_heading.setVisibility(View.VISIBLE);
                    if (shoutcast_line != null) shoutcast_line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcast_heading != null) shoutcast_heading.setVisibility(View.GONE);
                    if (shoutcast_line != null) shoutcast_line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                final View description_heading = trackInfoView.findViewById(R.id.description_heading);
                final View description_line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (description_heading != null) description_heading.setVisibility(View.VISIBLE);
                    if (description_line != null) description_line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            scrollview.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollview.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (description_heading != null) description_heading.setVisibility(View.GONE);
                    if (description_line != null) description_line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            if (pendingTrack != null) {
                final AudioItem item = pendingTrack;
                // A live stream is queried with StreamInfoTask2 unless its URI equals lastBadHtml,
                // in which case an empty result is delivered at once.
                if (item.type.isLive()) {
                    if (isNewBadHtml(item.uri)) {
                        pendingTrack = item;
                        StreamInfoTask2.ResultListener delegate = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult result) {
                                onTrackInfoLoaded(item, result);
                            }
                        };
                        StreamInfoTask2 streamTask = new StreamInfoTask2(delegate);
                        metadataTask = streamTask;
                        streamTask.execute(new String[] {item.uri});
                    } else {
                        onTrackInfoLoaded(item, LoadResult.empty());
                    }
                } else {
                    pendingTrack = item;
                    StreamInfoTask2.ResultListener delegate = new StreamInfoTask2.ResultListener() {
                        @Override
                        public void onResult(LoadResult result) {
                            onTrackInfoLoaded(item, result);
                        }
                    };
                    // Asset tracks are opened from the app's assets, prefixed with the playlist
                    // folder when it is non-empty; for example folder "audio" and uri "a.mp3" open
                    // "audio/a.mp3". Other tracks are read with StreamInfoTask from their URI.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(delegate);
                        metadataTask = assetTask;
                        AssetFileDescriptor fd;
                        try {
                            String path = item.uri;
                            if (playlist != null && playlist.folder != null && !"".equals(playlist.folder)) {
                                path = playlist.folder + "/" + path;
                            }
                            fd = this.getAssets().openFd(path);
                            assetTask.execute(new AssetFileDescriptor[] {fd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            pendingTrack = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                    }
                                });
                            }
                        }
                    } else {
                        StreamInfoTask infoTask = new StreamInfoTask(delegate);
                        metadataTask = infoTask;
                        infoTask.execute(new String[] {item.uri});
                    }
                }
            } else {
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    /**
     * Request 50 returns from the write-settings screen; if writing is now allowed and a request
     * is pending, it continues with the storage permission check, otherwise the pending request is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 50 : {
                if (canWriteSettings()) {
                    if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                        checkStoragePermission(pendingRingtoneType, pendingItemIndex);
                    }
                } else {
                    pendingRingtoneType = -1;
                    pendingItemIndex = -1;
                }
            } break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing telephony manager is treated as having phone service; only PHONE_TYPE_NONE counts
     * as no phone.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Requires mounted external storage, a playlist and a valid index. Live streams are refused,
     * and so is a ringtone on a device without phone service. The item, playlist folder and
     * RingtoneManager type are then passed to SetRingtoneService; every failure shows a toast,
     * whose text needs type to be one of the three RingtoneManager types.
     */
    private void setSoundFromTrack(int index, int type) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        boolean continueChecks = true;
                        boolean phoneService = hasPhoneService();
                        if (!phoneService) {
                            if (type == RingtoneManager.TYPE_RINGTONE) {
                                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                                continueChecks = false;
                            }
                        }

                        if (continueChecks) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types are valid. Any other value throws, so callers must map
     * menu groups before calling.
     */
    private String getTypeName(int type) {
        String name = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE : name = getString(R.string.ringtone); break;
            case RingtoneManager.TYPE_NOTIFICATION : name = getString(R.string.notification_sound); break;
            case RingtoneManager.TYPE_ALARM : name = getString(R.string.alarm_sound); break;
            default : throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount returns false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * False when the cache service is unbound or the name is null or empty; otherwise checks the
     * file at the path the cache service reports.
     */
    private boolean cacheFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    // Brings a newly loaded playlist in line with the one the service is playing.
    private void syncWithServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if (currentIndex == -1 ||
                            !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem serviceTrack = audioService.getCurrentItem();
                        if (serviceTrack != null) {
                            currentIndex = newPlaylist.indexOf(serviceTrack);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(serviceTrack.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                newPlaylist.playerState = audioService.getState();
            }
            // The service adopts the new playlist from the start; this is also the path when it
            // had no playlist at all.
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * The binder carries a reference to the service. On connect the UI is refreshed, and the time
     * label blinks when this playlist is paused. A non-empty service playlist for the same
     * playlist replaces the local one, so both share an instance; otherwise the local playlist is
     * handed to the service. Pending auto play then follows the same stopped-or-paused-elsewhere
     * rule as updatePlaylistView, and the indicators are redrawn.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            refreshPlaybackUi();

            if (audioService != null && isPlayingCurrentPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    boolean samePlaylist = playlist.isSamePlaylist(servicePlaylist);
                    if (samePlaylist) {
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                }

                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean canAutoPlay = audioService.isStopped() || audioService.isPaused() && !sameList;
                if (autoPlayIndex >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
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

        // Only the bound flag is cleared; audioService keeps its last value.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * On connect the cache service is pointed at its working file and asked to load this screen's
     * cache data file; a disconnect clears the bound flag and trackInfoLoader.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_9a974b1f2e_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            trackInfoLoader = null;
        }
    };

    /**
     * Builds "title (album, year, artist)" with only the non-empty parts; for example title
     * "Song", album "LP" and artist "Band" give "Song (LP, Band)", and a bare title stays as it
     * is. Stream tracks get their URI appended after a space; a track with no title shares its URI
     * alone. The result always goes through the listening_to format, even for a null track.
     */
    private String buildShareText(AudioItem track) {
        String shareText = "";
        if (track != null) {
            String title = track.title;
            if (title != null && title.length() > 0) {
                String album = track.album;
                String year = track.year;
                String artist = track.artist;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                if (hasAlbum || hasYear || hasArtist) {
                    String albumAndArtist = title + " (";
                    if (hasAlbum) {
                        albumAndArtist += album;
                        if (hasYear) {
                            albumAndArtist += ", " + year;
                        }
                        if (hasArtist) {
                            albumAndArtist += ", " + artist;
                        }
                    } else if (hasYear) {
                        albumAndArtist += year;
                        if (hasArtist) {
                            albumAndArtist += ", " + artist;
                        }
                    } else if (hasArtist) {
                        albumAndArtist += artist;
                    }
                    albumAndArtist += ")";

                    title = albumAndArtist;
                }

                shareText = title;
                if (track.isStream()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += track.uri;
                }
            } else {
                String url = track.uri;
                if (url != null && url.length() > 0) {
                    shareText = track.uri;
                }
            }
        }
        shareText = getString(R.string.listening_to, shareText);
        return  shareText;
    }

    /**
     * Expands the refresh action view when the menu item exists; otherwise records the request for
     * onCreateOptionsMenu.
     */
    private void startRefreshWhenReady() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears any deferred request, so a later menu build does not start progress.
     */
    private void cancelRefreshAction() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Play hands the local playlist to the service and starts the current index (0 without a
     * playlist). Previous and next go to the service when it is playing this playlist; otherwise
     * they only move the local cursor and redraw the list. Shuffle toggles between its two modes,
     * and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;
        final int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_9a974b1f2e");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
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
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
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
        } else if (id == R.id.indicator_shuffle) {
            final Playlist.ShuffleMode mode = getShuffleMode();
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            final Playlist.RepeatMode mode = getRepeatMode();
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
            }
        }
    }

    /**
     * Looks up the seek bar again each time because onStop drops it. Without a service playing
     * this playlist everything resets to the no-track state. Otherwise the bar's maximum is the
     * duration; the title is reloaded only when the view is not cached or the status is unknown or
     * the placeholder, so a title set by a broadcast is not overwritten. A position or duration of
     * -1 shows "0:00", and the one-second updater is scheduled only while playing.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                seekBar.setEnabled(true);

                boolean hasTrack = audioService.hasTrack();
                if (hasTrack) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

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

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A user drag seeks only when this playlist is playing, while the time label
                // follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Reschedules itself every 1000 ms while the service plays, and stops when playback pauses or
     * stops, or after onStop nulls the seek bar.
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

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Asks the manager to load the saved JSON playlist if it is no older than the given age; the
     * reply comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts an expansion.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.action.LOAD", null, this, Audioplayer_1592590857_9a974b1f2e_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_9a974b1f2e_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The playlist must be published as the manager's current playlist before the SAVE action
     * starts, because the intent carries only the file name.
     */
    private void savePlaylistToService() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.action.SAVE", null, this, Audioplayer_1592590857_9a974b1f2e_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", "Audioplayer_1592590857_9a974b1f2e_playlist.json");
        Audioplayer_1592590857_9a974b1f2e_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Exactly one of play and pause is visible; pause shows only when the service is playing and
     * it is playing this playlist.
     */
    private void updatePlayPauseButtons(boolean isServicePlaying) {
        boolean playing = isServicePlaying && isPlayingCurrentPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE keeps the current drawable and takes the primary tint; SEQUENTIAL and any other
     * value reset the icon and take the secondary tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon; the active modes take the primary tint, and OFF
     * or any other value the secondary tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One Toast is reused, so rapid mode toggles replace its text instead of queueing several
     * toasts.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The time and title views are looked up lazily and cached until onStop clears them.
     */
    private void setTotalTime(String timeString) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeString);
        }
    }

    private void setCurrentTime(String timeString) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeString);
        }
    }

    /**
     * statusText is updated even when the view is missing, so the text is still saved and compared
     * by refreshPlaybackUi and the receivers.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Each tick alternates the current-time label between visible and invisible to mark a paused
     * track; the state flips only when the label exists.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                if (blinkState) {
                    timeCurrentView.setVisibility(View.VISIBLE);
                } else {
                    timeCurrentView.setVisibility(View.INVISIBLE);
                }
                blinkState = !blinkState;
            }
        }
    });

    /**
     * Stops the timer and leaves the label visible; it does nothing when the label has not been
     * looked up yet.
     */
    private void stopBlinking() {
        if (blinkTimer != null) {
            if (timeCurrentView != null) {
                blinkTimer.stop();
                timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reconciles the cache map with cached files and playback state off the UI thread, using the
     * player's fields. For each track in the map: a partial entry loses its flag when caching is
     * off or its file is missing; a downloaded entry gets the flag when its file exists, or drops
     * to NONE. With a service, queued entries download when auto-download is on, PLAYING or
     * STREAMING entries that are not the current track become STOPPED, and the current track gets
     * STREAMING, PLAYING or PAUSED.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1592590857_9a974b1f2e player;

        @Override
        protected final void onCancelled() {}

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = player.playlist;
            boolean changed = false;

            if (currentPlaylist != null && player.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (player.audioService != null) {
                    boolean samePlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
                    // When the service plays another playlist, an empty item is used as the
                    // comparison track.
                    AudioItem currentTrack = samePlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();

                    int count = player.playlist.size();
                    for (int i = 0; i < count; i++) {
                        // Cancellation is checked once per track; the changes made so far are
                        // returned.
                        if (isCancelled()) return changed;

                        AudioItem track = player.playlist.getItem(i);
                        if (track == null) continue;

                        String uri = track.uri;
                        boolean playingTrack = track.isSameTrack(currentTrack);

                        if (player.audioCacheService.isInMap(uri)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(uri);
                            if (cacheItem.partial) {
                                if (!(cacheEnabled && player.cacheFileExists(cacheItem.fileName))) {
                                    player.audioCacheService.setFlag(uri, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheEnabled && player.cacheFileExists(cacheItem.fileName)) {
                                    player.audioCacheService.setFlag(uri, true);
                                } else {
                                    player.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }

                            CacheItem.CacheState state = cacheItem.state;
                            if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                if (track.isDownloadable() && !track.type.isLive()) {
                                    player.audioCacheService.download(track.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING ||
                                    state == CacheItem.CacheState.STREAMING) {
                                if (!samePlaylist || !playingTrack) {
                                    player.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        if (samePlaylist && playingTrack) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.audioCacheService.setState(uri, CacheItem.CacheState.STREAMING);
                                } else {
                                    player.audioCacheService.setState(uri, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (player.audioService.isPaused()) {
                                player.audioCacheService.setState(uri, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a service only the file reconciliation runs; entries that are
                    // neither partial nor downloaded are skipped.
                    int count = player.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) return changed;

                        AudioItem track = player.playlist.getItem(i);
                        if (track == null) continue;

                        String uri = track.uri;
                        if (player.audioCacheService.isInMap(uri)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(uri);
                            if (cacheItem.partial) {
                                if (cacheEnabled && player.cacheFileExists(cacheItem.fileName)) {
                                    continue;
                                }
                                player.audioCacheService.setFlag(uri, false);
                            } else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (cacheEnabled && player.cacheFileExists(cacheItem.fileName)) {
                                    player.audioCacheService.setFlag(uri, true);
                                } else {
                                    player.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }

            } else if (player.playlist != null) {
                AudioCacheService service = player.audioCacheService;
            }

            return changed;
        }

        /**
         * The list is redrawn only when something changed and the task was not cancelled.
         */
        @Override
        protected final void onPostExecute(Object result) {
            boolean changed = (Boolean) result;
            if (isCancelled()) return;

            if (changed) {
                if (player.recyclerView != null) {
                    RecyclerView.Adapter adapter = player.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * For PLAYLIST_LOADED and PLAYLIST_EXPANDED, whether the service should follow is decided
     * before the swap: it has no playlist or plays the old local one. The current modes are
     * carried onto the new playlist, which is synced with the service, shown and pushed to the
     * service. A load also saves the playlist back through the manager and refreshes playback UI;
     * an expansion collapses the refresh progress. PLAYLIST_NOT_LOADED starts an expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean syncWithService = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode prevRepeatMode = getRepeatMode();
                Playlist.ShuffleMode prevShuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_9a974b1f2e_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = prevRepeatMode;
                    playlist.shuffleMode = prevShuffleMode;
                    syncWithServicePlaylist(playlist);
                    updatePlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    savePlaylistToService();
                    if (syncWithService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean syncWithService = audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode prevRepeatMode = getRepeatMode();
                Playlist.ShuffleMode prevShuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1592590857_9a974b1f2e_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = prevRepeatMode;
                    playlist.shuffleMode = prevShuffleMode;
                    syncWithServicePlaylist(playlist);
                    updatePlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (syncWithService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                cancelRefreshAction();
            } else if (!"com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_9a974b1f2e.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (statusString == null) return;

                PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                switch (status) {
                    case ERROR_LOADING:
                        break;
                    case ERROR_SAVING:
                        break;
                    case ERROR_EXPANDING:
                        cancelRefreshAction();
                        break;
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

    /**
     * Every broadcast is ignored unless the service is playing this playlist. A state change
     * updates the buttons, blinking, seek bar and title; Stopped blanks a real title but keeps the
     * placeholder, and Playing does a full refresh, which also restarts the progress updater. The
     * list is then redrawn. Position changes move the seek bar, an empty now-playing text shows
     * the placeholder, and an error message replaces the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String stateString;

            if (!isPlayingCurrentPlaylist()) return;

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                stateString = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // valueOf throws when the state extra is missing or is not a PlaybackState name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.format(pos));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    // While stopped, a non-empty text is blanked unless the placeholder is
                    // showing, so a stopped player shows no stale title.
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            } else if (!"com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
