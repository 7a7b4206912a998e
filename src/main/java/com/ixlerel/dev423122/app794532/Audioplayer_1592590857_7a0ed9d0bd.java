/*
 * Shows an audio playlist in a RecyclerView with transport, shuffle and repeat controls. Playback
 * runs through a bound AudioService, file caching through a bound AudioCacheService, and playlist
 * loading, expanding and saving through a playlist manager service that answers with local
 * broadcasts. onCreate either builds the playlist straight from resource arrays or asks the
 * manager for it; onStart binds both services and registers the receivers, and onStop undoes both.
 * Whenever a playlist arrives or the audio service connects, the activity reconciles its playlist
 * with the service's and may autoplay once. Track info dialogs, permission flows for setting
 * sounds and menu actions share the playlist, audioService and pending fields.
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
import android.content.res.AssetManager;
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
 * Audio Activity to play streaming media and stored audio.
 * 
 * Audio files are loaded into an audio playlist using a manager service.
 */
public class Audioplayer_1592590857_7a0ed9d0bd extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean initialFlag = true;
    /**
     * Checks whether the parent activity is reachable.
     */
    private static ParentChecker parentReachability = new ParentChecker();
    /**
     * Status bar color from the toolbar swatch, stored in onToolbarSwatchReady and painted there
     * as the background of the music controls panel; it stays 0 until a swatch other than -1
     * arrives.
     */
    private int swatchColor;
    /**
     * An object that implements the media player logic.
     */
    private AudioService audioService;
    /**
     * Receiver for messages from an AudioService.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Audio Cache service to check local file cache.
     */
    private AudioCacheService audioCacheService;
    /**
     * Whether the client is connected to the audio cache service.
     */
    private boolean cacheBound;
    /**
     * Receiver for set ringtone service.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Receiver for playlist manager service.
     */
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Local broadcast manager obtained in onCreate; onStart registers and onStop unregisters all
     * three receivers through it, so it has to be set before the first onStart.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Cache-sync task reference; onStop cancels it with interruption and clears the field, so the
     * reference does not carry across a stop.
     */
    private CacheSyncTask syncTask;
    /**
     * Cleared when the audio cache service disconnects.
     */
    private MetadataTask cacheClient;
    /**
     * Determines if the user were showing track info when the activity was
     * interrupted.
     */
    boolean showingTrackInfo;
    /**
     * The inflated track info dialog content.
     */
    private View trackInfoView;
    /**
     * The last scroll position of the track info area.
     */
    int trackInfoScrollY;
    /**
     * Title of the audio file with metadata.
     */
    String trackInfoTitle;
    /**
     * Album part of the metadata.
     */
    String trackInfoAlbum;
    /**
     * Artist part of the metadata.
     */
    String trackInfoArtist;
    /**
     * Year part of the metadata.
     */
    String trackInfoYear;
    /**
     * A description of the shoutcast stream.
     */
    String trackInfoShoutcast;
    /**
     * A description of the track.
     */
    String trackInfoDescription;
    /**
     * The audio track the user wanted to get info about.
     */
    AudioItem pendingTrack;
    /**
     * An async task that gets track info.
     */
    MetadataTask infoTask;
    /**
     * The last html the task got that was bad.
     */
    volatile String lastBadHtml;
    /**
     * The playlist this activity displays and controls. It is built in onCreate when the arrays
     * need no expansion, replaced by the manager's playlist on PLAYLIST_LOADED or
     * PLAYLIST_EXPANDED, and swapped for the service's own instance in onServiceConnected when
     * both are the same playlist. It is null until one of these happens, which is why the methods
     * here test it before use.
     */
    private Playlist playlist;
    /**
     * Whether the track arrays must be expanded by the playlist manager rather than read directly;
     * it picks the load path in onCreate, triggers a reload in onRestart and a save in onStop, and
     * survives recreation through the instance state.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch that did not come from the notification; setupList or
     * onServiceConnected, whichever can decide first, plays track 0 if the service is stopped or
     * paused on another playlist, and then clears it.
     */
    private boolean autoPlayFirst;
    /**
     * Set while the activity hands over a non-configuration instance and cleared again in onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action item, or null when the menu has not been created or the item was removed;
     * the refresh animation methods expand or collapse its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers that a refresh animation was requested before refreshMenuItem existed;
     * onCreateOptionsMenu starts the animation once it finds the item, and both animation methods
     * reset the flag.
     */
    private boolean startProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; it is set for expandable playlists and saved
     * with the instance state so a recreated menu keeps the item.
     */
    private boolean needRefreshAction;
    /**
     * Looked up in refreshMediaState and cleared in onStop; the progress updater and the position
     * broadcast skip their work while it is null, which ends the once-a-second update chain after
     * a stop.
     */
    private SeekBar seekBar;
    /**
     * These three text views are looked up lazily by setCurrentTime, setTotalTime and
     * setTrackTitle and then reused; trackTitleView is also cleared in onStop and by playIndex so
     * the next refresh looks it up again and re-reads the now-playing text.
     */
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle, recorded even when no title view exists; it is saved and
     * restored with the instance state and compared with the no_track string to decide whether the
     * service's text should replace it.
     */
    private String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Passed to AppLabels.getLabel to name the app in share text when no track text is available.
     */
    int sourceId = -1;
    /**
     * Group id of the context menu choice (1 ringtone, 2 notification, 3 alarm) and the track
     * index that wait on a permission; -1 means nothing is pending. The permission callbacks and
     * dialogs reset both to -1 once they finish or are declined.
     */
    private int pendingRingtoneType = -1;
    private int pendingItemIndex = -1;
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so repeated taps replace the visible message instead of
     * queuing new toasts.
     */
    private Toast toast = null;
    /**
     * Tint for the main controls; applyColors overwrites it from the toolbar theme or the swatch,
     * and this initial value remains only if neither supplies one.
     */
    private int primaryColor = -536870913;
    /**
     * Tint for the shuffle and repeat indicators while their mode is off, derived from
     * primaryColor in applyColors.
     */
    private int secondaryColor = -536870913;
    /**
     * Determines if there is an existing connection to an AudioService.
     * <p/>
     * Helps to prevent the service from being bound to more than once.
     */
    private boolean serviceBound = false;
    /**
     * Determines whether an AudioService is in the process of binding.
     * <p/>
     * Helps to prevent the service from trying to bind again while it's
     * already trying to bind.
     */
    private boolean serviceStarting = false;
    /**
     * Created with the activity, so it posts to the main thread; track-info callbacks use it to
     * touch dialogs and fields on that thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int lastRotation = -1;
    /**
     * Index from the AutoPlayTrack extra on a fresh launch, or -1 for none; it takes priority over
     * autoPlayFirst and is reset to -1 once used, so this request plays at most once per launch.
     */
    private int autoPlayIndex = -1;
    /**
     * Flags gating the ringtone, notification, alarm and share context entries and the share
     * action of the options menu; each starts as false.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = false;
    private boolean shareMenuEnabled = false;

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static ParentChecker with the key "material".
        return parentReachability.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Candidate parent activity class names come from the activity_000_classes array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1592590857_7a0ed9d0bd_activity_title);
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
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Empty override without a super call, so no extra handling runs here when the user leaves the
     * activity.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Initializes the audio controls.
     */
    @Override
    public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        // Needed before onStart, which registers the receivers with this manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1592590857_7a0ed9d0bd_activity_title);
        // Inflate the controls panel from its stub.
        View controlsPanel = findViewById(R.id.music_controls);
        // The cast assumes R.id.music_controls still names the ViewStub in audio_main;
        // setInflatedId(NO_ID) lets the inflated layout keep the id its own root declares instead
        // of taking the stub's id.
        if (controlsPanel != null) {
            ViewStub viewStub = (ViewStub) controlsPanel;
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(ViewStub.NO_ID);
            controlsPanel = viewStub.inflate();
            if (controlsPanel == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Buttons are cached in fields because setPlayButtonsVisible toggles them on every state
        // change; each control is optional in the layout, so a missing view simply gets no
        // listener.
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

        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        final ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setOnClickListener(this);
        }

        final ImageButton indicatorRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setOnClickListener(this);
        }

        // The recycler view is used without a null check, here, in playIndex and in the receivers,
        // so the layout must provide it.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Set when a track-info lookup was running at save time; it makes the playlist load below
        // pass a max age of 0 instead of a day.
        boolean startTrackInfoTask = false;
        // Restores what onSaveInstanceState wrote; the keys must match that method exactly,
        // including "LastBad7Html". Restoring the status text through setTrackTitle puts it back
        // on the title view right away.
        if (instanceState != null) {
            showingTrackInfo = instanceState.getBoolean("ShowingTrackInfo");

            lastBadHtml = instanceState.getString("LastBad7Html");
            pendingTrack = instanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                startTrackInfoTask = true;
            }
            trackInfoTitle = instanceState.getString("TrackInfoTitle");
            trackInfoAlbum = instanceState.getString("TrackInfoAlbum");
            trackInfoArtist = instanceState.getString("TrackInfoArtist");
            trackInfoYear = instanceState.getString("TrackInfoYear");
            trackInfoShoutcast = instanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = instanceState.getString("TrackInfoDescription");
            trackInfoScrollY = instanceState.getInt("TrackInfoScrollY", 0);

            statusText = instanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = instanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = instanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = instanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        final Intent intent = getIntent();
        if (intent != null) {
            // The extra is read only when there is no saved state, so recreating the activity, for
            // example on rotation, does not start the requested track again.
            autoPlayIndex = (instanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Examples: a launcher start gives true; a start with fromNotification set gives false,
        // leaving the service's current playback alone; any recreation gives false.
        autoPlayFirst = (instanceState == null) && (!fromNotification);

        // When the manager is not already loading, an expandable playlist is requested from the
        // saved JSON file; otherwise the playlist is built on the spot from the four arrays with
        // the same id, modes and creator that expandPlaylist uses, and the list is set up at once.
        if (!Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1592590857_7a0ed9d0bd_track_types, R.array.Audioplayer_1592590857_7a0ed9d0bd_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age 0 when track info is shown or pending, else 86400000 ms (24 hours); the
                // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by
                // PlaylistManagerReceiver continues the flow.
                startLoadService(showingTrackInfo || startTrackInfoTask ? 0L : 86400000L);
            } else {
                final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audioplayer_1592590857_7a0ed9d0bd/playlist_39";
                final Playlist.PlaylistExpander withTracks = builder.addTracks(this,
                        R.array.Audioplayer_1592590857_7a0ed9d0bd_track_files,
                        R.array.Audioplayer_1592590857_7a0ed9d0bd_track_titles,
                        R.array.Audioplayer_1592590857_7a0ed9d0bd_track_descriptions,
                        R.array.Audioplayer_1592590857_7a0ed9d0bd_track_types);
                withTracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                withTracks.shuffleMode = getShuffleMode();
                withTracks.repeatMode = getRepeatMode();
                withTracks.creatorId = getClass().getName();
                playlist = withTracks.build();
                setupList();
            }
        } else {
            // A load is already running, for example one started by a previous instance; no second
            // one is started and the result reaches this activity through the receiver registered
            // in onStart. Only a fresh start recomputes the expandable flag, since a recreated one
            // restored it above.
            if (instanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1592590857_7a0ed9d0bd_track_types,
                        R.array.Audioplayer_1592590857_7a0ed9d0bd_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Resumes the refresh spinner for an expansion still in progress; it stops on
            // PLAYLIST_EXPANDED or ERROR_EXPANDING.
            if (Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Volume keys then adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout)
        );

        // Set the last known display rotation.
        final WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = manager.getDefaultDisplay();
        if (defaultDisplay != null) {
            lastRotation = defaultDisplay.getRotation();
        }

        // -1 asks applyColors to take the primary color from the toolbar theme.
        applyColors(-1);
    }

    /**
     * Recolors the player controls. A color of -1 means read the primary color from the toolbar
     * theme; any other value is used directly, as onToolbarSwatchReady does. The secondary color
     * is derived from the primary one through the toolbar theme, or equals it when that theme
     * resolves to 0. Primary tints buttons and time and title text, secondary the shuffle and
     * repeat indicators, which the indicator updaters switch to primary when their mode is on.
     */
    private void applyColors(int color) {
        if (color == -1) {
            final int toolbarThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                final Context context = ThemeUtils.getThemedContext(this, toolbarThemeId);
                primaryColor = ThemeUtils.getPrimaryColor(context);
            }
        } else {
            primaryColor = color;
        }

        // Default for when the theme lookup below resolves to 0.
        secondaryColor = primaryColor;
        final int toolbarThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            final Context context = ThemeUtils.getThemedContext(this, toolbarThemeId);
            secondaryColor = ThemeUtils.getSecondaryColor(context, primaryColor);
        }

        final ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        }

        final TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(primaryColor);
        }

        final ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView imageShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageShuffle != null) {
            imageShuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView imageRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageRepeat != null) {
            imageRepeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(primaryColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(final int statusbarColor, final int toolbarTextIconColor) {
        // -1 means no status bar color was found; the panel background is then left as it is, but
        // the controls are still recolored with the icon color.
        if (statusbarColor != -1) {
            swatchColor = statusbarColor;
            final LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(swatchColor);
            }
        }
        applyColors(toolbarTextIconColor);
    }

    private static String eventName() {
        // Builds "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Binds to the audio service and registers the broadcast receivers.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Refreshed on each start so a preference changed elsewhere applies after returning.
        playerType = PodcastPreferences.getPlayerType(this);

        // Both flags guard against binding twice: serviceStarting covers the window between
        // bindService and onServiceConnected, where serviceBound becomes true. The start intent
        // carries player type 0.
        if ((!serviceBound) && (!serviceStarting)) {
            serviceStarting = true;
            final Intent intent = new Intent("com.ixlerel.dev423122.app794532.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            // cacheBound takes bindService's result, so it is true as soon as the bind is
            // accepted, before onServiceConnected sets audioCacheService.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created only when its field is null; onStop unregisters and nulls them,
        // so a stop and start cycle registers each one exactly once.
        if (audioServiceReceiver == null) {
            // Playback state, now-playing text, seek position, track change and error broadcasts
            // from the audio service; the receiver ignores them unless the service plays this
            // playlist.
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED");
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
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            // All playlist manager results for this activity's playlist; the action strings must
            // match the manager's broadcasts character for character or no result arrives.
            final IntentFilter filter = new IntentFilter("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // audioService is not cleared in onStop, so on a restart this refresh can read the
        // instance from before the stop; onServiceConnected refreshes again once the new binding
        // is up.
        refreshMediaState();
    }

    /**
     * When started again, reloads or re-expands an expandable playlist.
     */
    @Override
    protected void onRestart() {
        // Only expandable playlists are reloaded. The manager's saved status picks the path:
        // EXPANDED re-expands from the arrays, SAVED loads the JSON file if it is at most 86400000
        // ms old; any other status leaves the playlist as it is.
        super.onRestart();
        if (playlistExpandable) {
            AdManager.refresh();
            // Test whether the app should load an existing playlist or expand a new one.
            final PlaylistStatus status = Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startLoadService(86400000L);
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
        // Saves the top visible row and playback info while the activity is still intact, before
        // it may be stopped or killed.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(
                this,
                (LinearLayout) findViewById(R.id.contentAdLayout)
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is written back to its JSON file on every stop unless the manager
        // is already saving.
        if (playlistExpandable && !Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager.isSaving(this)) {
            savePlaylistToService();
        }
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        // unbindService does not trigger onServiceDisconnected, so the bound flags are cleared
        // here by hand; audioService itself is kept until onDestroy.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;

            // In case we were waiting to start binding
            // in this stop cycle.
            serviceStarting = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            // With the field null, context menu cache actions fall back to sending intents to the
            // cache service.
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
        // Dropping trackTitleView makes setTrackTitle look it up again and lets refreshMediaState
        // take the service's now-playing text on the next start.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // The running track-info task is cancelled, and the references to it, the pending track
        // and the service are dropped before the superclass tears down.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause resets it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle instanceState) {
        super.onSaveInstanceState(instanceState);

        // Stored only while a lookup is pending, so the new instance's onCreate sees it and
        // reloads the playlist with max age 0.
        if (pendingTrack != null) {
            instanceState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        instanceState.putString("LastBad7Html", lastBadHtml);
        instanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog so a recreated dialog can scroll back
        // through onPrepareDialog.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // Update the last known scroll position.
                trackInfoScrollY = scrollView.getScrollY();
                instanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        instanceState.putString("TrackInfoTitle", trackInfoTitle);
        instanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        instanceState.putString("TrackInfoArtist", trackInfoArtist);
        instanceState.putString("TrackInfoYear", trackInfoYear);
        instanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        instanceState.putString("TrackInfoDescription", trackInfoDescription);
        instanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        instanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        instanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        instanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle instanceState) {
        super.onRestoreInstanceState(instanceState);
    }

    /**
     * Starts the playlist manager service to expand and save the playlist.
     */
    private void expandPlaylist() {
        // The manager receives the resource ids of the four track arrays rather than their
        // contents, plus the JSON file name; SAVE_AFTER_EXPANDING makes it write that file so
        // later LOAD requests, as in onRestart, can find it. The answer arrives as
        // PLAYLIST_EXPANDED or ERROR.
        final Intent expandIntent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager.class
        );

        // The builder sets only the id, load mode, shuffle and repeat modes and creator; its
        // playlist is handed to the manager with the static setter before startService so it is in
        // place when the expand intent is handled.
        final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audioplayer_1592590857_7a0ed9d0bd/playlist_39";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.creatorId = getClass().getName();

        Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager.setCurrentPlaylist(builder.build());
        expandIntent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1592590857_7a0ed9d0bd_track_files
        );
        expandIntent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1592590857_7a0ed9d0bd_track_titles
        );
        expandIntent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1592590857_7a0ed9d0bd_track_descriptions
        );
        expandIntent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1592590857_7a0ed9d0bd_track_types
        );
        expandIntent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME",
                "Audioplayer_1592590857_7a0ed9d0bd_playlist.json"
        );
        expandIntent.putExtra(
                "com.ixlerel.dev423122.app794532.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true
        );
        startService(expandIntent);
        // The spinner stops when PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
        startRefreshAnimation();
    }

    /**
     * Sets up the item list.
     */
    private void setupList() {
        // Called once a playlist exists, from onCreate or a manager broadcast. It creates the
        // adapter on the first call and afterwards only swaps the playlist, restores the scroll
        // position, then makes the single autoplay decision if the service is already bound;
        // otherwise onServiceConnected makes it with the same rule.
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                    new PlaylistAdapter(
                            this,
                            this,
                            this,
                            playlist,
                            R.layout.audio_list_row_audioplayer_1592590857_7a0ed9d0bd
                    )
            );
        } else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        // Autoplay only replaces idle playback: it fires when the service is stopped, or paused on
        // a different playlist. Example: the service is paused on this same playlist, so
        // samePlaylist is true and shouldPlay false, and the user's paused track is left alone.
        if ((playlist != null) && (audioService != null)) {
            final boolean isAutoPlay = autoPlayIndex >= 0;
            if (isAutoPlay) {
                final Playlist servicePlaylist = audioService.getPlaylist();
                final boolean samePlaylist = playlist.isSamePlaylist(servicePlaylist);
                final boolean shouldPlay = audioService.isStopped() || (audioService.isPaused() && !samePlaylist);
                if (shouldPlay) {
                    playIndex(autoPlayIndex);
                }
                // Cleared whether or not it played, so a later setupList from another broadcast
                // cannot autoplay again.
                autoPlayIndex = -1;
            } else {
                final boolean isAutoPlayFirst = autoPlayFirst;
                // Without an autoplay request there is nothing to decide.
                if (!isAutoPlayFirst) {
                    return;
                }
                final Playlist servicePlaylist = audioService.getPlaylist();
                final boolean samePlaylist = playlist.isSamePlaylist(servicePlaylist);
                final boolean shouldPlay = audioService.isStopped() || (audioService.isPaused() && !samePlaylist);
                if (shouldPlay) {
                    playIndex(0);
                }
            }
            autoPlayFirst = false;
        }
    }

    /**
     * The user clicked on an item in the list.
     *
     * @param index The index of the playlist item that was clicked.
     */
    @Override
    public final void onItemClick(int index) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (index < 0) {
            return;
        }
        playIndex(index);

        eventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_7a0ed9d0bd");
    }

    /**
     * Starts playback of one track: the playlist's current index is moved, the adapter's item at
     * that index confirms it exists, and the service gets this playlist with start position 0. The
     * play intent goes through startService so the service keeps running apart from the binding;
     * if not yet bound the same intent also binds. When the adapter or the service yields nothing,
     * only the playlist index changes.
     */
    private void playIndex(int index) {
        PlaylistAdapter adapter;

        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem trackAtIndex = null;
        if (adapter != null) {
            trackAtIndex = adapter.getItem(index);
        }

        if ((trackAtIndex != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setKeepPosition(false);

            final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", index);
            startService(playIntent);

            // Forces refreshMediaState to take the new track's now-playing text instead of keeping
            // the old title.
            trackTitleView = null;
            // serviceStarting marks the bind in flight so onStart does not bind again; when
            // already bound the controls are refreshed at once.
            if (!serviceBound) {
                serviceStarting = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshMediaState();
            }
        }
    }

    /**
     * Shuffle and repeat preferences live in this named file, while the list position uses
     * getPreferences, the activity's own file.
     */
    private SharedPreferences prefs() {
        return getSharedPreferences("com.ixlerel.dev423122.app794532.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Sets the player's repeat mode and state.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        // Applied to service, playlist and indicator so the running playback, the displayed
        // playlist and the icon agree.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);

        // The mode is persisted with a synchronous commit; since getRepeatMode reads saved
        // preferences first, this stored value becomes the effective mode from now on, even for a
        // playlist loaded later.
        final SharedPreferences prefs = prefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // Menu choices pass null and show no toast; the indicator button passes a message.
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Sets the shuffle mode (for actual playing) and indicator.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            // Shuffling reorders the activity's playlist right away.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            final boolean shuffleOn = mode == Playlist.ShuffleMode.SHUFFLE;
            // The service's playlist is shuffled only if its order differs from the activity's.
            // Example: when both hold the same instance, the shuffle above already reordered it,
            // hasSameOrder is true and a second shuffle is skipped; with no activity playlist the
            // service list is shuffled on its own.
            final boolean differentPlaylist = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;

            if (shuffleOn && differentPlaylist) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);

        final SharedPreferences prefs = prefs();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Gets the repeat mode from the current setup.
     *
     * The repeat mode is retrieved from these sources,
     * and the first non-null one will be used:
     * <p/>
     * 1. The repeat mode saved in the preferences.
     * 2. The repeat mode in the current playlist.
     * 3. The audio service's repeat mode.
     * 4. The default repeat mode.
     *
     * @return A repeat mode.
     */
    private Playlist.RepeatMode getRepeatMode() {
        // Because getSavedRepeatMode falls back to OFF's name, it returns null only when prefs()
        // does; only then are the playlist, the service and finally OFF consulted.
        Playlist.RepeatMode repeatMode = getSavedRepeatMode();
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
     * Gets the shuffle mode from the current setup.
     *
     * The shuffle mode is retrieved from these sources,
     * and the first non-null one will be used:
     * <p/>
     * 1. The saved preferences.
     * 2. The current playlist for the activity.
     * 3. The audio service's shuffle mode.
     * 4. The default shuffle mode.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        // As with the repeat mode, the saved value or its SEQUENTIAL default wins whenever prefs()
        // returns a preferences object.
        Playlist.ShuffleMode shuffleMode = getSavedShuffleMode();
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

    /**
     * Gets the saved repeat mode.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        final SharedPreferences prefs = prefs();
        if (prefs != null) {
            // valueOf throws IllegalArgumentException if the stored text is not a RepeatMode
            // constant name, so renaming a constant breaks reading an older stored preference.
            repeatMode = Playlist.RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())
            );
        }
        return repeatMode;
    }

    /**
     * Gets the saved shuffle mode.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        final SharedPreferences prefs = prefs();
        if (prefs != null) {
            // Same rule: a stored name that is no ShuffleMode constant makes valueOf throw.
            shuffleMode = Playlist.ShuffleMode.valueOf(
                    prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())
            );
        }
        return shuffleMode;
    }


    /**
     * Scrolls the audio list back to the saved position.
     */
    private void restoreListPosition() {

        // Reads the row saved by saveListPosition from the activity's own preferences, defaulting
        // to row 0.
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }

    }

    /**
     * Saves the scroll state of the audio items list.
     * <p/>
     * It does this by remembering which audio item is displayed
     * at the top of the list.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            // The first completely visible row is stored; NO_POSITION, as with an empty list or no
            // row fully visible, is saved as 0. The playlist's player state name and current index
            // are stored alongside.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item becomes an always-visible action only when shareMenuEnabled is set; the
        // refresh item stays only for needRefreshAction and then starts any spinner requested
        // before the menu existed. The superclass overload receives the inflater and true.
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // Removed when sharing is off, so the share case in onOptionsItemSelected cannot be
            // chosen then.
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            // Removed for non-expandable playlists, which have nothing for the manager to expand.
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry matching the current shuffle and repeat modes each time the
        // menu is prepared, so changes made through the indicator buttons show up.
        final MenuItem menuShuffleMode = menu.findItem(R.id.shuffle_mode);
        Menu shuffleSubMenu;
        if (menuShuffleMode != null) {
            shuffleSubMenu = menuShuffleMode.getSubMenu();
            if (shuffleSubMenu != null) {
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                final int modeId = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                final MenuItem shuffleItem = shuffleSubMenu.findItem(modeId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        final MenuItem menuRepeatMode = menu.findItem(R.id.repeat_mode);
        Menu repeatSubMenu;
        if (menuRepeatMode != null) {
            repeatSubMenu = menuRepeatMode.getSubMenu();
            if (repeatSubMenu != null) {
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                int modeId = -1;
                // The default label falls through to OFF, so an unexpected mode checks the off
                // entry.
                switch (repeatMode) {
                    default:
                    case OFF:
                        modeId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        modeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        modeId = R.id.repeat_mode_all;
                        break;
                }

                final MenuItem repeatItem = repeatSubMenu.findItem(modeId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles user choices from the audio list options menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // Shuffle choices leave handled false, so the item also reaches the superclass and its
            // return value decides the result.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_all:
                // Repeat choices apply only once a playlist exists; otherwise the superclass
                // receives the item.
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
            case R.id.refresh:
                // The scroll position is saved before the expansion replaces the list, and
                // setupList restores it afterwards.
                saveListPosition();
                expandPlaylist();
                eventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1592590857_7a0ed9d0bd");
                handled = true;
                break;
            case R.id.share:
                // Share text comes from the best source available: the service's now-playing text
                // unless empty or equal to no_track, plus the URI for streams; otherwise the
                // playlist's current item through buildNowPlayingText. Example: service text
                // "Song" on a stream item gives listening_to formatted with "Song", then a space
                // and the stream URI.
                String text = "";
                if ((audioService != null) && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    final String noTrack = getString(R.string.no_track);
                    if ((trackTitle != null) && (trackTitle.length() > 0) && (!trackTitle.equals(noTrack))) {
                        text = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.isStream()) {
                            if (text.length() > 0) {
                                text += " ";
                            }
                            text += currentItem.uri;
                        }
                    }
                } else if (playlist != null) {
                    // Without a service track, the playlist's current item is shared if one is
                    // selected.
                    if (playlist.getCurrentIndex() != -1) {
                        text = buildNowPlayingText(playlist.getCurrentItem());
                    }
                }

                // Fallback when neither source produced text: the app's label formatted with
                // listening_to.
                if (text.length() == 0) {
                    String appTitle = AppLabels.getLabel(this, sourceId);
                    text = getString(R.string.listening_to, appTitle);
                }
                // Sent as plain text through ACTION_SEND directly, without a chooser.
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);

                startActivity(intent);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    // Stop is sent as a service intent, so it acts on whatever the service is
                    // playing, not only this playlist.
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
        }

        /*
         * If none of the above cases were processed,
         * sending the selected item off for further
         * processing by the superclass.
         */
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True when the service's playlist is the same playlist as the displayed one, compared with
     * isSamePlaylist rather than by instance; the playback state is not looked at, so a paused or
     * stopped service on this playlist also counts.
     */
    private boolean isCurrentPlaylistPlaying() {
        if (audioService == null) {
            return false;
        }

        if (playlist == null) {
            return false;
        }

        return playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Creates a context menu for an item in the audio list.
     * @param position The position of the item in the audio list.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // Group ids encode the action and item ids the track position, which onContextItemSelected
        // decodes: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share. An invalid position
        // or a missing playlist produces no menu entries at all.
        if ((playlist == null) || (!playlist.isValidIndex(position))) {
            return;
        }

        final AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);

            // The info entry is offered only when the playlist has an item at the position.
            menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneEnabled) {
            // The ringtone entry is hidden on devices without a phone radio.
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

    /**
     * A context menu item was clicked. Its group tells the action, its ID the track index.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id is the track index and the group id the action; an id of -1 goes straight to
        // the superclass.
        final int selectedIndex = menuItem.getItemId();
        if (selectedIndex == -1) {
            return super.onContextItemSelected(menuItem);
        }

        final int menuId = menuItem.getGroupId();
        Intent intent = null;
        switch (menuId) {
            case 6:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(selectedIndex);
                    if (item != null) {
                        // The track is parked in pendingTrack because onPrepareDialog for dialog 3
                        // starts the lookup from that field.
                        pendingTrack = item;
                        showDialog(3);
                    }
                }
                break;
            case 1:
                if (ringtoneEnabled) {
                    // Setting a sound needs WRITE_SETTINGS first, then storage; when settings
                    // writing is not allowed the settings screen is requested and onActivityResult
                    // resumes with the storage check.
                    if (canWriteSettings()) {
                        checkStoragePermission(1, selectedIndex);
                    } else {
                        requestWriteSettingsPermission(1, selectedIndex);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermission(2, selectedIndex);
                    } else {
                        requestWriteSettingsPermission(2, selectedIndex);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermission(3, selectedIndex);
                    } else {
                        requestWriteSettingsPermission(3, selectedIndex);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    if (playlist != null) {
                        // Unlike the options menu share, this uses the chosen row rather than the
                        // current track.
                        final AudioItem item = playlist.getItem(selectedIndex);
                        if (item != null) {
                            String text = buildNowPlayingText(item);
                            if (text.length() == 0) {
                                String appTitle = AppLabels.getLabel(this, sourceId);
                                text = getString(R.string.listening_to, appTitle);
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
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

            // Group 11 downloads the track and plays it once cached. Only downloadable, non-live
            // items qualify. A PLAY intent for that track and playlist is wrapped in a
            // PendingIntent, together with a playlist load PendingIntent, and handed to the cache
            // service to fire later.
            case 11:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(selectedIndex);
                    if (item != null) {
                        final boolean cacheable = item.isDownloadable();
                        final boolean live = item.type.isLive();
                        if (cacheable && !live) {
                            // Each PendingIntent gets its own code from RequestCodes.next; intents
                            // that differ only in extras and share a request code would resolve to
                            // one existing PendingIntent, whose extras flag 0 leaves unchanged.
                            final int requestCode = RequestCodes.next();
                            final Playlist playlistTemp = playlist;
                            final String title = item.title;
                            final Intent playIntent = new Intent("com.ixlerel.dev423122.app794532.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", selectedIndex);
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                            if (playlistTemp != null) {
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_ID", playlistTemp.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager.getActionPrefix());
                            if ((title != null) && (!title.isEmpty())) {
                                playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TITLE", title);
                            }
                            final Intent loadIntent = Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager.createLoadIntent(this, "Audioplayer_1592590857_7a0ed9d0bd_playlist.json");
                            final int loadRequestCode = RequestCodes.next();
                            final PendingIntent loadPendingIntent = PendingIntent.getService(this, loadRequestCode, loadIntent, 0);
                            playIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
                            final PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

                            if (playPendingIntent != null) {
                                // With the cache service bound the download is queued directly;
                                // otherwise a DOWNLOAD intent with the same URI, autoplay flag and
                                // play intent starts it.
                                if (audioCacheService != null) {
                                    audioCacheService.enqueueDownload(item.uri, false, true, playPendingIntent);
                                } else {
                                    final Intent downloadIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY_INTENT", playPendingIntent);
                                    startService(downloadIntent);
                                }

                                eventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_7a0ed9d0bd");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                break;
            // Group 19 deletes the cached copy, through the bound service when available,
            // otherwise through a DELETE intent.
            case 19:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(selectedIndex);
                    if (item != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(item.uri);
                        } else {
                            final Intent deleteIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            // Group 12 downloads without playing, again only for downloadable, non-live items.
            case 12:
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(selectedIndex);
                    if (item != null) {
                        final boolean cacheable = item.isDownloadable();
                        final boolean live = item.type.isLive();
                        if (cacheable && !live) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.uri);
                            } else {
                                final Intent downloadIntent = new Intent("com.ixlerel.dev423122.app794532.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.FROM_URI", item.uri);
                                downloadIntent.putExtra("com.ixlerel.dev423122.app794532.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                }
                break;
            // Group 13 cancels a download, and only through a bound cache service; without one the
            // choice does nothing.
            case 13:
                if (playlist != null) {
                    if (audioCacheService != null) {
                        final AudioItem item = playlist.getItem(selectedIndex);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.uri);
                        }
                    }
                }
                break;
            // Groups 14 and 15 both start playback of the chosen track and log a play event.
            case 14:
                playIndex(selectedIndex);

                eventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_7a0ed9d0bd");
                break;
            case 15:
                playIndex(selectedIndex);

                eventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_7a0ed9d0bd");
                break;
            // Groups 16 and 17 pause or stop the service, but only when it plays this playlist and
            // the index is valid; the action goes to the service's current track, the index only
            // being checked.
            case 16:
                if (audioService != null) {
                    if (playlist != null) {
                        final Playlist servicePlaylist = audioService.getPlaylist();
                        final boolean playable = playlist.isSamePlaylist(servicePlaylist) && (playlist.isValidIndex(selectedIndex));
                        if (playable) {
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);

                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                }
                break;
            case 17:
                if (audioService != null) {
                    if (playlist != null) {
                        final Playlist servicePlaylist = audioService.getPlaylist();
                        final boolean playable = playlist.isSamePlaylist(servicePlaylist) && (playlist.isValidIndex(selectedIndex));
                        if (playable) {
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);

                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                }
                break;
            // Group 18 resets progress to the start. If the service plays this playlist it also
            // seeks to 0; otherwise only the stored cache progress is reset, and only with a bound
            // cache service. The list is redrawn when anything changed.
            case 18:
                if (audioService != null) {
                    if (playlist != null) {
                        final Playlist servicePlaylist = audioService.getPlaylist();
                        final boolean playable = playlist.isSamePlaylist(servicePlaylist) && (playlist.isValidIndex(selectedIndex));
                        boolean update = false;
                        if (playable) {
                            update = true;
                            audioService.startPosition = 0;
                            audioService.setKeepPosition(false);

                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
                            }
                        } else {
                            if (audioCacheService != null) {
                                update = true;
                                audioCacheService.setProgress(playlist.getUri(selectedIndex), 0);
                            }
                        }
                        if (update) {
                            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }

        return true;
    }

    /**
     * Records the pending choice, then either sets the sound at once when storage writing is
     * granted or asks for the permission. The choice type (1 to 3) doubles as the request code,
     * which onRequestPermissionsResult maps back to a sound type; the rationale dialog is shown
     * first when the platform says one is due.
     */
    private void checkStoragePermission(int type, int index) {
        pendingRingtoneType = type;
        pendingItemIndex = index;

        final int permissionCheck = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = getString(R.string.file_save_permission_request);
                showPermissionRationale(
                        message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Any answer other than positive drops the pending request.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1592590857_7a0ed9d0bd.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType
                                        );
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingItemIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingItemIndex = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type
                );
            }
        } else {
            // Menu types 1, 2 and 3 map to the RingtoneManager sound types, the values
            // getRingtoneTypeName accepts; any other value throws there.
            switch (type) {
                case 1:
                    setSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setSound(index, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRingtoneType = -1;
            pendingItemIndex = -1;
        }
    }

    /**
     * Both buttons share one listener that tells them apart by which; dismissing by back or
     * outside touch goes to cancelListener.
     */
    private void showPermissionRationale(
            final String message,
            final DialogInterface.OnClickListener clickListener,
            final DialogInterface.OnCancelListener cancelListener
    ) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 came from checkStoragePermission. An empty grantResults, as when
        // the request is interrupted, sets nothing; the pending fields are cleared in every case,
        // including codes passed to the superclass.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSound(pendingItemIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Explains the need, then opens the system screen for this package's WRITE_SETTINGS access
     * with request code 50; onActivityResult continues with the choice kept in the pending fields.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingRingtoneType = type;
        pendingItemIndex = index;

        final String message = getString(R.string.write_settings_permission_request);
        showPermissionRationale(
                message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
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
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingItemIndex = -1;
                    }
                }
        );
    }

    /**
     * Below API 23 there is no runtime check for this permission, so true is returned.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(Audioplayer_1592590857_7a0ed9d0bd.this);
        }
        return result;
    }


    /**
     * Fills in the track info fields and shows the track info dialog.
     *
     * @param item      The AudioItem to show info about.
     * @param metadata  Shoutcast metadata about the item.
     */
    private void showTrackInfo(final AudioItem item, final LoadResult metadata) {
        // Clears the task and pending track at once, then does all dialog and field work in a
        // runnable on uiHandler, so callers may run on any thread. Dialog 3 is closed, the fields
        // are filled, then dialog 2 is shown and onPrepareDialog renders them.
        infoTask = null;
        pendingTrack = null;

        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                public void run() {
                    removeDialog(3);

                    // An empty LoadResult means there is no stream metadata, which leaves the
                    // stream section blank so that onPrepareDialog hides it.
                    if ((metadata != null) && (metadata != LoadResult.empty())) {
                        final String newLine = System.getProperty("line.separator");
                        if (metadata.getSongTitle().length() > 0) {
                            // Example: item title "Intro" and stream song "Live Set" give "Intro",
                            // a blank line, then "Live Set".
                            trackInfoTitle = item.title + newLine + newLine + metadata.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // Five lines: online or offline by a non-zero status, current and unique
                        // listeners, peak, maximum, and bitrate.
                        trackInfoShoutcast = getString(
                                metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline
                        ) + newLine +
                                getString(
                                        R.string.metadata_current_listeners,
                                        metadata.currentListeners,
                                        metadata.uniqueListeners
                                ) + newLine +
                                getString(
                                        R.string.metadata_peak_listeners,
                                        metadata.peakListeners
                                ) + newLine +
                                getString(
                                        R.string.metadata_max_listeners,
                                        metadata.maxListeners
                                ) + newLine +
                                getString(
                                        R.string.metadata_bitrate,
                                        metadata.bitrate
                                );
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Stream lookups carry no tag data, so these sections are emptied and hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";


                    trackInfoDescription = item.description;

                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Determines if a URL differs from the last one that gave bad HTML.
     */
    private boolean isNewBadHtml(String url) {
        // Example: after a lookup for URL U failed, lastBadHtml is U; asking again for U returns
        // false and onPrepareDialog shows the item without fetching, while a different URL returns
        // true. Null is treated like a known bad URL.
        if ((url == null) || (url.equals(lastBadHtml))) {
            return false;
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows track info, dialog 3 is the progress dialog shown during a lookup. Dialog
        // 2's view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach
        // it; OK or cancel clear showingTrackInfo, which onPrepareDialog requires before it fills
        // the view.
        Dialog dialog;
        switch (id) {
            case 2:
                final LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null, false);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        showingTrackInfo = false;
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                })
                        .create();
                break;
            case 3:
                final ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling aborts the lookup and removes the managed dialog, discarding the
                // instance so the next showDialog(3) builds a fresh one.
                progress.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                if (infoTask != null) {
                                    infoTask.cancel(true);
                                    infoTask = null;
                                    pendingTrack = null;
                                    removeDialog(3);
                                }
                            }
                        }
                );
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

        // Each section's heading, divider and text are shown together only when its field has
        // text, otherwise all three are hidden. The fields come from showTrackInfo, the tag
        // callback or the restored instance state.
        if (id == 2) {
            if ((showingTrackInfo) && (trackInfoView != null)) {
                final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Scrolling is posted so it runs after the dialog has laid out its
                        // content; the restore happens only in this branch, when a description
                        // exists.
                        final ScrollView scrollView
                                = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    }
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
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the lookup for pendingTrack. Live items get stream metadata from
            // StreamInfoTask2 unless their URL failed last time; other items get tag info from an
            // asset descriptor or from their URI.
            final AudioItem item = pendingTrack;
            if (item != null) {
                final boolean stream = item.type.isLive();
                if (stream) {
                    final String url = item.uri;
                    boolean getNewHtml = isNewBadHtml(url);
                    if (getNewHtml) {
                        pendingTrack = item;
                        final StreamInfoTask2.ResultListener listener = new StreamInfoTask2.ResultListener() {
                            @Override
                            public void onResult(LoadResult metadata) {
                                infoTask = null;
                                // Failure records the URL as lastBadHtml, so the next request for
                                // this stream skips the fetch and shows the item alone.
                                final boolean goodResult = metadata != null && metadata != LoadResult.empty();
                                if (goodResult) {
                                    showTrackInfo(item, metadata);
                                } else {
                                    pendingTrack = null;

                                    if (uiHandler != null) {
                                        uiHandler.post(
                                                new Runnable() {
                                                    public void run() {
                                                        removeDialog(3);
                                                        lastBadHtml = item.uri;
                                                    }
                                                }
                                        );
                                    }
                                }
                            }
                        };
                        final StreamInfoTask2 streamInfoTask = new StreamInfoTask2(listener);
                        infoTask = streamInfoTask;
                        // The task is stored in infoTask so cancelling the progress dialog or
                        // onDestroy can cancel it.
                        streamInfoTask.execute(url);
                    } else {
                        showTrackInfo(item, LoadResult.empty());
                    }
                } else {
                    // The tag title becomes the description value, and only a non-null tag title
                    // counts as success.
                    final TrackInfoCallback listener = new TrackInfoCallback() {
                        @Override
                        public void onTrackInfo(final TrackInfo info) {
                            final String artist = (info != null) ? info.artist : null;
                            final String album = (info != null) ? info.album : null;
                            final String year = (info != null) ? info.year : null;
                            final String description = (info != null) ? info.title : null;
                            infoTask = null;
                            pendingTrack = null;

                            final boolean goodResult = (description != null);
                            if (goodResult) {
                                final boolean hasArtist = (artist != null) && (artist.length() > 0);
                                final boolean hasAlbum = (album != null) && (album.length() > 0);
                                final boolean hasYear = (year != null) && (year.length() > 0);

                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(3);

                                            // The tag title is appended only if artist, album or
                                            // year exist. Example: title "Intro", tag title "Intro
                                            // Edit" and an artist give "Intro", a blank line,
                                            // "Intro Edit"; with no artist, album or year it stays
                                            // "Intro".
                                            if ((hasArtist) || (hasAlbum) || (hasYear)) {
                                                final String newLine = System.getProperty("line.separator");
                                                trackInfoTitle = item.title + newLine + newLine + description;
                                            } else {
                                                trackInfoTitle = item.title;
                                            }

                                            trackInfoArtist = hasArtist ? artist : "";
                                            trackInfoAlbum = hasAlbum ? album : "";
                                            trackInfoYear = hasYear ? year : "";
                                            trackInfoShoutcast = "";


                                            trackInfoDescription = item.description;

                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                            isNewBadHtml(item.uri);
                                        }
                                    });
                                }
                            } else {
                                if (uiHandler != null) {
                                    uiHandler.post(
                                            new Runnable() {
                                                public void run() {
                                                    removeDialog(3);
                                                    lastBadHtml = item.uri;
                                                }
                                            }
                                    );
                                }
                            }
                        }
                    };
                    // Assets are read through a file descriptor from the app's assets; other items
                    // are read from their URI by StreamInfoTask, both reporting through the same
                    // callback.
                    boolean asset = item.isAsset();
                    if (asset) {
                        final AssetInfoTask mediaTask = new AssetInfoTask(listener);
                        infoTask = mediaTask;
                        try {
                            final AssetManager assets = getAssets();
                            final String uri = item.uri;
                            final String folder = (playlist != null) ? playlist.folder : null;
                            // Assets are opened relative to the playlist folder. Example: folder
                            // "audio" and uri "a.mp3" open "audio/a.mp3"; a null or empty folder
                            // opens "a.mp3". openFd throws IOException for a missing asset and
                            // also for a compressed one, which ends the lookup as a failure.
                            final boolean hasFolder = (folder != null) && (!"".equals(folder));

                            final String fileName;
                            if (hasFolder) {
                                fileName = folder + "/" + uri;
                            } else {
                                fileName = uri;
                            }
                            mediaTask.execute(assets.openFd(fileName));
                        } catch (IOException e) {
                            e.printStackTrace();

                            infoTask = null;
                            pendingTrack = null;

                            if (uiHandler != null) {
                                uiHandler.post(
                                        new Runnable() {
                                            public void run() {
                                                removeDialog(3);
                                                lastBadHtml = item.uri;
                                            }
                                        }
                                );
                            }
                        }

                    } else {
                        final StreamInfoTask streamTask = new StreamInfoTask(listener);
                        infoTask = streamTask;
                        streamTask.execute(item.uri);
                    }
                }
            } else {
                // No pending track means nothing to look up, so only a toast is shown, on the UI
                // thread.
                if (uiHandler != null) {
                    uiHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Audioplayer_1592590857_7a0ed9d0bd.this, getString(R.string.no_track_info), Toast.LENGTH_LONG).show();
                                }
                            }
                    );
                }
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 50 returns from the write-settings screen. If access is now granted and a choice
        // is pending, the flow continues to the storage check; otherwise the pending choice is
        // dropped. Other codes go only to the superclass.
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingRingtoneType != -1) {
                        if (pendingItemIndex != -1) {
                            checkStoragePermission(pendingRingtoneType, pendingItemIndex);
                        }
                    }
                } else {
                    pendingRingtoneType = -1;
                    pendingItemIndex = -1;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; PHONE_TYPE_NONE, as on a device
        // without a phone radio, counts as none.
        return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Sets a track as ringtone, notification or alarm sound through SetRingtoneService. External
     * storage must be mounted and the index valid; live streams, and ringtones on devices without
     * telephony, are refused with a toast. The service receives the item, the playlist folder and
     * the type, and reports back through broadcasts that SetRingtoneReceiver listens for.
     */
    private void setSound(int index, int ringtoneType) {
        if (isExternalStorageMounted()) {
            final Playlist list = playlist;
            if (list != null) {

                AudioItem item = null;
                boolean validIndex = list.isValidIndex(index);
                if (validIndex) {
                    item = list.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLive()) {
                        String ringtoneName = getRingtoneTypeName(ringtoneType);
                        String message = getString(R.string.unable_to_set_live_stream, ringtoneName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);

                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_ITEM", item);
                        final String folder = list.folder;
                        intent.putExtra("com.ixlerel.dev423122.app794532.SetRingtoneService.AUDIO_FOLDER", folder);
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
            String ringtoneName = getRingtoneTypeName(ringtoneType);
            String message = getString(R.string.unable_to_set_no_external_storage, ringtoneName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for messages; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        final String name;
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

    private static boolean isExternalStorageMounted() {
        final boolean mounted;
        final String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount reports a different state string and is
        // treated as not mounted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mounted = true;
        } else {
            mounted = false;
        }
        return mounted;
    }

    /**
     * Builds the share text for an item. Album, artist and year are appended in brackets,
     * comma-separated in that order, when present. Example: title T with artist R only gives "T
     * (R)"; with album A and year Y it gives "T (A, Y)". Streams add a space and their URI.
     * Without a title the URI alone is used, and a null item leaves it empty. The result always
     * goes through the listening_to format.
     */
    private String buildNowPlayingText(final AudioItem current) {
        String nowPlaying = "";
        if (current != null) {
            String title = current.title;
            if ((title != null) && (title.length() > 0)) {
                String album = current.album;
                String artist = current.artist;
                String year = current.year;


                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }

                nowPlaying = title;

                final boolean showUri = current.isStream();
                if (showUri) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += current.uri;
                }

            } else {
                String uri = current.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    nowPlaying = current.uri;
                }
            }
        }
        nowPlaying = getString(R.string.listening_to, nowPlaying);
        return nowPlaying;
    }

    /**
     * Dispatches the transport and indicator buttons. Play hands this playlist to the service and
     * plays its current index, or 0 with no playlist; pause and stop go to the service whatever it
     * is playing.
     */
    @Override
    public void onClick(final View button) {
        if (button == null) {
            return;
        }

        final int buttonId = button.getId();

        if (buttonId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;

                final Intent playActionIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playActionIntent.putExtra("com.ixlerel.dev423122.app794532.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playActionIntent.putExtra("com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE", 0);
                startService(playActionIntent);

                eventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1592590857_7a0ed9d0bd");
            }
        } else if (buttonId == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (buttonId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (buttonId == R.id.prev) {
            // When the service plays this playlist, previous and next go to it; otherwise only the
            // displayed playlist's current index moves and the list redraws, with no playback
            // started.
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.previous();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (buttonId == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (buttonId == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL counts as on
            // and is switched off.
            final Playlist.ShuffleMode currentMode = getShuffleMode();
            if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(
                        Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on)
                );
            } else {
                setShuffleMode(
                        Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off)
                );
            }

        } else if (buttonId == R.id.indicator_repeat) {
            final Playlist.RepeatMode repeatMode = getRepeatMode();
            // Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, toasting each new mode.
            switch (repeatMode) {
                case OFF:
                    setRepeatMode(
                            Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song)
                    );
                    break;
                case ONE_TRACK:
                    setRepeatMode(
                            Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs)
                    );
                    break;
                case ALL_TRACKS:
                    setRepeatMode(
                            Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off)
                    );
                    break;
            }
        }
    }

    /**
     * Needs the menu item; if the menu is not created yet the request is remembered in
     * startProgressWhenReady for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the item if present and always clears any deferred start.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Initializes state of player controls.
     */
    private void refreshMediaState() {
        /*
         * If connected to the service and the service plays this playlist,
         * refresh the controls from the service's state.
         */
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Without a seek bar in the layout nothing is refreshed.
        if (seekBar == null) {
            return;
        }
        // When the service is missing or plays another playlist, the controls show an idle state:
        // disabled seek bar, play button, 0:00 times, no_track title, no blinking, and the list
        // redraws.
        if ((audioService == null) || (!isCurrentPlaylistPlaying())) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            setPlayButtonsVisible(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlink();

            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

        seekBar.setEnabled(true);

        if (audioService.hasTrack()) {
            seekBar.setMax(audioService.getDuration());

            // The service's text replaces the title only when no title view is cached, no text was
            // set, or the title still reads no_track, so a message such as an error set by the
            // receiver survives later refreshes.
            if ((trackTitleView == null) || (statusText == null) || (statusText.equals(getString(R.string.no_track)))) {
                setTrackTitle(audioService.getNowPlayingText());
            }

            final int currentMillis = audioService.getPosition();

            // A position of -1 from the service means none is known and shows as 0:00; the same
            // holds for the duration below.
            if (currentMillis != -1) {
                seekBar.setProgress(currentMillis);
                setCurrentTime(TimeFormatter.format(currentMillis));
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }

            final int totalMillis = audioService.getDuration();
            if (totalMillis != -1) {
                setTotalTime(TimeFormatter.format(totalMillis));
            } else {
                setTotalTime("0:00");
            }

            // Starts the one-second progress chain only while playing; the updater reposts itself
            // from then on.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        } else {
            seekBar.setProgress(0);
        }

        // User drags seek the service only when it plays this playlist, but the current-time label
        // follows the drag whenever a service exists.
        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    public void onStopTrackingTouch(SeekBar bar) {
                    }

                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        if (fromUser) {
                            // Seek only if the service is playing the displayed playlist.
                            if (audioService != null) {
                                if (isCurrentPlaylistPlaying()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormatter.format(progress));
                            }
                        }
                    }
                }
        );
        // Finally pause is shown while playing and play otherwise.
        setPlayButtonsVisible(audioService.isPlaying());
    }

    /**
     * Starts a service for loading the playlist.
     *
     * @param loadAgeMillis Maximum age of the saved playlist file.
     */
    private void startLoadService(long loadAgeMillis) {
        // Asks the manager to load the saved JSON playlist if it is no older than loadAgeMillis;
        // the answer comes as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which triggers
        // expandPlaylist.
        final String filename = "Audioplayer_1592590857_7a0ed9d0bd_playlist.json";
        final Intent loadIntent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.action.LOAD",
                null,
                this,
                Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager.class
        );
        loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);
        loadIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.MAX_AGE_MILLISECS", loadAgeMillis);
        startService(loadIntent);
    }

    /**
     * Saves the currently displayed playlist to a JSON file.
     */
    private void savePlaylistToService() {
        // The playlist travels through the manager's static setter, set before the SAVE intent,
        // not through the intent; the file name matches the one loads and expansions use.
        final String filename = "Audioplayer_1592590857_7a0ed9d0bd_playlist.json";
        final Intent saveIntent = new Intent(
                "com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.action.SAVE",
                null,
                this,
                Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager.class
        );
        saveIntent.putExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.FILENAME", filename);

        Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    private void setPlayButtonsVisible(boolean isPlaying) {
        // Pause shows only when playing and the service plays this playlist. Example: the service
        // playing another playlist gives false here, so the play button shows and pause is hidden.
        isPlaying = (isPlaying) && (isCurrentPlaylistPlaying());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shuffle on tints the icon primary; off and any other mode restore the shuffle icon tinted
     * secondary.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }

        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon; ALL_TRACKS and OFF use the plain repeat icon,
     * tinted primary when on and secondary when off. In ALL_TRACKS the later SRC_IN filter
     * replaces the one set just before it.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void showToast(String message) {
        // Null or empty messages show nothing.
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void setTotalTime(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    private void setCurrentTime(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private void setTrackTitle(String text) {
        // statusText is stored first, so the text survives even when the title view is missing and
        // can be saved with the instance state.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void stopBlink() {
        // The view is forced visible because the timer may have stopped mid-blink with it hidden.
        if ((blinkTimer != null) && (timeCurrentView != null)) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the
     * service's current track selected where it can be found.
     */
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        // Points the service at a freshly loaded playlist without losing its place. If the service
        // holds a different instance, it is left alone when it plays another playlist; otherwise
        // the loaded copy takes the service's current track index. The player state is copied and
        // the service switched to the loaded playlist; with no service playlist it is switched
        // directly.
        if ((audioService != null) && (loadedPlaylist != null)) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.isLoggingEnabled();
                // Callers assign playlist to the loaded playlist first, so this compares with that
                // very instance; if the service already holds it, index matching is skipped.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // The service playlist's index is trusted only if it still points at the
                    // service's current item; otherwise the item is searched in the loaded
                    // playlist, first as an item, then by URI. Example: the service plays URI U,
                    // indexOf fails on a changed item, indexOfUri finds U at 5, so index 5 becomes
                    // current.
                    int matchingCurrentIndex = servicePlaylist.getCurrentIndex();
                    if ((matchingCurrentIndex == -1)
                            || !AudioItem.areSame(servicePlaylist.getItem(matchingCurrentIndex), audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            matchingCurrentIndex = loadedPlaylist.indexOf(currentItem);
                            if (matchingCurrentIndex == -1) {
                                matchingCurrentIndex = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            matchingCurrentIndex = -1;
                        }
                    }
                    // A -1 or out-of-range result leaves the loaded playlist's current index
                    // unchanged.
                    if (loadedPlaylist.isValidIndex(matchingCurrentIndex)) {
                        loadedPlaylist.setCurrentIndex(matchingCurrentIndex);
                    }
                }
                // The service's current playback state is copied onto the loaded playlist.
                loadedPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.startPosition = 0;
        }
    }

    /**
     * Handles the connection to the audio service.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // The service instance comes from the binder's serviceRef. Once bound, the controls are
        // refreshed, blinking resumes if paused on this playlist, the playlists are reconciled,
        // the pending autoplay decision is made and the indicators are updated.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Get the service instance held by its binder.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            refreshMediaState();

            // Restart blinking time display if the service is paused on this playlist.
            if ((audioService != null) && isCurrentPlaylistPlaying()
                    && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }

            // Replace a prebuilt or restored playlist with the service's one if it is the same.
            if ((playlist != null) && (audioService != null)) {
                Playlist savedPlaylist = audioService.getPlaylist();
                // An empty or missing service playlist receives this one; if the service already
                // holds the same playlist, the activity adopts the service's instance so both
                // share one current index and order, and the adapter shows it.
                if ((savedPlaylist == null) || (savedPlaylist.size() == 0)) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setKeepPosition(false);
                } else {
                    if (playlist.isSamePlaylist(savedPlaylist)) {
                        playlist = savedPlaylist;
                        audioService.startPosition = 0;
                        audioService.setKeepPosition(false);

                        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(savedPlaylist);
                        }
                    }
                }

                // Same autoplay rule as setupList: play only when the service is stopped or paused
                // on another playlist; the request flags are cleared even when nothing plays.
                final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                final boolean shouldPlay = audioService.isStopped() || (audioService.isPaused() && !samePlaylist);
                if (autoPlayIndex >= 0) {
                    if (shouldPlay) {
                        playIndex(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayFirst = false;
                } else if (autoPlayFirst) {
                    if (shouldPlay) {
                        playIndex(0);
                    }
                    autoPlayFirst = false;
                }
            }

            // Indicators are redrawn after the playlist may have been swapped for the service's
            // one.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only serviceBound is reset; audioService keeps its last value and serviceStarting is
            // left as it was.
            serviceBound = false;
        }
    };

    /**
     * Defines callbacks for audio cache service binding.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        /**
         * Called when the connection with the service has been established.
         * Stores a reference to the cache service and sets up its cache files.
         *
         * @param className The class name of the service that connected.
         * @param service   The IBinder of the service.
         */
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cache service comes from the binder's serviceRef; after storing it, the cache
            // file is set to audio_cache.dat and a load of this activity's own cache file is
            // requested through startLoadIfNotNotFound.
            final ServiceBinder binder = (ServiceBinder) service;
            final AudioCacheService cacheServiceTemp = (AudioCacheService) binder.serviceRef.get();
            final boolean validService = cacheServiceTemp != null;
            AudioCacheService cacheService = null;
            if (validService) {
                cacheService = cacheServiceTemp;
            }

            audioCacheService = cacheService;
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.startLoadIfNotNotFound("Audioplayer_1592590857_7a0ed9d0bd_cache.dat");
        }

        /**
         * Called when a connection to the Service has been lost.
         *
         * @param className The class name of the service.
         */
        @Override
        public void onServiceDisconnected(final ComponentName className) {
            // Drops the bound flag and cacheClient; audioCacheService keeps its last value until
            // onStop clears it.
            cacheBound = false;
            cacheClient = null;
        }
    };

    /**
     * The timer that controls the blinking of the track time indicator (while paused).
     */
    private BlinkTimer blinkTimer = new BlinkTimer(
            new Runnable() {
                // Each tick flips the current-time label between visible and invisible, so it
                // blinks while playback is paused; the tick rate is BlinkTimer's. The receiver and
                // onServiceConnected start it on pause, stopBlink stops it.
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
            }
    );
    /**
     * Next visibility for the blink: true shows the label, false hides it.
     */
    private boolean blinkState = false;

    /**
     * Runs every 1000 ms while the service plays, updating the seek bar and time; the chain ends
     * once playback stops, the seek bar is cleared in onStop or the service is gone.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    final int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        // A -1 position shows 0:00 as the time.
                        seekBar.setProgress(currentPosition);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Receiver for handling broadcasts during an audio service's activities.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // Broadcasts are handled only while the service plays this playlist, so events for
            // another playlist do not change these controls.
            final boolean eventFromCurrentList = isCurrentPlaylistPlaying();
            if (!eventFromCurrentList) {
                return;
            }

            if ("com.ixlerel.dev423122.app794532.broadcast.STATE_CHANGED".equals(action)) {
                final String playbackState = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.STATE");
                intent.getIntExtra(
                        "com.ixlerel.dev423122.app794532.extra.PLAYER_TYPE",
                        0
                );
                // The state extra is an enum constant name; valueOf throws if it is missing or
                // unknown.
                switch (AudioService.PlaybackState.valueOf(playbackState)) {
                    // Preparing shows the new title and the pause button and resets the time,
                    // before any position is known.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayButtonsVisible(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // Playing does a full refresh, which also sets the duration and restarts the
                    // progress chain.
                    case Playing:
                        refreshMediaState();
                        setPlayButtonsVisible(true);
                        stopBlink();
                        break;
                    // Paused shows the play button and blinks the time.
                    case Paused:
                        setPlayButtonsVisible(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    // Stopped resets time and buttons; the title is cleared to empty unless it
                    // already reads no_track. The seek bar is looked up again since onStop may
                    // have nulled it.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        setPlayButtonsVisible(false);
                        stopBlink();
                        final String noTrack = getString(R.string.no_track);
                        if ((statusText != null) && (!statusText.equals(noTrack))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // List rows are redrawn after every state change so each row's state matches the
                // service.
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    final int currentMillis = intent.getIntExtra("com.ixlerel.dev423122.app794532.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentMillis);
                    setCurrentTime(TimeFormatter.format(currentMillis));
                }
            } else if ("com.ixlerel.dev423122.app794532.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text shows no_track; text arriving while the service is stopped is blanked
                // unless the title reads no_track, matching the Stopped handling.
                String nowPlaying = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.NOW_PLAYING_TEXT");
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    if ((audioService != null)
                            && (audioService.getState() == AudioService.PlaybackState.Stopped)
                            && (statusText != null)
                            && (!statusText.equals(getString(R.string.no_track)))) {
                        nowPlaying = "";
                    }
                }
                setTrackTitle(nowPlaying);
            } else if ("com.ixlerel.dev423122.app794532.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.broadcast.ERROR".equals(action)) {
                // Errors replace the track title with the message.
                final String message = intent.getStringExtra("com.ixlerel.dev423122.app794532.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Receiver for audio cache activities.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Receiver for set ringtone service broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // Both set-ringtone results are recognised but change nothing on screen.
            if ("com.ixlerel.dev423122.app794532.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Receiver for playlist manager events.
     *
     * Used to update data/UI when updating, loading and saving.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        /**
         * Applies manager results. LOADED and EXPANDED install the manager's playlist, carry over
         * the current modes, sync the service and redraw; LOADED also saves it back, EXPANDED
         * stops the spinner. NOT_LOADED starts an expansion; ERROR_EXPANDING stops the spinner.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the service with the
                // previous playlist: true when the service has none or plays the same one.
                final boolean playlistsSame =
                        (
                                (audioService != null) && (
                                        (audioService.getPlaylist() == null) ||
                                                (audioService.getPlaylist().isSamePlaylist(playlist))
                                )
                        );
                // Modes are read before the swap, so saved preferences, or else the old playlist's
                // modes, carry over to the loaded one.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    setupList();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The loaded playlist is written back to the JSON file through the manager.
                    savePlaylistToService();
                    // When the service was on the old playlist, it is pointed at the loaded one
                    // again after saving.
                    if (playlistsSame) {
                        // audioService is non-null here, because playlistsSame can only be true
                        // when the service was connected.
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    // Refresh and blink restart mirror onServiceConnected, since the service may
                    // already be paused on this playlist.
                    refreshMediaState();

                    // Restart blinking time display if the service is paused on this playlist.
                    if ((audioService != null) && isCurrentPlaylistPlaying()
                            && (audioService.getState() == AudioService.PlaybackState.Paused)) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Need to expand and save the playlist.
                expandPlaylist();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same comparison as for LOADED, taken before the swap.
                final boolean playlistsSame =
                        (
                                (audioService != null) && (
                                        (audioService.getPlaylist() == null) ||
                                                (audioService.getPlaylist().isSamePlaylist(playlist))
                                )
                        );
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1592590857_7a0ed9d0bd_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    setupList();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (playlistsSame) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                // The spinner stops even when no playlist could be taken from the manager.
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev423122.app794532.Audioplayer_1592590857_7a0ed9d0bd.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String errorStatusString = intent.getStringExtra("com.ixlerel.dev423122.app794532.PlaylistManager.extra.STATUS");
                if (errorStatusString != null) {
                    // valueOf throws on an unknown status name. Loading errors are ignored, saving
                    // errors return early, expansion errors stop the spinner.
                    final PlaylistStatus status = PlaylistStatus.valueOf(errorStatusString);
                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            return;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

    /**
     * An async task that brings the cache states of the playlist's items
     * in line with the cached files and the audio service's playback.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Owning activity; it must be assigned before execute because doInBackground reads the
         * playlist and services through it.
         */
        Audioplayer_1592590857_7a0ed9d0bd activity;

        /**
         * Updates the cache states of the playlist's items.
         *
         * @return Whether any cache state was changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            // Reconciles the cache entries of every playlist item with their files and, when a
            // service exists, with its playback; isCancelled is checked before each item. Returns
            // whether anything changed.
            boolean modified = false;
            // Runs only with both a playlist and a bound cache service; otherwise false is
            // returned.
            if (activity.playlist != null && activity.audioCacheService != null) {
                final boolean checkFiles = CacheSettings.isEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    final boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // Outside the service's playlist a placeholder item stands in for the
                    // service's current item.
                    final AudioItem serviceItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    final int count = activity.playlist.size();
                    int index = 0;
                    modified = false;
                    while ((index < count) && (!isCancelled())) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            final String uri = item.uri;
                            final boolean equalToServiceItem = item.isSameTrack(serviceItem);

                            if (activity.audioCacheService.isInMap(uri)) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                // A partial entry keeps its flag only if file checking is on and
                                // the file exists; with checking off fileExists stays false and
                                // the flag is cleared.
                                if (cacheItem.partial) {
                                    boolean fileExists = false;
                                    if (checkFiles) {
                                        if (activity.audioCacheService != null) {
                                            final String filePath = cacheItem.fileName;
                                            if (filePath != null) {
                                                if (filePath.length() > 0) {
                                                    final File file = new File(activity.audioCacheService.getFilePath(filePath));
                                                    fileExists = file.exists();
                                                }
                                            }
                                        }
                                    }
                                    if (!fileExists) {
                                        activity.audioCacheService.setFlag(uri, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = false;
                                    if (checkFiles) {
                                        if (activity.audioCacheService != null) {
                                            final String filePath = cacheItem.fileName;
                                            if (filePath != null) {
                                                if (filePath.length() > 0) {
                                                    final File file = new File(activity.audioCacheService.getFilePath(filePath));
                                                    fileExists = file.exists();
                                                }
                                            }
                                        }
                                    }
                                    if (fileExists) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }

                                final CacheItem.CacheState state = cacheItem.state;
                                // Queued entries start downloading when auto-download is on, but
                                // only for downloadable, non-live items. Entries still PLAYING or
                                // STREAMING become STOPPED unless they are the service's current
                                // item on this playlist.
                                if (autoDownload && (state == CacheItem.CacheState.QUEUED)) {
                                    // Make sure the item can actually be downloaded before trying to do it.
                                    final boolean cacheable = item.isDownloadable();
                                    final boolean live = item.type.isLive();
                                    if (cacheable && !live) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && !(isCurrentPlaylist && equalToServiceItem)) {
                                    activity.audioCacheService.setState(uri, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }

                            // The service's current item mirrors its playback: STREAMING or
                            // PLAYING while playing, PAUSED while paused; a stopped service leaves
                            // the state as is.
                            if (isCurrentPlaylist) {
                                // Mirror the service's playback state on its current item.
                                if (equalToServiceItem) {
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
                        }
                        index++;
                    }

                } else {  // activity.audioService == null
                    // If the audio service isn't running, there's no point
                    // in including the playing/streaming states in the audio cache.
                    final int count = activity.playlist.size();
                    // File checks follow the same rules as in the service branch, without any
                    // playback states.
                    modified = false;
                    for (int index = 0; index < count && (!isCancelled()); index++) {
                        AudioItem item = activity.playlist.getItem(index);
                        if (item != null) {
                            final String uri = item.uri;

                            if (activity.audioCacheService.isInMap(uri)) {
                                final CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.partial) {
                                    boolean fileExists = false;
                                    if (checkFiles) {
                                        if (activity.audioCacheService != null) {
                                            final String filePath = cacheItem.fileName;
                                            if (filePath != null) {
                                                if (filePath.length() > 0) {
                                                    final File file = new File(activity.audioCacheService.getFilePath(filePath));
                                                    fileExists = file.exists();
                                                }
                                            }
                                        }
                                    }
                                    if (!fileExists) {
                                        activity.audioCacheService.setFlag(uri, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists = false;
                                    if (checkFiles) {
                                        if (activity.audioCacheService != null) {
                                            final String filePath = cacheItem.fileName;
                                            if (filePath != null) {
                                                if (filePath.length() > 0) {
                                                    final File file = new File(activity.audioCacheService.getFilePath(filePath));
                                                    fileExists = file.exists();
                                                }
                                            }
                                        }
                                    }
                                    if (fileExists) {
                                        activity.audioCacheService.setFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // Unable to update cache. No playlist or audio cache service.
                if (activity.playlist != null) {
                    final AudioCacheService ref = activity.audioCacheService;
                }
            }
            return modified;
        }

        /**
         * Refreshes the list when the task changed any cache state.
         *
         * @param result A flag indicating whether there were updates to be shown.
         */
        @Override
        protected final void onPostExecute(Object result) {
            // Runs on the main thread after doInBackground; the list redraws only for an
            // uncancelled run that changed something.
            final Boolean modified = (Boolean) result;
            if (!isCancelled() && modified && activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
