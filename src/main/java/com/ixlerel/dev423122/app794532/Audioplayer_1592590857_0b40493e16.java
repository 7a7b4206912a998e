/*
 * Runs a playlist screen that shows audio tracks in a RecyclerView through PlaylistAdapter and
 * controls playback by binding to AudioService and sending it action intents that carry a track
 * index. onStart binds AudioService and AudioCacheService and registers three local broadcast
 * receivers, and onStop unbinds and unregisters them again. A playlist that needs expanding is
 * loaded, expanded and saved by the PlaylistManager service, which passes the list back through a
 * static holder and a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast; PlaylistManagerReceiver then
 * installs that list. Shuffle and repeat modes are kept in shared preferences and pushed to both
 * the local list and the service's list. Context-menu actions set ringtones after a chain of
 * write-settings and storage checks, show track-metadata dialogs and manage cached downloads.
 */
package com.ixlerel.dev423122.app794532;

import android.Manifest;
import android.app.AlarmManager;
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

public class Audioplayer_1592590857_0b40493e16 extends AndromoActivity
        implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {
    /**
     * Passed to AppLabels.getLabel to build the fallback "listening to" share text when no
     * track-based text can be produced.
     */
    int sourceId = -1;
    /**
     * Together with pendingItemIndex, this remembers which sound type (1 ringtone, 2 notification,
     * 3 alarm) and which list position are waiting on the write-settings screen or the storage
     * permission request. -1 means nothing is pending, and each grant, refusal or cancel path sets
     * both back to -1.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;
    /**
     * The list this screen shows. It is replaced when PlaylistManager delivers a loaded or
     * expanded list. When it matches the service's list on connect, it is swapped for the
     * service's own instance, so the current index and modes are shared.
     */
    private Playlist playlist;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast reused by showToast, so a quick second shuffle or repeat message replaces the
     * text of the one on screen instead of queuing behind it.
     */
    private Toast toast = null;
    /**
     * Tint for play, pause, prev, next, the time texts and the track title. secondaryColor tints
     * the shuffle and repeat indicators when their mode is off. Both are recomputed by applyTheme.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * Background of the music controls, taken from the toolbar swatch in onToolbarSwatchReady.
     */
    private int swatchColor;
    /**
     * Set only by the connection callback. serviceStarting is raised before bindService so that
     * onStart does not bind a second time while a connection is still pending; onStop clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceStarting = false;
    /**
     * Feature switches that gate context-menu entries and the share action. As declared they start
     * false, so the entries they gate are left out unless they are set to true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    private boolean shareMenuEnabled = false;
    /**
     * Flipped on every blinkTimer tick to alternate the visibility of the current-time text.
     */
    private boolean blinkState = false;
    /**
     * Created with the activity on the main thread. Metadata-task callbacks post dialog work
     * through it, so that work runs on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private LocalBroadcastManager broadcastManager;
    private boolean cacheBound;
    private CacheSyncTask syncTask;
    /**
     * Flashes the current-time text while playback of this list is paused. Each tick toggles
     * VISIBLE/INVISIBLE, and stopBlink forces it back to VISIBLE so the text never stays hidden.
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
     * Seek-bar refresh loop started by updatePlaybackState. It reads the service position in
     * milliseconds once per second and reschedules itself only while the service is playing, so
     * the loop ends on its own after a pause or stop. A position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // seekBar is nulled in onStop, which also ends a pending loop here.
            if (audioService == null || seekBar == null) {
                return;
            }
            int progress = audioService.getPosition();
            if (progress != -1) {
                seekBar.setProgress(progress);
                setCurrentTime(TimeFormatter.format(progress));
            } else {
                seekBar.setProgress(progress);
                setCurrentTime("0:00");
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };
    /**
     * Track whose info is being fetched. It is saved as a parcelable, so a fetch that was in
     * flight during a configuration change marks orientationChanged in onCreate.
     */
    AudioItem pendingTrack;
    /**
     * Running info task. It is cancelled when the progress dialog is cancelled and in onDestroy.
     */
    TrackInfoTask metadataTask;
    /**
     * Compared against item URIs by isNewHtml. Live-stream info is only fetched for a URI that
     * differs from this value. It is saved and restored under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True while the track-info dialog is open. It is kept across recreation and cleared by the
     * dialog's OK button or by cancelling it.
     */
    boolean showingTrackInfo;
    /**
     * These trackInfo strings feed onPrepareDialog(2). A null or empty field hides that section's
     * heading, divider and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog. It is captured in onSaveInstanceState and reapplied after
     * the description is laid out.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * True when the track resources must be expanded by PlaylistManager. In that case the list is
     * loaded, expanded and saved through that service instead of being built directly in onCreate.
     */
    private boolean playlistExpandable;
    /**
     * One-shot request to start track 0. It is set only on a fresh launch that did not come from
     * the notification, and cleared once an auto-play decision is made.
     */
    private boolean autoPlayFirst;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retaining;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Last text given to setTrackTitle. It is kept even when the title view is missing, and it is
     * saved and restored so the title survives recreation.
     */
    private String statusText;
    /**
     * Keeps the refresh item in the options menu. It is set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Null until the menu is built with a refresh item. While it is null, showRefresh only records
     * startProgressWhenReady so onCreateOptionsMenu can start the spinner later.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
    private MetadataTask trackInfoLoader;
    /**
     * Track index from the "AutoPlayTrack" extra. It is read only on a fresh create; -1 means
     * none.
     */
    private int autoPlayIndex = -1;
    private static boolean initialFlag = true;
    /**
     * Shared by all instances and used by isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Display rotation captured in onCreate.
     */
    private int lastRotation = -1;
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // serviceRef is dereferenced with get(), and the null checks that follow allow for it
            // yielding no service.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // Refreshes the seek bar, times and buttons before the list is reconciled, so the
            // controls reflect the service at once.
            updatePlaybackState();
            if (audioService != null && isPlayingThisList()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlink();
            }
            // Three cases. If the service has no list or an empty one, it is given this screen's
            // list. If it holds the same playlist, this screen adopts the service's instance so
            // both share the current index and modes. If it holds a different non-empty list, that
            // list is left alone and keeps playing.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                } else {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        // The adapter is pointed at the adopted instance so row highlighting
                        // follows the service's current index.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                // An explicit AutoPlayTrack index takes priority over auto-playing the first
                // track. Both are one-shot and are cleared after use. They play only while the
                // service is stopped, or is paused on a different list.
                boolean idle = audioService.isStopped()
                        || audioService.isPaused() && !playlist.isSamePlaylist(servicePlaylist);
                if (autoPlayIndex >= 0) {
                    if (idle) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    if (idle) {
                        playTrack(0);
                    }
                    autoPlayFirst = false;
                }
            }
            // Re-run after connecting because getShuffleMode and getRepeatMode may now take their
            // fallback from the service.
            updateModeIcons();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Same binder pattern as the audio connection; the cache service is configured with
            // two file names immediately after binding.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_0b40493e16_cache.dat");
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Also drops trackInfoLoader, so nothing keeps a loader tied to the lost connection.
            cacheBound = false;
            trackInfoLoader = null;
        }
    };

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_0b40493e16_activity_title);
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
    protected boolean isParentReachable() {
        // Passes "material" and this activity to the shared checker to decide whether the parent
        // screen can be navigated to.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from a string-array resource rather than code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained before onStart so the receivers can be registered there.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1592590857_0b40493e16_activity_title);
        // The controls are inflated from a ViewStub. setInflatedId(NO_ID) makes the inflated root
        // keep the id from its own layout instead of taking a new one. If inflation yields no
        // view, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // The buttons are cached here; setPlayingUi looks them up again if they are still null.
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
        ImageButton imgBtn = (ImageButton) findViewById(R.id.prev);
        if (imgBtn != null) {
            imgBtn.setOnClickListener(this);
        }
        imgBtn = (ImageButton) findViewById(R.id.next);
        if (imgBtn != null) {
            imgBtn.setOnClickListener(this);
        }
        imgBtn = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imgBtn != null) {
            imgBtn.setOnClickListener(this);
        }
        imgBtn = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imgBtn != null) {
            imgBtn.setOnClickListener(this);
        }
        // There is no null check, so the layout must contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        boolean orientationChanged = false;
        // Restores the track-info dialog state and the flags. orientationChanged becomes true only
        // when a track-info fetch was in flight, which later stops the saved playlist from being
        // reused on age.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                orientationChanged = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Puts the last shown status text back into the title view.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack applies only on a fresh create (savedInstanceState null), so a
            // rotation does not start the track again.
            autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Examples: a launch from the launcher gives true, so track 0 starts once the service is
        // idle; a launch with fromNotification=true gives false, so whatever is playing is not
        // replaced.
        autoPlayFirst = savedInstanceState == null && !fromNotification;
        // When PlaylistManager is not already loading or expanding, the list is either built
        // synchronously from the resource arrays (not expandable) or requested as a saved JSON
        // list (expandable). When the manager is busy, its broadcast will deliver the list
        // instead.
        if (!Audioplayer_1592590857_0b40493e16_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1592590857_0b40493e16_track_types,
                    R.array.Audioplayer_1592590857_0b40493e16_track_files);
            if (!playlistExpandable) {
                // The non-expandable path builds the playlist in place from the file, title,
                // description and type arrays, using the saved shuffle and repeat modes, then
                // shows it immediately.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audioplayer_1592590857_0b40493e16/playlist_120";
                Playlist.PlaylistExpander trackBuilder = builder.addTracks(this,
                        R.array.Audioplayer_1592590857_0b40493e16_track_files,
                        R.array.Audioplayer_1592590857_0b40493e16_track_titles,
                        R.array.Audioplayer_1592590857_0b40493e16_track_descriptions,
                        R.array.Audioplayer_1592590857_0b40493e16_track_types);
                trackBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = getRepeatMode();
                trackBuilder.creatorId = getClass().getName();
                playlist = trackBuilder.build();
                setupList();
            } else {
                needRefreshAction = true;
                // Max age is AlarmManager.INTERVAL_DAY (86,400,000 ms) normally. It is 0 when the
                // track-info dialog is being restored or a fetch was in flight, and that value
                // goes to loadPlaylist.
                long maxAgeMillis = !showingTrackInfo && !orientationChanged ? AlarmManager.INTERVAL_DAY : 0;
                loadPlaylist(maxAgeMillis);
            }
        } else {
            // On a fresh create while the manager is busy, expandability is still computed so the
            // refresh action appears. On recreation the restored flags are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1592590857_0b40493e16_track_types,
                        R.array.Audioplayer_1592590857_0b40493e16_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the refresh spinner, or defers it until the menu exists, while an expansion is
            // running.
            if (Audioplayer_1592590857_0b40493e16_PlaylistManager.isExpanding(this)) {
                showRefresh();
            }
        }
        // Routes the hardware volume keys to the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 asks applyTheme to resolve the colors from the toolbar theme.
        applyTheme(-1);
    }

    /**
     * themeWindowColorRes doubles as a sentinel and a color. -1 means read the primary color from
     * the toolbar theme; any other value is used directly as the primary color, so a color
     * argument equal to -1 is never applied directly. The secondary color is derived from the
     * toolbar theme with the primary as input, and it falls back to the primary when no theme is
     * found.
     */
    private void applyTheme(int themeWindowColorRes) {
        if (themeWindowColorRes == -1) {
            themeWindowColorRes = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeWindowColorRes != 0) {
                primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemedContext(this, themeWindowColorRes));
            }
        } else {
            primaryColor = themeWindowColorRes;
        }
        secondaryColor = primaryColor;
        themeWindowColorRes = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeWindowColorRes != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(
                    ThemeUtils.getThemedContext(this, themeWindowColorRes), primaryColor);
        }
        // Play, pause, prev, next, the title and the times take the primary tint. The two mode
        // indicators take the secondary tint here, and updateShuffleIcon and updateRepeatIcon
        // later switch them to primary when their mode is on.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(primaryColor);
        }
        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(primaryColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(primaryColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        // A color of -1 means no swatch, which leaves the controls background unchanged. The text
        // color is reapplied in every case.
        if (color != -1) {
            swatchColor = color;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(swatchColor);
            }
        }
        applyTheme(textColor);
    }

    private static String getEventName() {
        // Yields "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is re-read on each start.
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds only once. serviceStarting blocks a second bind while the first connection is
        // still pending, and onStop resets it.
        if (!serviceBound && !serviceStarting) {
            serviceStarting = true;
            Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this,
                    AudioService.class);
            // The START intent carries player type 0.
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // Unlike the audio service, the cache flag takes bindService's return value at once,
            // before the connection callback runs.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only if it is null, and onStop nulls it after unregistering,
        // so a start without a matching stop does not register twice.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev423122.app794532.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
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
            IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0b40493e16.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0b40493e16.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0b40493e16.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0b40493e16.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0b40493e16.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        // Refreshes the controls from whatever service reference is still held from before onStop.
        updatePlaybackState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When coming back to the screen, an expanded list is expanded again and a saved one is
        // reloaded if it is under 24 hours old.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistState = Audioplayer_1592590857_0b40493e16_PlaylistManager.getStatus(this);
            if (playlistState == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistState == PlaylistStatus.SAVED) {
                loadPlaylist(AlarmManager.INTERVAL_DAY);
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
        // The scroll position and current track are persisted every time the screen leaves the
        // foreground.
        saveListPosition();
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
        // Saves the expandable playlist on stop, unless PlaylistManager reports it is already
        // saving or expanding.
        if (playlistExpandable && !Audioplayer_1592590857_0b40493e16_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        // serviceStarting is reset too, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceStarting = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            // Nulling the cache reference makes the context-menu cache actions fall back to
            // sending intents to AudioCacheService.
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
        // These views are looked up again on the next use; updatePlaybackState re-finds the seek
        // bar on every call.
        trackTitleView = null;
        seekBar = null;
        // Collapses the spinner and drops any deferred request to start it.
        hideRefresh();
    }

    @Override
    public void onDestroy() {
        // Cancels a running info fetch so its callback does not reach a destroyed activity.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrack = null;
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
        // Written only when a fetch is in flight, so after recreation a null parcelable means none
        // was pending.
        if (pendingTrack != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog view only while the dialog is showing;
        // otherwise the last stored value is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks PlaylistManager to expand the tracks. It places an empty playlist shell carrying the
     * id, modes and creator in the manager's static holder, then passes the resource array ids and
     * the JSON file name. The expanded list is also saved, and it returns through a
     * PLAYLIST_EXPANDED broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0b40493e16.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1592590857_0b40493e16_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audioplayer_1592590857_0b40493e16/playlist_120";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.creatorId = getClass().getName();
        // The shell must be stored before startService, because the manager reads it from the
        // static holder.
        Audioplayer_1592590857_0b40493e16_PlaylistManager.setPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1592590857_0b40493e16_track_files);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1592590857_0b40493e16_track_titles);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1592590857_0b40493e16_track_descriptions);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1592590857_0b40493e16_track_types);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_0b40493e16_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Starts the spinner now, or defers it until the menu exists.
        showRefresh();
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist, then restores the saved
     * scroll position. Auto-play is decided only when both a playlist and a bound service exist;
     * when called from onCreate before binding, the decision waits for onServiceConnected.
     */
    private void setupList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1592590857_0b40493e16);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist == null || audioService == null) {
            return;
        }
        // Example: with autoPlayIndex 3 and the service stopped, track 3 plays and both one-shot
        // flags clear. If the service is playing something, the index is dropped without playing.
        if (autoPlayIndex >= 0) {
            boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
            if (!(audioService.isStopped() || audioService.isPaused() && !same)) {
                autoPlayIndex = -1;
            } else {
                playTrack(autoPlayIndex);
                autoPlayIndex = -1;
            }
        } else if (autoPlayFirst) {
            boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() || audioService.isPaused() && !same) {
                playTrack(0);
            }
        } else {
            // When neither auto-play request is set, autoPlayFirst is left untouched.
            return;
        }
        autoPlayFirst = false;
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions (RecyclerView.NO_POSITION is -1) are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_0b40493e16");
    }

    /**
     * Marks the position as current on the local list, confirms through the adapter that the row
     * exists, then hands the whole list to the service and sends a play action with TRACK_INDEX.
     * Nothing is sent when the item is missing or no service is bound.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = adapter.getItem(position);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
            startService(intent);
            // Nulling the title view makes updatePlaybackState rewrite the title, because it
            // refreshes the title whenever trackTitleView is null.
            trackTitleView = null;
            // If the service was unbound, binding again lets onServiceConnected refresh the UI
            // once it arrives.
            if (!serviceBound) {
                serviceStarting = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackState();
            }
        }
    }

    /**
     * Holds the shuffle and repeat keys. It is a named file, separate from getPreferences, which
     * stores the list position for this activity.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service, then to the local list, then to the icon, and persists it
     * with commit (synchronous). A non-empty msg is shown as a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Shuffles the local list, then the service's list, skipping the second shuffle when
     * hasSameOrder reports the service list already matches the local order, so the two stay in
     * the same order.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String msg) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist internalPlaylist = null;
        if (audioService != null) {
            internalPlaylist = audioService.getPlaylist();
        }
        if (internalPlaylist != null) {
            internalPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean same = playlist != null ? internalPlaylist.hasSameOrder(playlist) : false;
                if (!same) {
                    internalPlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * The saved preference wins. The playlist, service and OFF fallbacks apply only when
     * getSavedRepeatMode returns null, which happens only if getPrefs yields null. A pref that was
     * never written yields OFF through the getString default, not the playlist's mode.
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

    /**
     * Same precedence as getRepeatMode: saved preference, then playlist, then service, then
     * SEQUENTIAL.
     */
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

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        // valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant.
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        // valueOf throws IllegalArgumentException if the stored name is not a ShuffleMode
        // constant.
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private void restoreListPosition() {
        // Reads the index stored by saveListPosition; 0 when nothing has been stored yet.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager == null) {
            return;
        }
        // Uses the first fully visible row. NO_POSITION, for example on an empty list, is stored
        // as 0.
        int currentVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (currentVisiblePosition == RecyclerView.NO_POSITION) {
            currentVisiblePosition = 0;
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", currentVisiblePosition);
                // The player state name and the current index are stored alongside the scroll
                // index whenever a playlist exists.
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
        // The share item is shown as a toolbar action only when shareMenuEnabled; otherwise it is
        // removed.
        if (shareMenuEnabled) {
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
        // The refresh item is kept only for expandable lists. A spinner that was requested before
        // the menu existed starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefresh();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Hands off to the base activity's three-argument menu builder.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, the submenu entry matching the current mode is checked.
        // SEQUENTIAL maps to "off", and any other shuffle mode maps to "on".
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                int resId = mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = subMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int resId = R.id.repeat_mode_off;
                // RepeatMode maps to submenu ids as OFF to off, ONE_TRACK to single and ALL_TRACKS
                // to all.
                switch (mode) {
                    case OFF:
                        resId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                }
                item = subMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.refresh: {
                // The scroll position is saved before re-expanding, so setupList restores it when
                // the expanded list arrives.
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_0b40493e16");
                consumed = true;
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            }
            // The shuffle cases leave consumed false, so the item also reaches the base handler.
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            // The repeat entries take effect only when a playlist exists; otherwise the item goes
            // to the base handler.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                consumed = true;
                break;
            }
            case R.id.share: {
                // Share text priority: the service's now-playing title (unless it is the no-track
                // placeholder) plus the stream URI for streams; otherwise the local current item;
                // otherwise the app label.
                String text = "";
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isStream()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = getListeningToText(playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                consumed = true;
                break;
            }
        }
        return consumed || super.onOptionsItemSelected(item);
    }

    /**
     * False when either the service or the local list is missing; otherwise isSamePlaylist
     * decides.
     */
    private boolean isPlayingThisList() {
        boolean playing = false;
        if (audioService != null && playlist != null) {
            playing = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return playing;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // Group ids encode the action and item ids encode the row position. onContextItemSelected
        // reads both back.
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // The track-info entry (group 6) is added only when the row's item exists.
            menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also requires telephony, checked by hasPhoneService.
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean consumed = false;
        int groupId = item.getGroupId();
        // The row position travels in the menu item id. INVALID_POSITION (-1) goes straight to the
        // base handler.
        int position = item.getItemId();
        if (position == AdapterView.INVALID_POSITION) {
            return super.onContextItemSelected(item);
        }
        AudioItem selectedItem = null;
        switch (groupId) {
            // For ringtone, notification and alarm, a device that can already write settings goes
            // straight to the storage permission. Otherwise the write-settings screen is opened
            // first, and onActivityResult resumes the chain afterwards.
            case 1: {
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(1, position);
                    } else {
                        requestWriteSettings(1, position);
                    }
                }
                consumed = true;
                break;
            }
            case 2: {
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(2, position);
                    } else {
                        requestWriteSettings(2, position);
                    }
                }
                consumed = true;
                break;
            }
            case 3: {
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermission(3, position);
                    } else {
                        requestWriteSettings(3, position);
                    }
                }
                consumed = true;
                break;
            }
            case 4: {
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String text = getListeningToText(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppLabels.getLabel(this, sourceId));
                            }
                            sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            sendIntent.setType("text/plain");
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                consumed = true;
                break;
            }
            // Group 6 stores the item and shows progress dialog 3; onPrepareDialog for that dialog
            // starts the actual fetch.
            case 6: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingTrack = audioItem;
                        showDialog(3);
                    }
                }
                consumed = true;
                break;
            }
            // Download-then-play for downloadable, non-live items. A PendingIntent wraps a PLAY
            // intent (track index, playlist id, manager prefix, optional title) plus a nested
            // playlist-load intent, so the service can reload the list and start the track after
            // the download completes.
            case 11: {
                if (playlist != null) {
                    selectedItem = playlist.getItem(position);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                        // Each PendingIntent gets its own code from RequestCodes.next, so the two
                        // intents, and intents from earlier taps, are not merged into one
                        // PendingIntent.
                        final int requestCode = RequestCodes.next();
                        final Playlist currentPlaylist = playlist;
                        final String title = selectedItem.title;
                        Intent serviceIntent = new Intent(
                                "com.ixlerel.dev423122.app794532.audio.action.PLAY",
                                null,
                                this,
                                AudioService.class);
                        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", position);
                        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1592590857_0b40493e16_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                        }
                        Intent loadPlaylistIntent = Audioplayer_1592590857_0b40493e16_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1592590857_0b40493e16_playlist.json");
                        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0));
                        PendingIntent playIntent = PendingIntent.getService(this, requestCode, serviceIntent, 0);
                        if (playIntent != null) {
                            // With the cache service bound, the download is queued directly;
                            // otherwise a DOWNLOAD intent with AUTOPLAY=true carries the same
                            // PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(selectedItem.uri, false, true, playIntent);
                            } else {
                                Intent intent = new Intent(
                                        "com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", playIntent);
                                startService(intent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_0b40493e16");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                consumed = true;
                break;
            }
            // Download only: the same eligibility checks as group 11, with AUTOPLAY=false on the
            // intent path.
            case 12: {
                if (playlist != null) {
                    selectedItem = playlist.getItem(position);
                    if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLive()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(selectedItem.uri);
                        } else {
                            Intent intent = new Intent(
                                    "com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                consumed = true;
                break;
            }
            // Cancelling a download works only while the cache service is bound; there is no
            // intent fallback here.
            case 13: {
                if (playlist != null && audioCacheService != null) {
                    selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                consumed = true;
                break;
            }
            case 14: {
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_0b40493e16");
                consumed = true;
                break;
            }
            case 15: {
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_0b40493e16");
                consumed = true;
                break;
            }
            // Pause and stop (groups 16 and 17) act only when the row is the current track of the
            // list the service is playing.
            case 16: {
                boolean isPlaying = false;
                if (audioService != null
                        && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                        isPlaying = playlist.isCurrentIndex(position);
                    }
                    if (isPlaying) {
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                consumed = true;
                break;
            }
            case 17: {
                boolean isPlaying = false;
                if (audioService != null) {
                    if (playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            isPlaying = playlist.isCurrentIndex(position);
                        }
                        if (isPlaying) {
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                consumed = true;
                break;
            }
            // Restart from zero. The current track is sought to 0 and its stored progress cleared.
            // Any other track only has its stored progress cleared, which needs the cache service;
            // the rows are refreshed when either happened.
            case 18: {
                boolean updated = false;
                if (audioService != null) {
                    if (playlist != null) {
                        boolean isPlaying = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            isPlaying = playlist.isCurrentIndex(position);
                        }
                        if (isPlaying) {
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            updated = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                                updated = true;
                            }
                        }
                    }
                }
                if (updated) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                consumed = true;
                break;
            }
            // Deletes the cached file, through the bound service or a DELETE intent.
            case 19: {
                if (playlist != null) {
                    selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(selectedItem.uri);
                        } else {
                            Intent intent = new Intent(
                                    "com.ixlerel.dev423122.app794532.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", selectedItem.uri);
                            startService(intent);
                        }
                    }
                }
                consumed = true;
                break;
            }
        }
        return consumed || super.onContextItemSelected(item);
    }

    /**
     * Records the pending request first, because the rationale dialog and the permission callback
     * both read these fields. When storage is already granted, the sound is set immediately and
     * the pending fields are cleared.
     */
    private void requestStoragePermission(int ringtoneType, int itemIndex) {
        pendingRingtoneType = ringtoneType;
        pendingItemIndex = itemIndex;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            switch (ringtoneType) {
                case 1:
                    setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
            return;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener responder = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The sound type doubles as the request code, so
                                // onRequestPermissionsResult can tell ringtone, notification and
                                // alarm apart.
                                ActivityCompat.requestPermissions(Audioplayer_1592590857_0b40493e16.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                    }
                };
                showConfirmDialog(msg, responder, cancelHandler);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ringtoneType);
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     */
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the sound type (1, 2 or 3), and pendingItemIndex supplies the row.
        // The pending fields are cleared afterwards on every path, including unrelated codes.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Shows an explanation dialog. OK opens the system write-settings page for this package with
     * request code 50, and onActivityResult continues from there. Cancel or dismissal drops the
     * pending request.
     */
    private void requestWriteSettings(int ringtoneType, int itemIndex) {
        pendingRingtoneType = ringtoneType;
        pendingItemIndex = itemIndex;
        String msg = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener responder = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev423122.app794532"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                }
            }
        };
        DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingItemIndex = -1;
            }
        };
        showConfirmDialog(msg, responder, cancelHandler);
    }

    private boolean canWriteSettings() {
        // Before API 23 (M), writing system settings is not gated at runtime, so this is treated
        // as allowed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Settings.System.canWrite(this) : true;
    }

    /**
     * Callable from any task callback. The pending task state is cleared at once, while the dialog
     * work is posted to uiHandler: it removes progress dialog 3, fills the fields, resets the
     * scroll and shows info dialog 2.
     */
    private void showTrackInfo(final AudioItem item, final LoadResult result) {
        metadataTask = null;
        pendingTrack = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    private void setTrackInfo(AudioItem item, LoadResult result) {
        // A null result or the LoadResult.empty() value takes the plain branch, which shows only
        // the item title and description.
        if (result != null && result != LoadResult.empty()) {
            String sep = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                // Example: an item titled "Morning Show" with song title "Song A" becomes "Morning
                // Show", two line separators, then "Song A".
                trackInfoTitle = item.title + sep + sep + result.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // A non-zero status shows the online string. The listener counts and the bitrate are
            // formatted through string resources and joined with line separators.
            String status = result.status != 0 ?
                    getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline);
            String currentListeners = getString(R.string.metadata_current_listeners,
                    result.currentListeners, result.uniqueListeners);
            String peakListeners = getString(R.string.metadata_peak_listeners, result.peakListeners);
            String maxListeners = getString(R.string.metadata_max_listeners, result.maxListeners);
            String bitrate = getString(R.string.metadata_bitrate, result.bitrate);
            trackInfoShoutcast = status + sep +
                    currentListeners + sep +
                    peakListeners + sep +
                    maxListeners + sep +
                    bitrate;
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank, so onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * True for any non-null value that differs from lastBadHtml; while lastBadHtml is null, every
     * non-null URI passes.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        LayoutInflater inflater;
        switch (id) {
            // Info dialog. The view is inflated anew each time the dialog is created, and both OK
            // and cancel clear showingTrackInfo.
            case 2:
                inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                Dialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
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
                return dialog;
            // Progress dialog. Cancelling it stops a running fetch and removes the dialog so it is
            // rebuilt on next use.
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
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
                return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Fills the dialog from the trackInfo fields. Every section follows the same rule:
                // an empty value hides heading, divider and text, and a non-empty value shows all
                // three.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title.setText(trackInfoTitle);
                        } else {
                            title.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artist != null) {
                            artist.setText(trackInfoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (album != null) {
                            album.setText(trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (year != null) {
                            year.setText(trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setText(trackInfoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (description != null) {
                            description.setText(trackInfoDescription);
                            description.setVisibility(View.VISIBLE);
                            // The scroll restore is posted so it runs after the new text has been
                            // laid out.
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
                    }
                }
                return;
            // Starts the fetch for pendingTrack. Live items use StreamInfoTask2 only when their
            // URI passes isNewHtml, and otherwise show the plain info at once. Non-live items use
            // AssetInfoTask for assets and StreamInfoTask for everything else.
            case 3:
                final AudioItem item = pendingTrack;
                if (item != null) {
                    if (item.type.isLive()) {
                        boolean canContinue = isNewHtml(item.uri);
                        if (canContinue) {
                            pendingTrack = item;
                            StreamInfoTask2.ResultListener receiveListener = new StreamInfoTask2.ResultListener() {
                                @Override
                                public void onResult(final LoadResult result) {
                                    showTrackInfo(item, result);
                                }
                                @Override
                                public void onError(String source, int code) {
                                    showTrackInfo(item, LoadResult.empty());
                                }
                            };
                            StreamInfoTask2 liveStreamInfoTask = new StreamInfoTask2(receiveListener);
                            metadataTask = liveStreamInfoTask;
                            liveStreamInfoTask.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, LoadResult.empty());
                        }
                    } else {
                        pendingTrack = item;
                        StreamInfoTask2.ResultListener receiveListener = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(final LoadResult result) {
                                showTrackInfo(item, result);
                            }
                            @Override
                            public void onError(String source, int code) {
                                // Errors remove the progress dialog on the UI thread, then show
                                // the plain info.
                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(id);
                                            showTrackInfo(item, LoadResult.empty());
                                        }
                                    });
                                }
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(receiveListener);
                            metadataTask = task;
                            try {
                                String path = item.uri;
                                // Asset paths are prefixed with the playlist folder when one is
                                // set. Example: folder "audio" and uri "a.mp3" open "audio/a.mp3".
                                String playlistFolder = playlist != null ? playlist.folder : null;
                                if (playlistFolder != null && !"".equals(playlistFolder)) {
                                    path = playlistFolder + "/" + path;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(path);
                                task.execute(new AssetFileDescriptor[]{fd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                metadataTask = null;
                                pendingTrack = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(id);
                                        }
                                    });
                                }
                            }
                        } else {
                            StreamInfoTask streamInfoTask = new StreamInfoTask(receiveListener);
                            metadataTask = streamInfoTask;
                            streamInfoTask.execute(new String[]{item.uri});
                        }
                    }
                } else if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(id);
                        }
                    });
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Back from the write-settings page. If writing is now allowed and a request is
            // pending, the chain continues to the storage permission; otherwise the request is
            // dropped.
            case 50: {
                if (canWriteSettings()) {
                    if (pendingRingtoneType != -1 && pendingItemIndex != -1) {
                        requestStoragePermission(pendingRingtoneType, pendingItemIndex);
                    }
                } else {
                    pendingRingtoneType = -1;
                    pendingItemIndex = -1;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having phone service; PHONE_TYPE_NONE means the
        // device has no telephony.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks, in order, mounted external storage, a playlist, a valid item, a non-live item, and
     * telephony for the ringtone type. Each failure shows a toast and stops. On success the item,
     * playlist folder and RingtoneManager type go to SetRingtoneService.
     */
    private void setRingtone(int itemIndex, int type) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = null;
        if (playlist.isValidIndex(itemIndex)) {
            item = playlist.getItem(itemIndex);
        }
        if (item == null) {
            Toast.makeText(this,
                    R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLive()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_live_stream,
                            getTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        Intent serviceIntent = new Intent(this, SetRingtoneService.class);
        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        serviceIntent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_TYPE", type);
        startService(serviceIntent);
    }

    private String getTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        // Only the three RingtoneManager types are accepted; any other value throws.
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds "title (artist, album, track)" using only the parts that are present. Example: title
     * "Song", artist "A", track "3" gives "Song (A, 3)". Streams append a space and the URI. With
     * no title, the URI alone is used. The result is always wrapped in the listening_to format
     * string.
     */
    private String getListeningToText(AudioItem item) {
        String result = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String track = item.track;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasTrack = track != null && track.length() > 0;
                String extras = title;
                if (hasArtist || hasAlbum || hasTrack) {
                    extras += " (";
                    if (hasArtist) {
                        extras += artist;
                        if (hasAlbum) {
                            extras += ", " + album;
                        }
                        if (hasTrack) {
                            extras += ", " + track;
                        }
                    } else if (hasAlbum) {
                        extras += album;
                        if (hasTrack) {
                            extras += ", " + track;
                        }
                    } else if (hasTrack) {
                        extras += track;
                    }
                    extras += ")";
                }
                if (item.isStream()) {
                    result = extras;
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.uri;
                } else {
                    result = extras;
                }
            } else {
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    result = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    @Override
    public void onClick(View target) {
        if (target == null) {
            return;
        }
        int id = target.getId();
        // Play hands the local list to the service and starts its current index, or 0 when there
        // is no list.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_0b40493e16");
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
            // Prev and next go to the service when it is playing this list. Otherwise only the
            // local selection moves, and the rows are refreshed to show it.
            if (isPlayingThisList()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisList()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE and announces the new state.
            Playlist.ShuffleMode mode = getShuffleMode();
            String msg = null;
            if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                mode = Playlist.ShuffleMode.SHUFFLE;
                msg = getString(R.string.audio_shuffle_is_on);
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
                msg = getString(R.string.audio_shuffle_is_off);
            }
            setShuffleMode(mode, msg);
        } else if (id == R.id.indicator_repeat) {
            Playlist.RepeatMode mode = getRepeatMode();
            String msg = null;
            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
            switch (mode) {
                case OFF:
                    mode = Playlist.RepeatMode.ONE_TRACK;
                    msg = getString(R.string.repeating_current_song);
                    break;
                case ONE_TRACK:
                    mode = Playlist.RepeatMode.ALL_TRACKS;
                    msg = getString(R.string.repeating_all_songs);
                    break;
                case ALL_TRACKS:
                    mode = Playlist.RepeatMode.OFF;
                    msg = getString(R.string.repeat_is_off);
                    break;
            }
            setRepeatMode(mode, msg);
        }
    }

    /**
     * Expands the refresh action view as a progress indicator. If the menu item does not exist
     * yet, the request is recorded in startProgressWhenReady, which onCreateOptionsMenu consumes.
     */
    private void showRefresh() {
        if (refreshMenuItem != null) {
            startProgressWhenReady = false;
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        } else {
            startProgressWhenReady = true;
        }
    }

    private void hideRefresh() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Re-finds the seek bar, then either mirrors the service (when it plays this list) or resets
     * every control. In the mirroring case the bar's max is the duration in milliseconds, so
     * progress values are positions in milliseconds; for example, a 180000 ms track gives max
     * 180000.
     */
    private void updatePlaybackState() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisList()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is rewritten only when the title view is not cached or the shown
                    // status is empty or the no-track placeholder, so an error message set earlier
                    // is not overwritten on every refresh.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int progressValue = 0;
                    int msecs = audioService.getPosition();
                    if (msecs != -1) {
                        progressValue = msecs;
                        seekBar.setProgress(progressValue);
                        setCurrentTime(TimeFormatter.format(msecs));
                    } else {
                        seekBar.setProgress(progressValue);
                        setCurrentTime("0:00");
                    }
                    msecs = audioService.getDuration();
                    if (msecs != -1) {
                        setTotalTime(TimeFormatter.format(msecs));
                    } else {
                        setTotalTime("0:00");
                    }
                    // Restarts the once-per-second progressUpdater loop while playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only while the service is playing this list;
                        // the time text follows the drag regardless.
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingThisList()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormatter.format(progress));
                            }
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                setPlayingUi(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayingUi(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks PlaylistManager to load the saved JSON list if it is within maxAgeMillis. The answer
     * arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers an expansion.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0b40493e16.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1592590857_0b40493e16_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_0b40493e16_playlist.json");
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0b40493e16.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1592590857_0b40493e16_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_0b40493e16_playlist.json");
        // The manager reads the list to save from its static holder, so it is stored before the
        // intent is sent.
        Audioplayer_1592590857_0b40493e16_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    private void setPlayingUi(boolean playing) {
        // The pause button shows, and play hides, only when the service is playing this very list;
        // in every other case play shows.
        boolean actuallyPlaying = playing && isPlayingThisList();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (actuallyPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (actuallyPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        int resId;
        ImageButton btn = (ImageButton) findViewById(R.id.indicator_shuffle);
        // The drawable is the same for both modes; SHUFFLE is marked only by switching to the
        // primary tint.
        switch (mode) {
            case SEQUENTIAL:
                resId = R.drawable.ic_shuffle_black_24dp;
                if (btn != null) {
                    btn.setImageDrawable(getResources().getDrawable(resId));
                    btn.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;
            case SHUFFLE:
                resId = R.drawable.ic_shuffle_black_24dp;
                if (btn != null) {
                    btn.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;
            default:
                resId = R.drawable.ic_shuffle_black_24dp;
                if (btn != null) {
                    btn.setImageDrawable(getResources().getDrawable(resId));
                    btn.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        int resId;
        ImageView btn = (ImageView) findViewById(R.id.indicator_repeat);
        // ONE_TRACK uses its own drawable. OFF takes the secondary tint, while ONE_TRACK and
        // ALL_TRACKS take the primary tint.
        switch (mode) {
            case OFF:
                resId = R.drawable.ic_repeat_black_24dp;
                if (btn != null) {
                    btn.setImageDrawable(getResources().getDrawable(resId));
                    btn.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;
            case ONE_TRACK:
                resId = R.drawable.ic_repeat_one_black_24dp;
                if (btn != null) {
                    btn.setImageDrawable(getResources().getDrawable(resId));
                    btn.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;
            case ALL_TRACKS:
                resId = R.drawable.ic_repeat_black_24dp;
                if (btn != null) {
                    btn.setImageDrawable(getResources().getDrawable(resId));
                    btn.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    btn.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;
            default:
                resId = R.drawable.ic_repeat_black_24dp;
                if (btn != null) {
                    btn.setImageDrawable(getResources().getDrawable(resId));
                    btn.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                }
                break;
        }
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    private void showToast(String msg) {
        // Null or empty messages are ignored.
        if (msg == null || msg.length() <= 0) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(msg);
            toast.show();
        }
    }

    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    private void setTrackTitle(String title) {
        // statusText is recorded even when the title view is missing, so the text can still be
        // saved and restored.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void stopBlink() {
        // Does nothing until the current-time view has been looked up. Otherwise it stops the
        // timer and forces the text visible.
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private void startBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Used on a stop to put the bar and the time back to zero.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private boolean isCachedFileAvailable(String fileName) {
        // True only when the cache service is bound, the name is non-empty and the file exists on
        // disk at the path the service reports.
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    // Hands the newly loaded playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // With no service list, the new list is handed over directly. When the service list is the
        // very instance this screen was showing, index matching is skipped. When it is a different
        // playlist altogether, the method returns without handing anything over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is trusted only if the item there equals the
                    // service's current item. Otherwise that item is located in the new list by
                    // equality, then by URI. Example: if the current item's URI sits at index 2 of
                    // the new list, index 2 becomes current.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied so the new list reports what the service is doing.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored unless the service is playing this screen's list.
            if (!isPlayingThisList()) {
                return;
            }
            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                // The state extra must name a PlaybackState constant; a missing or unknown name
                // makes valueOf throw.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing shows the title and the pause button and resets progress. Stopped
                    // resets progress and blanks the title unless it is already the placeholder.
                    // Playing refreshes everything, which restarts the progress loop. Paused
                    // starts the time blinking.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayingUi(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        setPlayingUi(false);
                        stopBlink();
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updatePlaybackState();
                        setPlayingUi(true);
                        stopBlink();
                        break;
                    case Paused:
                        setPlayingUi(false);
                        startBlink();
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The seek position is in milliseconds and defaults to 0 when absent.
                    int seekPos = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTime(TimeFormatter.format(seekPos));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no-track placeholder. While the service is stopped and a
                // real title is already shown, the title is blanked instead.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        AudioService.PlaybackState playbackState = audioService.getState();
                        if (playbackState == AudioService.PlaybackState.Stopped) {
                            boolean hasTrackName = statusText != null
                                    && !statusText.equals(getString(R.string.no_track));
                            if (hasTrackName) {
                                nowPlaying = "";
                            }
                        }
                    }
                }
                setTrackTitle(nowPlaying);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // Service errors replace the track title; a null message leaves it unchanged.
                String errorMsg = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    setTrackTitle(errorMsg);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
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

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0b40493e16.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service was on the old list, or had none, is checked before the
                // playlist field is replaced, since the check compares against the list being
                // replaced.
                boolean playingThisList = false;
                if (audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist))) {
                    playingThisList = true;
                }
                // Modes come from preferences and override whatever the loaded list stored.
                Playlist.RepeatMode savedRepeatMode = getRepeatMode();
                Playlist.ShuffleMode savedShuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1592590857_0b40493e16_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;
                    syncServicePlaylist(playlist);
                    setupList();
                    updateModeIcons();
                    // The loaded list is saved again right after it is installed.
                    savePlaylist();
                    if (playingThisList) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    updatePlaybackState();
                    if (audioService != null && isPlayingThisList()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0b40493e16.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved list, so the tracks are expanded from the resources instead.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0b40493e16.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playingThisList = false;
                if (audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist))) {
                    playingThisList = true;
                }
                Playlist.RepeatMode savedRepeatMode = getRepeatMode();
                Playlist.ShuffleMode savedShuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1592590857_0b40493e16_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = savedRepeatMode;
                    playlist.shuffleMode = savedShuffleMode;
                    syncServicePlaylist(playlist);
                    setupList();
                    updateModeIcons();
                    // No save is sent here, because expandPlaylist already asked the manager to
                    // save after expanding. The spinner is hidden even when no list was delivered.
                    if (playingThisList) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                hideRefresh();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0b40493e16.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_0b40493e16.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusStr = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // valueOf throws if the status extra is not a PlaylistStatus name. Only an
                    // expansion error affects the UI, by hiding the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefresh();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reconciles the cache service's per-track records with the files on disk and with current
     * playback, then redraws the rows if anything changed. The activity field must be set before
     * execute, because doInBackground dereferences it without a check. Each loop also stops once
     * the task is cancelled, which onStop does.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        Audioplayer_1592590857_0b40493e16 activity;

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean synced = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                final boolean enabled = CacheSettings.isEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentTrack = isCurrentPlaylist
                            ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String trackUrl = item.uri;
                            boolean currentTrackMatches = item.isSameTrack(currentTrack);
                            if (activity.audioCacheService.isInMap(trackUrl)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(trackUrl);
                                // A partial entry loses its flag when caching is off or its file
                                // is gone. A downloaded entry is flagged when its file exists with
                                // caching on, and is otherwise reset to NONE.
                                if (cacheItem.partial) {
                                    if (!(enabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setFlag(trackUrl, false);
                                        synced = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (enabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(trackUrl, true);
                                    } else {
                                        activity.audioCacheService.setState(trackUrl, CacheItem.CacheState.NONE);
                                    }
                                    synced = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries are downloaded when auto-download is on. An entry
                                // marked playing or streaming that is not the service's current
                                // track is set to STOPPED.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLive()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isCurrentPlaylist || !currentTrackMatches)) {
                                    activity.audioCacheService.setState(trackUrl, CacheItem.CacheState.STOPPED);
                                    synced = true;
                                }
                            }
                            // The service's current track is marked STREAMING, PLAYING or PAUSED.
                            // A stopped service leaves its state untouched through the continue.
                            if (isCurrentPlaylist && currentTrackMatches) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setState(trackUrl, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setState(trackUrl, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setState(trackUrl, CacheItem.CacheState.PAUSED);
                                }
                                synced = true;
                            }
                        }
                    }
                } else {
                    // Without a bound audio service, only the partial and downloaded file checks
                    // run.
                    int size = activity.playlist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String trackUrl = item.uri;
                            if (activity.audioCacheService.isInMap(trackUrl)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(trackUrl);
                                if (cacheItem.partial) {
                                    if (enabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setFlag(trackUrl, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (enabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setFlag(trackUrl, true);
                                    } else {
                                        activity.audioCacheService.setState(trackUrl, CacheItem.CacheState.NONE);
                                    }
                                }
                                synced = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return synced;
        }
        @Override
        protected void onPostExecute(Boolean updateNeeded) {
            // A cancelled task never touches the adapter.
            if (isCancelled()) return;
            if (updateNeeded && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        @Override
        protected void onCancelled() {
        }
    }
}
